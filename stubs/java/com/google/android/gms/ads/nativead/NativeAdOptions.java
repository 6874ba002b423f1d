// Stand-in for the Google Mobile Ads SDK (no ad server here, every load answers "no fill").
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** Options of a native request (nothing is requested here, so they are not kept). */
public class NativeAdOptions {
    public static class Builder {
        /**
         * The video options are ignored, unlike the real builder.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) { return this; }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
