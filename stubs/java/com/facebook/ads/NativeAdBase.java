// Stand-in for the Facebook Audience Network SDK (no ad server here, every load answers "no fill").
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** What the native formats share: loading answers "no fill" to onError on the main looper. */
public abstract class NativeAdBase implements Ad {
    NativeAdBase(Context context, String placementId) {}

    /** The asset texts: none, as no ad ever loads. */
    public String getAdvertiserName() { return null; }

    public String getAdBodyText() { return null; }

    public String getAdCallToAction() { return null; }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /**
     * Always posts NO_FILL to onError on the main looper and never calls onAdLoaded or
     * onMediaDownloaded, unlike the real SDK.
     */
    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void unregisterView() {}

    @Override
    public void destroy() {}

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
