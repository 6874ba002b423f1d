// Stand-in for the Google Mobile Ads SDK (no ad server here, every load answers "no fill").
package com.google.android.gms.ads.formats;

/** Options of a native request (nothing is requested here, so they are not kept). */
public class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 1;

    public static class Builder {
        /**
         * The orientation is ignored, unlike the real builder.
         */
        public Builder setImageOrientation(int orientation) { return this; }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
