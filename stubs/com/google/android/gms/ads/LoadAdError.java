// Stand-in for Google Mobile Ads' LoadAdError (not served by any registry here): an AdError from a load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
