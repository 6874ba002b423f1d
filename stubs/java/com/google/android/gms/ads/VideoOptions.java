// Stand-in for the Google Mobile Ads SDK (no ad server here, every load answers "no fill").
package com.google.android.gms.ads;

/** Video settings of a native ad (no video plays here). */
public class VideoOptions {
    public static class Builder {
        /**
         * The value is ignored, unlike the real builder.
         */
        public Builder setStartMuted(boolean startMuted) { return this; }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
