// Stand-in for the Google Mobile Ads SDK (no ad server here, every load answers "no fill").
package com.google.android.gms.ads;

import android.content.Context;

/** SDK start-up: nothing to start here. */
public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {}
}
