/*
 * A single shared holder requests an interstitial with load, and its callback stores the ad on
 * success or null on failure. get returns whatever is stored at the moment it is called. owner
 * records the context of the latest load, so cancel from that same context drops the ad and cancel
 * from any other context does nothing.
 */
package amplified.bible.app.free.offline.phineikfxt;

import android.content.Context;

import amplified.bible.app.free.offline.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The interstitial the splash preloads and home shows as exit ad / promo: loads one
 * InterstitialAd and keeps it.
 */
public class InterstitialHolder {

    private static InterstitialHolder instance;

    private InterstitialAd interstitialAd;
    private Context owner;

    public static synchronized InterstitialHolder getInstance() {
        if (instance == null) {
            instance = new InterstitialHolder();
        }
        return instance;
    }

    public void load(Context context) {
        owner = context;
        // The ad arrives later through the callback, so get returns null until then. A second load
        // replaces owner at once, and whichever callback runs last decides the stored ad.
        InterstitialAd.load(context, context.getString(R.string.admob_interstitial), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                    }
                });
    }

    /** Drops the interstitial that the given screen loaded, when that screen goes away. */
    public void cancel(Context context) {
        // Reference comparison, so only the exact context passed to the latest load matches.
        if (owner == context) {
            interstitialAd = null;
            owner = null;
        }
    }

    /** The loaded interstitial, or null when none has loaded. */
    public static InterstitialAd get() {
        return getInstance().interstitialAd;
    }
}
