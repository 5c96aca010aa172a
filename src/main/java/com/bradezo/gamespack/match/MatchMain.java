/*
 * Runs a memory game in which the player turns up three cards at a time looking for three equal
 * faces, over a fixed list of board sizes. onCreate reads the board size for levelIndex, picks a
 * layout with or without a banner, lays out the board and starts a timer that ticks every 500 ms.
 * Board, bitmaps, paint, scores and game state sit in static fields that MatchView reads to draw
 * and changes on taps, lowering remainingCells by three for each found set. When a tick sees
 * remainingCells at zero it records the best score, and on the next tick it frees the face
 * bitmaps, moves to the next level, may show an interstitial and builds the new board. Progress
 * and best scores go to preferences in onDestroy.
 */
package com.bradezo.gamespack.match;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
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
import app.dots.solver.BitmapSampler;
import app.dots.solver.DpUtils;
import app.dots.solver.MetricsHolder;
import app.dots.solver.RepeatingTask;

import l5.AppGlobals;
import bradezo.car.pack.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MatchMain extends Activity {
	public Context context;
	RepeatingTask timer;
	Configuration config;
	public static MatchState state;
	public static Bitmap[] faceBitmaps;
	public static Bitmap shirtBitmap;
	static Activity activity;
	static MatchView matchView;
	public static int bannerHeight;
	/**
	 * The grids are allocated once at this size, and every levelSizes entry has at most 12 columns
	 * and 12 rows, so no level needs new arrays; only the first rows x columns cells are used.
	 */
	public static int maxRows = 12;
	public static int maxCols = 12;
	/**
	 * Index into faceBitmaps for each board cell; after layoutBoard every index appears exactly
	 * three times.
	 */
	public static int[][] faceIds;

	/**
	 * SHIRT is face down and draws the card back, FACE is turned up, NON_VISIBLE is a removed cell
	 * that draws nothing over the black background.
	 */
	public static enum CellType {SHIRT, FACE, NON_VISIBLE}
	public static CellType[][] cells;
	static Random random;
	public static int rows;
	public static int columns;
	public static int cellWidth;
	public static int cellHeight;
	public static int topOffset;
	public static Paint paint;

	public static int levelIndex;
	public static int highestLevel;
	public static int[] bestScores;
	public static int tries;
	/**
	 * Counts cells not yet removed; the timer sets it to -1 once it reaches zero so the level end
	 * is handled only once.
	 */
	public static int remainingCells;
	public static enum  MatchState {PLAY, COMPLETE, FINISHED};
	/**
	 * Each pair is {columns, rows}, and each product is a multiple of three, so the board splits
	 * into whole triples, e.g. {3, 2} gives 6 cells and 2 faces.
	 */
	public static int[][] levelSizes = {
		{3, 2},{3, 3}, {4, 3}, {5, 3}, {6, 3}, 
		{7, 3}, {8, 3}, {6, 4}, {9, 3}, {10, 3}, 
		{6, 5}, {9, 4}, {7, 6}, {9, 5},	{8, 6}, 
		{9, 6},	{10, 6}, {9, 7}, {9, 8}, {9, 9}, 
		{10, 9}, {12, 8}, {11, 9}, {10, 12}, {11, 12}};
	
	public static String logTag = "ADMOB::";
	/**
	 * Chooses the layout and the banner height in pixels: 50 dp, 60 dp above 480 dp of width, 90
	 * dp above 728 dp; layoutBoard subtracts this height from the board. Any exception here closes
	 * the activity.
	 */
	private void setupBanner () {
		if(AdManager.enabled)
		{
			try {
				bannerHeight = 
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
				if (DpUtils.isWiderThanDp(728, getResources())) {
					bannerHeight = 
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());				
				} else if (DpUtils.isWiderThanDp(480, getResources())) {
					bannerHeight = 
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				}
				// The layout must be set before findViewById, here and for matchView in onCreate.
				this.setContentView(R.layout.match_with_banner);
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER); 
				adView.setAdUnitId(AdManager.bannerAdUnitId);
				LinearLayout layout = findViewById(R.id.bannerContainer);
				layout.addView(adView);
				LayoutParams adParams = layout.getLayoutParams();
				adParams.height = bannerHeight;
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				finish();
			}
		} else {
			this.setContentView(R.layout.match_no_banner);
			bannerHeight = 0;
		}		
	}
	
	private AdView adView;
	Date currentDate;
	/**
	 * Ads stay off until dayIntervalMs has passed since AdManager.lastRewardTime. After that an
	 * interstitial shows on every third call, or sooner once showIntervalMs has elapsed since the
	 * last one.
	 */
	private void maybeShowInterstitial() {
		currentDate = Calendar.getInstance().getTime();
		long diff = Math.abs(currentDate.getTime() - AdManager.lastRewardTime);
		// The flag is recomputed on every call, so ads come back on by themselves once the
		// interval has passed.
		if(diff < AdManager.dayIntervalMs) AdManager.enabled = false;
		else AdManager.enabled = true;
		if(AdManager.enabled) {
			// The countdown only moves while ads are enabled, and it resets to 3 on each show,
			// even when no ad had loaded.
			if((--AdManager.requestCount == 0) || 
					(SystemClock.elapsedRealtime() - AdManager.lastShowTime >= AdManager.showIntervalMs)) {
				AdManager.lastShowTime = SystemClock.elapsedRealtime();
				AdManager.requestCount = 3;
				if(AdManager.interstitialAd != null)
				{
					AdManager.interstitialAd.show(MatchMain.this);
				} else {
					Log.i(logTag, "Interstitial Ad did not load");
				}
			}
		}		
	}
	
	/**
	 * Swaps each position with a random position inside the current board. Only faceIds move;
	 * cells are all SHIRT at this point, and each face still occurs three times because swaps keep
	 * the set of values.
	 */
	public void shuffleCells() {
		for(int r = 0; r < MatchMain.rows; ++r) {
			for(int c = 0; c < MatchMain.columns; ++c) {
				int randomCol = random.nextInt(MatchMain.columns);
				int randomRow = random.nextInt(MatchMain.rows);
				int faceId = MatchMain.faceIds[r][c];
				MatchMain.faceIds[r][c] = MatchMain.faceIds[randomRow][randomCol];
				MatchMain.faceIds[randomRow][randomCol] = faceId;
			}
		}
	}
	
	/**
	 * Stores a loaded ad in AdManager.interstitialAd, where maybeShowInterstitial finds it; null
	 * there means nothing is ready to show.
	 */
	public void loadInterstitial() {
		
		Bundle extras = new Bundle();
		
		AdRequest adRequest =
				new AdRequest.Builder()
				.build();
		
		InterstitialAd.load(
				this,
				AdManager.interstitialAdUnitId, 
				adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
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
						        // Loads the next ad at once so one is ready at the next show; a
						        // failed show does not reload.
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
	 * Sizes cells to fill the screen below the header strip and above the banner, scales the
	 * bitmaps, deals the faces and shuffles them.
	 */
	public void layoutBoard() {
		tries = 0;
		remainingCells = rows * columns;
		// A 30 dp strip is kept above the board for the text that MatchView.onDraw writes at
		// topOffset - 3.
		topOffset = (int)(MetricsHolder.loadMetrics(getWindowManager()).density * 30);
		cellWidth = MetricsHolder.loadMetrics(getWindowManager()).widthPixels / MatchMain.columns;
		// E.g. height 1920 px, density 3 (topOffset 90), banner 150 px and 3 rows: (1920 - 90 -
		// 150) / 3 = 560 px per row.
		cellHeight =
			(MetricsHolder.loadMetrics(getWindowManager()).heightPixels - topOffset - MatchMain.bannerHeight) / MatchMain.rows;
		Bitmap cardBack = BitmapFactory.decodeResource(getResources(), AppGlobals.cardBackRes);
		shirtBitmap = Bitmap.createScaledBitmap(cardBack, cellWidth, cellHeight, true);
		int totalCells = rows * columns;
		// Each face is placed at the linear positions entry, entry + faceCount and entry + 2 *
		// faceCount. On a 3x2 board, face 0 goes to (0,0), (0,2), (1,1) and face 1 to (0,1),
		// (1,0), (1,2), which together fill all six cells.
		int faceCount = totalCells / 3;
		faceBitmaps = new Bitmap[faceCount];
		// Each face appears three times: once in each third of the board before shuffling
		for(int entry = 0; entry < faceCount; entry++) {
			int r1 = entry / columns;
			int c1 = entry%columns;
			int r2 = (entry + faceCount) / columns;
			int c2 = (entry + faceCount) % columns;
			int r3 = (entry + (2 * totalCells / 3)) / columns;
			int c3 = (entry + (2 * totalCells / 3)) % columns;
			cells[r1][c1] = CellType.SHIRT;
			cells[r2][c2] = CellType.SHIRT;
			cells[r3][c3] = CellType.SHIRT;
			// A face is as wide as the smaller cell side and 3/4 of the cell high;
			// MatchView.drawCell adds offsets that center it in the cell.
			if(cellWidth < cellHeight) {
				faceBitmaps[entry] = Bitmap.createScaledBitmap(			
					BitmapSampler.decodeSampledBitmap
					(getResources(), AppGlobals.imDrawables.get(entry), cellWidth, 3*cellHeight/4), cellWidth, 3*cellHeight/4, true);
			} else {
				faceBitmaps[entry] = Bitmap.createScaledBitmap(			
						BitmapSampler.decodeSampledBitmap
						(getResources(), AppGlobals.imDrawables.get(entry), cellHeight, 3*cellHeight/4), cellHeight, 3*cellHeight/4, true);
			}
			faceIds[r1][c1] = faceIds[r2][c2] = faceIds[r3][c3] = entry;
		}
		shuffleCells();
		
		tries = 0;
		remainingCells = rows * columns;
	}
	
	/**
	 * Frees the banner, view timers, bitmaps and level timer before finishing, so nothing still
	 * runs or draws on the freed bitmaps.
	 */
	public void releaseAndExit() {
		if(adView != null) adView.destroy();
		paint = null;
		if(matchView != null) {
			matchView.releaseResources();
			matchView = null;
		}
		if(shirtBitmap != null) shirtBitmap.recycle();
		shirtBitmap = null;
		MatchView.appContext = null;
		if(faceBitmaps != null) {
			for(int i = 0; i < faceBitmaps.length; i++) {
				if(faceBitmaps[i] != null) {
					faceBitmaps[i].recycle();
					faceBitmaps[i] = null;
				}
			}
			faceBitmaps = null;
		}
		if(timer != null) {
			timer.stop();
			timer = null;
		}
		this.setResult(android.app.Activity.RESULT_OK);
		super.finish();
	}

	// Passes on the new configuration
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
			
			config = getResources().getConfiguration();
			loadInterstitial ();

			random = new Random();
			System.gc();
			activity = this; 
			columns = levelSizes[levelIndex][0];
			rows = levelSizes[levelIndex][1];
			cells = new CellType[MatchMain.maxRows][MatchMain.maxCols];
			faceIds = new int[MatchMain.maxRows][MatchMain.maxCols];
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(25*getResources().getDisplayMetrics().density);
			paint.setColor(Color.WHITE);
		
			// Two-step end of level: the tick that sees remainingCells at zero saves the score and
			// sets FINISHED, and the next tick, 500 ms later, builds the next level, so the
			// cleared board stays on screen for one interval.
			timer = new RepeatingTask(500, new Runnable() {
				@Override
				public void run() {
					try {
						if(remainingCells == 0) {
							state = MatchState.COMPLETE;
							remainingCells = -1;
						}
						if(state == MatchState.COMPLETE) {
							state = MatchState.FINISHED;
							// A stored 0 means no best score yet, so the first finish always
							// counts.
							if(bestScores[levelIndex] == 0) {
								bestScores[levelIndex] = tries;
							} else if(tries < bestScores[levelIndex]){
									bestScores[levelIndex] = tries;
							}
							matchView.invalidate();
						} else if(state == MatchState.FINISHED) {
							// This still uses the old rows and columns, which matches the length
							// of faceBitmaps; they must not change before this loop.
							for(int i = 0; i < (rows*columns)/3; i++) {
								faceBitmaps[i].recycle();
								faceBitmaps[i] = null;
							}
							faceBitmaps = null;

							// highestLevel is the highest level index unlocked so far. The flag
							// tells the level list to redraw. Past the last level, play goes on from level 0.
							if(++levelIndex == levelSizes.length) levelIndex = 0;
							if(levelIndex > highestLevel) {
								highestLevel = levelIndex;
								levels.needsRefresh = true;
							}
							columns = levelSizes[levelIndex][0];
							rows = levelSizes[levelIndex][1];
							// Any interstitial is shown before the new board is built.
							maybeShowInterstitial ();
							layoutBoard();
							matchView.resetSelection();
							state = MatchState.PLAY;
							matchView.invalidate();
						}
					} catch(Exception e) {
					
					}
				}
			});
			timer.setInterval(500);
			timer.start();
			// setupBanner has to run before matchView is looked up and before layoutBoard, which
			// needs bannerHeight.
			setupBanner();
			matchView = findViewById(R.id.matchView);
			context = getApplicationContext();
			layoutBoard();
			matchView.resetSelection();
		} catch(NullPointerException e) {
			this.setResult(android.app.Activity.RESULT_OK);
			finish();
		}
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
    	try {
        	// Best scores are saved under 1-based keys, e.g. index 0 goes to
        	// "MatchBestScoreLevel1".
        	AppGlobals.prefsEditor.putInt("MatchLastOpenLevel", highestLevel);
    		for(int i = 0; i < levelSizes.length; i++) {
		        AppGlobals.prefsEditor.putInt("MatchBestScoreLevel" + (i + 1), bestScores[i]);
    		}
	        AppGlobals.prefsEditor.commit();
			System.gc();
    	} catch(NullPointerException e) {
    
    	}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			releaseAndExit();
		    return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		if(adView != null) adView.pause();
	    super.onPause();
	    // Stopping the timer holds the level state machine while paused; onResume starts it again.
	    if(timer != null) timer.stop();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    if(adView != null) adView.resume();
	    if(timer != null) timer.start();
	}
}
