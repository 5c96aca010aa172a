/*
 * Runs the rotate puzzle screen: it takes the board size from levelTable by currentLevel, builds
 * the layout with or without a banner ad, and sets up the board in RotateView. A RepeatingTask
 * polls the static levelComplete flag every 500 ms and calls advanceLevel. That step moves to the
 * next table row, raises maxLevel, rebuilds the board and may show an interstitial. The
 * interstitial is loaded in onCreate and loaded again after each dismissal, and it is shown
 * through showInterstitialIfDue on level advance and on the back key. Static fields share state
 * with RotateView and the hint dialog. onDestroy saves maxLevel in the preferences, and the ticker
 * is stopped in onPause and started again in onResume.
 */
package com.bradezo.gamespack.rotate;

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

public class RotateMain extends Activity {

	public static String logTag = "ADMOB::";
	/**
	 * Each row is {rows, cols, third value}, indexed by currentLevel; only the first two are read
	 * here. For example, index 12 gives {5,5,1}, a 5 by 5 board.
	 */
	public static int[][] levelTable = {{2,2,0},{2,2,1},{2,2,2},{2,2,3},
		{3,3,0},{3,3,1},{3,3,2},{3,3,3},
		{4,4,1},{4,4,2},{4,4,3},{4,4,4},
		{5,5,1},{5,5,2},{5,5,4},{5,5,6},{5,5,8},{5,5,10},{5,5,12},{5,5,14},
		{6,6,2},{6,6,5},{6,6,8},{6,6,11},{6,6,13},{6,6,15},{6,6,17},{6,6,19},{6,6,20},
		{7,7,4},{7,7,6},{7,7,8},{7,7,10},{7,7,12},{7,7,14},{7,7,16},{7,7,18},{7,7,20},{7,7,22},{7,7,24},
		{8,8,2},{8,8,6},{8,8,10},{8,8,14},{8,8,18},{8,8,22},{8,8,26},{8,8,30},{8,8,34},{8,8,38},
		{9,9,5},{9,9,10},{9,9,15},{9,9,20},{9,9,25},{9,9,30},{9,9,35},{9,9,40},{9,9,45},{9,9,50},
		{10,10,6},{10,10,12},{10,10,18},{10,10,24},{10,10,30},{10,10,36},{10,10,42},{10,10,48},{10,10,54},{10,10,60},
		{11,11,7},{11,11,14},{11,11,21},{11,11,28},{11,11,35},{11,11,42},{11,11,49},{11,11,56},{11,11,63},{11,11,70},
		{12,12,8},{12,12,16},{12,12,24},{12,12,32},{12,12,40},{12,12,48},{12,12,56},{12,12,64},{12,12,72},{12,12,80}
	};
	Configuration lastConfig;		   
	Date currentDate;
	public static int imageIndex;
	MediaPlayer player;
	public static int musicIndex;
	/**
	 * The ticker reads and clears this; a true value makes the next tick advance the level.
	 */
	public static boolean levelComplete;
	static RotateView gameView;
	static Activity activity;
	public static int rows, cols;
	public static int iconRes;
	/**
	 * The highest level index reached; it only grows, even when currentLevel wraps back to 0.
	 */
	public static int maxLevel;
	public static int currentLevel;
	public static int adHeight;
	static View backButton;
	RepeatingTask ticker;
	static Random random;
	static DisplayMetrics metrics;
	static ImageView dialogImage;
	private static Dialog dialog;
	private AdView adView;

	private void advanceLevel() {
	
		// After the last table row the level wraps to 0. levels.needsRefresh is set only when a
		// new highest level is reached.
		if (++currentLevel == levelTable.length) currentLevel = 0;
		if (currentLevel > maxLevel){
			maxLevel = currentLevel;
			levels.needsRefresh = true;
		}
		
		rows = levelTable[currentLevel][0];
		cols = levelTable[currentLevel][1];
		imageIndex++;
		gameView.setupBoard();
		gameView.invalidate();
		
        showInterstitialIfDue();
	}

	/**
	 * Banner height starts at 50 dp and is raised to 60 dp above 480 dp of width or to 90 dp above
	 * 728 dp. The wider test runs first, so a 800 dp screen gets 90.
	 */
	private void setupAds() {
		if (AdManager.enabled) {	
			try {
				adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		     	if (DpUtils.isWiderThanDp(728, getResources())) {
		     		adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
		     	} else if (DpUtils.isWiderThanDp(480, getResources())) {
					adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		     	}
				// The ads layout must be set before the adLayout lookup below, and any failure
				// here ends the activity.
				setContentView(R.layout.rotate_with_ads);
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdManager.bannerAdUnitId);
				LinearLayout layout = findViewById(R.id.adLayout);
				layout.addView(adView);				
				layout.getLayoutParams().height = adHeight;
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
		     } catch (Exception e) {
		    	 finish();
		    	 return;
		     }
		} else {
			setContentView(R.layout.rotate_no_ads);
			adHeight = 0;
		}
	}
	
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    random = new Random();
		    loadInterstitial();

		    lastConfig = getResources().getConfiguration();
			System.gc();
			
			activity = this;

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// currentLevel is static, so the board resumes at the level left by an earlier run in
			// the same process.
			rows = levelTable[currentLevel][0];
			cols = levelTable[currentLevel][1];
			imageIndex = currentLevel;
			// The icon cycles through AppGlobals.iconDrawables, e.g. imageIndex 7 with 5 icons picks index
			// 2.
			iconRes = AppGlobals.iconDrawables.get(imageIndex % AppGlobals.iconDrawables.size());
			
	        // Every 500 ms the ticker turns a pending levelComplete flag into a level advance. When
	        // music is on, it starts the next track first.
	        ticker = new RepeatingTask(500, new Runnable() {

				@Override
				public void run() {				
					try {
						// With sound effects off a pending level only advances. With them on, the
						// next track in AppGlobals.soundIds plays first, e.g. with 3 tracks
						// musicIndex 2 plays and then wraps to 0.
						if (!AppGlobals.effectOn) {
							if (levelComplete) {
								levelComplete = false;
								advanceLevel();
							}
						} else {
							if (levelComplete) {
								levelComplete = false;
								// The previous track's player is released first.
								// MediaPlayer.create returns null when the track can't be
								// prepared, hence the check below.
								if (player != null) {
									player.release();
								}
								player = MediaPlayer.create(RotateView
										.getAppContext(),
										AppGlobals.soundIds[musicIndex]);
								musicIndex++;
								if (musicIndex == AppGlobals.soundIds.length) {
									musicIndex = 0;
								}
								if (player != null) {
									player.start();
								}
								advanceLevel();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	        // Lines up with the 500 ms passed to the constructor before the first start.
	        ticker.setInterval(500);
	        ticker.start();

			/* Set up the pop-up dialog that shows the level image. */
			dialog = new Dialog(RotateMain.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(AppGlobals.tipLayoutRes);
			dialogImage = dialog.findViewById(AppGlobals.tipImageId);
	
			dialogImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/* Dismiss the dialog and clear the image. */
					dialog.dismiss();
					dialogImage.destroyDrawingCache();
				}
			});
		}
		catch (NullPointerException npe) {
			// Any null found while setting up the window or the dialog closes the activity at once
			// with RESULT_OK.
			setResult(RESULT_OK);
			finish();
			return;
		}

		// On OutOfMemoryError the views are built once more after a GC. A second failure ends the
		// activity with RESULT_OK.
		try {
			setupViews();
			gameView.setupBoard();
		} catch (OutOfMemoryError e1) {
			try {
				System.gc();
				setupViews();
				gameView.setupBoard();
			} catch (OutOfMemoryError e2) {
				setResult(RESULT_OK);
				finish();
				return;
			} catch (NullPointerException e) {
				setResult(RESULT_OK);
				finish();
				return;
			}
		} catch (NullPointerException e) {
			setResult(RESULT_OK);
			finish();
			return;
		} catch (Exception e) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		
	}

	
	/* 
	 * Called when the config is changed; passes on the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	}


	/**
	 * Static so other classes can call it; it returns quietly when the dialog is not built or was
	 * cleared by exitGame.
	 */
	public static void showHintDialog() {
		try {		
			if (dialogImage == null){
				return;
			}
			
			dialogImage.setImageResource(iconRes);
			if (dialog != null) {
				dialog.show();
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}	
	}

    /**
     * The quiet period uses wall-clock time, while the show interval uses
     * SystemClock.elapsedRealtime, which counts from boot. AdManager.enabled is shared, so it also
     * decides whether the banner layout is used the next time the activity is set up.
     */
    private void showInterstitialIfDue() {
    	
        // Ads stay off until dayIntervalMs has passed since AdManager.lastRewardTime. abs() also
        // treats a clock that was set back as inside that period.
        currentDate = Calendar.getInstance().getTime();
        final long sinceLastReward = currentDate.getTime() - AdManager.lastRewardTime;
        if (Math.abs(sinceLastReward) < AdManager.dayIntervalMs){
            // Still within the quiet period, so ads stay off
            AdManager.enabled = false;
        } else {
            AdManager.enabled = true;
        }

        if (AdManager.enabled) {
            // Each call counts one request down. An ad shows when the count reaches 0 or when
            // showIntervalMs has passed since the last show, and both then reset, so with a count
            // of 3 and a short gap the third call shows it.
            AdManager.requestCount--;
            if (AdManager.requestCount == 0 || (SystemClock.elapsedRealtime() - AdManager.lastShowTime) >= AdManager.showIntervalMs) {
                AdManager.lastShowTime = SystemClock.elapsedRealtime();
                AdManager.requestCount = 3;
    			if (AdManager.interstitialAd != null) {
    				AdManager.interstitialAd.show(this);
    			} else {
    				Log.i(logTag, "Interstitial Ad did not load");
    			}
            }
        }
    }
	
	/*
	 * Remove background from back button.
	 */
	private void clearBackground() {		
		if (backButton != null) {
			backButton.setBackgroundResource(0);
		}
	}

	/**
	 * setupAds must run first, because it sets the content view that the lookups below search.
	 */
	private void setupViews() {
		
		setupAds();

		/* Find the game grid view. */
		gameView = findViewById(R.id.rotateView);
		
		backButton = findViewById(R.id.backButton);
		ViewGroup.LayoutParams params = backButton.getLayoutParams();	
		metrics = MetricsHolder.loadMetrics(getWindowManager());
		// The back button is a square of one eighth of the screen width, e.g. 135 px on a 1080 px
		// wide screen.
		params.width = metrics.widthPixels/8;
		params.height = metrics.widthPixels/8;
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button opens the hint dialog with the level icon; it does not leave the
				// game.
				showHintDialog();
				if (gameView != null) {
					gameView.invalidate();
				}	
			}
		});
		
	}
	
    public void loadInterstitial() {
    	
        Bundle extras = new Bundle();
        AdRequest request = new AdRequest.Builder()
              .build();

        // The application's context, as a reload after a dismissal may come when the game is gone.
        InterstitialAd.load(getApplicationContext(), AdManager.interstitialAdUnitId, request,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                	// The loaded ad is kept in AdManager so that showInterstitialIfDue can show
                	// it. After it is dismissed a new one is loaded, but a failed show or load
                	// only clears it.
                	AdManager.interstitialAd = interstitialAd;
                	Log.i(logTag, "Interstitial Ad Loaded");
                	interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                		@Override
                		public void onAdDismissedFullScreenContent() {
                			// Called when fullscreen content is dismissed.
                			// Make sure to set your reference to null so you don't
                			// show it a second time.
                			AdManager.interstitialAd = null;
                			Log.d("TAG", "The interstitial ad was dismissed.");
                			loadInterstitial();
                		}

                		@Override
                		public void onAdFailedToShowFullScreenContent(AdError adError) {
                			// Called when fullscreen content failed to show.
                			// Make sure to set your reference to null so you don't
                			// show it a second time.
                			AdManager.interstitialAd = null;
                			Log.d("TAG", "The interstitial ad failed to show.");
                		}

                		@Override
                		public void onAdShowedFullScreenContent() {
                			// Called when fullscreen content is shown.
                			Log.d("TAG", "The interstitial ad was shown.");
                		}
                	});
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                	// Handle the error
                	Log.i(logTag, loadAdError.getMessage());
                	AdManager.interstitialAd = null;

                	String error =
                			String.format(
                					"domain: %s, code: %d, message: %s",
                					loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                	Log.d("TAG",
                			"The interstitial ad failed to load with error:" + error);
                }
            });

    }

	/**
	 * Frees the banner, stops the ticker and clears the static view, dialog and context references
	 * so they are not kept after the activity finishes.
	 */
	public void exitGame() {
		if (adView != null) {
			adView.destroy();
		}
		clearBackground();
		RotateView.appContext = null;
		setResult(RESULT_OK);
		backButton = null;
		dialog = null;
		dialogImage = null;
		if (ticker != null) {
			ticker.stop();
			ticker = null;
		}
		super.finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
			
		try {	
			// The highest level reached is saved under "RotateLastOpenLevel". A missing editor or
			// view raises NullPointerException, which is ignored here.
			AppGlobals.prefsEditor.putInt("RotateLastOpenLevel", maxLevel);
			AppGlobals.prefsEditor.commit();			
			if (gameView != null) {
				gameView.release();				
			}
			gameView = null;
			System.gc();
		} catch (NullPointerException e) {
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving the activity also counts as an ad opportunity, taken while the game can
			// still host the ad.
			showInterstitialIfDue();
			exitGame();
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
		// Stopping the ticker means levelComplete is not acted on while the activity is paused;
		// onResume starts it again.
		if (ticker != null) {
			ticker.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}		
		
		if (backButton != null) {
			// The preview background is restored on each resume, and clearBackground removes it on
			// exit.
			backButton.setBackgroundResource(AppGlobals.previewRes);
		}
		
		if (ticker != null) {
			ticker.start();
		}
	}
}
