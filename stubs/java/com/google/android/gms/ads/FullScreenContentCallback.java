// Stand-in for the Google Mobile Ads SDK (no ad server here, every load answers "no fill").
package com.google.android.gms.ads;

/** Callbacks of a full-screen ad being shown; every one does nothing unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError error) {}

    public void onAdShowedFullScreenContent() {}
}
