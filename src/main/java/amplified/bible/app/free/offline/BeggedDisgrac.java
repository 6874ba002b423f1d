package amplified.bible.app.free.offline;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.facebook.FacebookSdk;

import java.util.UUID;

/**
 * The Application: holds the app-wide switches and state the screens share.
 */
public class BeggedDisgrac extends Application {

    public static boolean facebookEnabled;
    public static boolean admobEnabled;
    public static Location userLocation;
    public static String textMode;
    public static boolean adsInitialized;
    public static boolean promoInitialized;
    public static int counter;
    public static int chapterViews;
    public static int launchState;
    public static boolean splashStarted;
    public static boolean dataReady;

    private static Context appContext;
    private static final String sessionId = UUID.randomUUID().toString();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // set before the content provider is created
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the share dialogs need the Facebook SDK started
        FacebookSdk.sdkInitialize(this);
    }

    /** App launches as counted by the home screen. */
    public int getLaunchCount() {
        return getSharedPreferences("BiblePreferences", MODE_PRIVATE).getInt("numRun", 0);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getSessionId() {
        return sessionId;
    }
}
