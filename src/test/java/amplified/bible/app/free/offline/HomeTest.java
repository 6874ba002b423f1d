/*
 * Robolectric tests drive the splash BeggingDiscipl, the home screens GraciouHuxdo and
 * NinetyfiveHouse, and TreacheStruck through their launch routes, book tabs, menu and exit dialog.
 * They check the intents each screen starts and the values it leaves in the BiblePreferences file.
 * Each test builds activities with Robolectric.buildActivity, then uses waitFor to pump the main
 * looper until asynchronous work, such as data preparation, book loading or the config request,
 * has shown its result. Intents are read with peekNextStartedActivity while polling and with
 * getNextStartedActivity once, because the latter removes what it returns. The config test also
 * needs a server on port 8089, which it starts itself when none is listening.
 */
package amplified.bible.app.free.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import amplified.bible.app.free.offline.activities.ChaptersActivity;
import amplified.bible.app.free.offline.dowhteqpu.BeggingDiscipl;
import amplified.bible.app.free.offline.dowhteqpu.DominNations;
import amplified.bible.app.free.offline.dowhteqpu.TreacheStruck;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application context from Robolectric, so this preferences file is the one the activities
     * read and write; tests seed values in it before a launch and read the results after.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /**
     * AppCompatDelegate's default night mode is process-wide static state, so the night-menu test
     * would otherwise leave later activities in night mode.
     */
    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each advancing the main looper by 100 ms of simulated time and
        // sleeping 25 ms of real time so background threads can progress: at worst about 20 s
        // simulated and 5 s real before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a condition that turns true on the last round still
        // passes and a timeout fails with this message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private GraciouHuxdo startHome(String ref) throws InterruptedException {
        Intent intent = new Intent(context, GraciouHuxdo.class);
        // A null ref leaves the intent with no Ref extra at all.
        if (ref != null) intent.putExtra("Ref", ref);
        GraciouHuxdo home = Robolectric.buildActivity(GraciouHuxdo.class, intent).setup().get();
        GridView grid = home.findViewById(R.id.oteacheChaldea);
        // Books reach the grid asynchronously; waiting for a non-empty adapter lets callers read
        // counts straight away.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return home;
    }

    @Test
    public void splashOpensHomeOnceDataIsReady() throws InterruptedException {
        // BeggedDisgrac.dataReady is cleared first, so this run starts with the flag false
        // whatever ran before it.
        BeggedDisgrac.dataReady = false;
        BeggingDiscipl splash = Robolectric.buildActivity(BeggingDiscipl.class).setup().get();
        // The peek leaves the intent in place so the condition can be polled repeatedly; the next
        // line then takes it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GraciouHuxdo.class.getName(), next.getComponent().getClassName());
        assertEquals("Splash", next.getStringExtra("Ref"));
        // The splash stores jzbedsRiver as true by the time it opens home; later tests preset that
        // value to skip this path.
        assertTrue(prefs.getBoolean("jzbedsRiver", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashStoresTheRemoteConfigOfTheStandIn() throws Exception {
        Process server = null;
        // A server that is already listening is reused; otherwise a child JVM from java.home runs
        // ConfigServer.java as a single source file with the port and the config directory.
        if (!portOpen()) {
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/ConfigServer.java", "8089", "stubs/config").inheritIO().start();
            // Polls for up to 100 × 100 ms, about 10 s, until the port accepts a connection.
            for (int i = 0; i < 100 && !portOpen(); i++) Thread.sleep(100);
        }
        try {
            Robolectric.buildActivity(BeggingDiscipl.class).setup();
            // The natives key is used as the sign that the config answer has been stored; the
            // other keys are read only after it appears.
            waitFor(() -> prefs.contains("natives"));
            assertEquals(1, prefs.getInt("toolbar", -1));
            assertEquals(0, prefs.getInt("find", -1));
            assertFalse(prefs.getBoolean("isPurchased", true));
        } finally {
            // Only a process this test started is destroyed, so a server that was already running
            // keeps running.
            if (server != null) server.destroy();
        }
    }

    @Test
    public void remoteConfigWithANullValueIsTakenUpToThatValue() {
        BeggingDiscipl splash = Robolectric.buildActivity(BeggingDiscipl.class).setup().get();
        // A JSON null for inters leaves that key absent, while the number for natives is stored as
        // the int 2.
        splash.applyRemoteConfig("{\"run\": \"0\", \"natives\": 2, \"inters\": null}");
        assertEquals(2, prefs.getInt("natives", -1));
        assertFalse(prefs.contains("inters"));
    }

    @Test
    public void splashGoesOnWhenTheUserComesBackFromTheUpdateScreenWithoutUpdating() throws InterruptedException {
        // Preset to the value the first test shows the splash stores once data is ready.
        prefs.edit().putBoolean("jzbedsRiver", true).apply();
        ActivityController<BeggingDiscipl> controller = Robolectric.buildActivity(BeggingDiscipl.class).setup();
        BeggingDiscipl splash = controller.get();
        // no Play Store here: the library's fake stands in for the update manager the config answer creates
        FakeAppUpdateManager updates = new FakeAppUpdateManager(context);
        updates.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        // Reflection swaps the fake into the private updateManager field and calls the private
        // startUpdateIfAvailable directly; ClassParameter gives the declared parameter type so the
        // method can be found.
        ReflectionHelpers.setField(splash, "updateManager", updates);
        ReflectionHelpers.callInstanceMethod(splash, "startUpdateIfAvailable",
                ReflectionHelpers.ClassParameter.from(AppUpdateInfo.class, updates.getAppUpdateInfo().getResult()));
        assertTrue(updates.isImmediateFlowVisible());

        // the update screen covers the splash, and the user leaves it
        controller.pause().stop();
        updates.userRejectsUpdate();
        // Returning through restart, start and resume after the rejection is what must make the
        // splash go on to home.
        controller.restart().start().resume();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(GraciouHuxdo.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean portOpen() {
        try (Socket socket = new Socket()) {
            // 200 ms connect timeout; a refused connection, a timeout or any other failure counts
            // as closed.
            socket.connect(new InetSocketAddress("localhost", 8089), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void splashSendsMissingOverlayToThePermissionScreenWhichOpensHome() throws InterruptedException {
        // With these stored values the splash routes to TreacheStruck instead of straight to home.
        prefs.edit().putInt("find", 0).putInt("state", 1).putBoolean("jzbedsRiver", true).apply();
        BeggingDiscipl splash = Robolectric.buildActivity(BeggingDiscipl.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TreacheStruck.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so assertFalse proves the extra is present and false.
        assertFalse(next.getBooleanExtra("Perm_Overlay", true));

        TreacheStruck perms = Robolectric.buildActivity(TreacheStruck.class, next).setup().get();
        // home opens, with the overlay setting on top of it
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(perms).getNextStartedActivity().getAction());
        // The earlier getNextStartedActivity call removed the settings intent, so this call reads
        // the home intent.
        Intent home = shadowOf(perms).getNextStartedActivity();
        assertEquals(GraciouHuxdo.class.getName(), home.getComponent().getClassName());
        assertTrue(perms.isFinishing());

        // home counts the permission screen's Ref as a launch
        int runs = prefs.getInt("numRun", 0);
        // Home is launched with the exact intent TreacheStruck produced, Ref included.
        Robolectric.buildActivity(GraciouHuxdo.class, home).setup();
        assertEquals(runs + 1, prefs.getInt("numRun", 0));
        assertEquals(1, prefs.getInt("isAlarm", 0));
    }

    @Test
    public void tabsListTheirBooksAndSwipeAndRememberTheTab() throws InterruptedException {
        GraciouHuxdo home = startHome(null);
        GridView grid = home.findViewById(R.id.oteacheChaldea);
        // With no tab chosen, the grid holds all 66 items.
        assertEquals(66, grid.getAdapter().getCount());

        home.findViewById(R.id.ocontinPgdjm).performClick();
        // The click narrows the grid to 39 and stores the clicked view's id name as lastTab.
        waitFor(() -> grid.getAdapter().getCount() == 39);
        assertEquals("ocontinPgdjm", prefs.getString("lastTab", null));

        // Swipes go from ocontinPgdjm to ventreaSaid (27), then to the 66-item view, and back with
        // prev to 27, so the tabs form a cycle that wraps.
        home.swipeTab("next");
        waitFor(() -> grid.getAdapter().getCount() == 27);
        assertEquals("ventreaSaid", prefs.getString("lastTab", null));
        home.swipeTab("next");
        waitFor(() -> grid.getAdapter().getCount() == 66);
        home.swipeTab("prev");
        waitFor(() -> grid.getAdapter().getCount() == 27);

        // a new home opens on the remembered tab
        GraciouHuxdo again = startHome(null);
        GridView grid2 = again.findViewById(R.id.oteacheChaldea);
        // lastTab is still ventreaSaid from the swipes above, so a fresh home opens on the 27-item
        // tab.
        assertEquals(27, grid2.getAdapter().getCount());
    }

    @Test
    public void bookTapOpensChaptersWithBookAndName() throws InterruptedException {
        GraciouHuxdo home = startHome(null);
        home.findViewById(R.id.ventreaSaid).performClick();
        GridView grid = home.findViewById(R.id.oteacheChaldea);
        waitFor(() -> grid.getAdapter().getCount() == 27);
        ListAdapter adapter = grid.getAdapter();
        View cell = adapter.getView(0, null, grid);
        // The first cell of the 27-item tab carries book 40, the number after the 39 items of the
        // other tab.
        grid.performItemClick(cell, 0, adapter.getItemId(0));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChaptersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(40, next.getIntExtra("Book", 0));
        // The expected name is read from the cell itself rather than written into the test.
        assertEquals(((TextView) cell.findViewById(R.id.ydenariuSnare)).getText().toString(), next.getStringExtra("BookName"));
        assertEquals(40, prefs.getInt("lastBook", 0));
    }

    @Test
    public void nightItemSwitchesTheModeAndMenuOpensScreens() throws InterruptedException {
        GraciouHuxdo home = startHome(null);
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        assertEquals(DominNations.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(home).clickMenuItem(R.id.menu_night);
        // The chosen mode is stored under modType and applied as the process default.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void pendingExtraDataOpensItsScreenOnce() throws InterruptedException {
        prefs.edit().putString("ExtraData", "Favorites").apply();
        GraciouHuxdo home = startHome(null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DominNations.class.getName(), next.getComponent().getClassName());
        // The pending value is consumed when home opens, so the pause and resume below must start
        // nothing new.
        assertEquals("", prefs.getString("ExtraData", null));

        // Clearing first means the later assertNull sees only starts caused by the resume.
        shadowOf(home).clearNextStartedActivities();
        home.onPause();
        home.onResume();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void exitDialogNoStaysMoreOpensLinkYesLeaves() throws InterruptedException {
        GraciouHuxdo home = startHome(null);
        // Back opens the exit dialog instead of finishing at once.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        // More opens the usocketHardene string as a link and finishes home.
        assertEquals(Uri.parse(home.getString(R.string.usocketHardene)), link.getData());
        assertTrue(home.isFinishing());

        // A new home is needed because the first one is already finishing.
        GraciouHuxdo other = startHome(null);
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void otherHomeVersionOpensAndListsItsBooks() throws InterruptedException {
        // the tab name the home screen stores is not one of this version's
        prefs.edit().putString("lastTab", "ocontinPgdjm").commit();
        NinetyfiveHouse home = Robolectric.buildActivity(NinetyfiveHouse.class).setup().get();
        GridView grid = home.findViewById(R.id.librosList);
        // The unknown stored tab is ignored and the full list of 66 is shown.
        waitFor(() -> grid.getAdapter().getCount() == 66);
        home.findViewById(R.id.oldBooks).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 39);
        // The screen installs its own custom action bar view.
        assertNotNull(home.getSupportActionBar().getCustomView());
    }
}
