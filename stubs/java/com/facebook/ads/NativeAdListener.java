// Stand-in for the Facebook Audience Network SDK (no ad server here, every load answers "no fill").
package com.facebook.ads;

/** Callbacks of a native ad load, with the media download. */
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
