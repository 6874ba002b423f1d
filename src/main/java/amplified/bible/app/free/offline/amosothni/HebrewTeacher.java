/*
 * Foreground service that keeps a notification with six buttons in the shade and, when the service
 * option is enabled, watches audio focus to keep a stored audio state of phone, music or none.
 * Each button sends a broadcast with its own action, which a receiver registered by
 * bindToolbarButtons turns into an activity launch. onCreate must build the task, scheduler and
 * handler before showForegroundNotification posts the focus task, 5 s after the notification first
 * goes up. The focus listener then drives rechecks on the single-thread scheduler, and onDestroy
 * undoes the receiver, focus, pending post and scheduler.
 */
package amplified.bible.app.free.offline.amosothni;

import amplified.bible.app.free.offline.GraciouHuxdo;
import amplified.bible.app.free.offline.NotesActivity;
import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.dowhteqpu.BeggingDiscipl;
import amplified.bible.app.free.offline.dowhteqpu.DominNations;
import amplified.bible.app.free.offline.ui.VerseImageActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HebrewTeacher extends Service {

    private final AppHelper utils = AppHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;

    /**
     * Single thread for the 5 s call-state recheck and the 60 s periodic restart; created in
     * onCreate only when the service option is on.
     */
    private ScheduledExecutorService scheduler;
    /**
     * An AsyncTask runs only once, so every restart below cancels this one and stores a fresh
     * instance here.
     */
    private AudioFocusTask audioTask;
    /**
     * Built in onCreate with the no-argument Handler constructor, so it posts to the main looper
     * and the delayed audioTask.execute runs on the main thread.
     */
    private WeakHandler handler;
    private Runnable delayedRunnable;
    /**
     * Future of the 60 s periodic restart; cancelScheduled stops it when focus is regained or
     * granted.
     */
    private Future<?> scheduledTask;
    /**
     * Set inside the task's doInBackground, so it stays null until the first focus task has run;
     * the state checks are only reached from listener callbacks created after that.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private Context appContext;
    /**
     * Receiver for the notification buttons, kept so a new setup or onDestroy can unregister it.
     */
    private BroadcastReceiver toolbarReceiver;



    /**
     * Определяет статус аудио во время звонка (2,3)
     * и меняет его в памяти приложения
     *
     */
    private void checkCallState() {

        // Music is checked first so a call mode found next overwrites it: in MODE_IN_CALL with
        // music playing, the state ends as phone.
        checkMusicState();
        final int audioMode = audioManager.getMode();
        if (audioMode == AudioManager.MODE_IN_CALL || audioMode  == AudioManager.MODE_IN_COMMUNICATION) {

            utils.setAudioState(getApplicationContext(), "phone");
        }
    }



    /**
     * Определяет статус воспроизведения музыки.
     *
     */
    private void checkMusicState() {

        if (audioManager.isMusicActive()) {

            utils.setAudioState(getApplicationContext(), "music");
        }

        // Runs after the music check, so this voice-call state wins when both hold.
        if (utils.hasAudioState(AudioManager.STREAM_VOICE_CALL)) {

            utils.setAudioState(getApplicationContext(), "phone");
        }
    }



    /**
     * Called from onCreate and every onStartCommand; foregroundStarted keeps repeats from
     * rebuilding the notification. If startForeground throws, the setup stops there, the flag
     * stays false and the next call runs it again.
     */
    private void showForegroundNotification(Context context) {


        //если уже запущен notify, return
        if (foregroundStarted) {

            return;
        }

        //set unique package name for notification
        channelId = getPackageName() + ".toolbarService";
        // channelId is assigned just above because createNotificationChannel reads it; on Android
        // 8 and up the builder below needs that channel to exist.
        createNotificationChannel();

        final Intent notificationIntent = new Intent(context, GraciouHuxdo.class);

        // Lollipop and later get a different custom layout than older releases; bindToolbarButtons
        // sets clicks on the same six ids in whichever one is chosen.
        int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.dwell_yhrae : R.layout.throug_thresho;
        final RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutId);

        // This also registers the receiver that answers these buttons, so the buttons act only
        // while that receiver stays registered.
        bindToolbarButtons(remoteView, getApplicationContext());

        final PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must state its mutability, so that branch passes
        // FLAG_MUTABLE; older releases pass no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        }

        final Notification status;

        status = new NotificationCompat.Builder(context, channelId)

                .setContentTitle(getResources().getString(R.string.jvengeBronz))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCustomContentView(remoteView)
                .build();

        // The expanded form shows the same button row as the collapsed custom view.
        status.bigContentView = remoteView;
        try {

            // A fixed notification id, so any later startForeground with it replaces this
            // notification rather than adding another.
            startForeground(3699, status);
            foregroundStarted = true;

        }

        catch (Exception e) {

            // A failed start is logged and the setup stops: the service is not marked running.
            logger.sendEvent(context, "Tool service", "User country", "Error: " + e.toString());
            return;
        }

        //отмечаем, что сервис работает
        utils.setServiceRunning(getApplicationContext(), true);

        // The focus watch starts only when the service option is on; otherwise just the
        // notification is kept.
        if (utils.isServiceEnabled(context)) {

            //запускаем задачу аудиофокуса через 5 с
            delayedRunnable = new Runnable() {

                @Override
                public void run() {

                    // Executed through the handler on the main thread, 5000 ms after the
                    // notification is up.
                    audioTask.execute();
                }
            };
            handler.postDelayed(delayedRunnable, 5000);
        }
    }


    /**
     * Если статус - звонок, сбрасываем его.
     * */
    private void resetPhoneState() {

        // Only the phone state is reset; music or any other value is left as it is.
        if (utils.getAudioState(getApplicationContext()).equals("phone")) {

            utils.setAudioState(getApplicationContext(), "none");
            utils.clearState(appContext.getApplicationContext());
        }
    }



    private void cancelScheduled() {

        if (scheduledTask != null) {

            // cancel(true) also interrupts a restart that is running at that moment; before any
            // focus loss there is no future and nothing happens.
            scheduledTask.cancel(true);
        }
    }



//***************************************************



    @Override
    public void onCreate() {
        super.onCreate();

        // Stored so resetPhoneState can reach the application context through it.
        appContext = this;

        // The option is read once here; the task, scheduler and handler stay null if it is off at
        // creation.
        if (utils.isServiceEnabled(this)) {

            audioTask = new AudioFocusTask(this);
            scheduler = Executors.newSingleThreadScheduledExecutor();
            handler = new WeakHandler(this);
        }

        showForegroundNotification(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        showForegroundNotification(this);
        // START_STICKY asks the system to recreate the service after killing it; the intent, which
        // may then be null, is not read.
        return START_STICKY;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Swiping the app's task away clears the running and toolbar flags and drops the pending
        // focus task, but nothing here stops the service itself.
        utils.setServiceRunning(getApplicationContext(), false);
        utils.setToolbarEnabled(getApplicationContext(), false);

        //отменяем отложенный запуск задачи аудиофокуса
        if (handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The buttons' receiver goes with the service, or a restarted service would answer each tap twice.
        if (toolbarReceiver != null) {
            getApplicationContext().unregisterReceiver(toolbarReceiver);
        }

        if (audioManager != null && focusListener != null) {

            // Nothing is released when no listener was made, as when music or a call was active at
            // request time.
            audioManager.abandonAudioFocus(focusListener);
        }

        // Cleared here as well, since the service can end without onTaskRemoved being called.
        utils.setServiceRunning(getApplicationContext(), false);

        //отменяем отложенный запуск задачи аудиофокуса
        if (handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }

        // The focus rechecks, pending or periodic, end with the service.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }



    // android >= 8
    public String channelId;
    /**
     * Builds the low-importance channel under channelId, which callers must set first; before
     * Android 8 channels do not exist and nothing happens. Creating a channel whose id already
     * exists does not make a second one.
     */
    public void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final NotificationChannel channel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);

            final NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {

                manager.createNotificationChannel(channel);
            }


        }
    }


    /**
     * Set only after startForeground succeeds, and read at the top of showForegroundNotification
     * to skip repeats.
     */
    private boolean foregroundStarted = false;

    public void bindToolbarButtons(RemoteViews tbView, Context context) {

        // FLAG_IMMUTABLE on Android 12 and up, where a mutability flag is required; zero before
        // that.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;

        final Intent bibleIntent = new Intent("Bible");
        final Intent favoritesIntent = new Intent("Favorites");
        final Intent notesIntent = new Intent("Notes");
        final Intent dailyIntent = new Intent("Daily");
        final Intent randomIntent = new Intent("Random");
        final Intent settingsIntent = new Intent("Settings");

        // All six share request code 1, yet each has its own action, so the system keeps them as
        // six separate PendingIntents.
        final PendingIntent bibleBtn = PendingIntent.getBroadcast(context, 1, bibleIntent, flag);
        final PendingIntent favsBtn = PendingIntent.getBroadcast(context, 1, favoritesIntent, flag);
        final PendingIntent notesBtn = PendingIntent.getBroadcast(context, 1, notesIntent, flag);
        final PendingIntent dailyBtn = PendingIntent.getBroadcast(context, 1, dailyIntent, flag);
        final PendingIntent randBtn = PendingIntent.getBroadcast(context, 1, randomIntent, flag);
        final PendingIntent settingsBtn = PendingIntent.getBroadcast(context, 1, settingsIntent, flag);

        // The filter lists the same six actions, so the receiver hears only these button
        // broadcasts.
        final IntentFilter filter = new IntentFilter();

        filter.addAction("Bible");
        filter.addAction("Favorites");
        filter.addAction("Notes");
        filter.addAction("Daily");
        filter.addAction("Random");
        filter.addAction("Settings");

        // A repeated setup replaces the receiver of the one before, so each tap is answered once.
        if (toolbarReceiver != null) {
            context.unregisterReceiver(toolbarReceiver);
        }

        // Registered on the context passed in, which showForegroundNotification supplies as the
        // application context; onDestroy unregisters through getApplicationContext to match.
        context.registerReceiver(toolbarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                final String action = intent.getAction();
                if (action != null) {

                    Intent activityIntent = null;

                    logger.sendEvent(context, "Toolbar", "Action", action);

                    //скрываем шторку
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                    // Records the tapped action under ExtraData; the settings activity blanks that
                    // key when it resumes.
                    utils.getPreferences(getApplicationContext(), getClass().getSimpleName()).edit().putString("ExtraData", action).apply();

                    // With the daily option off, every button opens BeggingDiscipl with the action
                    // as an extra instead of its own screen.
                    if (!utils.isDailyEnabled(getApplicationContext())) {

                        activityIntent = new Intent(context.getApplicationContext(), BeggingDiscipl.class);
                        activityIntent.putExtra("Action", intent.getAction());
                    }


                    //переходы по интентам
                    else {

                        switch (action) {

                            case "Bible":

                                activityIntent = new Intent(context.getApplicationContext(), GraciouHuxdo.class);
                                break;

                            case "Favorites":

                                activityIntent = new Intent(context.getApplicationContext(), DominNations.class);
                                break;

                            case "Notes":

                                activityIntent = new Intent(context.getApplicationContext(), NotesActivity.class);
                                break;


                            case "Daily":

                                activityIntent = new Intent(context.getApplicationContext(), VerseImageActivity.class);

                                //находим и собираем стих дня
                                final ArrayList<String> dailyStr = utils.getDailyVerse(context);

                                // An empty list leaves the intent without extras. A non-empty one
                                // must hold at least eight entries, of which indices 0, 2, 4, 5
                                // and 7 must parse as integers; index 6 is not read.
                                if (dailyStr.size() > 0) {

                                    final int modType = Integer.parseInt(dailyStr.get(0));
                                    final String verseText = dailyStr.get(1);
                                    final int bookID = Integer.parseInt(dailyStr.get(2));
                                    final String bookName = dailyStr.get(3);
                                    final int verseQuant = Integer.parseInt(dailyStr.get(4));
                                    final int chapQuant = Integer.parseInt(dailyStr.get(5));
                                    final int imgBgQuant = Integer.parseInt(dailyStr.get(7));

                                    // Index 0 travels under the ChapQuant key, and the from extra
                                    // marks the launch as daily.
                                    activityIntent.putExtra("ChapQuant", modType);
                                    activityIntent.putExtra("v_text", verseText);
                                    activityIntent.putExtra("b_name", bookName);
                                    activityIntent.putExtra("v_number", verseQuant);
                                    activityIntent.putExtra("c_number", chapQuant);
                                    activityIntent.putExtra("b_id", bookID);
                                    activityIntent.putExtra("imgBg", imgBgQuant);
                                    activityIntent.putExtra("from", "daily");
                                }

                                break;


                            case "Random":

                                // Random opens the same image screen as Daily but with no extras.
                                activityIntent = new Intent(context.getApplicationContext(), VerseImageActivity.class);
                                break;


                            case "Settings":
                                activityIntent = new Intent(context.getApplicationContext(), GalileeMajest.class);
                                break;

                            // Any other action leaves activityIntent null, so nothing is started.
                            default:
                                break;

                        }
                    }

                    if (activityIntent != null) {

                        // NEW_TASK is needed to start an activity from a non-activity context;
                        // CLEAR_TOP reuses a running instance by closing the activities above it.
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(activityIntent);
                    }

                }

            }

        }, filter);

        // Each button id gets the PendingIntent whose action the receiver above maps to a screen.
        tbView.setOnClickPendingIntent(R.id.enjpSwellin, bibleBtn);
        tbView.setOnClickPendingIntent(R.id.zyouKdscz, favsBtn);
        tbView.setOnClickPendingIntent(R.id.qwatchmPlanted, notesBtn);
        tbView.setOnClickPendingIntent(R.id.famaleTablet, dailyBtn);
        tbView.setOnClickPendingIntent(R.id.bqueenStout, randBtn);
        tbView.setOnClickPendingIntent(R.id.eznmcbDecei, settingsBtn);

    }


//*******************************************************************************************************
    //        *** Tasks ***


    private static class WeakHandler extends Handler {
        public WeakHandler(HebrewTeacher service) {
            new WeakReference<>(service);
        }
    }



    // Запрашивает аудиофокус и отслеживает текущий статус воспроизведения
    private class AudioFocusTask extends AsyncTask<Void, Void, Void> {

        AudioFocusTask(HebrewTeacher service) {
            new WeakReference<>(service);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Fetched on the task's worker thread; the listener and focus requests below all use
            // this instance.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {

                //запрашиваем аудио фокус, только если музыка не играет
                if (!utils.hasAudioState(AudioManager.STREAM_VOICE_CALL) && !audioManager.isMusicActive()) {

                    // Skipped when music is active or a call is active; focusListener then
                    // stays null.
                    focusListener = new AudioManager.OnAudioFocusChangeListener() {

                        @Override
                        public void onAudioFocusChange(final int focusChange) {

                            // Transient loss schedules a recheck, none restarts the task, gain
                            // clears the phone state, and full loss releases focus and starts
                            // periodic restarts; other values do nothing.
                            switch (focusChange) {

                                //через 5 с обновляем статус звонка
                                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                                    // The call state is re-read 5000 ms later on the service's
                                    // scheduler thread.
                                    scheduler.schedule(() -> {

                                        retry();

                                    }, 5000, TimeUnit.MILLISECONDS);

                                    break;


                                //перезапускаем задачу
                                case AudioManager.AUDIOFOCUS_NONE:

                                    // A finished AsyncTask cannot execute again, so a new one
                                    // replaces it and asks for focus anew.
                                    audioTask.cancel(true);
                                    audioTask = new AudioFocusTask(HebrewTeacher.this);
                                    audioTask.execute();

                                    break;


                                //сбрасываем статус звонка
                                case AudioManager.AUDIOFOCUS_GAIN:

                                    // Regaining focus stops the periodic restarts and resets a
                                    // stored phone state to none.
                                    cancelScheduled();
                                    resetPhoneState();

                                    break;

                                case AudioManager.AUDIOFOCUS_LOSS:

                                    //отпускаем фокус и каждые 60 с перезапускаем проверку
                                    audioManager.abandonAudioFocus(focusListener);
                                    // Focus is released first; then recheckAndRestart runs on the
                                    // scheduler 60 s later and again 60 s after each run ends,
                                    // until cancelScheduled or shutdown stops it.
                                    scheduledTask =
                                            scheduler.scheduleWithFixedDelay(() -> {
                                                recheckAndRestart();

                                            }, 60, 60, TimeUnit.SECONDS);

                                    break;
                            }
                        }

                        // Runs on the scheduler thread and rereads both the call mode and the
                        // music state.
                        private void retry() {

                            //обновляем статус аудио
                            checkCallState();
                        }

                        // Each run updates the music state and starts a fresh focus task, which
                        // requests focus again.
                        private void recheckAndRestart() {

                            //обновляем статус аудио
                            checkMusicState();
                            audioTask.cancel(true);
                            audioTask = new AudioFocusTask(HebrewTeacher.this);
                            audioTask.execute();
                        }
                    };


                    // Android 8 and up request focus through an AudioFocusRequest for
                    // voice-communication speech that accepts delayed gain; a delayed result
                    // matches neither case below, leaving the state until the listener reports a
                    // gain.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        //запрашиваем фокус
                        Object mFocusLock = new Object();
                        final int result = audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)

                                .setAudioAttributes(new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                        .build())

                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(focusListener)
                                .build());

                        synchronized (mFocusLock) {

                            switch (result) {

                                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:

                                    break;

                                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:

                                    // On a grant, periodic restarts stop and a stored phone state
                                    // is reset, the same as on a later AUDIOFOCUS_GAIN.
                                    cancelScheduled();
                                    resetPhoneState();

                                    break;
                            }
                        }
                    }

                    else {


                        //запрашиваем фокус
                        final int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);

                        // Older releases request focus on the voice-call stream and handle the
                        // result the same way.
                        switch (result) {

                            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:

                                break;

                            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:

                                cancelScheduled();
                                resetPhoneState();

                                break;
                        }
                    }

                }
            }

            // The task yields no value; its effect is the stored state and the registered
            // listener.
            return null;
        }

    }

}
