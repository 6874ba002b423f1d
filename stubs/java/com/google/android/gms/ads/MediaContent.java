// Stand-in for the Google Mobile Ads SDK (no ad server here, every load answers "no fill").
package com.google.android.gms.ads;

/** The media (image or video) of a native ad. */
public interface MediaContent {
}
