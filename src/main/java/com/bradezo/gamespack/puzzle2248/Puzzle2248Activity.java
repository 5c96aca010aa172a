/*
 * Hosts the game fragment in a full-screen portrait activity with an adaptive banner ad, and
 * offers an interstitial when the activity finishes. onCreate sets up the window and shows the
 * default fragment on a fresh start. It then posts the banner load until after layout, because the
 * banner size depends on the container's measured width. Ad behaviour is gated by static state in
 * AdManager: the enabled flag, reward time, request count and last show time. The lifecycle
 * overrides pass pause, resume and destroy on to the banner when one was created.
 */
package com.bradezo.gamespack.puzzle2248;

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

import app.dots.solver.AdManager;

import game.GameFragment;

import java.util.Calendar;
import java.util.Date;

import bradezo.car.pack.R;

import ui.base.BaseFragment;

public class Puzzle2248Activity extends BaseActivity {
    public static String logTag = "ADMOB::";

    private FrameLayout adContainer;
    private AdView bannerAd;

    // Shows an interstitial ad once the ad-free period is over, on every third call or after the show interval
    Date currentTime;
    /**
     * Wall-clock time sets the ad-free window. Math.abs means a clock earlier than lastRewardTime
     * also counts as inside it.
     */
    private void showInterstitialAd(){
        Calendar calendar = Calendar.getInstance();
        currentTime = calendar.getTime();
        if (Math.abs(currentTime.getTime() - AdManager.lastRewardTime ) < AdManager.dayIntervalMs) {
            AdManager.enabled = false;
        } else {
            AdManager.enabled = true;
        }

        if (AdManager.enabled) {
            // Each call counts down from 3, and the ad is skipped while the count is non-zero and
            // the last show was within showIntervalMs on the elapsedRealtime clock. After a show
            // leaves the count at 3, the next two calls within the interval are skipped, and the
            // third reaches 0 and shows.
            AdManager.requestCount--;
            long current = SystemClock.elapsedRealtime();
            if (AdManager.requestCount != 0 && current - AdManager.lastShowTime < AdManager.showIntervalMs) {
                return;
            }

            // Both counters reset even when no interstitial is loaded, so the next cycle starts
            // either way.
            AdManager.lastShowTime = SystemClock.elapsedRealtime();
            AdManager.requestCount = 3;
            if (AdManager.interstitialAd != null) {
                AdManager.interstitialAd.show(this);
            } else {
                Log.i(logTag, "Interstitial Ad did not load");
            }
        }
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner; for example,
     * 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        // A new AdView replaces whatever the container held, so a repeated load does not stack
        // banners.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(AdManager.bannerAdUnitId);
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        // The size is taken after the view is added, and getAdSize reads the container width,
        // which needs layout to have run.
        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);

        AdRequest adRequest = new AdRequest
                .Builder()
                .build();

        bannerAd.loadAd(adRequest);
    }

    @Override
    protected int getContainerId() {
        return R.id.fragmentContainer;
    }

    protected int getContentLayoutId() {
        return R.layout.puzzle_activity;
    }

    protected BaseFragment createDefaultState() {
        return GameFragment.newInstance(null);
    }

    /**
     * Hides the action bar and requests immersive full screen; the layout flags let content extend
     * under the system bars with stable insets.
     */
    public void hideSystemUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |

                View.SYSTEM_UI_FLAG_FULLSCREEN |

                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |

                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getContentLayoutId());
        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        // Only a fresh start adds the default fragment; on recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            BaseFragment fragment = createDefaultState();
            if (fragment != null) {
                showFragment(fragment);
            }
        }

        // Admob
        adContainer = findViewById(R.id.adContainer);
        // Posted so the banner loads after the container is laid out; AdManager.enabled is read at
        // that moment.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                if (AdManager.enabled) {
                    loadBannerAd();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // bannerAd stays null when ads were disabled at start, hence the checks here and in
        // onPause and onResume.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Leaving is a chance for an interstitial, shown while the game can still host it.
        showInterstitialAd();
        super.finish();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    protected void handleIntent(Intent intent) {
    }
}
