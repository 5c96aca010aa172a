/*
 * Runs the rotate puzzle screen: it picks the grid size and picture for the current level from
 * levelTable, builds the layout with or without a banner, and has RotatePuzzleView set up the
 * board. A RepeatingTask polls the static levelComplete flag every 500 ms; once the flag is set,
 * the task may play the next sound and calls nextLevel, which moves to the next table row,
 * rebuilds the board and may show an interstitial. An interstitial is loaded on creation and
 * reloaded after each dismissal, and static AdManager fields carry the rate limit between calls.
 * Most state is static so that the view and the callbacks can reach it.
 */
package com.bradezo.gamespack.rotate_puzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.bradezo.gamespack.levels;

import app.dots.solver.AdManager;
import app.dots.solver.DpUtils;
import app.dots.solver.MetricsHolder;
import app.dots.solver.RepeatingTask;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import l5.AppGlobals;
import bradezo.car.pack.R;

public class RotatePuzzleMain extends Activity {
	RepeatingTask ticker;
	MediaPlayer mediaPlayer;
	/**
	 * Static, so the hint click handler and showDialog share it; exit clears it.
	 */
	private static Dialog dialog;
	static ImageView dialogImage;
	public static int gridCols;
	public static int gridRows;
	public static int imageRes;
	public static int imageIndex;
	public static int musicIndex;
	/**
	 * Each row is one level; this class reads only the first two values, as columns and rows.
	 */
	public static int[][] levelTable = { { 2, 2, 0 }, { 2, 2, 1 }, { 2, 2, 2 }, { 2, 2, 3 }, { 3, 3, 0 }, { 3, 3, 1 },
			{ 3, 3, 2 }, { 3, 3, 3 }, { 4, 4, 1 }, { 4, 4, 2 }, { 4, 4, 3 }, { 4, 4, 4 }, { 5, 5, 1 }, { 5, 5, 2 },
			{ 5, 5, 4 }, { 5, 5, 6 }, { 5, 5, 8 }, { 5, 5, 10 }, { 5, 5, 12 }, { 5, 5, 14 }, { 6, 6, 2 }, { 6, 6, 5 },
			{ 6, 6, 8 }, { 6, 6, 11 }, { 6, 6, 13 }, { 6, 6, 15 }, { 6, 6, 17 }, { 6, 6, 19 }, { 6, 6, 20 },
			{ 7, 7, 4 }, { 7, 7, 6 }, { 7, 7, 8 }, { 7, 7, 10 }, { 7, 7, 12 }, { 7, 7, 14 }, { 7, 7, 16 },
			{ 7, 7, 18 }, { 7, 7, 20 }, { 7, 7, 22 }, { 7, 7, 24 }, { 8, 8, 2 }, { 8, 8, 6 }, { 8, 8, 10 },
			{ 8, 8, 14 }, { 8, 8, 18 }, { 8, 8, 22 }, { 8, 8, 26 }, { 8, 8, 30 }, { 8, 8, 34 }, { 8, 8, 38 },
			{ 9, 9, 5 }, { 9, 9, 10 }, { 9, 9, 15 }, { 9, 9, 20 }, { 9, 9, 25 }, { 9, 9, 30 }, { 9, 9, 35 },
			{ 9, 9, 40 }, { 9, 9, 45 }, { 9, 9, 50 }, { 10, 10, 6 }, { 10, 10, 12 }, { 10, 10, 18 }, { 10, 10, 24 },
			{ 10, 10, 30 }, { 10, 10, 36 }, { 10, 10, 42 }, { 10, 10, 48 }, { 10, 10, 54 }, { 10, 10, 60 },
			{ 11, 11, 7 }, { 11, 11, 14 }, { 11, 11, 21 }, { 11, 11, 28 }, { 11, 11, 35 }, { 11, 11, 42 },
			{ 11, 11, 49 }, { 11, 11, 56 }, { 11, 11, 63 }, { 11, 11, 70 }, { 12, 12, 8 }, { 12, 12, 16 },
			{ 12, 12, 24 }, { 12, 12, 32 }, { 12, 12, 40 }, { 12, 12, 48 }, { 12, 12, 56 }, { 12, 12, 64 },
			{ 12, 12, 72 }, { 12, 12, 80 } };
	public static int levelIndex;
	public static int lastOpenLevel;
	/**
	 * Cleared by the ticker before it advances, so a single true value moves the game on one
	 * level.
	 */
	public static boolean levelComplete = false;
	public static String logTag = "ADMOB::";
	Date currentDate;
	/**
	 * The hint button is made a square one eighth of the screen width.
	 */
	private int sizeDivisor = 8;
	public static int adHeight;
	static View hintButton;
	static RotatePuzzleView puzzleView;
	static DisplayMetrics displayMetrics;
	static Activity activity;
	static Random random;
	Configuration configuration;

	private AdView adView;

	private void nextLevel() {
		// Wraps to the first level after the last row of levelTable.
		if (++levelIndex == levelTable.length) levelIndex = 0;
		// lastOpenLevel only grows here, and levels.needsRefresh is raised whenever it does.
		if (levelIndex > lastOpenLevel) {
			lastOpenLevel = levelIndex;
			levels.needsRefresh = true;
		}
		gridCols = levelTable[levelIndex][0];
		gridRows = levelTable[levelIndex][1];
		// imageIndex moves one step per level and does not wrap with levelIndex.
		imageIndex++;
		puzzleView.setupBoard();
		puzzleView.invalidate();
		showInterstitial();

	}

	private void setupBanner() {
		if (AdManager.enabled) {
			try {
				// The banner slot is 50 dp by default; screens wider than 728 dp get 90 dp and
				// those wider than 480 dp get 60 dp. Example: at density 2.0, 50 dp becomes 100
				// pixels.
				adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						this.getResources().getDisplayMetrics());
				if (DpUtils.isWiderThanDp(728, this.getResources())) {
					adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
							this.getResources().getDisplayMetrics());
				} else if (DpUtils.isWiderThanDp(480, this.getResources())) {
					adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
							this.getResources().getDisplayMetrics());
				}

				setContentView(R.layout.puzzle_with_ads);
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdManager.bannerAdUnitId);

				LinearLayout layout = this.findViewById(R.id.adContainer);
				layout.addView(adView);
				// The container is sized to the adHeight slot computed above.
				layout.getLayoutParams().height = adHeight;

				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				// Any failure while building the ad layout closes the screen.
				this.finish();
			}
		} else {
			setContentView(R.layout.puzzle);
			// With ads off there is no slot, so no height is reserved.
			adHeight = 0;
		}
	}

	public static void showDialog() {
		try {
			// A NullPointerException is caught here when the dialog has not been built or has been
			// cleared by exit.
			dialogImage.setImageResource(imageRes);
			dialog.show();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also rewrites AdManager.enabled, which setupBanner reads. Ads stay off within dayIntervalMs
	 * of lastRewardTime, and Math.abs keeps them off when the clock reads slightly before it.
	 */
	private void showInterstitial() {
		currentDate = Calendar.getInstance().getTime();
		if (Math.abs(currentDate.getTime() - AdManager.lastRewardTime) < AdManager.dayIntervalMs) {
			AdManager.enabled = false;
		} else {
			AdManager.enabled = true;
		}

		if (AdManager.enabled) {
			// The counter drops on every call while ads are on; an ad is shown once it reaches 0
			// or once showIntervalMs has passed since lastShowTime. Example: starting from 3, two
			// quick calls leave 2 and 1 and show nothing, and the third reaches 0 and shows.
			--AdManager.requestCount;
			if (AdManager.requestCount != 0 && (SystemClock.elapsedRealtime() - AdManager.lastShowTime) < AdManager.showIntervalMs) {
				;
			} else {
				// elapsedRealtime counts from boot, so a change to the wall clock does not affect
				// this interval.
				AdManager.lastShowTime = SystemClock.elapsedRealtime();
				// The counter is reset after each show attempt, even when no ad was loaded.
				AdManager.requestCount = 3;

				if (AdManager.interstitialAd != null) {
					AdManager.interstitialAd.show(this);
				} else {
					Log.i(logTag, "Interstitial Ad did not load");
				}
			}
		}
	}

	private void clearHintBackground() {
		if (hintButton != null)
			hintButton.setBackgroundResource(0);
	}

	private void initViews() {
		setupBanner();

		puzzleView = findViewById(R.id.puzzleView);
		hintButton = findViewById(R.id.hintButton);
		ViewGroup.LayoutParams params;
		params = hintButton.getLayoutParams();
		displayMetrics = MetricsHolder.loadMetrics(this.getWindowManager());
		params.width = displayMetrics.widthPixels / sizeDivisor;
		params.height = displayMetrics.widthPixels / sizeDivisor;
		hintButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog();
				if (puzzleView != null)
					puzzleView.invalidate();
			}
		});
	}

	public void loadInterstitial() {
		Bundle extras = new Bundle();
		AdRequest adRequest = new AdRequest.Builder().build();

		// The application's context, as a reload after a dismissal may come when the game is gone.
		InterstitialAd.load(getApplicationContext(), AdManager.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {

			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				// Stored in AdManager so that showInterstitial, which reads it, shows whichever ad
				// is ready.
				AdManager.interstitialAd = interstitialAd;
				Log.i(logTag, "Interstitial Ad Loaded");
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						// The slot is cleared and a new ad is requested once the current one has
						// been shown.
						AdManager.interstitialAd = null;
						Log.d("TAG", "The interstitial ad was dismissed.");
						loadInterstitial();

					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Cleared without requesting another ad here.
						AdManager.interstitialAd = null;
						Log.d("TAG", "The interstitial ad failed to show.");
					}

					@Override
					public void onAdShowedFullScreenContent() {
						Log.d("TAG", "The interstitial ad was shown.");
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.i(logTag, loadAdError.getMessage());
				// This callback makes no retry.
				AdManager.interstitialAd = null;
				String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(),
						loadAdError.getCode(), loadAdError.getMessage());
				Log.d("TAG", "The interstitial ad failed to load with error:" + error);
			}
		});
	}

	/**
	 * Releases the ad and the static references before finishing, so the next launch builds fresh
	 * ones.
	 */
	public void exit() {
		if (adView != null)
			adView.destroy();
		clearHintBackground();
		RotatePuzzleView.context = null;
		setResult(RESULT_OK);
		hintButton = null;
		dialog = null;
		dialogImage = null;
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Portrait only, either way up, following the sensor.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			random = new Random();

			loadInterstitial();
			configuration = getResources().getConfiguration();

			// Requests garbage collection before the board's bitmaps are allocated.
			System.gc();
			activity = this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// levelIndex is static and keeps its value within the process, so play resumes at that
			// level, and imageIndex starts from it.
			gridCols = levelTable[levelIndex][0];
			gridRows = levelTable[levelIndex][1];
			imageIndex = levelIndex;
			// The modulo keeps the index within pieceDrawables at any level.
			imageRes = AppGlobals.pieceDrawables.get(imageIndex % AppGlobals.pieceDrawables.size());

			// Every 500 ms, checks levelComplete; it is cleared before nextLevel so one solve
			// advances exactly one level. Sounds cycle back to index 0 after the last.
			ticker = new RepeatingTask(500, new Runnable() {
				public void run() {
					try {
						if (AppGlobals.effectOn) {
							if (levelComplete) {
								levelComplete = false;
								// The previous level's player is released first.
								if (mediaPlayer != null)
									mediaPlayer.release();
								mediaPlayer = MediaPlayer.create(RotatePuzzleView.getAppContext(),
										AppGlobals.soundIds[musicIndex]);
								musicIndex++;
								if (musicIndex == AppGlobals.soundIds.length)
									musicIndex = 0;
								if (mediaPlayer != null)
									mediaPlayer.start();
								nextLevel();
							}
						} else {
							if (levelComplete) {
								levelComplete = false;
								nextLevel();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Sets the same 500 ms period the constructor received.
			ticker.setInterval(500);
			ticker.start();

			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(AppGlobals.tipLayoutRes);
			dialogImage = dialog.findViewById(AppGlobals.tipImageId);
			// Tapping the tip image closes the dialog.
			dialogImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					dialogImage.destroyDrawingCache();
				}
			});
		} catch (NullPointerException e) {
			// Any null reference during setup ends the screen with RESULT_OK.
			setResult(RESULT_OK);
			finish();
			return;
		}
		try {
			initViews();
			puzzleView.setupBoard();
		} catch (OutOfMemoryError e) {
			// On running out of memory, this collects garbage and builds the views and board once
			// more; a second failure ends the screen.
			try {
				System.gc();
				initViews();
				puzzleView.setupBoard();
			} catch (OutOfMemoryError e1) {
				setResult(RESULT_OK);
				finish();
			} catch (NullPointerException e1) {
				setResult(RESULT_OK);
				finish();
			}
		} catch (NullPointerException e) {
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// commit writes synchronously, so the highest unlocked level is stored before the view
			// is released.
			AppGlobals.prefsEditor.putInt("RotateJigsawLastOpenLevel", lastOpenLevel);
			AppGlobals.prefsEditor.commit();
			if (puzzleView != null)
				puzzleView.release();
			puzzleView = null;
			System.gc();
		} catch (NullPointerException e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving is a chance for an interstitial, shown while the game can still host it.
			showInterstitial();
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// With the ticker stopped while paused, a solve is acted on only after onResume restarts
		// it.
		if (ticker != null)
			ticker.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (hintButton != null)
			hintButton.setBackgroundResource(AppGlobals.previewRes);
		if (ticker != null)
			ticker.start();
	}
}
