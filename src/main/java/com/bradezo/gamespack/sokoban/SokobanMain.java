/*
 * Runs a Sokoban level screen whose board view, buttons and level counters live in static fields,
 * so they outlast one activity instance. onCreate picks the ad or no-ad layout, restores or builds
 * the GameState, sizes the tiles and buttons, and wires undo and reset. nextLevel advances the
 * shared level and first gives showInterstitialIfDue a chance to show an ad. onDestroy stores the
 * highest unlocked level.
 */
package com.bradezo.gamespack.sokoban;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import bradezo.car.pack.R;

public class SokobanMain extends Activity {

	/**
	 * Static, so currentLevel survives recreation and onCreate reloads it. maxUnlockedLevel only
	 * rises, in nextLevel. bannerHeight is 0 when ads are off.
	 */
	public static int tileSize, maxUnlockedLevel, currentLevel = 0, bannerHeight;
	
	/**
	 * Shared with the static methods and button listeners; quitGame nulls it so the next onCreate
	 * builds a fresh one.
	 */
	public static GameState game;

	public static Button resetButton;
	public static Button undoButton;
	
	public static String logTag = "ADMOB::";
	private AdView adView;
	/**
	 * Set in onCreate so the static showInterstitialIfDue has an activity to show the ad over.
	 */
	static Activity activity;
	static Random random;
	/**
	 * Buttons are square with side width / 8, e.g. 1080 px wide gives 135 px.
	 */
	private int buttonSizeDivisor = 8;
	Configuration configuration;

	static SokobanView boardView;

	static Date now;

	/**
	 * Wraps to level 0 after the last entry: with 10 entries and currentLevel 9, 10 < 10 fails and
	 * level 0 loads.
	 */
	public static void nextLevel() {
		showInterstitialIfDue();
		if(currentLevel + 1 < leveldata.LevelList.entries.size() ) {
			currentLevel++;
			if(currentLevel > maxUnlockedLevel) {
				maxUnlockedLevel = currentLevel;
				// A newly reached level raises the unlock mark and flags the level list for
				// refresh.
				levels.needsRefresh = true;
			}
			if(game != null) {
				game.loadLevel(currentLevel);
			}

		} else {
			currentLevel = 0;
			game.loadLevel(currentLevel);
		}
		
		
	}

	/**
	 * Sets the content view, so onCreate must call it before any findViewById. Any exception while
	 * building the banner closes the activity.
	 */
	private void initBannerAd() {
		if(AdManager.enabled) {
			try {
				// 50dp by default, 60dp past 480dp width, 90dp past 728dp width; at density 2.0,
				// 50dp is 100 px.
				bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

				if (DpUtils.isWiderThanDp(728, getResources())) {
					bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
				} else if (DpUtils.isWiderThanDp(480, getResources())) {
					bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				}
				setContentView(R.layout.sokoban_ads);
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdManager.bannerAdUnitId);
				LinearLayout adContainerView = findViewById(R.id.adContainerId);
				adContainerView.addView(adView);
				adContainerView.getLayoutParams().height = bannerHeight;
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				finish();
			}

		} else {
			setContentView(R.layout.sokoban_no_ads);
			bannerHeight = 0;
		}
	}


	/**
	 * Recomputes AdManager.enabled on each call, then shows an ad when the countdown hits zero or
	 * showIntervalMs has passed.
	 */
	private static void showInterstitialIfDue() {
		now = Calendar.getInstance().getTime();

		// Ads stay disabled until dayIntervalMs has passed since lastRewardTime. Math.abs makes a
		// lastRewardTime later than now count by its distance too.
		long diff = Math.abs(now.getTime() - AdManager.lastRewardTime);
		if(diff < AdManager.dayIntervalMs) {
			AdManager.enabled = false;
		} else {
			AdManager.enabled = true;
		}
		// The decrement runs only while enabled and runs first, so from requestCount 3 the third
		// enabled call shows an ad even if the interval has not passed.
		if (AdManager.enabled && (--AdManager.requestCount == 0 || SystemClock.elapsedRealtime() - AdManager.lastShowTime >= AdManager.showIntervalMs)) {
			// The timer and countdown reset even when no ad is loaded, so the next attempt waits a
			// full cycle again.
			AdManager.lastShowTime = SystemClock.elapsedRealtime();
			AdManager.requestCount = 3;
			if(AdManager.interstitialAd != null) {
				AdManager.interstitialAd.show(activity);
			}
			else {
				Log.i(SokobanMain.logTag, "Interstitial Ad did not load");
			}
		}

	}

	/**
	 * Fills AdManager.interstitialAd. A dismissed ad clears the slot and requests a replacement. A
	 * failed show or load only clears it, with no retry.
	 */
	public void loadInterstitialAd() {
		Bundle extras = new Bundle();


		AdRequest adRequest = new AdRequest.Builder().build();
		// The application's context, as a reload after a dismissal may come when the game is gone.
		InterstitialAd.load(getApplicationContext(), AdManager.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						// This shared slot is what showInterstitialIfDue reads; it stays null
						// until a load succeeds.
						AdManager.interstitialAd = interstitialAd;
						Log.i(logTag, "Interstitial Ad Loaded");

						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdDismissedFullScreenContent() {
										// Cleared so a shown ad is never shown twice, then
										// replaced by a new load.
										AdManager.interstitialAd = null;
										Log.d("TAG", "The interstitial ad was dismissed.");
										loadInterstitialAd();
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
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
						Log.i(logTag, loadAdError.getMessage()) ;
						AdManager.interstitialAd = null;

						String error = String.format( "domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
						Log.d("TAG", "The interstitial ad failed to load with error:" + error);
					}
				});
	}


	/**
	 * Nulling game makes the next onCreate build a new GameState at currentLevel rather than reuse
	 * this one.
	 */
	public void quitGame() {
		game = null;
		undoButton = null;
		resetButton = null;
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}
	
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		random = new Random();

		loadInterstitialAd();

		configuration = getResources().getConfiguration();

		System.gc();
		activity = this;

		// A saved game is restored here; otherwise the static game from an earlier instance may
		// still be set.
		if (savedInstanceState != null) {
			game = (GameState)savedInstanceState.getSerializable("GAME");
		}
		// An existing game, whether static or restored, is reloaded at currentLevel.
		if (game == null) {
			game = new GameState(currentLevel);	
		} else {
			game.loadLevel(currentLevel);
		}

		
		initBannerAd();

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		// Shorter screen side / 11, forced even: 720 gives 65, trimmed to 64; 1080 gives 98, kept.
		tileSize = Math.min(width, height) / 11;
		if(tileSize % 2 != 0) tileSize--;

		boardView = findViewById(R.id.boardViewId);

		undoButton = findViewById(R.id.undoButtonId);
		resetButton = findViewById(R.id.resetButtonId);

		undoButton.setOnClickListener( new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A NullPointerException, such as when game has been cleared, is printed instead
				// of crashing the listener.
				try {
					game.undoMove();
					boardView.invalidate();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}


			}
		});

		resetButton.setOnClickListener( new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Restart goes through the view rather than GameState directly.
				if(boardView != null) boardView.restartLevel();
			}
		});

		// set button sizes
		ViewGroup.LayoutParams buttonParams = undoButton.getLayoutParams();
		// Layout params are changed in place and take effect on the next layout pass.
		DisplayMetrics dm = MetricsHolder.loadMetrics(getWindowManager());
		buttonParams.width = dm.widthPixels / buttonSizeDivisor;
		buttonParams.height = dm.widthPixels  / buttonSizeDivisor;

		buttonParams = resetButton.getLayoutParams();
		buttonParams.width = dm.widthPixels  / buttonSizeDivisor;
		buttonParams.height = dm.widthPixels  / buttonSizeDivisor;

	}

	@Override
	public void onDestroy() {
		// The banner is released before the view reference is dropped.
		if(adView != null) adView.destroy();
		boardView = null;
		super.onDestroy();

		try {
			// Stores the highest unlocked level under "SokobanLastOpenLevel". A
			// NullPointerException here is swallowed, so saving never stops shutdown.
			l5.AppGlobals.prefsEditor.putInt("SokobanLastOpenLevel", maxUnlockedLevel);			

			l5.AppGlobals.prefsEditor.commit();
			System.gc();
		} catch (NullPointerException e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving is a chance for an interstitial, shown while the game can still host it.
			showInterstitialIfDue();
			quitGame();
			// Consumes the key so default back handling does not run after quitGame.
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onPause() {
		// adView is null without ads, so both lifecycle hooks check before pausing or resuming it.
		if(adView != null) adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(adView != null) adView.resume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "GAME", the key onCreate reads back.
		outState.putSerializable("GAME", game);
	}

}
