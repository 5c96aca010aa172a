/*
 * Runs a jigsaw puzzle screen that steps through a table of grid sizes and a cycling list of
 * pictures, with banner and interstitial ads around it. onCreate sets the first grid and picture
 * from currentLevel, starts a 500 ms polling task, and calls initViews before
 * PuzzleView.setupBoard, because setupBoard reads the preview frame size, adHeight and
 * displayMetrics that initViews leaves in static fields. PuzzleView sets the static levelComplete
 * flag when the board is solved. The polling task clears the flag, may play a sound, and calls
 * nextLevel, which rebuilds the board and may show an interstitial.
 */
package com.bradezo.gamespack.puzzle;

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

public class PuzzleMain extends Activity
{
	Configuration configuration;
	MediaPlayer player;
	private AdView bannerAd;
	/**
	 * Side of the square preview frame is the screen width divided by this.
	 */
	private int gridDivisor = 8;
	static PuzzleView puzzleView;
	/**
	 * Copied from gridSizes[currentLevel]; PuzzleView.setupBoard reads both when it builds the
	 * board.
	 */
	public static int gridRows;
	public static int gridColumns;
	/**
	 * Pixels reserved for the banner, 0 when ads are off; setupBoard subtracts it from the board
	 * height.
	 */
	public static int adHeight;
	/**
	 * Drawable for the current picture, picked from AppGlobals.firstPictureIds by imageIndex
	 * modulo the list size; the preview dialog shows it too.
	 */
	public static int imageResId;
	public static int imageIndex;
	public static int musicIndex;
	/**
	 * Set true by PuzzleView when the board is solved; only the polling task reads and clears it.
	 */
	public static boolean levelComplete;
	private static Dialog previewDialog;
	static ImageView previewImage;
	static View previewFrame;
	static DisplayMetrics displayMetrics;
	public static int currentLevel;
	/**
	 * Largest level reached; onDestroy saves it.
	 */
	public static int highestLevel;
	RepeatingTask repeatingTask;
	static Activity activeActivity;
	Date currentDate;
	static Random random;
	/**
	 * The level number indexes this table and wraps to 0 after the last entry. Each pair is
	 * {gridRows, gridColumns}; PuzzleView divides the width by the first value and the height by
	 * the second, so {3, 2} gives three pieces across and two down.
	 */
	public static int[][] gridSizes = {  {2, 2}, {3, 2}, {2, 3}, {3, 3}, {2, 4}, {4, 2}, {4, 3}, {3, 4},
			{4, 4}, {5, 4}, {4, 5}, {5, 5},
			{6, 4}, {4, 6}, {6, 5}, {5, 6}, {6, 6}, {7, 5}, {5, 7}, {7, 6}, {6, 7}, {7, 7}, {8, 6}, {6, 8},
			{8, 7}, {7, 8}, {8, 8}, {6, 9}, {9, 6}, {7, 9}, {9, 7}, {8, 9}, {9, 8}, {9, 9}, {7, 10}, {10, 7}, {8, 10},
			{10, 8}, {9, 10}, {10, 9}, {10, 10}, {11, 8}, {8, 11}, {9, 11}, {11, 9}, {10, 11}, {11, 10}, {11, 11},
			{9, 12}, {12, 9}, {10, 12}, {12, 10}, {11, 12}, {12, 11}, {12, 12}, {10, 13}, {13, 10}, {11, 13},
			{13, 11}, {12, 13}, {13, 12}  };
	public static String logTag = "ADMOB::";
	
	/**
	 * Advances one level. The grid size is set before setupBoard because setupBoard reads gridRows
	 * and gridColumns. imageIndex moves too, so setupBoard picks the next image.
	 */
	private void nextLevel() {
		
		// On the last entry the level wraps to 0, which is never above highestLevel, so nothing is
		// raised.
		if(++currentLevel == gridSizes.length) currentLevel = 0;
		
		if(currentLevel > highestLevel) {
        	
        	highestLevel = currentLevel;

            // Raised only when a new highest level is reached.
            levels.needsRefresh = true;
        }
		
		gridRows = gridSizes[currentLevel][0];
		gridColumns = gridSizes[currentLevel][1];

		// imageIndex only grows; setupBoard takes it modulo the picture list size, so pictures
		// repeat in a cycle.
		imageIndex++;
		
		puzzleView.setupBoard();
		puzzleView.invalidate();
		
		// Comes after the new board is built, so a shown ad covers a finished board.
		maybeShowInterstitial();
	}
	
	private void loadBannerAd() 
	{
		if(AdManager.enabled) {

			try {

				// Pixel height from dp. At density 2.0 the result is 100 px, or 180 px when wider
				// than 728 dp, or 120 px when wider than 480 dp.
				adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						getResources().getDisplayMetrics());
				
				if(DpUtils.isWiderThanDp(728, getResources()))
					adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
							getResources().getDisplayMetrics());
				else if(DpUtils.isWiderThanDp(480, getResources()))
					adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
							getResources().getDisplayMetrics());

				// The content view is set here, so the findViewById calls in initViews must come
				// after this method.
				setContentView(R.layout.puzzle_ads);

				bannerAd = new AdView(this);
				bannerAd.setAdSize(AdSize.BANNER);
				bannerAd.setAdUnitId(AdManager.bannerAdUnitId);

				LinearLayout linearLayout = findViewById(R.id.adContainer);
				linearLayout.addView(bannerAd);
				
				ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
				// The container takes adHeight even though the ad requests the BANNER size, so
				// setupBoard's subtraction matches the space on screen.
				layoutParams.height = adHeight;
				
				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAd.loadAd(adRequest);

			} catch (Exception e) {

				// Any failure while building the banner closes the screen.
				finish();
			}
		}
		else {
			
			setContentView(R.layout.puzzle_no_ads);
			adHeight = 0;
		}
	}
	
	public static void updatePreview()
	{ 
		try {
			
			// Null before onCreate builds the dialog and after exitGame, so a late call does
			// nothing.
			if(previewImage == null) return;

			previewImage.setImageResource(imageResId); 
			
			if(previewDialog != null) {
			
				previewDialog.show();
			}	
		}
		catch(NullPointerException e) { e.printStackTrace(); }
	}

	private void maybeShowInterstitial() {

		// Wall-clock time, because lastRewardTime is compared against it. Math.abs counts a stored
		// time in the future the same as one in the past.
		currentDate = Calendar.getInstance().getTime();
		
		// Ads stay disabled while the current time is within the configured interval of the stored timestamp.
		if(Math.abs(currentDate.getTime() - AdManager.lastRewardTime) < AdManager.dayIntervalMs) {
			
			AdManager.enabled = false;
		}
		else {
			
			AdManager.enabled = true;
		}

		// The call runs after enabled has just been set from the reward interval, so this branch
		// follows that result.
		if (AdManager.enabled) {

			AdManager.requestCount--;

			// The counter runs down once per call. After a reset to 3, the third following call
			// reaches 0 and shows an ad, unless showIntervalMs has passed first since the last
			// show.
			if (AdManager.requestCount == 0 ||
					(SystemClock.elapsedRealtime() - AdManager.lastShowTime) >= AdManager.showIntervalMs) {

				AdManager.lastShowTime = SystemClock.elapsedRealtime();
				// Restarts the count of calls before the next forced show.
				AdManager.requestCount = 3;

				// Null when no ad has loaded yet, or after a dismissal or failed show cleared it.
				if (AdManager.interstitialAd != null) {

					AdManager.interstitialAd.show(this);
				}
				else {

					Log.i(logTag, "Interstitial Ad did not load");
				}
			}
		}
	}
	
	public void loadInterstitialAd() {
	    Bundle extras = new Bundle();

	    AdRequest interstitialAdRequest = new AdRequest.Builder().build();

	    // The application's context, as a reload after a dismissal may come when the game is gone.
	    InterstitialAd.load(getApplicationContext(), AdManager.interstitialAdUnitId, interstitialAdRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {

				AdManager.interstitialAd = interstitialAd;
				Log.i(logTag, "Interstitial Ad Loaded");

				AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdDismissedFullScreenContent() {
						AdManager.interstitialAd = null;
						Log.d("TAG", "The interstitial ad was dismissed.");
						// Clearing and reloading after a dismissal keeps an ad ready for the next
						// show. The failed-to-show path below clears it without reloading.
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

				// On a failed load the ad stays null, so maybeShowInterstitial only logs until a
				// later load succeeds.
				Log.i(logTag, loadAdError.getMessage());
				AdManager.interstitialAd = null;

				String error = String.format(
						"domain: %s, code: %d, message: %s",
						loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
				Log.d("TAG",
						"The interstitial ad failed to load with error:" + error);
			}
	    });
	}
	
	private void clearFrameBackground() {
		
		// Resource 0 removes the background; onResume sets AppGlobals.previewRes again.
		if(previewFrame != null) previewFrame.setBackgroundResource(0);
	}
	
	private void initViews() { 

		// Sets the content view, so it must run before the lookups below.
		loadBannerAd();

		puzzleView = findViewById(R.id.puzzleView);
		previewFrame = findViewById(R.id.previewFrame);

		ViewGroup.LayoutParams layoutParams = previewFrame.getLayoutParams();

		displayMetrics = MetricsHolder.loadMetrics(getWindowManager());

		int screenWidth = displayMetrics.widthPixels;
		// A square frame: with a 1080 px wide screen it is 135 × 135.
		layoutParams.width = screenWidth / gridDivisor;
		layoutParams.height = screenWidth / gridDivisor;

		previewFrame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Tapping the frame shows the full picture in the dialog again.
				PuzzleMain.updatePreview();
				View boardView = PuzzleMain.puzzleView;
				if(boardView != null) boardView.invalidate();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try {

			// Locked to portrait, so the width and height read by setupBoard do not swap.
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			random = new Random();

			loadInterstitialAd();

			configuration = getResources().getConfiguration();
			System.gc();

			activeActivity = this;

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// currentLevel is static, so it keeps its value across a new instance of this screen
			// in the same process.
			gridRows = gridSizes[currentLevel][0];
			gridColumns = gridSizes[currentLevel][1];

			// Before the first level change the picture index equals the level number.
			imageIndex = currentLevel;

			imageResId = AppGlobals.firstPictureIds.get(imageIndex % AppGlobals.firstPictureIds.size());

			// Polls every 500 ms instead of being called by PuzzleView, so the level change runs
			// here and not inside the touch handler.
			repeatingTask = new RepeatingTask(500, new Runnable()
			{
				@Override
				public void run()
				{
					try {

						if(AppGlobals.effectOn) {

							if(levelComplete) {

								levelComplete = false;

		    					// musicIndex wraps to 0 after the last track. MediaPlayer.create
		    					// returns null on failure, and the level still advances without
		    					// sound. The previous level's player is released first.
		    					if(player != null)  player.release();
		    					player = MediaPlayer.create(PuzzleView.getAppContext(), AppGlobals.soundIds[musicIndex++]);

		    					if(musicIndex == AppGlobals.soundIds.length)
		    						musicIndex = 0;

							    if(player != null)  player.start();

							    nextLevel();
					    	}
						}
						else if(levelComplete) {

							levelComplete = false;

							nextLevel();
						}
					}
					catch(Exception e) { e.printStackTrace(); }
				}
			});

			repeatingTask.setInterval(500);
			repeatingTask.start();

			// The dialog shows the full picture; tapping the picture closes it.
			previewDialog = new Dialog(this);
			previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			previewDialog.setContentView(AppGlobals.tipLayoutRes);
			
			previewImage = previewDialog.findViewById(AppGlobals.tipImageId); 
			previewImage.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View v)
			    {
			    	previewDialog.dismiss();
			    	previewImage.destroyDrawingCache();
			    } 
			}); 
		}
		catch(NullPointerException e)
		{
			// Any null during setup ends the screen with RESULT_OK.
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
		
		try {
			
			// initViews must precede setupBoard, which reads the frame size and adHeight it sets.
			initViews();
			puzzleView.setupBoard();
		}
		catch(OutOfMemoryError e) {

			// One retry after a collection; a second OutOfMemoryError or a null ends the screen.
			try {

				System.gc();

				initViews();
				puzzleView.setupBoard();
			}
			catch (OutOfMemoryError detail){

				setResult(Activity.RESULT_OK);
				finish();
			}
			catch(NullPointerException f) {

				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		catch(Exception e) {
			
			try {

				setResult(Activity.RESULT_OK);
				finish();
			}
			catch(NullPointerException f) {

				setResult(Activity.RESULT_OK);
				finish();
			} 
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Clears the static context that PuzzleView's constructor set and the sound playback uses.
		PuzzleView.appContext = null;
		
		try {
			
			// Saves highestLevel under JigsawLastOpenLevel and commits before the view's bitmaps
			// are freed.
			AppGlobals.prefsEditor.putInt("JigsawLastOpenLevel", PuzzleMain.highestLevel);
	        AppGlobals.prefsEditor.commit();
	        
	    	if(puzzleView != null) puzzleView.releaseResources();
	    	puzzleView = null;
	    	
	    	System.gc();
		}
		catch(NullPointerException e) {  }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Returning true consumes the back key, so only exitGame closes the screen.
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// Leaving is a chance for an interstitial, shown while the game can still host it.
	    	maybeShowInterstitial();
	    	exitGame();
	    	return true;
	    }
	    else
	    	return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Tears the screen down in place of the default back handling.
	 */
	public void exitGame() {
		
		if(bannerAd != null)
			bannerAd.destroy();

		clearFrameBackground();

		setResult(Activity.RESULT_OK);
		// With the static preview references nulled, updatePreview and setupBoard return early if
		// they run later.
		previewFrame = null;
		previewDialog = null;
		previewImage = null;
		super.finish();
	}
	
	@Override
	public void onPause()
	{
		if(bannerAd != null)
			bannerAd.pause();
		
		super.onPause();
		
		// Stopping the task while paused keeps levels from advancing in the background; onResume
		// starts it again.
		if(repeatingTask != null) repeatingTask.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(bannerAd != null)
			bannerAd.resume();
		
		// Restores the background that clearFrameBackground removed.
		if(previewFrame != null) 
			previewFrame.setBackgroundResource(AppGlobals.previewRes); 
		
		if(repeatingTask != null) repeatingTask.start();
	}
}
