/*
 * Activity that hosts the settings screen. It applies the shared window setup, replaces the action
 * bar title with a custom inflated view, and puts a SettingsFragment into the container. Leaving
 * by back or by the Up arrow just finishes it, and each resume blanks the ExtraData preference
 * value.
 */
package amplified.bible.app.free.offline.amosothni;

import amplified.bible.app.free.offline.R;
import base.BaseActivity;
import fragment.SettingsFragment;

import android.content.SharedPreferences;
import androidx.appcompat.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class GalileeMajest extends BaseActivity  {

    private final AppHelper utils = AppHelper.INSTANCE;
    private SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        // Picks the enter and exit animations for the transition that the back press below starts.
        overridePendingTransition(R.anim.people_servant, R.anim.chald_turne);
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.firstb_destr);

        utils.setupWindow(this, getWindow());
        // The one shared preference file; the class's simple name only names the caller.
        prefs = utils.getPreferences(this, getClass().getSimpleName());


        //Создаем тулбар
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The default title is hidden so only the custom view's text shows; the Up arrow
            // stays, and its taps arrive as android.R.id.home.
            actionBar.setDisplayShowTitleEnabled(false);
            final View customToolbar = LayoutInflater.from(this).inflate(R.layout.refra_journ, null);

            final TextView tvTitle = customToolbar.findViewById(R.id.emountHeaven);
            actionBar.setCustomView(customToolbar);
            actionBar.setDisplayShowCustomEnabled(true);
            tvTitle.setText(getResources().getString(R.string.rciliciExalted));
        }


        //show the settings fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        // Up finishes the activity, and the item still goes to the superclass, which reports
        // whether it handled it.
        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // ExtraData is the key the notification toolbar receiver writes its tapped action under;
        // it is blanked each time this screen comes to the front.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
