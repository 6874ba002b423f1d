/*
 * Covers the subscription screen, the outward actions in the app's menus, and the home-screen
 * shortcut. The tests read and write the "BiblePreferences" store the activities use, and they
 * check static flags on BeggedDisgrac; an @After method puts those statics back because they
 * outlive each test. Purchases are simulated by calling the billing callback directly. Menu
 * actions are checked by clicking each item through the activity shadow and inspecting the intent
 * it started. The shortcut test counts pinned shortcuts across several reader openings.
 */
package amplified.bible.app.free.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import amplified.bible.app.free.offline.activities.ChaptersActivity;
import amplified.bible.app.free.offline.activities.SubscriptionActivity;
import amplified.bible.app.free.offline.dowhteqpu.DominNations;

import com.anjlab.android.iab.v3.PurchaseInfo;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Remove ads (subscription), the menus' outward actions and the home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the activities write, so purchase state and counters set by the app
     * are visible here.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    private final String pkg = context.getPackageName();

    @After
    public void restoreStatics() {
        BeggedDisgrac.admobEnabled = true;
        BeggedDisgrac.facebookEnabled = true;
        BeggedDisgrac.chapterViews = 0;
    }

    @Test
    public void billingUnavailableLeavesUnpaidBuyStartsNothingLinkOpensSubscriptions() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // There is no billing service under Robolectric, so the buy button must neither start an
        // activity nor mark the app as purchased.
        activity.findViewById(R.id.buy).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs.getBoolean("isPurchased", false));

        activity.findViewById(R.id.adaxiForfe).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The manage-subscriptions link is a view intent to the store's subscription page, built
        // from the subscription id string and this package name.
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                + context.getString(R.string.oimokHidden) + "&package=" + pkg), link.getData());
    }

    @Test
    public void purchaseCallbackStoresEncryptedRecordAndAsksForRestart() throws Exception {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        String json = "{\"orderId\":\"GPA.1234-5678\",\"packageName\":\"" + pkg + "\",\"productId\":\"remove_ads_subscription\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-abc\",\"autoRenewing\":true}";
        // The purchase callback is called directly with a hand-built purchase record, bypassing
        // the billing library.
        activity.onProductPurchased("remove_ads_subscription", new PurchaseInfo(json, "signature"));

        String record = prefs.getString("purchaseInfo", null);
        assertNotNull(record);
        // Neither the order id nor the product id may appear in the stored record, so the JSON
        // must be transformed before it is saved.
        assertFalse(record.contains("GPA.1234-5678"));
        assertFalse(record.contains("remove_ads_subscription"));
        assertTrue(prefs.getBoolean("isPurchased", false));
        assertFalse(BeggedDisgrac.admobEnabled);
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        // The latest dialog must contain dhypocriBranch, the view of the restart prompt named in
        // the test.
        assertNotNull(restart.findViewById(R.id.dhypocriBranch));
    }

    /** Clicks each outward item of the screen's menu and checks the intent it starts. */
    private void assertOutwardActions(Activity activity, int... ids) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            // Store and video items are shown only when the matching flags are set, so a fresh
            // options menu is built to confirm they are visible before they are clicked.
            if (id == R.id.menu_store || id == R.id.menu_video) {
                Menu menu = new MenuBuilder(activity);
                activity.onCreateOptionsMenu(menu);
                assertTrue(menu.findItem(id).isVisible());
            }
            // Intents left over from setup are cleared, so the intent read after the click can
            // only come from that click.
            shadowOf(activity).clearNextStartedActivities();
            assertTrue(shadowOf(activity).clickMenuItem(id));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Activity name plus resource name, used as the failure message to say which screen
            // and item failed.
            String label = activity.getClass().getSimpleName() + " " + activity.getResources().getResourceEntryName(id);
            assertNotNull(label, intent);
            if (id == R.id.menu_feedback || id == R.id.menu_share) {
                // Feedback and share are wrapped in a chooser; the actual send intent is read from
                // its EXTRA_INTENT.
                assertEquals(label, Intent.ACTION_CHOOSER, intent.getAction());
                Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(label, Intent.ACTION_SEND, send.getAction());
                if (id == R.id.menu_feedback) {
                    assertEquals("message/rfc822", send.getType());
                    assertArrayEquals(new String[]{context.getString(R.string.rslungClods)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
                    // The feedback mail goes to the address in rslungClods, with the subject built
                    // from rgedalWnva, ": " and the package name.
                    assertEquals(context.getString(R.string.rgedalWnva) + ": " + pkg, send.getStringExtra(Intent.EXTRA_SUBJECT));
                } else {
                    assertEquals("text/plain", send.getType());
                    assertEquals(context.getString(R.string.bdelivUtter), send.getStringExtra(Intent.EXTRA_SUBJECT));
                    // The shared text must end with the store page of this package.
                    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + pkg));
                }
            } else {
                // Rate-us opens the market scheme for this package; more, store and video open the
                // URL held in their string resource.
                String url = id == R.id.menu_rateus ? "market://details?id=" + pkg
                        : context.getString(id == R.id.menu_more ? R.string.usocketHardene
                        : id == R.id.menu_store ? R.string.store_url : R.string.video_url);
                assertEquals(label, Intent.ACTION_VIEW, intent.getAction());
                assertEquals(label, Uri.parse(url), intent.getData());
            }
        }
    }

    @Test
    public void outwardMenuActionsOfHomeChaptersAndFavourites() {
        // what the remote config writes when it enables the store and video sections
        prefs.edit().putInt("store", 1).putInt("video", 1).apply();
        int[] all = {R.id.menu_rateus, R.id.menu_more, R.id.menu_feedback, R.id.menu_share, R.id.menu_store, R.id.menu_video};
        // The home and chapter screens must offer all six actions.
        assertOutwardActions(Robolectric.buildActivity(GraciouHuxdo.class).setup().get(), all);
        Intent chapters = new Intent(context, ChaptersActivity.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        assertOutwardActions(Robolectric.buildActivity(ChaptersActivity.class, chapters).setup().get(), all);
        // The favourites screen offers only feedback, store and video.
        assertOutwardActions(Robolectric.buildActivity(DominNations.class).setup().get(),
                R.id.menu_feedback, R.id.menu_store, R.id.menu_video);
    }

    private static void openReader(Context context) {
        Intent intent = new Intent(context, ComesAnswered.class)
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 3).putExtra("BookName", "Genesis");
        Robolectric.buildActivity(ComesAnswered.class, intent).setup();
    }

    @Test
    public void shortcutIsRequestedOnceAndNotOfferedAgain() {
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        // Reset so the opening count starts from zero regardless of earlier tests.
        BeggedDisgrac.chapterViews = 0;
        openReader(context);
        // No shortcut is requested after the first reader opening.
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
        openReader(context);
        // The second opening requests the pinned shortcut and stores ShorcutInstalled as 1.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(1, prefs.getInt("ShorcutInstalled", 0));

        // the user removes it: neither the reader nor the chapter list (odd run count) asks again
        shortcuts.disableShortcuts(Collections.singletonList(shortcuts.getPinnedShortcuts().get(0).getId()));
        openReader(context);
        // numRun set to 3 gives the chapter list an odd run count, the case the comment above
        // names.
        prefs.edit().putInt("numRun", 3).apply();
        Robolectric.buildActivity(ChaptersActivity.class, new Intent(context, ChaptersActivity.class)
                .putExtra("Book", 1).putExtra("BookName", "Genesis")).setup();
        // The count stays at one, so neither screen asked for a new shortcut after the stored flag
        // was set.
        assertEquals(1, shortcuts.getPinnedShortcuts().size()); // only the disabled one
    }
}
