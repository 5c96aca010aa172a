/*
 * Runs a memory game: a random run of cells lights up one at a time, and the player must tap the
 * cells back in the same order. onCreate fills the static board state. A RepeatingTask that ticks
 * every 500ms then drives play: it calls showNextCell while the sequence is shown, and after WIN
 * or GAME_OVER it either advances the level or replays the current one. This class never sets WIN
 * or GAME_OVER itself; it only reacts to them. Startup order matters: setupBanner must set the
 * layout and bannerHeight before gameView is looked up and setupBoard sizes the cells, and
 * newSequence must run before startShowing.
 */
package com.bradezo.gamespack.repeat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Hosts the repeat game: a random sequence of cells is shown one after another and the player taps
 * them in the same order. State is static so that RepeatView can read and change it directly.
 */
public class RepeatMain extends Activity {
	/**
	 * Null once releaseAndExit has run; onPause and onResume check for that before stopping or
	 * starting it.
	 */
	RepeatingTask timer;
	/**
	 * Found in whichever layout setupBanner set, repeat_ads or repeat_no_ads.
	 */
	public static RepeatView gameView;
	/**
	 * Height in pixels, or 0 when ads are off.
	 */
	static int bannerHeight;
	/**
	 * The board is always maxRows x maxCols cells, each with its own picture; levels differ only in
	 * the length of the sequence.
	 */
	public static int maxRows = 4;
	public static int maxCols = 3;

	/** SHOW plays the sequence; RepeatView accepts taps only in START. */
	public static enum GameState {SHOW, START, WIN, GAME_OVER}
	/**
	 * CORRECT is also how a cell looks while it is lit during the show.
	 */
	public static enum CellState {FACE, CORRECT, INCORRECT}
	public static GameState gameState;
	/**
	 * Indexed [row][column]; allocated once in onCreate at maxRows x maxCols.
	 */
	public static CellState[][] cellStates;
	/** Picture resource id of each cell. */
	public static int[][] faceIds;
	/**
	 * Rebuilt by setupBoard and recycled by releaseAndExit.
	 */
	public static Bitmap[][] faceBitmaps;
	public static Bitmap correctBitmap;
	public static Bitmap incorrectBitmap;
	public static Paint labelPaint;
	/**
	 * Shared by the picture shuffle in setupBoard and by newSequence.
	 */
	static Random random;
	/**
	 * Copied from maxRows and maxCols in onCreate.
	 */
	public static int rows;
	public static int cols;
	public static int cellWidth;
	public static int cellHeight;
	/**
	 * Pixel height of the 30dp label strip above the cells.
	 */
	public static int topOffset;

	/**
	 * Index into levelSizes; the timer never moves it past the last entry.
	 */
	public static int levelIndex;
	/**
	 * Saved under "RepeatLastOpenLevel" in onDestroy.
	 */
	public static int maxLevel;
	/** Sequence length of each level. */
	public static int[] levelSizes = {
		2, 3, 4, 5, 6,
		7, 8, 9, 10, 11,
		12, 13, 14, 15, 16,
		17, 18, 19, 20, 21};
	/** The cells to repeat: x is the row, y the column. */
	public static Point[] sequence;
	/** Cells of the sequence tapped correctly so far. */
	public static int step;
	// Cells of the sequence shown so far, and whether the current one is lit.
	static int shown;
	static boolean lit;
	// Ticks the win or game-over picture has stayed up.
	static int pauseTicks;

	static String logTag = "ADMOB::";

	/**
	 * Sets the layout and bannerHeight, which setupBoard subtracts from the board height. The
	 * banner is 50dp high, 60dp on screens wider than 480dp and 90dp on screens wider than 728dp.
	 */
	private void setupBanner() {
		if(AdManager.enabled)
		{
			try {
				// Example at density 2.0: 50dp gives 100px, and a screen wider than 728dp gets
				// 90dp, or 180px.
				bannerHeight =
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
				if (DpUtils.isWiderThanDp(728, getResources())) {
					bannerHeight =
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
				} else if (DpUtils.isWiderThanDp(480, getResources())) {
					bannerHeight =
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				}
				// Must come before findViewById, which searches this layout for the ad container.
				this.setContentView(R.layout.repeat_ads);
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(AdManager.bannerAdUnitId);
				LinearLayout layout = findViewById(R.id.adContainer);
				layout.addView(adView);
				LayoutParams adParams = layout.getLayoutParams();
				adParams.height = bannerHeight;
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			} catch (Exception e) {
				finish();
			}
		} else {
			this.setContentView(R.layout.repeat_no_ads);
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
		// The absolute value means a clock set back before lastRewardTime still counts as elapsed
		// time.
		long diff = Math.abs(currentDate.getTime() - AdManager.lastRewardTime);
		if(diff < AdManager.dayIntervalMs) AdManager.enabled = false;
		else AdManager.enabled = true;
		if(AdManager.enabled) {
			// Pre-decrement: after a reset to 3, the first two calls bring the counter to 2 and 1,
			// and the third reaches 0 and shows the ad.
			if((--AdManager.requestCount == 0) ||
					(SystemClock.elapsedRealtime() - AdManager.lastShowTime >= AdManager.showIntervalMs)) {
				// Both counters reset even when no ad is loaded, so a missing ad still uses up a
				// turn.
				AdManager.lastShowTime = SystemClock.elapsedRealtime();
				AdManager.requestCount = 3;
				// Null before the first load finishes and after a dismissal or a failed show.
				if(AdManager.interstitialAd != null)
				{
					AdManager.interstitialAd.show(RepeatMain.this);
				} else {
					Log.i(logTag, "Interstitial Ad did not load");
				}
			}
		}
	}

	/**
	 * The loaded ad is kept in AdManager.interstitialAd. Dismissing it clears the reference and
	 * starts the next load.
	 */
	public void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// Loading runs in the background; the ad reaches AdManager.interstitialAd only through
		// onAdLoaded.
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
								// Clearing first means maybeShowInterstitial cannot show the same
								// ad twice while the next one loads.
								AdManager.interstitialAd = null;
								Log.d("TAG", "The interstitial ad was dismissed.");
								loadInterstitial();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Unlike a dismissal, a failed show does not start a new load.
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
						AdManager.interstitialAd = null;
					}
				});
	}

	/**
	 * Sizes the cells below a 30dp label strip and gives every cell a different picture, picked at
	 * random. Frames are as tall as the cell and faces 3/4 of it; both are at most as wide as the
	 * cell height, which is what RepeatView centres on.
	 */
	public void setupBoard() {
		// Example: density 3.0 gives a 90px strip.
		topOffset = (int)(MetricsHolder.loadMetrics(getWindowManager()).density * 30);
		// Example: 1080px wide over 3 columns gives 360px; 1920px tall minus 90px and a 150px
		// banner, over 4 rows, gives 420px, so side is 360.
		cellWidth = MetricsHolder.loadMetrics(getWindowManager()).widthPixels / cols;
		cellHeight = (MetricsHolder.loadMetrics(getWindowManager()).heightPixels - topOffset - bannerHeight) / rows;
		int side = Math.min(cellWidth, cellHeight);
		correctBitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(), AppGlobals.frameCorrectRes), side, cellHeight, true);
		incorrectBitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(), AppGlobals.frameIncorrectRes), side, cellHeight, true);
		// Copied so the shuffle does not reorder AppGlobals.pDrawables. The list needs at least
		// rows*cols entries, 12 here, or get throws.
		List<Integer> pictures = new ArrayList<Integer>(AppGlobals.pDrawables);
		Collections.shuffle(pictures, random);
		faceBitmaps = new Bitmap[rows][cols];
		for(int r = 0; r < rows; r++) {
			for(int c = 0; c < cols; c++) {
				// r * cols + c runs from 0 to 11 with no repeats, so no two cells share a picture.
				faceIds[r][c] = pictures.get(r * cols + c);
				// Decoded at reduced size first, then scaled to exactly side by 3/4 of cellHeight.
				faceBitmaps[r][c] = Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(
						getResources(), faceIds[r][c], side, 3*cellHeight/4), side, 3*cellHeight/4, true);
				cellStates[r][c] = CellState.FACE;
			}
		}
	}

	/** Draws a new random sequence for the current level; a cell may come more than once. */
	public void newSequence() {
		// Example: levelIndex 0 gives a sequence of 2 cells, and levelIndex 19 gives 21.
		sequence = new Point[levelSizes[levelIndex]];
		for(int i = 0; i < sequence.length; i++) {
			sequence[i] = new Point(random.nextInt(rows), random.nextInt(cols));
		}
	}

	/** Starts showing the sequence from its first cell. */
	public void startShowing() {
		// Clears any CORRECT or INCORRECT marks left over from the player's last attempt.
		for(int r = 0; r < rows; r++) {
			for(int c = 0; c < cols; c++) {
				cellStates[r][c] = CellState.FACE;
			}
		}
		step = 0;
		shown = 0;
		lit = false;
		pauseTicks = 0;
		gameState = GameState.SHOW;
		gameView.invalidate();
	}

	/**
	 * One tick of the show: a cell is lit for a tick and dark for the next, so a cell that comes
	 * twice in a row blinks twice. After the last cell the player's turn starts.
	 */
	private void showNextCell() {
		// Indexes with shown, which stays below sequence.length while gameState is SHOW, because
		// reaching the length switches to START.
		Point cell = sequence[shown];
		if(lit) {
			cellStates[cell.x][cell.y] = CellState.FACE;
			lit = false;
			// Each cell takes two ticks. Example: level 0 has 2 cells, so lit, dark, lit, dark
			// takes 2 seconds before START.
			if(++shown == sequence.length) {
				step = 0;
				gameState = GameState.START;
				RepeatView.active = true;
			}
		} else {
			cellStates[cell.x][cell.y] = CellState.CORRECT;
			lit = true;
		}
		gameView.invalidate();
	}

	/**
	 * Stops the timer and recycles every bitmap before finishing; this is what the back key calls.
	 * gameView stays set: a right tap's flash may still be on its way to RepeatView's handler.
	 */
	public void releaseAndExit() {
		if(adView != null) adView.destroy();
		// Stopping the timer first keeps a tick from drawing with the bitmaps recycled below.
		if(timer != null) {
			timer.stop();
			timer = null;
		}
		labelPaint = null;
		if(faceBitmaps != null) {
			for(int r = 0; r < faceBitmaps.length; r++) {
				for(int c = 0; c < faceBitmaps[r].length; c++) {
					if(faceBitmaps[r][c] != null) faceBitmaps[r][c].recycle();
				}
			}
			faceBitmaps = null;
		}
		if(correctBitmap != null) correctBitmap.recycle();
		correctBitmap = null;
		if(incorrectBitmap != null) incorrectBitmap.recycle();
		incorrectBitmap = null;
		// Calls super.finish, so the result is set before the activity closes.
		this.setResult(android.app.Activity.RESULT_OK);
		super.finish();
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null anywhere during setup sends RESULT_OK and closes the game.
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
			// Starts loading early, so an ad may be ready by the first win.
			loadInterstitial();

			random = new Random();
			System.gc();
			rows = maxRows;
			cols = maxCols;
			// Sized to the maximum board and never resized afterwards.
			cellStates = new CellState[maxRows][maxCols];
			faceIds = new int[maxRows][maxCols];
			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setStyle(Paint.Style.FILL);
			// 25dp text size, converted to pixels.
			labelPaint.setTextSize(25*getResources().getDisplayMetrics().density);
			labelPaint.setColor(Color.WHITE);

			// Every 500ms: shows the next step of the sequence, or, after the win or game-over
			// picture has been up for three ticks, starts the next level or shows this one again.
			timer = new RepeatingTask(500, new Runnable() {
				@Override
				public void run() {
					try {
						if(gameState == GameState.SHOW) {
							showNextCell();
						} else if(gameState == GameState.WIN || gameState == GameState.GAME_OVER) {
							// startShowing resets pauseTicks to 0. Ticks 1 and 2 return early and
							// tick 3 goes on, so the picture stays up about 1.5 seconds.
							if(++pauseTicks < 3) return;
							pauseTicks = 0;
							if(gameState == GameState.WIN) {
								// On the last level the index stays put, and the same length is
								// played again with a new sequence.
								if(levelIndex < levelSizes.length - 1) levelIndex++;
								// maxLevel is the highest level unlocked so far. The flag tells
								// the level list to redraw.
								if(levelIndex > maxLevel) {
									maxLevel = levelIndex;
									levels.needsRefresh = true;
								}
								// Runs before the new sequence, so an ad covers the gap between
								// levels.
								maybeShowInterstitial();
								newSequence();
							}
							// After GAME_OVER, newSequence is skipped, so the same sequence is
							// shown again.
							startShowing();
						}
					} catch(Exception e) {

					}
				}
			});
			// Sets the content view and bannerHeight, which the next two calls rely on.
			setupBanner();
			gameView = findViewById(R.id.repeatView);
			setupBoard();
			newSequence();
			startShowing();
			timer.start();
		} catch(NullPointerException e) {
			this.setResult(android.app.Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Saves the highest unlocked level; if the editor is null, the exception is caught.
			AppGlobals.prefsEditor.putInt("RepeatLastOpenLevel", maxLevel);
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
		// The ad pauses before the activity, and the timer stops after it, so no tick draws while
		// the game is hidden.
		if(adView != null) adView.pause();
		super.onPause();
		if(timer != null) timer.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adView != null) adView.resume();
		if(timer != null) timer.start();
	}
}
