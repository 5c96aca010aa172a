/*
 * Holds ad settings as mutable static fields and, through init, starts the Google Mobile Ads SDK
 * and sets privacy flags for the AppLovin and Unity Ads networks. The class is final and every
 * member is static, so all callers share one set of timestamps, ad unit ids and flags.
 */
package app.dots.solver;

import android.app.Activity;
import android.os.SystemClock;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.unity3d.ads.metadata.MetaData;

import java.util.Arrays;

public final class AdManager {
    public static String rewardedAdUnitId;

    public static InterstitialAd interstitialAd;

    /**
     * 24 hours in milliseconds. The int product 86,400,000 fits below
     * Integer.MAX_VALUE.
     */
    public static long dayIntervalMs = 24 * 60 * 60 * 1000;
    /**
     * Two minutes, 120,000 ms; like dayIntervalMs it is an int product widened to long.
     */
    public static long showIntervalMs = 2 * 60 * 1000;

    public static String logPrefix = "ADMOB::";
    public static String bannerAdUnitId;

    public static int requestCount = 3;

    public static long lastClickTime;
    public static long lastShowTime;

    public static long lastRewardTime;

    public static String interstitialAdUnitId;
    public static String appId;


    public static boolean enabled = true;

    /**
     * Starts SDK initialization with a callback that does nothing, so init returns without waiting
     * for it, then applies the privacy settings to all three networks.
     */
    public static void init(Activity activity) {
        MobileAds.initialize(activity, AdManager::onInitComplete);

        // Built from the current global configuration, so settings not named here keep their
        // values; it applies to ad requests made after setRequestConfiguration.
        RequestConfiguration requestConfiguration
                = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"))
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        AppLovinPrivacySettings.setHasUserConsent(false, activity);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(true, activity);

        // Unity Ads privacy values are collected in a MetaData object and take effect only on
        // commit.
        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", false);
        gdprMetaData.set("privacy.mode", "app");
        gdprMetaData.commit();

        // Measured on elapsedRealtime, which keeps counting during sleep; backdating by one minute
        // makes the time since the last show 60,000 ms right after init, half of showIntervalMs.
        lastShowTime = SystemClock.elapsedRealtime() - 60 * 1000;
    }

    private static void onInitComplete(InitializationStatus initializationStatus) {
    }


}
