/*
 * Runs the dot game screen as an Activity: it locks the screen to portrait full screen, restores
 * the saved sound set and dot count, scales three bitmap sets into DotView's static arrays, builds
 * a layout with or without a banner, and wires four buttons. Level changes move levelIndex and
 * call refresh(), which reloads the board through DotView.loadBoard and counts as one interstitial
 * request against the AdManager counters. A 500 ms RepeatingTask invalidates the game view
 * whenever redrawPending has been cleared. State is shared through static fields that DotView and
 * AdManager also hold. onPause and onResume stop and start the ticker, and onDestroy recycles the
 * bitmaps.
 */
package com.bradezo.gamespack.dot_game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import app.dots.solver.AdManager;
import app.dots.solver.DpUtils;
import app.dots.solver.MetricsHolder;
import app.dots.solver.RepeatingTask;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import l5.AppGlobals;
import bradezo.car.pack.R;

public class DotMain extends Activity {
    /**
     * Position in the level list, reset to 0 in onCreate; the prev and next buttons keep it from 0
     * up to AppGlobals.secondPictureIds.size() - 1.
     */
    public static int levelIndex;
    /**
     * Makes the ticker skip its first run without invalidating.
     */
    public static boolean firstTick = true;
    /**
     * The ticker invalidates only when this is false, then sets it true, so each tick queues at
     * most one redraw until other code clears the flag; starting at true means no ticker redraw
     * until then.
     */
    public static boolean redrawPending = true;
    static View nextButton;    
    static Activity activeInstance;
    static DisplayMetrics displayMetrics;
    public static String logPrefix = "ADMOB::";
    Date currentDate;
    Configuration configuration;
    int language;
    boolean dialogOpen = false;
    View prevButton;
    View levelButton;
    View languageButton;
    private AdView bannerAd;
    static Random random;
    RepeatingTask ticker;
    /**
     * Both are set to displayMetrics.heightPixels / 18, so tiles are square; a 1920 px tall screen
     * gives 106 px tiles.
     */
    public static int tileWidth;
    public static int tileHeight;
    public static Paint paint;
    static DotView gameView;
    /**
     * 0 when ads are off, otherwise 50, 60 or 90 dp converted to pixels by setupBanner.
     */
    public static int bannerHeight;
    /**
     * Each button is a square of widthPixels / sizeDivisor; a 1080 px wide screen gives 135 px
     * buttons.
     */
    private int sizeDivisor = 8;

    /**
     * Sets the content view, so it must run before any findViewById call. The banner container's
     * height steps up with screen width: wider than 728 dp gives 90 dp, wider than 480 dp gives 60
     * dp, else 50 dp; at density 2.0 on a narrow phone that is 100 px. The AdView itself always
     * requests AdSize.BANNER.
     */
    private void setupBanner() {
        if (AdManager.enabled) {
            try {
                DotMain.bannerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        50, this.getResources().getDisplayMetrics());
                if (DpUtils.isWiderThanDp(728, this.getResources())) {
                    DotMain.bannerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            90, this.getResources().getDisplayMetrics());
                } else if (DpUtils.isWiderThanDp(480, this.getResources())) {
                    DotMain.bannerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            60, this.getResources().getDisplayMetrics());
                }
                // The layout must be in place before adLayout can be found and the AdView added to
                // it.
                setContentView(R.layout.dotmain);
                bannerAd = new AdView(this);
                bannerAd.setAdSize(AdSize.BANNER);
                bannerAd.setAdUnitId(AdManager.bannerAdUnitId);
                LinearLayout layout = findViewById(R.id.adLayout);
                layout.addView(bannerAd);
                ViewGroup.LayoutParams lp = layout.getLayoutParams();
                // The container height follows bannerHeight, which can be taller than the fixed
                // banner size requested above.
                lp.height = DotMain.bannerHeight;
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
            } catch (Exception ignored) {
                // Any failure while building the ad layout closes the screen instead of showing a
                // half-built one.
                finish();
            }
        } else {
            // Layout without an ad container; bannerHeight 0 records that no banner space is
            // reserved.
            setContentView(R.layout.dotmain_no_ads);
            DotMain.bannerHeight = 0;
        }
    }

    /**
     * Recomputes AdManager.enabled from the reward time on every call, then counts the request
     * down. An ad is shown when requestCount reaches 0 or showIntervalMs has passed since the last
     * show, measured with elapsedRealtime so wall-clock changes don't shift the spacing. Starting
     * from 3 with the interval not yet passed, the third call shows the ad.
     */
    private void maybeShowInterstitial() {
        currentDate = Calendar.getInstance().getTime();
        // Ads stay off until dayIntervalMs has passed since AdManager.lastRewardTime. Math.abs
        // means a clock set earlier than lastRewardTime also counts as elapsed time, so ads can
        // come on.
        if (Math.abs(currentDate.getTime() - AdManager.lastRewardTime) <
                AdManager.dayIntervalMs) {
            AdManager.enabled = false;
        } else {
            AdManager.enabled = true;
        }
        if (AdManager.enabled) {
            // The counter drops before the test, so a count of 1 triggers on this call.
            --AdManager.requestCount;
            if(AdManager.requestCount == 0 || SystemClock.elapsedRealtime() - AdManager.lastShowTime >=
                    AdManager.showIntervalMs) {
                // Time and counter reset even when no ad is loaded, so a missing ad still waits a
                // full cycle before the next try.
                AdManager.lastShowTime = SystemClock.elapsedRealtime();
                AdManager.requestCount = 3;
                if (AdManager.interstitialAd != null) {
                    AdManager.interstitialAd.show(DotMain.this);
                } else {
                    Log.i(logPrefix, "Interstitial Ad did not load");
                }
            }
        }
    }

    /**
     * Reloads the board; on OutOfMemoryError it asks for garbage collection and retries once, and
     * a second failure is swallowed, leaving the board as it was.
     */
    private static void redrawGameView() {
        try {
            if (DotMain.gameView != null) {
                DotMain.gameView.loadBoard();
            }
        } catch (OutOfMemoryError oome) {
            try {
                System.gc();
                DotMain.gameView.loadBoard();
            } catch (OutOfMemoryError ojme) {
                // Oh well, we tried
            }
        }
    }

    /**
     * Item 0, 1 or 2 maps to 10, 15 or 20 dots, the same mapping onCreate applies to the saved
     * value. Any other index leaves dotCount unchanged but is still saved. refresh() then reloads
     * the board and counts as an interstitial request.
     */
    private void showLevelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.levelDialogTitle);
        builder.setItems(R.array.levelItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int levelToSet) {
                switch (levelToSet) {
                    case 0:
                        DotView.dotCount = 10;
                        break;
                    case 1:
                        DotView.dotCount = 15;
                        break;
                    case 2:
                        DotView.dotCount = 20;
                        break;
                }
                // Stored as the item index rather than the dot count; onCreate reads it back under
                // the same key.
                AppGlobals.prefsEditor.putInt("Level", levelToSet);
                AppGlobals.prefsEditor.commit();

                refresh();
                if (DotMain.gameView != null) {
                    DotMain.gameView.invalidate();
                }
            }
        });
        builder.show();
    }

    /**
     * Runs after displayMetrics is loaded in onCreate, since every button size is derived from it.
     */
    private void setupViews() {
        setupBanner();
        DotMain.gameView = findViewById(R.id.theView);
        prevButton = findViewById(R.id.previousButton);
        DotMain.nextButton = findViewById(R.id.nextButton);
        levelButton = findViewById(R.id.levelButton);
        languageButton = findViewById(R.id.languageButton);
        // The four buttons are given the same square size, widthPixels / sizeDivisor on each side.
        ViewGroup.LayoutParams lp = prevButton.getLayoutParams();
        lp.width = displayMetrics.widthPixels / sizeDivisor;
        lp.height = displayMetrics.widthPixels / sizeDivisor;
        lp = nextButton.getLayoutParams();
        lp.width = displayMetrics.widthPixels / sizeDivisor;
        lp.height = displayMetrics.widthPixels / sizeDivisor;
        lp = levelButton.getLayoutParams();
        lp.width = displayMetrics.widthPixels / sizeDivisor;
        lp.height = displayMetrics.widthPixels / sizeDivisor;
        lp = languageButton.getLayoutParams();
        lp.width = displayMetrics.widthPixels / sizeDivisor;
        lp.height = displayMetrics.widthPixels / sizeDivisor;

        if (prevButton != null) {
            prevButton.setBackgroundResource(R.drawable.prev_button_image);
        }

        if (DotMain.nextButton != null) {
            DotMain.nextButton.setBackgroundResource(R.drawable.next_button_image);
        }

        if (levelButton != null) {
            levelButton.setBackgroundResource(R.drawable.level_button_image);
        }

        if (languageButton != null) {
            languageButton.setBackgroundResource(R.drawable.language_button_image);
        }

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first level; a tap there does nothing, not even an interstitial
                // request.
                if (levelIndex - 1 >= 0) {
                    --levelIndex;
                    refresh();
                    if (gameView != null) {
                        gameView.invalidate();
                    }
                }
            }
        });

        levelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelDialog();
            }
        });

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // levelIndex is kept below AppGlobals.secondPictureIds.size(). A null level list
                    // ends up in the catch below and leaves the index unchanged.
                    if (levelIndex + 1 < AppGlobals.secondPictureIds.size()) {
                        ++levelIndex;
                        refresh();
                        if (gameView != null) {
                            gameView.invalidate();
                        }
                    }
                } catch (NullPointerException ignored) {
                    ignored.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialogOpen flag stops repeated taps from stacking language dialogs; a selection or a
     * cancel clears it.
     */
    void showLanguageDialog() {
        if (!dialogOpen) {
            dialogOpen = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(R.array.languageItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice takes effect at once and is saved under "Language", which
                    // onCreate reads to restore the sound set.
                    DotView.selectSoundSet(which);
                    AppGlobals.prefsEditor.putInt("Language", which);
                    AppGlobals.prefsEditor.commit();
                    dialogOpen = false;
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogOpen = false;
                }
            });
            builder.show();
        }
    }

    /**
     * Every level change goes through here, so each one both reloads the board and counts toward
     * the next interstitial.
     */
    public void refresh() {
        DotMain.redrawGameView();
        maybeShowInterstitial();
    }

    /**
     * Keeps at most one loaded ad in AdManager.interstitialAd. After the ad is dismissed or fails
     * to show, the reference is cleared and a new load starts. A failed load leaves it null and
     * starts no retry, so the next load happens only when onCreate calls this again.
     */
    public void loadInterstitial() {
        Bundle extras = new Bundle();
        AdRequest adRequest = new AdRequest.Builder().build();
        // The application's context, as a reload after a dismissal may come when the game is gone.
        InterstitialAd.load(getApplicationContext(), AdManager.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // maybeShowInterstitial reads this static field; it stays null until a
                        // load succeeds.
                        AdManager.interstitialAd = interstitialAd;
                        Log.i(logPrefix, "Interstitial Ad Loaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing before reloading stops a used ad from being shown
                                // again.
                                AdManager.interstitialAd = null;
                                Log.d("TAG", "The interstitial ad was dismissed.");
                                loadInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                AdManager.interstitialAd = null;
                                Log.d("TAG", "The interstitial ad failed to show.");
                                loadInterstitial();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(logPrefix, loadAdError.getMessage());
                        AdManager.interstitialAd = null;
                        String error =
                                String.format("domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        Log.d("TAG",
                                "The interstitial ad failed to load with error:" + error);
                    }
                });
    }

    /**
     * The order matters: window flags come before any content view, preferences before the level
     * mapping, metrics before setupViews, and scaled bitmaps before the first board load. A
     * NullPointerException or OutOfMemoryError anywhere in these steps finishes the screen.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            DotMain.random = new Random();
            loadInterstitial();
            configuration = this.getResources().getConfiguration();
            System.gc();

            DotMain.activeInstance = this;


            requestWindowFeature(Window.FEATURE_NO_TITLE);

            language = AppGlobals.prefs.getInt("Language", 0);
            DotView.selectSoundSet(language);

            // With no saved value, level 2 applies, which is 20 dots.
            int savedLevel = AppGlobals.prefs.getInt("Level", 2);
            switch (savedLevel) {
                case 0:
                    DotView.dotCount = 10;
                    break;
                case 1:
                    DotView.dotCount = 15;
                    break;
                case 2:
                    DotView.dotCount = 20;
                    break;
            }
            // Each new screen starts at the first level whatever was shown before.
            levelIndex = 0;

            // Every 500 ms the ticker asks for one redraw; exceptions, such as a null gameView
            // before setupViews, are swallowed so the timer keeps running.
            ticker = new RepeatingTask(500, new Runnable() {
                @Override
                public void run() {
                    try {
                        if (DotMain.firstTick) {
                            DotMain.firstTick = false;
                        } else {
                            if (!DotMain.redrawPending) {
                                DotMain.redrawPending = true;
                                DotMain.gameView.invalidate();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            ticker.setInterval(500);

            ticker.start();
            DotMain.paint = new Paint();
            DotMain.paint.setColor(Color.BLUE);
            DotMain.paint.setStrokeWidth(7);

            // The three arrays share the size of nDrawables; nGreenDrawables and nRedDrawables are
            // read with the same index, so they need at least that many entries.
            DotView.dotImages = new Bitmap[AppGlobals.nDrawables.size()];
            DotView.connectedImages = new Bitmap[AppGlobals.nDrawables.size()];
            DotView.hintImages = new Bitmap[AppGlobals.nDrawables.size()];

            DotMain.displayMetrics = MetricsHolder.loadMetrics(this.getWindowManager());

            // Tile size comes from screen height only, so 18 tiles span the full height.
            DotMain.tileWidth = DotMain.tileHeight = displayMetrics.heightPixels / 18;
            for (int i = 0; i < AppGlobals.nDrawables.size(); ++i) {
                // Each resource is decoded at full size and then scaled, so memory peaks here; an
                // OutOfMemoryError lands in the catch below.
                DotView.dotImages[i] = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                AppGlobals.nDrawables.get(i)), DotMain.tileWidth, DotMain.tileHeight, true);
                DotView.connectedImages[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        AppGlobals.nGreenDrawables.get(i)), DotMain.tileWidth, DotMain.tileHeight, true);
                DotView.hintImages[i] = Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                AppGlobals.nRedDrawables.get(i)), DotMain.tileWidth, DotMain.tileHeight, true);
            }

            setupViews();
            redrawGameView();
        } catch (NullPointerException|OutOfMemoryError e) {
            // Even a failed start reports RESULT_OK to the caller.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen also counts as an interstitial request, shown while the game can
        // still host it.
        maybeShowInterstitial();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The banner is released first; it is null when ads were off or setupBanner failed.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // The static context reference is dropped so it does not keep this Activity reachable.
        DotView.context = null;
        setResult(Activity.RESULT_OK);
        prevButton = nextButton = levelButton = languageButton = null;
        super.onDestroy();
        // Recycles and clears every scaled bitmap and releases the game view. A
        // NullPointerException, as when onCreate stopped before the arrays or views were built,
        // ends the cleanup early without an error.
        try {
            DotMain.paint = null;
            for (int i = 0; i < AppGlobals.nDrawables.size(); ++i) {
                DotView.dotImages[i].recycle();
                DotView.dotImages[i] = null;
                DotView.connectedImages[i].recycle();
                DotView.connectedImages[i] = null;
                DotView.hintImages[i].recycle();
                DotView.hintImages[i] = null;
            }
            DotView.dotImages = null;
            DotView.connectedImages = null;
            DotView.hintImages = null;
            gameView.release();
            gameView = null;
            System.gc();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * The ticker is stopped so no redraws are queued while the screen is not visible.
     */
    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (DotMain.this.ticker != null) {
            DotMain.this.ticker.stop();
        }
        super.onPause();
    }

    /**
     * onResume also runs right after onCreate, so the ticker is started here once more.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (DotMain.this.ticker != null) {
            DotMain.this.ticker.start();
        }
    }
}
