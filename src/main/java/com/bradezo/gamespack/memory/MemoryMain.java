/*
 * Runs one memory pairs game screen. onCreate takes the grid size for the current level from
 * levelSizes, sets up the banner and interstitial ads, and fills the shared static board arrays
 * through setupBoard. MemoryView then draws those arrays and changes them on taps. A RepeatingTask
 * checks the round every 500 ms: once unmatched reaches zero it records the best try count, and on
 * the next tick it frees the face bitmaps, moves to the next level, may show an interstitial and
 * rebuilds the board. The back key frees the bitmaps and ads, and onDestroy saves the best level
 * and scores through AppGlobals.prefsEditor.
 */
package com.bradezo.gamespack.memory;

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
import android.view.ViewGroup;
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

public class MemoryMain extends Activity {
    public static int adHeight; // banner ad height in pixels

    /**
     * Upper bounds for the board arrays; no entry in levelSizes has a side above 13, as in {10,
     * 13} or {13, 10}.
     */
    public static int MAX_ROWS = 13;
    public static int MAX_COLUMNS = 13;

    /**
     * Round flow driven by the ticker: PLAY while cards remain, COMPLETE for the moment the last
     * pair clears and the score is recorded, and FINISHED until the next tick advances the level
     * and sets PLAY again.
     */
    public enum GameState {
        PLAY,
        COMPLETE,
        FINISHED
    }

    /**
     * Per-cell display state: SHIRT shows the card back and is the only state a tap reacts to,
     * FACE shows the picture, and NON_VISIBLE marks a matched card that is no longer drawn.
     */
    public enum CardState {
        SHIRT,
        FACE,
        NON_VISIBLE
    }

    /**
     * Grid size of the current level in cells: columns is levelSizes[level][0] and rows is
     * levelSizes[level][1].
     */
    public static int rows, columns;
    public static int cellWidth, cellHeight;
    /**
     * level is a zero-based index into levelSizes and, being static, survives a reopened screen in
     * the same process; bestLevel is the highest index reached and is saved as LastOpenLevel.
     */
    public static int level = 0;
    public static int bestLevel = 0;
    /**
     * Fewest tries per level, indexed like levelSizes; 0 means no score yet.
     */
    public static int[] bestScores;
    /**
     * Height of the label strip above the cards, 30 dp; e.g. 90 px at density 3.
     */
    public static int topOffset = 0;
    Configuration configuration;
    public static GameState state;
    public static Paint paint;
    static MemoryView memoryView;
    /**
     * Allocated once in onCreate at MAX_ROWS by MAX_COLUMNS and reused for every level; only the
     * first rows by columns cells are set up and drawn.
     */
    public static CardState[][] cardStates;

    /**
     * tries counts compared pairs; unmatched counts cards still in play and is set to -1 by the
     * ticker so completion is handled only once.
     */
    public static int tries = 0;
    public static int unmatched = 0;
    public static Bitmap shirtBitmap;
    /**
     * Columns by rows for each level. Every entry has an even number of cells, so each card has
     * exactly one partner; e.g. level 0 is 2 by 2, four cards in two pairs.
     */
    public static int[][] levelSizes = {{2, 2}, {3, 2}, {2, 3}, {2, 4}, {4, 2}, {4, 3}, {3, 4},
                                        {4, 4}, {5, 4}, {4, 5}, {6, 4}, {4, 6}, {6, 5}, {5, 6},
                                        {6, 6}, {7, 6}, {6, 7}, {8, 6}, {6, 8}, {8, 7}, {7, 8},
                                        {6, 9}, {9, 6}, {8, 8}, {8, 9}, {9, 8}, {7, 10}, {10, 7},
                                        {8, 10}, {10, 8}, {9, 10}, {10, 9}, {10, 10}, {11, 8}, {8, 11},
                                        {10, 11}, {11, 10}, {10, 12}, {12, 10}, {10, 13}, {13, 10},
                                        {11, 12}, {12, 11}, {12, 12}};

    /**
     * Face index of each cell; after setupBoard, each index from 0 to rows * columns / 2 - 1
     * appears in exactly two active cells.
     */
    public static int[][]  cardFaces;
    public static Bitmap[]  faceBitmaps;
    static Random random;
    static Activity activity;

    private AdView adView;
    RepeatingTask ticker;
    Date currentDate;
    public static String logTag = "ADMOB::";
    public Context appContext;

    /**
     * Chooses the layout and the banner strip height: 50 dp by default, 60 dp on screens wider
     * than 480 dp and 90 dp on screens wider than 728 dp. setupBoard subtracts adHeight from the
     * board height. Without ads the no-ads layout is used and adHeight is 0. Any exception while
     * building the banner ends the activity.
     */
    private void setupBannerAd() {
        if (AdManager.enabled) {
            try {
                adHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
                if (DpUtils.isWiderThanDp(728, getResources())) {
                    adHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
                } else if (DpUtils.isWiderThanDp(480, getResources())) {
                    adHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
                }
                // The layout has to be set here, before findViewById can find the container, and
                // later the memory view in onCreate.
                setContentView(R.layout.memory_ads);
                adView = new AdView(this);
                // Whatever the strip height, the banner itself is requested at the standard banner
                // size; only its container grows.
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(AdManager.bannerAdUnitId);
                LinearLayout layout = findViewById(R.id.adContainerId);
                layout.addView(adView);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.height = adHeight;
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                finish();
            }
        } else { // noAd
            setContentView(R.layout.memory_no_ads);
            adHeight = 0;
        }
    }

    /**
     * Works out AdManager.enabled again from the reward time, then shows the loaded interstitial
     * on the third enabled call or once showIntervalMs has passed since the last show, whichever
     * comes first. The count runs 3, 2, 1 and reaches 0 on the third call.
     */
    private void maybeShowInterstitial() {
        currentDate = Calendar.getInstance().getTime();
        // Ads stay off until dayIntervalMs has passed since AdManager.lastRewardTime. Math.abs
        // keeps them off while the wall clock is within that window on either side.
        if (Math.abs(currentDate.getTime() - AdManager.lastRewardTime) < AdManager.dayIntervalMs) {
            AdManager.enabled = false;
        } else {
            AdManager.enabled = true;
        }
        if (AdManager.enabled) {
            // Because the decrement is the left operand, it runs on every enabled call, even when
            // the time test alone would pass.
            if (--AdManager.requestCount == 0 ||
                    (SystemClock.elapsedRealtime() - AdManager.lastShowTime >= AdManager.showIntervalMs)) {
                // The time stamp and the count reset happen even when no ad is loaded, so a missed
                // show waits a full cycle.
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

    /**
     * Swaps each active cell with a random cell in the same rows by columns area. Each face keeps
     * exactly two cells; only their positions change.
     */
    public void shuffleCards() {
        int c, r, face;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                c = random.nextInt(columns);
                r = random.nextInt(rows);
                face = cardFaces[i][j];
                cardFaces[i][j] = cardFaces[r][c];
                cardFaces[r][c] = face;
            }
        }
    }
    /**
     * Requests an interstitial and stores it in AdManager.interstitialAd, where
     * maybeShowInterstitial looks for it. After a dismissal the slot is cleared and a new load
     * starts, so the next ad gets ready. After a failed show or a failed load, the slot stays null
     * and nothing here loads again.
     */
    public void loadInterstitial() {
        Bundle extras = new Bundle();
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
        // The application's context, as a reload after a dismissal may come when the game is gone.
        InterstitialAd.load(getApplicationContext(), AdManager.interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        AdManager.interstitialAd = ad;
                        Log.i(logTag, "Interstitial Ad Loaded");
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AdManager.interstitialAd = null;
                                Log.d("TAG", "The interstitial ad was dismissed.");
                                loadInterstitial();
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
                        Log.i(logTag, loadAdError.getMessage());
                        AdManager.interstitialAd = null;

                        Log.d("TAG", "The interstitial ad failed to load with error:" +
                                String.format("domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
                    }
                });
    }
    /**
     * Rebuilds the board for the current rows and columns. It sizes the cells from the screen,
     * scales the back and face bitmaps, writes each face index into two cells, marks every active
     * cell SHIRT and shuffles. rows and columns must already hold the new level's size.
     */
    public void setupBoard() {
        int i, row, column, mirrorRow, mirrorColumn;
        tries = 0;
        unmatched = rows * columns;
        topOffset = (int)(30 * MetricsHolder.loadMetrics(getWindowManager()).density);
        cellWidth = MetricsHolder.loadMetrics(getWindowManager()).widthPixels / columns;
        // Cells share the height left after the label strip and the ad strip; e.g. a 1920 px
        // screen with topOffset 90, adHeight 150 and 6 rows gives (1920 - 90 - 150) / 6 = 280 px.
        cellHeight = (MetricsHolder.loadMetrics(getWindowManager()).heightPixels - topOffset - adHeight) / rows;

        // The card back is scaled to fill a whole cell.
        shirtBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                        this.getResources(), AppGlobals.cardBackRes), cellWidth, cellHeight, true);
        faceBitmaps  = new Bitmap[rows * columns / 2];
        // The first half of the cells, in row-major order, get faces 0 to n - 1, and the cell n
        // places further on gets the same face. For 4 columns by 3 rows, n is 6, so face 0 goes to
        // cell 0 (row 0, column 0) and to cell 6 (row 1, column 2).
        for (i = 0; i < rows * columns / 2; i++) {   // fill in card faces and mirror
            row = i / columns;     column = i % columns;
            mirrorRow = (i + rows * columns / 2) / columns;
            mirrorColumn = (i + rows * columns / 2) % columns;
            cardStates[row][column] = CardState.SHIRT;    cardStates[mirrorRow][mirrorColumn] = CardState.SHIRT;
            // precalculate scaled card face bitmaps; if cellWidth < cellHeight (taller than wide)
            if (cellWidth < cellHeight) {
                // The picture takes three quarters of the cell height, leaving the space that
                // drawCell's cellHeight / 8 offset centres it in.
                faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(),
                        AppGlobals.pDrawables.get(i), cellWidth, cellHeight * 3 / 4), cellWidth,
                        cellHeight * 3 / 4, true);
            } else {
                // On cells wider than tall, the picture is cellHeight wide, so it is not stretched
                // sideways; drawCell centres it horizontally.
                faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapSampler.decodeSampledBitmap(getResources(),
                        AppGlobals.pDrawables.get(i), cellHeight, cellHeight * 3 / 4),
                        cellHeight , cellHeight * 3 / 4, true);
            }
            cardFaces[row][column] = cardFaces[mirrorRow][mirrorColumn] = i;
        }
        shuffleCards();
        tries = 0;
        unmatched = rows * columns;
    }

    /**
     * Frees the banner, the view's timers and every card bitmap, stops the ticker, and closes the
     * screen with RESULT_OK. The null checks let it run whether or not setup completed.
     */
    public void releaseAndExit() {
        if (adView != null) {
            adView.destroy();
        }
        paint = null;
        if (memoryView != null) {
            memoryView.releaseResources();
            memoryView = null;
        }
        if (shirtBitmap != null) {
            shirtBitmap.recycle();
        }
        shirtBitmap = null;
        if (faceBitmaps != null) {
            for (int i = 0; i < faceBitmaps.length; i++) {
                if (faceBitmaps[i] != null) {
                    faceBitmaps[i].recycle();
                    faceBitmaps[i] = null;
                }
            }
            faceBitmaps = null;
        }
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
        setResult(RESULT_OK);
        super.finish();
    }

    // Passes the new configuration on to the superclass
    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
    }

    /**
     * Locks the screen to portrait, either way up, and goes full screen. The order of setup
     * matters: the arrays and paint exist before the ticker starts, setupBannerAd sets the layout
     * before findViewById, and setupBoard runs before resetSelection. A NullPointerException
     * anywhere in setup closes the screen.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
       		getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            configuration = getResources().getConfiguration();
            loadInterstitial();
            random = new Random();
            loadInterstitial();
            System.gc();
            activity = this;
            AppGlobals.mainActivity = this;

            columns = levelSizes[level][0];
            rows = levelSizes[level][1];
            
            cardStates = new CardState[MemoryMain.MAX_ROWS][MemoryMain.MAX_COLUMNS];
            cardFaces = new int[MemoryMain.MAX_ROWS][MemoryMain.MAX_COLUMNS];

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(25 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);

            // The first tick after the last pair clears moves the round from PLAY to COMPLETE,
            // records the score and sets FINISHED, all in that one tick. The next tick advances
            // the level, so the cleared board stays up for about 500 ms. Exceptions inside a tick
            // are ignored.
            ticker = new RepeatingTask(500, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (unmatched == 0) {
                            state = GameState.COMPLETE;
                            // -1 stops this branch from firing again until setupBoard resets
                            // unmatched.
                            unmatched = -1;
                        }
                        if (state == GameState.COMPLETE) {
                            state = GameState.FINISHED;
                            // A stored 0 means no score yet, so the first finish always records;
                            // after that only fewer tries replace it. For example, a best of 12
                            // and 10 tries this round stores 10.
                            if (bestScores[level] == 0) {
                                bestScores[level] = tries;
                            } else if (tries < bestScores[level]) {
                                bestScores[level] = tries;
                            }
                            memoryView.invalidate();
                        } else if (state == GameState.FINISHED) {
                            // recycle faceBitmaps to release memory
                            for (int j = 0; j < rows * columns / 2; j++) {
                                faceBitmaps[j].recycle();
                                faceBitmaps[j] = null;
                            }
                            faceBitmaps = null;
                            // bestLevel is the highest level reached, and levels is flagged to
                            // refresh when it grows. Past the last level, play goes on from level 0.
                            if (++level == levelSizes.length) level = 0;
                            if (level > bestLevel) {
                                bestLevel = level;
                                levels.needsRefresh = true;
                            }
                            columns = levelSizes[level][0];
                            rows = levelSizes[level][1];
                            // The ad check comes between levels, before the next board is built.
                            maybeShowInterstitial();
                            setupBoard();
                            memoryView.resetSelection();
                            state = GameState.PLAY;
                            memoryView.invalidate();
                        }
                    } catch (final Exception e) {
                    }
                }
            });
            ticker.setInterval(500);
            ticker.start();
        setupBannerAd();
        memoryView = findViewById(R.id.memoryViewId);
        appContext = getApplicationContext();
        setupBoard();
        memoryView.resetSelection();
        } catch (NullPointerException ne) {
            super.setResult(RESULT_OK);
            finish();
        }
    }

	/**
	 * Saves bestLevel as LastOpenLevel and each level's best score under BestScoreLevel1,
	 * BestScoreLevel2 and so on, numbered from one. A NullPointerException skips the rest of the
	 * save.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
        try {
            AppGlobals.prefsEditor.putInt("LastOpenLevel", bestLevel);
            for (int i = 0; i < levelSizes.length; i++) {
                AppGlobals.prefsEditor.putInt("BestScoreLevel" + (i + 1), bestScores[i]);
            }
            AppGlobals.prefsEditor.commit();
            System.gc();
        }
		catch (NullPointerException e) {
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through releaseAndExit and consumes the key; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving is a chance for an interstitial, shown while the game can still host it.
            maybeShowInterstitial();
            releaseAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Stops the ticker while the screen is paused, so no level change runs in the background;
	 * onResume starts it again.
	 */
	@Override
	public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        if (ticker != null ) ticker.stop();
	}
	@Override
	public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (ticker != null ) ticker.start();
	}
}
