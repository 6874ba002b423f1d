/*
 * Starts the app from the launcher activity its manifest declares, advancing the main looper until
 * the splash screen starts its next activity. It then builds that activity from the same intent
 * and waits until the book grid has rows. Finally it prints the title, the selected tab and the
 * book names. Both activities are loaded by class name taken from intents, so the example follows
 * the manifest and the splash code rather than fixed class references.
 */
package amplified.bible.app.free.offline.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import amplified.bible.app.free.offline.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An example, not a test (the default test run leaves it out): starts the app from the manifest's
 * launcher, lets the splash finish and prints what the home screen shows.
 * Run: mvn -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        Intent next = null;
        // At most 400 steps of 100 ms, so up to 40 s of looper time for the splash delay.
        for (int i = 0; i < 400 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The Ref extra is whatever the splash passed on to the next screen.
        System.out.println("Splash " + splash.getClass().getSimpleName() + " opened " + next.getComponent().getShortClassName()
                + " with Ref " + next.getStringExtra("Ref"));

        Activity home = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        GridView grid = home.findViewById(R.id.oteacheChaldea);
        // Polls up to 100 times, with 100 ms of looper time and a 20 ms real sleep each, until the
        // grid's adapter exists and has rows.
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        System.out.println("Title: " + ((TextView) home.findViewById(R.id.emountHeaven)).getText());
        for (int id : new int[]{R.id.utxgpRgfy, R.id.ocontinPgdjm, R.id.ventreaSaid}) {
            TextView tab = home.findViewById(id);
            // The selected tab is recognised by having a background; unselected tabs have none.
            if (tab.getBackground() != null) {
                System.out.println("Selected tab: " + tab.getText());
            }
        }
        List<String> books = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is a cursor row, and the book name is read from its "nombre" column.
            books.add(((Cursor) grid.getAdapter().getItem(i)).getString(((Cursor) grid.getAdapter().getItem(i)).getColumnIndex("nombre")));
        }
        System.out.println("Books (" + books.size() + "): " + String.join(", ", books));
    }
}
