/*
 * Runs the shape game screen: it reads the display metrics, takes the grid size and picture for
 * currentLevel, and has ShapeView build the board. A handled musicPending plays the next song only
 * when effects are on, but always calls advanceLevel, which moves to the next levelGrid row and
 * picture and rebuilds the board through loadLevel. loadLevel and the back key both count toward
 * interstitial ads, which loadInterstitial keeps loaded in AdManager. Most state is static, so
 * currentLevel, maxLevel, songIndex and the flags outlive one activity and carry over to the next
 * launch in the same process.
 */
package com.bradezo.gamespack.shape;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Shape game screen. Grid size comes from levelGrid, and the fill color cycles through
 * AppGlobals.firstPictureIds. A 500 ms ticker turns the musicPending and sfxPending flags into sounds and
 * level changes.
 */
public class ShapeMain extends Activity {
    Date now;
    /**
     * Set in onCreate before setupViews, which sizes the color swatch from its width.
     */
    static DisplayMetrics displayMetrics;
    private AdView bannerAd;
    public static int screenHeight;
    public static int currentLevel;
    public static int maxLevel;
    static Activity activity;
    public static int gridCols;
    public static int gridRows;
    /**
     * The swatch is a square of widthPixels / 8, e.g. 135 px on a 1080 px wide screen.
     */
    private int sizeDivisor = 8;
    /**
     * ARGB fill color set by the color picker; the starting value has full alpha.
     */
    public static int fillColor = 0xff00243d;
    /**
     * Position in AppGlobals.firstPictureIds; loadLevel takes it modulo the list size.
     */
    public static int imageIndex;
    /**
     * Next entry of AppGlobals.soundIds to play; wraps to 0 after the last.
     */
    public static int songIndex;
    public static float fillAlpha = 0.3f;
    public static int currentPictureId;
    public static int adHeight;
    /**
     * Polled and cleared by the ticker; plays the assemble sound when effects are on and is
     * dropped otherwise.
     */
    public static boolean sfxPending;
    public static float minGroupArea = 0.1f;
    public static boolean showShadow = true;
    public static View selectedView;
    static ShapeView shapeView;
    RepeatingTask ticker;
    Configuration lastConfig;
    /**
     * One {gridCols, gridRows} row per level, 100 rows: each size holds for five levels from 2x2
     * up to 11x12, and the last 15 levels stay at 12x12.
     */
    public static int[][] levelGrid = {
            {2, 2},
            {2, 2},
            {2, 2},
            {2, 2},
            {2, 2},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {4, 4},
            {4, 4},
            {4, 4},
            {4, 4},
            {4, 4},
            {5, 5},
            {5, 5},
            {5, 5},
            {5, 5},
            {5, 5},
            {5, 6},
            {5, 6},
            {5, 6},
            {5, 6},
            {5, 6},
            {6, 6},
            {6, 6},
            {6, 6},
            {6, 6},
            {6, 6},
            {6, 7},
            {6, 7},
            {6, 7},
            {6, 7},
            {6, 7},
            {7, 7},
            {7, 7},
            {7, 7},
            {7, 7},
            {7, 7},
            {7, 8},
            {7, 8},
            {7, 8},
            {7, 8},
            {7, 8},
            {8, 8},
            {8, 8},
            {8, 8},
            {8, 8},
            {8, 8},
            {8, 9},
            {8, 9},
            {8, 9},
            {8, 9},
            {8, 9},
            {9, 9},
            {9, 9},
            {9, 9},
            {9, 9},
            {9, 9},
            {9, 10},
            {9, 10},
            {9, 10},
            {9, 10},
            {9, 10},
            {10, 10},
            {10, 10},
            {10, 10},
            {10, 10},
            {10, 10},
            {10, 11},
            {10, 11},
            {10, 11},
            {10, 11},
            {10, 11},
            {11, 11},
            {11, 11},
            {11, 11},
            {11, 11},
            {11, 11},
            {11, 12},
            {11, 12},
            {11, 12},
            {11, 12},
            {11, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12},
            {12, 12}
    };
    static Random random;
    /**
     * Set true by loadLevel and false by the ticker when it handles musicPending.
     */
    public static boolean sfxMuted = true;
    /**
     * Polled by the ticker; when set, the next song plays if effects are on and the game moves to
     * the next level.
     */
    public static boolean musicPending;
    public static String ADMOB_LOG_TAG = "ADMOB::";
    /**
     * The latest player the ticker started, music or sound effect; stopMusic can stop only this
     * one.
     */
    MediaPlayer musicPlayer;
    // Every sound releases its player once it has played; stopMusic stops the one still playing.
    MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer done) {
            if (done == musicPlayer) {
                musicPlayer = null;
            }
            done.release();
        }
    };

    /**
     * maxLevel holds the highest level reached, and a new record flags the levels list for
     * refresh. imageIndex wraps to 0 after the last picture, so with 4 pictures it runs 0,1,2,3,0.
     */
    private void advanceLevel() {
        // With 100 rows, level 99 advances to 0; as 0 is never above maxLevel, the record stays.
        if (++currentLevel == levelGrid.length) currentLevel = 0;
        if (currentLevel > maxLevel) {
            maxLevel = currentLevel;
            levels.needsRefresh = true;
        }
        gridCols = levelGrid[currentLevel][0];
        gridRows = levelGrid[currentLevel][1];
        if (imageIndex + 1 < AppGlobals.firstPictureIds.size()) {
            imageIndex++;
        } else {
            imageIndex = 0;
        }
        loadLevel();
    }

    /**
     * Picks the layout from AdManager.enabled as it stands. With ads, the banner container is 50
     * dp tall, or 60 dp past 480 dp width and 90 dp past 728 dp; at density 3.0, 50 dp is 150 px.
     * Without ads adHeight is 0. Any failure while building the banner closes the screen.
     */
    private void setupBanner() {
        if (AdManager.enabled) {
            try {
                adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics());
                // The wider test comes first, so a screen past 728 dp gets 90 dp and not 60.
                if (DpUtils.isWiderThanDp(728, getResources())) {
                    adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                            getResources().getDisplayMetrics());
                } else if (DpUtils.isWiderThanDp(480, getResources())) {
                    adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                            getResources().getDisplayMetrics());
                }
                setContentView(R.layout.shape_h);
                bannerAd = new AdView(ShapeMain.this);
                // The ad is always the standard banner size; only its container takes adHeight.
                bannerAd.setAdSize(AdSize.BANNER);
                bannerAd.setAdUnitId(AdManager.bannerAdUnitId);
                LinearLayout linearLayout = findViewById(R.id.adLinearLayout);
                linearLayout.addView(bannerAd);
                ViewGroup.LayoutParams adLayoutParams = linearLayout.getLayoutParams();
                adLayoutParams.height = adHeight;
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                bannerAd.loadAd(adRequest);

            } catch (Exception x) {
                this.finish();
            }
        } else {
            setContentView(R.layout.shape_i);
            adHeight = 0;
        }
    }

    /**
     * Ads stay off until dayIntervalMs has passed since lastRewardTime, and abs() treats a clock
     * set back the same as one set forward. After that an ad is due when the counter reaches
     * exactly 0 or showIntervalMs has passed since the last show. The counter then restarts at 3,
     * so without the time trigger every third call shows an ad. A counter already below 1 only
     * keeps falling until the time rule fires.
     */
    private void maybeShowInterstitial() {
        long diff;
        now = Calendar.getInstance().getTime();
        diff = Math.abs(now.getTime() - AdManager.lastRewardTime);
        if (diff < AdManager.dayIntervalMs) {
            AdManager.enabled = false;
        } else {
            AdManager.enabled = true;
        }
        if (AdManager.enabled) {
            AdManager.requestCount--;
            if ((AdManager.requestCount == 0) ||
                    ((SystemClock.elapsedRealtime() - AdManager.lastShowTime) >= AdManager.showIntervalMs)) {
                AdManager.lastShowTime = SystemClock.elapsedRealtime();
                AdManager.requestCount = 3;
                // The counter and timer are reset before this check, so a turn with no loaded ad
                // is used up without showing one.
                if (AdManager.interstitialAd != null) {
                    AdManager.interstitialAd.show(ShapeMain.this);
                } else {
                    Log.i(ADMOB_LOG_TAG, "Interstitial Ad did not load");
                }
            }
        }
    }

    /**
     * Loads one interstitial into AdManager.interstitialAd. A dismissal clears it and loads the
     * next; a failure to show or to load only clears it, so no ad is ready until onCreate or a
     * dismissal calls this again.
     */
    public void loadInterstitial() {
        Bundle extras = new Bundle();
        AdRequest interstitialRequest = new AdRequest.Builder()
                .build();

        // The application's context, as a reload after a dismissal may come when the game is gone.
        InterstitialAd.load(getApplicationContext(), AdManager.interstitialAdUnitId, interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        AdManager.interstitialAd = ad;
                        Log.i(ADMOB_LOG_TAG, "Interstitial Ad Loaded");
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
                        Log.i(ADMOB_LOG_TAG, loadAdError.getMessage());
                        AdManager.interstitialAd = null;
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        Log.d("TAG", "The interstitial ad failed to load with error:"
                                + error);
                    }
                });
    }

    /**
     * Drops the highlight that onResume puts on the color swatch.
     */
    private void clearSelection() {
        if (selectedView != null) {
            selectedView.setBackgroundResource(0);
        }
    }

    /**
     * setupBanner must run first, as it calls setContentView and the lookups below need that
     * layout.
     */
    private void setupViews() {
        setupBanner();

        shapeView = findViewById(R.id.shapeView);

        selectedView = findViewById(R.id.selectedColor);
        ViewGroup.LayoutParams selectedColorLayoutParams = selectedView.getLayoutParams();
        selectedColorLayoutParams.width = displayMetrics.widthPixels / sizeDivisor;
        selectedColorLayoutParams.height = displayMetrics.widthPixels / sizeDivisor;
        selectedView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickColor();
            }
        });
    }

    /**
     * Sets sfxMuted until the ticker clears it, rebuilds the board for the current picture and
     * grid, and counts one interstitial request.
     */
    public void loadLevel() {
        sfxMuted = true;
        // With 4 pictures, imageIndex 5 would pick entry 1.
        currentPictureId = AppGlobals.firstPictureIds.get(
                imageIndex % AppGlobals.firstPictureIds.size());
        shapeView.initBoard();
        shapeView.invalidate();
        maybeShowInterstitial();
    }

    /**
     * Does nothing when no player is held; releaseWhenDone already nulls the field once a player
     * finishes.
     */
    private void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Opens the picker at the current fillColor; OK stores the new color and redraws the board,
     * cancel keeps the old one.
     */
    public void pickColor() {
        AmbilWarnaDialog colorPicker =
                new AmbilWarnaDialog(this, fillColor,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            public void onCancel(AmbilWarnaDialog dialog) {
                            }

                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                fillColor = color;
                                if (shapeView != null) {
                                    shapeView.invalidate();
                                }
                            }
                        });
        colorPicker.show();
    }

    /**
     * Tears down in order: banner ad, swatch highlight, music, then the RESULT_OK result before
     * finishing. selectedView is static, so it is cleared to drop this screen's view.
     */
    public void closeActivity() {

        if (bannerAd != null) {
            bannerAd.destroy();
        }
        clearSelection();
        stopMusic();
        this.setResult(RESULT_OK);
        selectedView = null;
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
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
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            random = new Random();
            // Starts loading an ad now so one may be ready by the first loadLevel.
            loadInterstitial();
            lastConfig = getResources().getConfiguration();
            System.gc();
            activity = this;
            displayMetrics = MetricsHolder.loadMetrics(getWindowManager());
            screenHeight = displayMetrics.heightPixels;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // currentLevel is static, so a relaunch starts at the level the last screen reached.
            gridCols = levelGrid[currentLevel][0];
            gridRows = levelGrid[currentLevel][1];
            // The picture index starts in step with the level number.
            imageIndex = currentLevel;
            currentPictureId = AppGlobals.firstPictureIds.get(
                    imageIndex % AppGlobals.firstPictureIds.size());

        // Fires every 500 ms while the screen is resumed; onPause stops it and onResume starts it
        // again.
        ticker = new RepeatingTask(500, new Runnable() {
            public void run() {
                try {
                    if (AppGlobals.effectOn) {

                        // Songs cycle through soundIds: with 3 songs, songIndex goes 0, 1, 2, 0.
                        if (musicPending) {
                            musicPending = false;
                            sfxMuted = false;

                            musicPlayer = MediaPlayer.create(ShapeView.getAppContext(),
                                    AppGlobals.soundIds[songIndex]);
                            songIndex++;
                            if (songIndex == AppGlobals.soundIds.length) {
                                songIndex = 0;
                            }
                            // MediaPlayer.create returns null when the sound cannot be prepared;
                            // the level still advances.
                            if (musicPlayer != null) {
                                musicPlayer.setOnCompletionListener(releaseWhenDone);
                                musicPlayer.start();
                            }
                            advanceLevel();

                        }
                        if (sfxPending) {
                            sfxPending = false;
                            musicPlayer = MediaPlayer.create(ShapeView.getAppContext(), R.raw.assemble);

                            if (musicPlayer != null) {
                                musicPlayer.setOnCompletionListener(releaseWhenDone);
                                musicPlayer.start();
                            }
                        }
                    } else {
                        // With effects off the song index and level still advance, so turning
                        // effects on later resumes at the same place in the playlist.
                        if (musicPending) {
                            musicPending = false;
                            sfxMuted = false;

                            songIndex++;
                            if (songIndex == AppGlobals.soundIds.length) {
                                songIndex = 0;
                            }
                            advanceLevel();
                        }
                        // The sound-effect request is dropped without playing.
                        if (sfxPending) {
                            sfxPending = false;
                        }
                    }
                } catch (Exception x) {
                    // Any exception is printed and the ticker keeps running.
                    x.printStackTrace();
                }
            }
        });
        ticker.setInterval(500);
        ticker.start();

        setupViews();
            try {
                // If memory runs out, board creation is retried once after a GC; a second failure
                // closes the screen.
                shapeView.initBoard();
            }catch(OutOfMemoryError o){
                System.gc();
                try {
                    shapeView.initBoard();
                }catch(OutOfMemoryError o1){
                    this.setResult(RESULT_OK);
                    this.finish();
                }
            }
        }catch(NullPointerException n){
            this.setResult(RESULT_OK);
            this.finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static context so it does not outlive this screen.
        ShapeView.appContext = null;
        try {
            // Stores the highest level reached; commit writes synchronously, before the board is
            // recycled.
            AppGlobals.prefsEditor.putInt("ShapeLastOpenLevel", maxLevel);
            AppGlobals.prefsEditor.commit();
            if (shapeView != null) {
                shapeView.recycleBoard();
            }
            shapeView = null;
            System.gc();
        } catch (NullPointerException n) {

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving the screen also counts as an interstitial request, shown while the game can
            // still host it.
            maybeShowInterstitial();
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
        // Stopping the ticker keeps level changes and sounds from happening while the screen is
        // paused.
        if (ticker != null) {
            ticker.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (selectedView != null) {
            // The swatch highlight comes back each time the screen resumes.
            selectedView.setBackgroundResource(AppGlobals.highlightColor);
        }
        if (ticker != null) {
            ticker.start();
        }
    }

    @Override
    public void onStop() {
        // Music stops when the screen is hidden and does not restart on return.
        stopMusic();
        super.onStop();
    }
}
