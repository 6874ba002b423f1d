/*
 * Robolectric tests of the ad-related screens. They cover the reader's banner and footer under
 * remote-config preferences, hiding them after a subscription purchase, the exit dialog with and
 * without an exit ad, and the toolbar prompt starting the toolbar service. setUp saves the static
 * ad flags and tearDown restores them, so one test's changes never reach the next.
 */
package amplified.bible.app.free.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import amplified.bible.app.free.offline.activities.SubscriptionActivity;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.HebrewTeacher;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Ads with the SDK stand-ins (every load answers "no fill"), the exit ad and the tool prompt. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    private boolean admob, facebook;

    @Before
    public void setUp() {
        admob = BeggedDisgrac.admobEnabled;
        facebook = BeggedDisgrac.facebookEnabled;
        // The same book count the data task stores after counting the books.
        prefs.edit().putInt("bookTotal", 66).commit();
    }

    @After
    public void tearDown() {
        BeggedDisgrac.admobEnabled = admob;
        BeggedDisgrac.facebookEnabled = facebook;
    }

    /** The reader as the chapter list opens it. */
    private ComesAnswered reader() {
        // The same extras the chapter list puts on the intent: book 1, chapter 1 of 3, and its
        // name.
        Intent intent = new Intent(app, ComesAnswered.class)
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 3).putExtra("BookName", "Genesis");
        ComesAnswered activity = Robolectric.buildActivity(ComesAnswered.class, intent).setup().get();
        // Runs work posted to the main looper, such as ad loading, before the test reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private GraciouHuxdo home(String ref) {
        Intent intent = new Intent(app, GraciouHuxdo.class);
        if (ref != null) intent.putExtra("Ref", ref);
        return Robolectric.buildActivity(GraciouHuxdo.class, intent).setup().get();
    }

    @Test
    public void facebookProviderFallsThroughEveryLoaderToTheWebBanner() {
        // remote config: Facebook native first, AdMob native; both SDKs started by the splash, Facebook present
        prefs.edit().putInt("natives", 1).putInt("nat", 1).putBoolean("isPurchased", false).commit();
        // Starts the ad and promo setup as the splash would. The banner test depends on the
        // installed Facebook package that follows.
        AppHelper.INSTANCE.initAds(app);
        AppHelper.INSTANCE.initPromo(app);
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // Makes the package manager report the Facebook app as installed.
        shadowOf(app.getPackageManager()).installPackage(facebookApp);

        ComesAnswered activity = reader();
        WebView banner = activity.findViewById(R.id.iframe_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is the package's banner page loaded into the WebView, the last step of the
        // fallback chain.
        assertEquals("http://localhost:8089/a/" + app.getPackageName() + ".banner.html", shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void purchaseHidesTheAdFooter() {
        prefs.edit().putInt("natives", 3).commit();
        // the purchase goes through the subscription screen's own purchase callback
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName() + "\",\"productId\":\"remove_ads_subscription\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token\",\"autoRenewing\":true}";
        // The purchase is recorded by the subscription screen itself. The reader opened next must
        // then hide both the footer and the banner.
        Robolectric.buildActivity(SubscriptionActivity.class).setup().get()
                .onProductPurchased("remove_ads_subscription", new PurchaseInfo(json, "signature"));
        ComesAnswered activity = reader();
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iframe_banner).getVisibility());
    }

    @Test
    public void exitWithAnExitCountGoesThroughTheExitAdAndLeaves() {
        // a later launch (numRun 2) and an exit ad on every exit; the stand-in loaded no interstitial
        prefs.edit().putInt("exits", 1).putInt("inters", 1).putInt("numRun", 2).putInt("exitCount", 0).commit();
        GraciouHuxdo home = home(null);
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Leaving through the dialog's yes button counts one exit, clears appOpen and finishes
        // home.
        assertEquals(1, prefs.getInt("exitCount", 0));
        assertFalse(prefs.getBoolean("appOpen", true));
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitWithoutAnExitCountJustLeaves() {
        prefs.edit().putInt("exits", 0).putInt("numRun", 2).putInt("exitCount", 0).commit();
        GraciouHuxdo home = home(null);
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // With exits 0 the count stays at 0, but home still finishes.
        assertEquals(0, prefs.getInt("exitCount", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void toolPromptOnAnEvenLaunchStartsTheToolbar() {
        // the splash opens home for the 2nd time; remote config offers the toolbar
        prefs.edit().putInt("numRun", 1).putInt("toolbar", 1).putInt("tool_prompt", 1).commit();
        home("Splash");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt.findViewById(R.id.prompt_text));
        // Drops services started earlier, so the next started service can only be the toolbar one.
        shadowOf(app).clearStartedServices(); // the SDKs' own service bindings
        prompt.findViewById(R.id.yes).performClick();
        assertFalse(prompt.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HebrewTeacher.class.getName(), service.getComponent().getClassName());
    }
}
