package com.bradezo.gamespack.halloween_attack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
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

import l5.AppGlobals;
import bradezo.car.pack.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Activity that hosts the game surface. Level state is kept in static fields so the view and the
 * game thread can read it without holding a reference to the activity.
 */
public class HalloweenAttackMain extends Activity {
	public static int spriteSize;

	// Level variables
	public static int enemySpeed;
	public static int enemyCount;
	/**
	 * Column indices into a levelTable row: 0 = enemy count, 1 = speed, 2 = max steps.
	 */
	static volatile int speedIndex = 1, countIndex = 0, stepsIndex = 2;
	public static int maxSteps, stepCount;
	public static int levelIndex, maxLevelReached;

	/* The level table with these fields: number of enemies, speed and max steps. */
	public static int[][] levelTable = {
			/*  0. speed=10*/
			{ 20, 10, 9 }, { 21, 10, 9 }, { 22, 10, 9 }, { 23, 10, 9 },
			{ 24, 10, 9 }, { 25, 10, 9 }, { 26, 10, 9 }, { 27, 10, 9 },
			{ 28, 10, 9 }, { 29, 10, 9 },
			
			{ 30, 10, 9 }, { 31, 10, 9 }, { 32, 10, 9 },
			{ 33, 10, 9 }, { 34, 10, 9 }, { 35, 10, 9 }, { 36, 10, 9 }, { 37, 10, 9 },
			{ 38, 10, 9 }, { 39, 10, 9 }, { 40, 10, 9 }, 
			
			
			/* 21. speed=9*/
			
			{ 20, 9, 9 }, { 21, 9, 9 }, { 22, 9, 9 }, { 23, 9, 9 },
			{ 24, 9, 9 }, { 25, 9, 9 }, { 26, 9, 9 }, { 27, 9, 9 },
			{ 28, 9, 9 }, { 29, 9, 9 },
			
			{ 30, 9, 9 },{ 31, 9, 9 }, { 32, 9, 9 }, { 33, 9, 9 },
			{ 34, 9, 9 }, { 35, 9, 9 }, { 36, 9, 9 }, { 37, 9, 9 },
			{ 38, 9, 9 }, { 39, 9, 9 }, { 40, 9, 9 },


			/* 42. speed=8 */
			{ 20, 8, 9 }, { 21, 8, 9 }, { 22, 8, 9 }, { 23, 8, 9 }, 
			{ 24, 8, 9 }, { 25, 8, 9 }, { 26, 8, 9 }, { 27, 8, 9 },
			{ 28, 8, 9 }, { 29, 8, 9 }, { 30, 8, 9 }, { 31, 8, 9 },
			{ 32, 8, 9 }, { 33, 8, 9 }, { 34, 8, 9 }, { 35, 8, 9 }, 
			{ 36, 8, 9 }, { 37, 8, 9 }, { 38, 8, 9 }, { 39, 8, 9 },
			{ 40, 8, 9 },

			/* 63. speed=7 */
			{ 20, 7, 9 }, { 21, 7, 9 }, { 22, 7, 9 }, { 23, 7, 9 },
			{ 24, 7, 9 }, { 25, 7, 9 }, { 26, 7, 9 }, { 27, 7, 9 },
			{ 28, 7, 9 }, { 29, 7, 9 }, { 30, 7, 9 }, { 31, 7, 9 },
			{ 32, 7, 9 }, { 33, 7, 9 }, { 34, 7, 9 }, { 35, 7, 9 },
			{ 36, 7, 9 }, { 37, 7, 9 }, { 38, 7, 9 }, { 39, 7, 9 },
			{ 40, 7, 9 },

			/* 84. speed=6 */
			{ 20, 6, 9 }, { 21, 6, 9 }, { 22, 6, 9 }, { 23, 6, 9 },
			{ 24, 6, 9 }, { 25, 6, 9 }, { 26, 6, 9 }, { 27, 6, 9 },
			{ 28, 6, 9 }, { 29, 6, 9 }, { 30, 6, 9 }, { 31, 6, 9 },
			{ 32, 6, 9 }, { 33, 6, 9 }, { 34, 6, 9 }, { 35, 6, 9 },
			{ 36, 6, 9 }, { 37, 6, 9 }, { 38, 6, 9 }, { 39, 6, 9 },
			{ 40, 6, 9 },

			/* 105. speed=5 */
			{ 20, 5, 9 }, { 21, 5, 9 }, { 22, 5, 9 }, { 23, 5, 9 },
			{ 24, 5, 9 }, { 25, 5, 9 }, { 26, 5, 9 }, { 27, 5, 9 },
			{ 28, 5, 9 }, { 29, 5, 9 }, { 30, 5, 9 }, { 31, 5, 9 },
			{ 32, 5, 9 }, { 33, 5, 9 }, { 34, 5, 9 }, { 35, 5, 9 },
			{ 36, 5, 9 }, { 37, 5, 9 }, { 38, 5, 9 }, { 39, 5, 9 },
			{ 40, 5, 9 },

			/* 126. speed=4 */
			{ 20, 4, 9 }, { 21, 4, 9 }, { 22, 4, 9 }, { 23, 4, 9 },
			{ 24, 4, 9 }, { 25, 4, 9 }, { 26, 4, 9 }, { 27, 4, 9 },
			{ 28, 4, 9 }, { 29, 4, 9 }, { 30, 4, 9 }, { 31, 4, 9 },
			{ 32, 4, 9 }, { 33, 4, 9 }, { 34, 4, 9 }, { 35, 4, 9 },
			{ 36, 4, 9 }, { 37, 4, 9 }, { 38, 4, 9 }, { 39, 4, 9 }, 
			{ 40, 4, 9 }, 
	};


	Date currentTime;
	static Random random;
	static Activity activity;
	public static int textBaseline;
	public static Bitmap[] enemyBitmaps;
	public static Bitmap[] smallEnemyBitmaps;
	private AdView bannerAd;
	public static Paint bitmapPaint, textPaint;
	
	public static String adLogTag = "ADMOB::";
	public static int adHeight;

	/**
	 * method to load and start new level
	 */
	public static void startLevel() {
		// Reloads steps and speed for levelIndex, the speed doubled as in onCreate.
		maxSteps = levelTable[levelIndex][stepsIndex];
		enemySpeed = levelTable[levelIndex][speedIndex] * (MetricsHolder.getMetrics().widthPixels > 480 ? 2 : 1);
		// Runs on the game thread, which shows its last frame for one second and then spawns the
		// enemies of the level, with their count and no steps taken.
		SystemClock.sleep(1000);
		HalloweenAttackView.restartGame();
	}

	public static void nextLevel() {
		if (++levelIndex == levelTable.length) levelIndex = 0;
		// maxLevelReached only grows. levels.needsRefresh is set only when a new highest level is
		// reached.
		if (levelIndex > maxLevelReached) {
			maxLevelReached = levelIndex;
			levels.needsRefresh = true;
		}
		startLevel();
	}

	private void setupBannerAd() {
		if (AdManager.enabled) {
			try {
				// Banner height by screen width: 50dp by default, 60dp when wider than 480dp, 90dp
				// when wider than 728dp. For example, at density 2.0, 50dp gives 100 px.
				// HalloweenAttackView subtracts this value from the game surface height.
				adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

				if (DpUtils.isWiderThanDp(728, getResources())) {
					adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
				} else if (DpUtils.isWiderThanDp(480, getResources())) {
					adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				}

				// Must run before findViewById, because the ad container lives in this layout.
				setContentView(R.layout.attack_ads);

				bannerAd = new AdView(this);
				bannerAd.setAdSize(AdSize.BANNER);
				bannerAd.setAdUnitId(AdManager.bannerAdUnitId);

				// Add the AdView to the view hierarchy.
				LinearLayout layout = findViewById(R.id.adContainer);
				layout.addView(bannerAd);
				layout.getLayoutParams().height = adHeight;


				AdRequest adRequest = new AdRequest.Builder().build();

				// Start loading the ad in the background.
				bannerAd.loadAd(adRequest);

			} catch (Exception err) {
				// Any failure while building the banner closes the activity.
				finish();
			}

		} else {

			setContentView(R.layout.attack_no_ads);
			// Zero, so the game surface keeps the full height.
			adHeight = 0;
		}
	}

	//Method to show the interstitial ad. The ad is shown at intervals as defined in the AdManager class.
	private void showInterstitialAd() {

		currentTime = Calendar.getInstance().getTime();

		// Ads stay off until dayIntervalMs has passed since AdManager.lastRewardTime. Math.abs also
		// treats a lastRewardTime in the future as recent. The flag is global, so it also decides
		// which layout setupBannerAd picks on the next onCreate.
		if (Math.abs(currentTime.getTime() - AdManager.lastRewardTime) < AdManager.dayIntervalMs) {
			AdManager.enabled = false;
		} else {
			AdManager.enabled = true;
		}

		if (AdManager.enabled) {
			// The ad shows when the countdown reaches 0 or showIntervalMs has passed on the
			// monotonic clock. With the reset value of 3, every third call shows regardless of
			// time.
			--AdManager.requestCount;

			if ((AdManager.requestCount == 0)
					|| (SystemClock.elapsedRealtime() - AdManager.lastShowTime) >= AdManager.showIntervalMs) {
				// The window is used up even when no ad is loaded.
				AdManager.lastShowTime = SystemClock.elapsedRealtime();
				AdManager.requestCount = 3;

				if (AdManager.interstitialAd != null) {
					AdManager.interstitialAd.show(this);
				} else {
					Log.i(adLogTag, "Interstitial Ad did not load");
				}
			}
		}
	}

	public void loadInterstitialAd() {

		Bundle extras = new Bundle();
		AdRequest request;

		request = new AdRequest.Builder().build();

		// The application's context, as a reload after a dismissal may come when the game is gone.
		InterstitialAd.load(getApplicationContext(),AdManager.interstitialAdUnitId, request,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						// The AdManager.interstitialAd reference will be null until
						// an ad is loaded.
						AdManager.interstitialAd = interstitialAd;
						Log.i(adLogTag, "Interstitial Ad Loaded");

						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								// Make sure to set your reference to null so you don't
								// show it a second time.
								AdManager.interstitialAd = null;
								Log.d("TAG", "The interstitial ad was dismissed.");
								// Only dismissal loads a replacement. After a failed show or load,
								// interstitialAd stays null until loadInterstitialAd is called
								// again.
								loadInterstitialAd();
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
						Log.i(adLogTag, loadAdError.getMessage());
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


	@Override
	public void onBackPressed() {
		// Stops and releases the game thread before the activity is finished.
		HalloweenAttackView.stopThread(); // stop the game thread
		// Runs after the game thread is stopped, so the interstitial does not compete with
		// drawing, and before the game is finished, so that it can host it.
		showInterstitialAd();
		HalloweenAttackView.destroyThread();
		super.onBackPressed();
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			// hide the title bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			random = new Random();

			// Loaded early so an ad may be ready when onBackPressed calls showInterstitialAd.
			loadInterstitialAd();

			activity = this;

			// Calls setContentView, so it must come after requestWindowFeature above.
			setupBannerAd();

			enemyBitmaps = new Bitmap[AppGlobals.enemyResIds.size()];
			smallEnemyBitmaps = new Bitmap[AppGlobals.enemyResIds.size()];

			if (MetricsHolder.getMetrics().widthPixels > 480) {
				// Integer division gives whole-number steps. A 1080 px width gives 1080/480 = 2,
				// so 128. A 900 px width gives 1, so 64.
				spriteSize = (MetricsHolder.getMetrics().widthPixels / 480) * 64;
			} else {
				spriteSize = 64;
			}

			for (int i = 0; i < AppGlobals.enemyResIds.size(); ++i) {
				// Each resource is decoded twice: once at full sprite size and once at a quarter
				// (64 → 16, 128 → 32).
				enemyBitmaps[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), AppGlobals.enemyResIds.get(i)), spriteSize, spriteSize, true);
				smallEnemyBitmaps[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), AppGlobals.enemyResIds.get(i)), spriteSize / 4, spriteSize / 4, true);
			}


			bitmapPaint = new Paint();
			// A 25dp baseline; at density 2.0 this is 50 px.
			textBaseline = (int) (25 * MetricsHolder.loadMetrics(this.getWindowManager()).density);
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
			textPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
			// Opaque red (ARGB).
			textPaint.setColor(0xFFFF0000);

			enemyCount = levelTable[levelIndex][countIndex];
			maxSteps = levelTable[levelIndex][stepsIndex];
			if (MetricsHolder.getMetrics().widthPixels > 480) {
				// Speed is doubled on screens wider than 480 px.
				enemySpeed = levelTable[levelIndex][speedIndex] * 2;
			} else {
				enemySpeed = levelTable[levelIndex][speedIndex];
			}
			stepCount = 0;
		} catch (NullPointerException e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	public void onDestroy() {
		try {
			if (bannerAd != null) {
				bannerAd.destroy();
			}
			super.onDestroy();

			// stop the game thread
			HalloweenAttackView.stopThread();
			textPaint = null;
			bitmapPaint = null;
			HalloweenAttackView.destroyThread();

			// Saves the highest level reached; commit writes synchronously.
			AppGlobals.prefsEditor.putInt("AttackLastOpenLevel", maxLevelReached);
			AppGlobals.prefsEditor.commit();
			System.gc();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		if (bannerAd != null) {
			bannerAd.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (bannerAd != null) {
			bannerAd.resume();
		}
	}
}
