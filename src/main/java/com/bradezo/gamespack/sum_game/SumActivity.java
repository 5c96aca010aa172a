package com.bradezo.gamespack.sum_game;

import android.content.Intent;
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
import java.util.Date;

import app.dots.solver.AdManager;
import bradezo.car.pack.R;
import ui.base.BaseFragment;
import sumgame.SumGameFragment;

/**
 * Hosts the sum game fragment and an adaptive banner, and tries an interstitial when the activity
 * finishes.
 */
public class SumActivity extends BaseActivity {
    private FrameLayout adContainer;
    private AdView adView;
    Date currentDate;
    public static String LOG_TAG = "ADMOB::";

    /**
     * Ads stay off until dayIntervalMs of wall-clock time has passed since lastRewardTime. After
     * that, every third call shows an ad. Other calls show one only if showIntervalMs of elapsed
     * realtime has passed since the last show. The counter and timer reset even when no
     * interstitial is loaded.
     */
    private void showInterstitial() {
        currentDate = Calendar.getInstance().getTime();
        AdManager.enabled = (Math.abs(currentDate.getTime() - AdManager.lastRewardTime) >= AdManager.dayIntervalMs);
        if (!AdManager.enabled) return;
        if (--AdManager.requestCount != 0) {
            if ((SystemClock.elapsedRealtime() - AdManager.lastShowTime) < AdManager.showIntervalMs)
                return;
        }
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

        // The density, used to turn pixels into dp.
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // Container width is 0 before layout, so fall back to the full screen width. Example: 1080
        // px at density 2.625 gives a 411 dp banner.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        adView = new AdView(this); // Create a new ad view
        adView.setAdUnitId(AdManager.bannerAdUnitId);
        // Replaces any earlier banner so the container holds only one.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected int getContainerId() {
        return R.id.fragmentContainer;
    }

    protected int getContentLayoutId() {
        return R.layout.sum_activity;
    }

    protected BaseFragment createInitialScreen() {
        return SumGameFragment.newInstance(null);
    }

    protected void handleIntent(Intent intent) {
    }

    public void hideSystemUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Make the view go fullscreen
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                // Hide the status bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT | ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();

        // Make the window fullscreen
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getContentLayoutId());

        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        // So, are we starting anew?
        //----------------------------
        if (savedInstanceState == null) {
            {
                BaseFragment fragment = createInitialScreen();
                if (null != fragment) {
                    showFragment(fragment);
                }
            }
        }

        adContainer = findViewById(R.id.adContainer);
        // Posted so it runs after layout, when the container width used by getAdSize is known.
        adContainer.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if(AdManager.enabled) {
                            loadBannerAd();
                        }
                    }
                });
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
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

    /**
     * Called when leaving the activity.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            // Paused before super.onPause and resumed after super.onResume, mirroring the
            // lifecycle order.
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
