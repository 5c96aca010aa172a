/*
 * Runs a sliding-tile picture puzzle: it builds the layout with or without a banner, creates the
 * Puzzle8View board and a dialog showing the full picture, then checks every 500 ms for a solved
 * board. Static fields such as rowCount, colCount, imageIndex, imageResId, bannerHeight,
 * displayMetrics, boardContainer and solved are the shared state Puzzle8View reads for the level
 * size and screen, and writes to signal a solve. On a solve the timer may play the next sound,
 * then advanceLevel rebuilds the board at the next size and may show an interstitial. initViews
 * must run before setupBoard, and the best level is saved in onDestroy.
 */
package com.bradezo.gamespack.puzzle8;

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
import l5.AppGlobals;
import bradezo.car.pack.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Puzzle8Main extends Activity {
    /**
     * Pixel height of the banner row, which Puzzle8View.setupBoard subtracts from the board
     * height.
     */
    public static int bannerHeight;
    /**
     * Grid size of the current level, copied from levelSizes and read by Puzzle8View.setupBoard;
     * rowCount is the second entry of each pair.
     */
    public static int rowCount;
    public static int colCount;
    /**
     * Dialog showing the whole current picture; exitGame sets it to null, and showWinDialog
     * catches the NullPointerException this can cause.
     */
    private static Dialog winDialog;
    static Puzzle8View boardView;
    static ImageView winImageView;
    static View boardContainer;
    static DisplayMetrics displayMetrics;
    /**
     * setupBoard recomputes imageResId from imageIndex modulo the picture list, so imageIndex can
     * keep growing.
     */
    public static int imageResId;
    public static int imageIndex;
    public static int musicIndex;
    /**
     * Set by Puzzle8View.onTouchEvent when the board is solved and cleared by the game timer
     * before it advances the level.
     */
    public static boolean solved;
    /**
     * currentLevel indexes levelSizes; highestLevel is the best level reached and is saved under a
     * preference key in onDestroy.
     */
    public static int currentLevel;
    public static int highestLevel;
    static Activity activity;
    static Random random;

    private AdView adView;
    Configuration configuration;

    RepeatingTask gameTimer;

    MediaPlayer mediaPlayer;

    // The board container is a square of 1/gridDivisor of the screen width.
    private int gridDivisor = 8;

    /**
     * Entry i is {columns, rows} for currentLevel i, counted from 0. advanceLevel reads
     * levelSizes[currentLevel] after incrementing, and past the 70th entry play goes on from
     * level 0.
     */
    public static int[][] levelSizes =
            {{3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3},        // 1-5
                    {3, 4}, {3, 4}, {3, 4}, {3, 4}, {3, 4},         // 6-10
                    {4, 3}, {4, 3}, {4, 3}, {4, 3}, {4, 3},         // 11-15
                    {4, 4}, {4, 4}, {4, 4}, {4, 4}, {4, 4},         // 16-20
                    {3, 5}, {3, 5}, {3, 5}, {3, 5}, {3, 5},         // 21-25
                    {5, 3}, {5, 3}, {5, 3}, {5, 3}, {5, 3},         // 26-30
                    {4, 5}, {4, 5}, {4, 5}, {4, 5}, {4, 5},         // 31-35
                    {5, 4}, {5, 4}, {5, 4}, {5, 4}, {5, 4},         // 36-40
                    {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5},         // 41-45
                    {3, 6}, {3, 6}, {3, 6}, {3, 6}, {3, 6},         // 46-50
                    {4, 6}, {4, 6}, {4, 6}, {4, 6}, {4, 6},         // 51-55
                    {5, 6}, {5, 6}, {5, 6}, {5, 6}, {5, 6},         // 56-60
                    {6, 5}, {6, 5}, {6, 5}, {6, 5}, {6, 5},         // 61-65
                    {6, 6}, {6, 6}, {6, 6}, {6, 6}, {6, 6}          // 66-70
            };

    public static String adLogTag = "ADMOB::";

    Date currentDate;

    /**
     * Moves to the next level. A new best level flags the levels list for refresh. setupBoard then
     * rebuilds the board at the new size, and imageIndex picks the next image.
     */
    private void advanceLevel() {
        // Increment first, then compare: from level 69 the increment gives 70, the array length,
        // so play returns to 0. After that wrap the check below can no longer raise highestLevel.
        if (++currentLevel == levelSizes.length) currentLevel = 0;
        if (currentLevel > highestLevel) {
            highestLevel = currentLevel;
            levels.needsRefresh = true;
        }
        colCount = levelSizes[currentLevel][0];
        rowCount = levelSizes[currentLevel][1];
        // Only the index moves here; setupBoard turns it into imageResId when it rebuilds.
        imageIndex++;
        // setupBoard reallocates the arrays and bitmaps for the new size and shuffles, and
        // invalidate draws the new board.
        boardView.setupBoard();
        boardView.invalidate();
        maybeShowInterstitial();
    }

    /**
     * Sets the banner height in pixels from the screen width: 50dp by default, 60dp above 480dp
     * and 90dp above 728dp. At density 2.0, 60dp gives 120px. This height is subtracted from the
     * board height, so it must be 0 when ads are off.
     */
    private void setupBanner() {
        if (AdManager.enabled) {
            try {
                int dpHeight = 50;
                bannerHeight = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight,
                                getResources().getDisplayMetrics());
                if (DpUtils.isWiderThanDp(728, getResources())) {
                    dpHeight = 90;
                    bannerHeight = (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight,
                                    getResources().getDisplayMetrics());
                } else if (DpUtils.isWiderThanDp(480, getResources())) {
                    dpHeight = 60;
                    bannerHeight = (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight,
                                    getResources().getDisplayMetrics());
                }

                // This setContentView is why initViews must call setupBanner before it looks up
                // the board views.
                setContentView(R.layout.puzzle8_ads);

                adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);

                adView.setAdUnitId(AdManager.bannerAdUnitId);
                LinearLayout adContainer = findViewById(R.id.bannerContainer);
                adContainer.addView(adView);
                // The container's existing LayoutParams object is edited in place, so its height
                // becomes bannerHeight.
                ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                params.height = bannerHeight;

                AdRequest adRequest =
                        new AdRequest.Builder()
                                .build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                // Any exception while building the banner finishes the activity.
                this.finish();
            }
        } else {
            setContentView(R.layout.puzzle8_no_ads);
            bannerHeight = 0;
        }
    }


    /**
     * Shows the full picture of the current level in the dialog. After exitGame the dialog and
     * image view are null; the resulting NullPointerException is printed and ignored.
     */
    public static void showWinDialog() {
        try {
            winImageView.setImageResource(imageResId);
            winDialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ads are switched on only once dayIntervalMs has passed since AdManager.lastRewardTime,
     * measured in either direction. This overwrites the AdManager.enabled flag that setupBanner also
     * reads.
     */
    private void maybeShowInterstitial() {
        // Wall-clock milliseconds, unlike the elapsedRealtime used below for the show interval.
        currentDate = Calendar.getInstance().getTime();

        if (Math.abs(currentDate.getTime() - AdManager.lastRewardTime) < AdManager.dayIntervalMs) {
            AdManager.enabled = false;
        } else {
            AdManager.enabled = true;
        }

        if (AdManager.enabled) {
            // requestCount counts calls down: starting from 3, the third call reaches 0 and shows
            // an ad, unless showIntervalMs has passed since lastShowTime first. elapsedRealtime is
            // monotonic, so changing the device clock does not shorten the interval.
            --AdManager.requestCount;
            long now = SystemClock.elapsedRealtime();
            if ((AdManager.requestCount == 0) || ((now - AdManager.lastShowTime) >= AdManager.showIntervalMs)) {
                // Both counters reset even when no ad is loaded, so a missing ad still uses up a
                // full cycle.
                AdManager.lastShowTime = now;
                AdManager.requestCount = 3;
                InterstitialAd interstitialAd = AdManager.interstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                } else {
                    Log.i(adLogTag, "Interstitial Ad did not load");
                }
            }
        }
    }

    /**
     * Removes the background that onResume puts on the container; exitGame calls it.
     */
    private void clearBoardBackground() {
        if (boardContainer != null) {
            boardContainer.setBackgroundResource(0);
        }
    }


    /**
     * setupBanner must come first because it sets the content view; only after that can the board
     * views be found.
     */
    private void initViews() {
        setupBanner();
        boardView = findViewById(R.id.boardView);
        boardContainer = findViewById(R.id.boardContainer);
        ViewGroup.LayoutParams params = boardContainer.getLayoutParams();
        // Square
        displayMetrics = MetricsHolder.loadMetrics(getWindowManager());
        // With gridDivisor 8 on a 1080px-wide screen the container is 135 by 135 pixels, and
        // setupBoard subtracts this height from the board height.
        params.width = displayMetrics.widthPixels / gridDivisor;
        params.height = displayMetrics.widthPixels / gridDivisor;

        // Tapping the container shows the full picture and redraws the board.
        boardContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWinDialog();
                if (boardView != null) {
                    boardView.invalidate();
                }
            }
        });
    }

    /**
     * Loads one interstitial into AdManager.interstitialAd, where maybeShowInterstitial picks it
     * up. After a dismissal the callback clears it and loads another; after a failed show or load
     * it is only cleared, so no ad is ready until loadInterstitial runs again, as it does in
     * onCreate.
     */
    public void loadInterstitial() {
        Bundle extras = new Bundle();

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The application's context, as a reload after a dismissal may come when the game is gone.
        InterstitialAd.load(getApplicationContext(),
                AdManager.interstitialAdUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        AdManager.interstitialAd = ad;
                        Log.i(adLogTag, "Interstitial Ad Loaded");
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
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
                        Log.i(adLogTag, loadAdError.getMessage());
                        AdManager.interstitialAd = null;
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(),
                                        loadAdError.getCode(),
                                        loadAdError.getMessage());
                        Log.d("TAG", "The interstitial ad failed to load with error:" + error);
                    }
                });
    }

    /**
     * Destroys the banner, clears the static views and dialog so they do not outlive this
     * activity, and finishes with RESULT_OK.
     */
    public void exitGame() {
        if (adView != null) {
            adView.destroy();
        }
        clearBoardBackground();
        setResult(RESULT_OK);
        boardContainer = null;
        winDialog = null;
        winImageView = null;
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Window features must be requested before any setContentView, and that only happens
            // later, in initViews.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();
            // The ad is stored statically in AdManager and shown later by maybeShowInterstitial,
            // so loading can start before the layout exists.
            loadInterstitial();
            configuration = getResources().getConfiguration();
            System.gc();

            activity = this;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // imageIndex starts at currentLevel, so the first image matches the level. The modulo
            // cycles images: with 10 images, level 12 uses image 2.
            colCount = levelSizes[currentLevel][0];
            rowCount = levelSizes[currentLevel][1];
            imageIndex = currentLevel;
            imageResId = AppGlobals.secondPictureIds.get(imageIndex % AppGlobals.secondPictureIds.size());

            // Every 500ms, checks the solved flag that Puzzle8View.onTouchEvent sets. The flag is
            // cleared before advanceLevel so each solve advances exactly one level. With sound on,
            // it also releases the previous track's player, plays the next track and wraps
            // musicIndex back to 0 after the last one. Any exception is printed and the timer keeps
            // running.
            gameTimer = new RepeatingTask(500, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (AppGlobals.effectOn) {
                            if (solved) {
                                solved = false;
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = MediaPlayer.create(Puzzle8View.getAppContext(),
                                        AppGlobals.soundIds[musicIndex]);
                                musicIndex++;
                                if (musicIndex == AppGlobals.soundIds.length) {
                                    musicIndex = 0;
                                }
                                if (mediaPlayer != null) {
                                    mediaPlayer.start();
                                }
                                advanceLevel();
                            }
                        } else if (solved) {
                            solved = false;
                            advanceLevel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            gameTimer.setInterval(500);
            // onPause stops this timer and onResume starts it again.
            gameTimer.start();

            // The dialog's layout and image come from AppGlobals ids; tapping the image dismisses
            // the dialog.
            winDialog = new Dialog(this);
            winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            winDialog.setContentView(AppGlobals.tipLayoutRes);
            winImageView = winDialog.findViewById(AppGlobals.tipImageId);

            winImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    winDialog.dismiss();
                    winImageView.destroyDrawingCache();
                }

            });

        } catch (NullPointerException e) {
            // Any NullPointerException in the setup above ends the activity with RESULT_OK before
            // the views are built.
            setResult(RESULT_OK);
            finish();
            return;
        }

        try {
            // initViews must run before setupBoard, because setupBoard does nothing until
            // boardContainer is set.
            initViews();
            boardView.setupBoard();
        } catch (OutOfMemoryError e) {
            try {
                // On OutOfMemoryError the views and board are built once more after a collection
                // request. A second OutOfMemoryError, or a NullPointerException during the retry,
                // finishes the activity.
                System.gc();
                try {
                    initViews();
                    boardView.setupBoard();
                } catch (OutOfMemoryError e2) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
            } catch (NullPointerException e3) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        } catch (Exception e) {
            try {
                // Any other exception while building the views finishes the activity.
                setResult(RESULT_OK);
                finish();
                return;
            } catch (NullPointerException e2) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static context that the game timer passes to MediaPlayer.create.
        Puzzle8View.context = null;
        try {
            // Saves the best level reached; commit writes synchronously. A null editor or board
            // view throws a NullPointerException, which is caught and ignored.
            AppGlobals.prefsEditor.putInt("Puzzle8LastOpenLevel", highestLevel);
            AppGlobals.prefsEditor.commit();
            if (boardView != null) {
                boardView.release();
            }
            boardView = null;
            System.gc();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving is a chance for an interstitial, shown while the game can still host it.
            maybeShowInterstitial();
            exitGame();
            return true;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        if (gameTimer != null) {
            // Stopping the timer leaves solved as it is, so a pending solve is handled once
            // onResume restarts the timer.
            gameTimer.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (boardContainer != null) {
            // While the game is in front the container shows AppGlobals.previewRes;
            // clearBoardBackground removes it on exit.
            boardContainer.setBackgroundResource(AppGlobals.previewRes);
        }
        if (gameTimer != null) {
            gameTimer.start();
        }
    }
}
