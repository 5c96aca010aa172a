/*
 * Runs one screen of a colour-count game: the player taps the button of the colour that appears
 * most often among the moving balls, and the loop thread draws the balls and a result overlay.
 * onCreate prepares bitmaps, sizes and one button per entry in AppGlobals.ballDrawables. A tap
 * only sets correctTap or wrongTap, and a one-second repeating task reads those flags to advance
 * or restart the level. The state lives in static fields that BallColorLoopThread and
 * BallColorView read directly, so ballColorCounts and correctBalls must exist before startGame
 * runs, since spawnBalls and markMaxColors index them.
 */
package com.bradezo.gamespack.ball_color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

import l5.AppGlobals;
import bradezo.car.pack.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class BallColorMain extends Activity {
	static Activity activity;
	private AdView adView;
	Date currentDate;
	/**
	 * Set true by resetLevel; while it is true, the loop thread's drawFrame removes balls instead
	 * of drawing them, and spawnBalls sets it back to false.
	 */
	static boolean clearingBalls;
	public static int adHeight;

	/**
	 * With ads enabled, it loads a banner into adContainer and sets the container height to 50dp,
	 * or 60dp on screens wider than 480dp, or 90dp wider than 728dp. Any exception here ends the
	 * activity. Without ads it uses the other layout and adHeight is 0.
	 */
	private void setupAd() {
		if(AdManager.enabled) {
			try {
				adHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
				if ( DpUtils.isWiderThanDp(728, getResources()) ) {
					adHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,90,getResources().getDisplayMetrics());
				} else if ( DpUtils.isWiderThanDp(480, getResources()) ) {
					adHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,getResources().getDisplayMetrics());
				}
				setContentView(R.layout.game_with_ads);
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdManager.bannerAdUnitId);
				LinearLayout adContainer = findViewById(R.id.adContainer);
				adContainer.addView(adView);
				adContainer.getLayoutParams().height = adHeight;
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch(Exception e) {
				this.finish();
			}
		} else {
			setContentView(R.layout.game_without_ads);
			adHeight = 0;
		}
	}
	
	/**
	 * Ads stay off while the current time is within dayIntervalMs of lastRewardTime. Math.abs makes
	 * a clock set backwards count as inside that window too.
	 */
	private void showInterstitialIfDue() {
		currentDate = Calendar.getInstance().getTime();
		if( Math.abs(currentDate.getTime() - AdManager.lastRewardTime) < AdManager.dayIntervalMs ) {
			AdManager.enabled = false;
		} else {
			AdManager.enabled = true;
		}
		if(AdManager.enabled) {
			// Each call counts one request down. The ad shows when the count reaches zero or
			// showIntervalMs has passed since the last show, and both counters then restart, so
			// the third due call after a show triggers it even inside the interval.
			AdManager.requestCount--;
			if((AdManager.requestCount == 0) || (SystemClock.elapsedRealtime() - AdManager.lastShowTime) >= AdManager.showIntervalMs) {
				AdManager.lastShowTime =  SystemClock.elapsedRealtime(); 
				AdManager.requestCount = 3;
				// When no ad is loaded, only a log line is written, but the counters have already
				// been reset.
				if( AdManager.interstitialAd != null){
					AdManager.interstitialAd.show(this);
				} else {
					Log.i( logTag, "Interstitial Ad did not load");
				}
			}
		}
	}
	
	static Random random;
    public static int ballRadius;
    public static int colorCount;
	public static int ballCount;
	/**
	 * Balls per colour, indexed like AppGlobals.ballDrawables; spawnBalls zeroes and refills it
	 * each level.
	 */
	public static int[] ballColorCounts;
    /**
     * True for each colour whose tally equals the highest, so a tie makes several buttons correct.
     * The loop thread's markMaxColors writes it and the button listeners read it.
     */
    public static boolean[] correctBalls;
    public Button[] ballButtons;
    /**
     * Side of one colour button in pixels; the loop thread subtracts it from the surface height so
     * balls stay above the button bar.
     */
    public static int buttonSize;
    public static Bitmap[] ballBitmaps;
    public static int ballSize;
	public static Paint ballPaint;

	public static int textSize;
	public static Paint textPaint;
	/**
	 * Set by a button tap and cleared by resetLevel; the loop thread draws an overlay bitmap while
	 * either flag is set.
	 */
	public static boolean correctTap;
	public static boolean wrongTap;

	RepeatingTask gameTimer;
    
    /**
     * One row per level, holding a ball count, a size factor for ballRadius and a colour count,
     * read through countIndex, sizeIndex and colorIndex. The 120 rows come in groups of ten: the
     * count runs from 10 to 55 in steps of 5, the size factor grows by group from 4 to 15, and the
     * colour column stops at 11.
     */
    static public int[][] levelTable = {
		{ 10, 4, 4},
		{ 15, 4, 4},
		{ 20, 4, 4},
		{ 25, 4, 4},
		{ 30, 4, 4},
		{ 35, 4, 4},
		{ 40, 4, 4},
		{ 45, 4, 4},
		{ 50, 4, 4},
		{ 55, 4, 4},

		{ 10, 5, 5},
		{ 15, 5, 5},
		{ 20, 5, 5},
		{ 25, 5, 5},
		{ 30, 5, 5},
		{ 35, 5, 5},
		{ 40, 5, 5},
		{ 45, 5, 5},
		{ 50, 5, 5},
		{ 55, 5, 5},

		{ 10, 6, 6},
		{ 15, 6, 6},
		{ 20, 6, 6},
		{ 25, 6, 6},
		{ 30, 6, 6},
		{ 35, 6, 6},
		{ 40, 6, 6},
		{ 45, 6, 6},
		{ 50, 6, 6},
		{ 55, 6, 6},

		{ 10, 7, 7},
		{ 15, 7, 7},
		{ 20, 7, 7},
		{ 25, 7, 7},
		{ 30, 7, 7},
		{ 35, 7, 7},
		{ 40, 7, 7},
		{ 45, 7, 7},
		{ 50, 7, 7},
		{ 55, 7, 7},

		{ 10, 8, 8},
		{ 15, 8, 8},
		{ 20, 8, 8},
		{ 25, 8, 8},
		{ 30, 8, 8},
		{ 35, 8, 8},
		{ 40, 8, 8},
		{ 45, 8, 8},
		{ 50, 8, 8},
		{ 55, 8, 8},

		{ 10, 9, 9},
		{ 15, 9, 9},
		{ 20, 9, 9},
		{ 25, 9, 9},
		{ 30, 9, 9},
		{ 35, 9, 9},
		{ 40, 9, 9},
		{ 45, 9, 9},
		{ 50, 9, 9},
		{ 55, 9, 9},

		{ 10, 10, 10},
		{ 15, 10, 10},
		{ 20, 10, 10},
		{ 25, 10, 10},
		{ 30, 10, 10},
		{ 35, 10, 10},
		{ 40, 10, 10},
		{ 45, 10, 10},
		{ 50, 10, 10},
		{ 55, 10, 10},
		
		{ 10, 11, 11},
		{ 15, 11, 11},
		{ 20, 11, 11},
		{ 25, 11, 11},
		{ 30, 11, 11},
		{ 35, 11, 11},
		{ 40, 11, 11},
		{ 45, 11, 11},
		{ 50, 11, 11},
		{ 55, 11, 11},

		{ 10, 12, 11},
		{ 15, 12, 11},
		{ 20, 12, 11},
		{ 25, 12, 11},
		{ 30, 12, 11},
		{ 35, 12, 11},
		{ 40, 12, 11},
		{ 45, 12, 11},
		{ 50, 12, 11},
		{ 55, 12, 11},

		{ 10, 13, 11},
		{ 15, 13, 11},
		{ 20, 13, 11},
		{ 25, 13, 11},
		{ 30, 13, 11},
		{ 35, 13, 11},
		{ 40, 13, 11},
		{ 45, 13, 11},
		{ 50, 13, 11},
		{ 55, 13, 11},

		{ 10, 14, 11},
		{ 15, 14, 11},
		{ 20, 14, 11},
		{ 25, 14, 11},
		{ 30, 14, 11},
		{ 35, 14, 11},
		{ 40, 14, 11},
		{ 45, 14, 11},
		{ 50, 14, 11},
		{ 55, 14, 11},

		{ 10, 15, 11},
		{ 15, 15, 11},
		{ 20, 15, 11},
		{ 25, 15, 11},
		{ 30, 15, 11},
		{ 35, 15, 11},
		{ 40, 15, 11},
		{ 45, 15, 11},
		{ 50, 15, 11},
		{ 55, 15, 11},
    };

    
    // global game variables
	static public int level;
	static public int maxLevel;
	static volatile int countIndex = 0;
	static volatile int sizeIndex = 1;
	static volatile int colorIndex = 2;
	
	public static String logTag = "ADMOB::";
	/**
	 * Reloads the level's counts and ball speed; spawnBalls zeroes the tallies. Clearing both tap
	 * flags stops the timer from firing again on the next tick.
	 */
	public void resetLevel() {
		try
    	{
			ballCount = levelTable[level][countIndex];
			colorCount = levelTable[level][colorIndex];
			// The size factor is doubled on screens wider than 480 pixels, the same rule onCreate
			// uses.
			ballRadius = levelTable[level][sizeIndex] * (MetricsHolder.getMetrics().widthPixels > 480 ? 2 : 1);
    	}
    	catch(NullPointerException e)
    	{
    		e.printStackTrace();
    		finish();
    	}
		// Set before the sleep so the draw thread drops the old balls during the pause.
		clearingBalls = true;
		wrongTap = false;
		correctTap = false;
		try
    	{
			// Blocks the calling thread for one second while the draw thread clears the balls; the
			// draw thread keeps running and restartGame gives it the new balls.
			SystemClock.sleep(1000);
			BallColorView.restartGame();
    	}
    	catch(IllegalThreadStateException e)
    	{
    		e.printStackTrace();
    	}
    	
	}
    /**
     * Wraps to 0 after the last row: level 119 becomes 120, which equals levelTable.length, so it
     * resets to 0. maxLevel only grows, so the wrap never lowers it, and raising it sets
     * levels.needsRefresh.
     */
    public void nextLevel() {
		if(++level == levelTable.length) level = 0;
		if(level > maxLevel)
		{
			maxLevel = level;
			levels.needsRefresh = true;
		}
		resetLevel();
    }

	/**
	 * Stores the loaded ad in AdManager.interstitialAd. After a dismissal the callback clears it
	 * and calls this method again; a failure to show or load only clears it, and no new ad loads
	 * until the method is called again.
	 */
	public void loadInterstitial() {
		Bundle extras = new Bundle();

		AdRequest request = new AdRequest.Builder()
				.build();
		// send the request to load the ad.
		// The application's context, as a reload after a dismissal may come when the game is gone.
		InterstitialAd.load(getApplicationContext(),AdManager.interstitialAdUnitId, request,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						AdManager.interstitialAd = ad;
						Log.i( logTag, "Interstitial Ad Loaded");
						AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								AdManager.interstitialAd = null;
								Log.d("TAG", "The interstitial ad was dismissed.");
								loadInterstitial();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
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
						Log.i( logTag, loadAdError.getMessage());
						AdManager.interstitialAd = null;

						String error =
								String.format(
										"domain: %s, code: %d, message: %s",
										loadAdError.getDomain(), loadAdError.getCode(),
										loadAdError.getMessage());
						Log.d("TAG",
								"The interstitial ad failed to load with error:"
										+ error);
					}
				});
	}

    
	@Override
	public void onBackPressed()
	{
		// Sleeps one second on the calling thread, then tells the loop thread to stop after its
		// current frame.
		BallColorView.stopThreadWithDelay();
		// Leaving the game is the point where an interstitial may be shown, while the game can
		// still host it.
		showInterstitialIfDue();
		// Drops the static thread reference, so a later restartGame does nothing.
		BallColorView.releaseThread();
		super.onBackPressed();
	}
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
    	{
			super.onCreate(savedInstanceState);
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			random = new Random();
			
			activity = this;
			
			loadInterstitial();

			setupAd();
			
			clearingBalls = false;
		    // Bitmaps are squares of ballSize/4 pixels, and ballSize uses integer division. A
		    // 1080-pixel-wide screen gives (1080/480)*128 = 256, so 64-pixel balls; 720 pixels
		    // gives 128 and 32-pixel balls; 480 or less gives 64 and 16-pixel balls.
		    ballBitmaps = new Bitmap[AppGlobals.ballDrawables.size()];
			if(MetricsHolder.getMetrics().widthPixels > 480){
				ballSize = (MetricsHolder.getMetrics().widthPixels/480) * 128;
			} else {
				ballSize = 64;
			}
			for (int i = 0; i < AppGlobals.ballDrawables.size(); i++) {
				ballBitmaps[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), AppGlobals.ballDrawables.get(i)), ballSize/4, ballSize/4, true);
			}
		    ballPaint = new Paint();

			DisplayMetrics metrics = MetricsHolder.loadMetrics(getWindowManager());
			textSize = (int)(25f * metrics.density);
			
			textPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setTextSize(25f * getResources().getDisplayMetrics().density);
			textPaint.setColor(Color.RED);

			ballCount = levelTable[level][countIndex];
			colorCount = levelTable[level][colorIndex];
			if(MetricsHolder.getMetrics().widthPixels > 480){
				ballRadius = levelTable[level][sizeIndex] * 2;
			} else {
				ballRadius = levelTable[level][sizeIndex];
			}
			ballButtons = new Button[AppGlobals.ballDrawables.size()];
	        LinearLayout[] ballLayouts = new LinearLayout[AppGlobals.ballDrawables.size()];
	    
	    	RelativeLayout menuBar = findViewById(R.id.buttonBar);
	    	// One square button per colour across the full width, e.g. 1080 / 6 colours = 180
	    	// pixels; both bars take that height.
	    	int size = MetricsHolder.getMetrics().widthPixels / AppGlobals.ballDrawables.size();
			ViewGroup.LayoutParams barParams = menuBar.getLayoutParams();
			barParams.height = size;
			menuBar.setLayoutParams(barParams);

	    	RelativeLayout bottomBar = findViewById(R.id.bottomBar);
			barParams = bottomBar.getLayoutParams();
			barParams.height = size;

			buttonSize = size;

		    ballColorCounts = new int[AppGlobals.ballDrawables.size()];
		    correctBalls = new boolean[AppGlobals.ballDrawables.size()];
			for (int count = 0; count < AppGlobals.ballDrawables.size(); count++) {
				
				ballLayouts[count] = new LinearLayout(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
				// Each layout after the first sits to the right of the previous one, so the
				// buttons form a row. Layout ids start at 100 to keep them apart from the button
				// ids.
				if(count > 0)
				{
					params.addRule(RelativeLayout.RIGHT_OF, ballLayouts[count - 1].getId());
				}
				ballLayouts[count].setLayoutParams(params);
				ballLayouts[count].setId(count + 100); 
				ballButtons[count] = new Button(this);
				// The button id is its colour index, which the listener uses to look up
				// correctBalls.
				ballButtons[count].setId(count);
				ballButtons[count].setBackgroundResource(AppGlobals.ballDrawables.get(count));
				ballButtons[count].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(correctBalls[v.getId()])
						{
							correctTap = true;
						}
						else
						{
							wrongTap = true;
						}
					}
				});
				// add button to layout
				ballLayouts[count].addView(ballButtons[count]);
				// add layout to layout
				menuBar.addView(ballLayouts[count]);
			}

	        // A correct tap advances the level and a wrong tap restarts it. If both flags are set,
	        // nextLevel's resetLevel clears wrongTap before the second check. resetLevel sleeps
	        // one second on whatever thread runs this task.
	        gameTimer = new RepeatingTask(1000, new Runnable() {
	            @Override public void run() {
	    			if(correctTap)
	    			{
	    				nextLevel();
	    			}
	    			if(wrongTap)
	    			{
	    				resetLevel();
	    			}
	            }
			});
			gameTimer.setInterval(1000);
			gameTimer.start();


    	}
    	catch(NullPointerException e)
    	{
    		// A null anywhere in setup, such as a missing view, ends the activity.
    		e.printStackTrace();
    		finish();
    	}
	}
	@Override
	public void onDestroy()
	{
		try
    	{
			if (adView != null) {
				adView.destroy();
			}
			super.onDestroy();
			
			// Stops the loop thread after a one-second sleep, then stops the timer, so no level
			// change runs once the screen is gone.
			BallColorView.stopThreadWithDelay();

			textPaint = null;
			ballPaint = null;
			if(gameTimer != null)
			{
				gameTimer.stop();
				gameTimer = null;
			}
			BallColorView.releaseThread();
			// Saves the highest level reached under CountLastOpenLevel; commit writes
			// synchronously.
			AppGlobals.prefsEditor.putInt("CountLastOpenLevel", maxLevel);
			AppGlobals.prefsEditor.commit();
			System.gc();
    	}
    	catch(NullPointerException e)
    	{
    		e.printStackTrace();
    	}
		catch(RuntimeException e)
    	{
    		e.printStackTrace();
    	}
	}
	
	@Override 
	public void onPause() {
	  if (adView != null) {
	    adView.pause();
	  }
	  // Level checks pause with the activity; onResume starts the timer again.
	  if(gameTimer != null)
	  {
		  gameTimer.stop();
	  }
	  super.onPause(); 
	}
	@Override 
	public void onResume() {
	  super.onResume(); 
	  if (adView != null) {
	    adView.resume();
	  }
	  if(gameTimer != null)
	  {
		  gameTimer.start();
	  }
	}
	
}
