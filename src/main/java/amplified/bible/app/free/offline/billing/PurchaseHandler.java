/*
 * Lazily creates one shared handler, and onPurchased clears both static ad flags on BeggedDisgrac
 * so that later checks of them in this process see ads as off.
 */
package amplified.bible.app.free.offline.billing;

import android.app.Activity;

import amplified.bible.app.free.offline.BeggedDisgrac;

/**
 * Told of a completed purchase once its record is stored: ads stop for the rest of this run,
 * before the app restarts.
 */
public class PurchaseHandler {

    private static PurchaseHandler instance;

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized PurchaseHandler getInstance() {
        if (instance == null) {
            instance = new PurchaseHandler();
        }
        return instance;
    }

    public void onPurchased(Activity activity) {
        BeggedDisgrac.admobEnabled = false;
        BeggedDisgrac.facebookEnabled = false;
    }
}
