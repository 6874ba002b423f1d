// Stand-in for the Google Mobile Ads SDK (no ad server here, every load answers "no fill").
package com.google.android.gms.ads;

import android.location.Location;

/** An ad request. No request goes out here, so what the builder is given is not kept. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder setLocation(Location location) { return this; }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
