/*
 * Drives the settings screen and the components it controls. Each test opens GalileeMajest, checks
 * that SettingsFragment fills R.id.container, and then fires preference change listeners directly.
 * It then follows the effects through Robolectric shadows: the alarm AlarmManager scheduled,
 * services and activities the application started, notifications posted, and threads created.
 * Broadcasts and delayed work run only when a test idles the main looper, so every send or click
 * is followed by an idle before anything is read. Some tests leave services running and change the
 * global night mode; the last test resets that mode in a finally block.
 */
package amplified.bible.app.free.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import amplified.bible.app.free.offline.amosothni.GalileeMajest;
import amplified.bible.app.free.offline.amosothni.HebrewTeacher;
import amplified.bible.app.free.offline.amosothni.MessengHappene;
import amplified.bible.app.free.offline.dowhteqpu.BeggingDiscipl;
import amplified.bible.app.free.offline.dowhteqpu.DominNations;
import amplified.bible.app.free.offline.jxsribrings.DevoursPhysic;
import amplified.bible.app.free.offline.ui.VerseImageActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import fragment.SettingsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Settings, the notification toolbar service, the daily-verse alarm and settings from a notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application of the current Robolectric run; its shadow records the services and
     * activities started through it, which the tests read back one at a time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private PreferenceFragmentCompat openSettings() {
        // setup() takes the activity through create, start and resume, so the fragment transaction
        // has already run when the container is looked up.
        GalileeMajest settings = Robolectric.buildActivity(GalileeMajest.class).setup().get();
        Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof SettingsFragment);
        return (PreferenceFragmentCompat) shown;
    }

    @Test
    public void changedReminderTimeSchedulesTheDailyAlarmAtThatTime() {
        Preference verTime = openSettings().findPreference("verTime");
        // callChangeListener returns whatever the listener returns, so true means "7:45" was
        // accepted and stored.
        assertTrue(verTime.callChangeListener("7:45"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm reads the earliest alarm without removing it, so its trigger time
        // can be compared again after the rejected input.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The trigger must lie in the future; a 7:45 that has already passed today has to move to
        // tomorrow, and the hour and minute checks above still hold.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The alarm repeats every day, and its PendingIntent targets DevoursPhysic, which the next
        // assertion checks through the saved intent.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(DevoursPhysic.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // a mistyped time is refused: the alarm stays as it was
        assertFalse(verTime.callChangeListener("7.30"));
        // After "7.30" is refused there is still exactly one alarm, and its trigger time has not
        // changed.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(alarm.getTriggerAtMs(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void voiceRowTappedBeforeTheEngineAnswersDoesNotCrash() {
        // The click comes straight after setup, before the text-to-speech engine's init callback
        // has been delivered; the idle then lets any queued callbacks run, and reaching the
        // assertion shows nothing threw.
        openSettings().findPreference("pref_audio_voices").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the voices listed are those of the reader's engine
        assertEquals("com.google.android.tts", ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mRequestedEngine"));
    }

    @Test
    public void toolbarSwitchStartsTheServiceWhoseSixButtonsOpenTheirScreens() {
        // Switching the toolbar on must start HebrewTeacher; the intent it started is reused below
        // to build the service by hand, since Robolectric does not run started services itself.
        openSettings().findPreference("pref_toolbar").callChangeListener(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HebrewTeacher.class.getName(), started.getComponent().getClassName());

        HebrewTeacher service = Robolectric.buildService(HebrewTeacher.class, started).create().startCommand(0, 1).get();
        // The service has to go to the foreground under notification id 3699 during startCommand.
        assertEquals(3699, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // RemoteViews.apply inflates the notification's layout into real views, with the
        // FrameLayout as parent, so the six buttons can be found by id.
        View bar = notification.contentView.apply(app, new FrameLayout(app));
        for (int id : new int[]{R.id.enjpSwellin, R.id.zyouKdscz, R.id.qwatchmPlanted, R.id.famaleTablet, R.id.bqueenStout, R.id.eznmcbDecei}) {
            assertTrue(bar.findViewById(id) instanceof Button);
        }

        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        // screens[i] is the activity expected for broadcast actions[i]; "Daily" and "Random" both
        // open VerseImageActivity.
        Class<?>[] screens = {GraciouHuxdo.class, DominNations.class, NotesActivity.class,
                VerseImageActivity.class, VerseImageActivity.class, GalileeMajest.class};
        for (int i = 0; i < actions.length; i++) {
            app.sendBroadcast(new Intent(actions[i]));
            // The broadcast reaches the service's receiver only when the main looper runs, so the
            // looper is idled before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(app).getNextStartedActivity();
            // The action string is the failure message, so a mismatch names the button that opened
            // the wrong screen.
            assertEquals(actions[i], screens[i].getName(), opened.getComponent().getClassName());
            if (actions[i].equals("Daily")) {
                assertEquals("daily", opened.getStringExtra("from"));
                // The daily button passes the verse text itself, so v_text must not be empty.
                assertTrue(opened.getStringExtra("v_text").length() > 0);
            }
        }

        // once the app has been left through its exit, a button goes through the splash
        app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putBoolean("appOpen", false).commit();
        // With appOpen stored as false, the same broadcast has to go to BeggingDiscipl, carrying
        // the button's action in the "Action" extra instead of opening the screen directly.
        app.sendBroadcast(new Intent("Favorites"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(BeggingDiscipl.class.getName(), splash.getComponent().getClassName());
        assertEquals("Favorites", splash.getStringExtra("Action"));
    }

    @Test
    public void restartedServiceOpensOneScreenPerTapAndHomeFromItsVerseImageStaysHome() {
        // A full create, start and destroy comes first, then a second service, so the later
        // broadcast would reach any receiver the first instance left registered.
        Robolectric.buildService(HebrewTeacher.class).create().startCommand(0, 1).destroy();
        Robolectric.buildService(HebrewTeacher.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("Random"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The second read must be null: one Random broadcast opens one screen, not one per service
        // instance.
        assertNull(shadowOf(app).getNextStartedActivity());

        VerseImageActivity image = Robolectric.buildActivity(VerseImageActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // fabinaThron on the verse image starts the home activity; its intent is used to build
        // GraciouHuxdo.
        image.findViewById(R.id.fabinaThron).performClick();
        GraciouHuxdo home = Robolectric.buildActivity(GraciouHuxdo.class, shadowOf(image).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The home screen reached this way must not forward itself to yet another activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void serviceStartedAgainAfterAFailedForegroundStartWatchesOnceAndOpensOneScreenPerTap() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_call_state", true).commit();
        ServiceController<HebrewTeacher> controller = Robolectric.buildService(HebrewTeacher.class);
        // startForeground throws only during create; the throw is switched off before
        // startCommand, so the service has to recover from the failed foreground start on the
        // second attempt.
        shadowOf(controller.get()).setThrowInStartForeground(new IllegalStateException("not allowed now"));
        controller.create();
        shadowOf(controller.get()).setThrowInStartForeground(null);
        controller.startCommand(0, 1);
        // the audio-focus watch starts five seconds on
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // The five-second advance above lets the delayed audio-focus watch start before the
        // broadcast; exactly one activity must follow it, so the failed start did not leave a
        // duplicate receiver.
        app.sendBroadcast(new Intent("Random"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void focusRechecksRunOnTheServicesOneThreadWhichEndsWithTheService() {
        // pref_call_state set to true turns on the audio-focus watch whose callbacks are checked
        // here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_call_state", true).commit();
        ServiceController<HebrewTeacher> controller = Robolectric.buildService(HebrewTeacher.class).create();
        // Advances virtual time by five seconds, so the delayed watch is scheduled and starts.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // Waits until the shadow has recorded a focus request, because its listener is what the
        // test calls next.
        LooperWait.waitFor(() -> audio.getLastAudioFocusRequest() != null);
        AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;

        // Threads alive before the three focus changes; anything new afterwards was created by
        // those callbacks.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        List<Thread> started = new ArrayList<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Only threads named with the "pool-" prefix count, which is the naming of the default
        // executor thread factory, so threads from Robolectric or the JVM are ignored.
        started.removeIf(thread -> !thread.getName().startsWith("pool-"));
        // Two transient losses and one full loss must together create exactly one pool thread, so
        // all rechecks share the service's single executor.
        assertEquals(1, started.size());

        controller.destroy();
        // Destroying the service must shut that executor down, so its thread eventually stops.
        LooperWait.waitFor(() -> !started.get(0).isAlive());
    }

    @Test
    public void alarmPostsTheDailyVerseWhichOpensTheVerseImage() throws Exception {
        // Granted so the daily-verse notification can be posted on API levels that require the
        // notification permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // "9:0", with a single-digit minute, is accepted and schedules the alarm.
        openSettings().findPreference("verTime").callChangeListener("9:0");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Robolectric never fires alarms by itself, so the scheduled PendingIntent is sent by hand
        // and the receiver runs once the looper is idled.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The daily verse has to be posted under notification id 3010.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3010);
        String verse = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(verse.length() > 0);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(VerseImageActivity.class.getName(), open.getComponent().getClassName());
        // The verse the notification shows and the v_text extra of its tap intent must be the same
        // string, so tapping it opens the verse that was read.
        assertEquals(verse, open.getStringExtra("v_text"));
        assertEquals("daily", open.getStringExtra("from"));
    }

    @Test
    public void notificationEntryAppliesStoredNightModeAndOpensSettings() {
        // a stored mode other than the fallback (1) that keeps the day look: a change of look
        // would recreate the activities earlier tests left behind
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // modType is where the entry screen reads the night mode from; FOLLOW_SYSTEM differs from
        // the fallback, so a match below shows the stored value was applied.
        app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                .putInt("modType", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM).commit();
        try {
            // the system's notification settings open the activity that declares this entry
            Intent fromSystem = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                    .setPackage(app.getPackageName());
            // Resolving the intent through the package manager checks the manifest declaration,
            // not just that MessengHappene can be launched directly.
            ResolveInfo declared = app.getPackageManager().resolveActivity(fromSystem, 0);
            assertEquals(MessengHappene.class.getName(), declared.activityInfo.name);
            MessengHappene entry = Robolectric.buildActivity(MessengHappene.class, fromSystem).setup().get();
            // The entry activity must have applied the stored mode globally during setup.
            assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
            assertEquals(GalileeMajest.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The night mode is global AppCompat state; it is reset here even when an assertion
            // fails, so later tests keep the day look.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
