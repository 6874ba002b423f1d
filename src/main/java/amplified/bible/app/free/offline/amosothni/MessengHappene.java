/*
 * Pass-through activity: it applies the night mode saved in BiblePreferences, logs the open,
 * starts the settings activity and finishes at once, so it never stays on screen.
 */
package amplified.bible.app.free.offline.amosothni;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import base.BaseActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class MessengHappene extends BaseActivity {

    int modType;

    SharedPreferences prefs;



    @Override
    public void onBackPressed() {
        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get SP
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        // Falls back to MODE_NIGHT_NO when no modType is stored.
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

        // Set before the launch so the settings screen is created in the stored mode.
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsTracker.INSTANCE.sendEvent(this, "Settings", "Open", "From notification");

        final Intent intent = new Intent(this, GalileeMajest.class);
        // NO_HISTORY drops the settings screen from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(intent);
        finish();

    }


}
