package amplified.bible.app.free.offline.amosothni;

import android.content.Context;
import android.util.Log;

/**
 * Records screen views and events. No analytics service is part of the app, so they go to the log.
 */
public class AnalyticsTracker {

    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private static final String TAG = "Analytics";

    private boolean enabled;

    public void initialize(Context context) {
        Log.d(TAG, "initialize " + context.getPackageName());
    }

    public void enable(Context context) {
        enabled = true;
    }

    public void sendEvent(Context context, String category, String action, String label) {
        Log.d(TAG, "event " + category + "/" + action + "/" + label + (enabled ? "" : " (collection off)"));
    }

    public void trackScreen(Context context, String screen) {
        Log.d(TAG, "screen " + screen + (enabled ? "" : " (collection off)"));
    }
}
