/*
 * On each broadcast, reads the daily verse entries from AppHelper and copies them into an intent
 * extra by extra. It then wraps that intent in a PendingIntent and posts a notification on a
 * channel named after the package. Each post reuses id 3010, so a new verse replaces the previous
 * notification instead of stacking.
 */
package amplified.bible.app.free.offline.jxsribrings;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.ui.VerseImageActivity;

/**
 * The daily-verse alarm: posts notification 3010 with the day's verse; a tap opens it in the
 * verse image screen.
 */
public class DevoursPhysic extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(context);
        // Index 7 is the highest entry read below, so a list with fewer than eight entries posts
        // nothing.
        if (daily.size() < 8) {
            return;
        }

        // Same fields and extras as the toolbar's Daily button.
        final Intent verseIntent = new Intent(context, VerseImageActivity.class);
        // Entries are strings, and numeric ones are parsed here, so a non-numeric entry throws
        // NumberFormatException.
        verseIntent.putExtra("ChapQuant", Integer.parseInt(daily.get(0)));
        verseIntent.putExtra("v_text", daily.get(1));
        verseIntent.putExtra("b_id", Integer.parseInt(daily.get(2)));
        verseIntent.putExtra("b_name", daily.get(3));
        verseIntent.putExtra("v_number", Integer.parseInt(daily.get(4)));
        verseIntent.putExtra("c_number", Integer.parseInt(daily.get(5)));
        verseIntent.putExtra("imgBg", Integer.parseInt(daily.get(7)));
        verseIntent.putExtra("from", "daily");
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP brings an
        // already running VerseImageActivity to the front by closing the activities above it.
        verseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with request code
        // 3010, so a tap opens the newest verse. FLAG_IMMUTABLE is added only from API 23.
        final PendingIntent pending = PendingIntent.getActivity(context, 3010, verseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        final String channelId = context.getPackageName() + ".daily";
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26, and creating an existing channel again only updates its
        // name, so doing it on every broadcast is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.daily_verse_title), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The title is book, chapter:verse, so entries 3 = John, 5 = 3 and 4 = 16 give John 3:16.
        // Auto-cancel removes the notification when it is tapped.
        manager.notify(3010, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4))
                .setContentText(daily.get(1))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(daily.get(1)))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
