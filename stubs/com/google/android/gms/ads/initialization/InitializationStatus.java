// Stand-in for Google Mobile Ads' InitializationStatus (not served by any registry here).
package com.google.android.gms.ads.initialization;

/**
 * Lacks the SDK's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
