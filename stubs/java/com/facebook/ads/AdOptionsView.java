// Stand-in for the Facebook Audience Network SDK (no ad server here, every load answers "no fill").
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** The AdChoices icon row of a native ad (its look is not kept: no ad ever shows here). */
public class AdOptionsView extends LinearLayout {
    /**
     * Ignores both the ad and the layout, unlike the real AdChoices view.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }

    public void setIconColor(int color) {}

    public void setSingleIcon(boolean singleIcon) {}

    public void setIconSizeDp(int sizeDp) {}
}
