// Stand-in for the Google Mobile Ads SDK (no ad server here, every load answers "no fill").
package com.google.android.gms.ads;

/** The error a failed load reports. */
public class LoadAdError extends AdError {
    /** What every load here answers: no ad server exists. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
