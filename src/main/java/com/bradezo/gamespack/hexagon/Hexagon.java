/*
 * Activity for the hexagon game: it locks to portrait, goes fullscreen without a title, shows the
 * level menu on first creation and, after the first layout, loads an adaptive banner if
 * AdManager.enabled is set. Ad state is kept in AdManager statics shared with other screens; every
 * call to finish runs showInterstitial, which updates enabled, requestCount and lastShowTime. The
 * banner follows the activity lifecycle through pause, resume and destroy.
 */
package com.bradezo.gamespack.hexagon;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.activity.core.BaseActivity;

import java.util.Calendar;

import app.blocks.LevelMenuFragment;
import app.dots.solver.AdManager;
import bradezo.car.pack.R;

/**
 * Hosts the hexagon game: the level menu first, then the board, with a banner below and an
 * interstitial try when the activity finishes.
 */
public class Hexagon extends BaseActivity {
    private FrameLayout adContainer;
    private AdView adView;
    public static String LOG_TAG = "ADMOB::";

    /**
     * Same rule as the other games: no ads within dayIntervalMs of lastRewardTime, then every third
     * call, or any call once showIntervalMs has passed since the last show.
     */
    private void showInterstitial() {
        // Uses wall-clock time; Math.abs means a lastRewardTime ahead of the clock also counts by
        // its distance. The result also decides whether the next onCreate loads a banner.
        AdManager.enabled = (Math.abs(Calendar.getInstance().getTime().getTime() - AdManager.lastRewardTime) >= AdManager.dayIntervalMs);
        if (!AdManager.enabled) return;
        // Pre-decrement: after a show sets the count to 3, the next two calls only show if
        // showIntervalMs has passed, and the third reaches 0 and shows regardless of time. A count
        // already at 0 or below keeps falling and only a timed show resets it.
        if (--AdManager.requestCount != 0) {
            if ((SystemClock.elapsedRealtime() - AdManager.lastShowTime) < AdManager.showIntervalMs)
                return;
        }
        // Both reset even when no ad is loaded, so a missing ad still restarts the count and the
        // interval.
        AdManager.lastShowTime = SystemClock.elapsedRealtime();
        AdManager.requestCount = 3;
        if (AdManager.interstitialAd != null)
            AdManager.interstitialAd.show(this);
        else
            Log.i(LOG_TAG, "Interstitial Ad did not load");
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Width in pixels.
        float adWidthPixels = adContainer.getWidth();
        // Container width is 0 before layout, so fall back to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The adaptive size call takes a width in dp; for example 1080 pixels at density 2.625
        // gives 411.
        int adWidth = (int) (adWidthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(AdManager.bannerAdUnitId);
        // Clears the container so loading again does not leave an earlier banner behind.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // The size has to be set before loadAd.
        adView.setAdSize(getAdSize());
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected int getContainerId() {
        return R.id.fragmentContainer;
    }

    private void hideSystemUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // These flags hide the status bar and lay content out beneath it; the navigation bar is
        // not among them.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The board and the piece tray are laid out for a tall screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.hexagon_activity);

        // After recreation the fragment manager restores the shown fragments itself, so adding the
        // menu again would stack a second copy.
        if (savedInstanceState == null) {
            showFragment(LevelMenuFragment.newInstance(null));
        }

        adContainer = findViewById(R.id.adContainer);
        // Posted so it runs after layout, when the container width used by getAdSize is known.
        adContainer.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Reads whatever showInterstitial last stored, possibly from another
                        // screen, or the field's initial value.
                        if (AdManager.enabled) {
                            loadBannerAd();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Destroys the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Each exit from the activity counts as one interstitial request, shown while the game
        // can still host it.
        showInterstitial();
        super.finish();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
