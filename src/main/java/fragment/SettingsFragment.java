/*
 * Loads the preference screen and listens to the five keys whose changes need more than storing. A
 * new reminder time is checked against an H:M pattern and rescheduled, switching a permission on
 * asks for it, the overlay row opens the system overlay page, and the toolbar switch saves its
 * state and starts or stops the toolbar service. Meanwhile a TextToSpeech engine lists its voices
 * into the voice list and enables that row. onDestroy shuts the engine down.
 */
package fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;

import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.HebrewTeacher;

/**
 * The preferences of R.xml.pref, kept in the default preferences. A change that needs more than
 * storing (reminder time, permissions, the notification toolbar) is applied here.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private TextToSpeech tts;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref, rootKey);

        // findPreference gives null for a key missing from R.xml.pref, so every key here must
        // exist in that file.
        for (String key : new String[]{"verTime", "pref_perm_location", "pref_perm_state", "pref_perm_overlay", "pref_toolbar"}) {
            findPreference(key).setOnPreferenceChangeListener(this);
        }

        // The voices are those of the reader's engine, stored as name;lang_COUNTRY;quality;latency;network;[features].
        // The row stays disabled until they are listed: a list without entries cannot open.
        final ListPreference voices = findPreference("pref_audio_voices");
        voices.setEnabled(false);
        // The callback may arrive after this method returns. On failure, or when there are no
        // voices, the row just stays disabled.
        tts = new TextToSpeech(requireContext().getApplicationContext(), status -> {
            if (status != TextToSpeech.SUCCESS || tts.getVoices() == null) {
                return;
            }
            final List<String> names = new ArrayList<>();
            final List<String> values = new ArrayList<>();
            for (Voice voice : tts.getVoices()) {
                names.add(voice.getName());
                // Spaces are taken out of the feature set's text, so a set prints as [a,b] with no
                // spaces.
                values.add(voice.getName() + ";" + voice.getLocale().getLanguage() + "_" + voice.getLocale().getCountry() + ";"
                        + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";"
                        + voice.getFeatures().toString().replace(" ", ""));
            }
            // Entries and values are filled in the same order, so the name at position i describes
            // the value at position i.
            voices.setEntries(names.toArray(new CharSequence[0]));
            voices.setEntryValues(values.toArray(new CharSequence[0]));
            voices.setEnabled(true);
        }, "com.google.android.tts");
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final Context context = requireContext();
        final AppHelper utils = AppHelper.INSTANCE;

        switch (preference.getKey()) {
            case "verTime":
                // H:M, hours 0-23 and minutes 0-59; anything else keeps the old time and alarm
                if (!((String) newValue).matches("\\s*([01]?\\d|2[0-3])\\s*:\\s*[0-5]?\\d\\s*")) {
                    // Returning false rejects the change, and the old value stays stored.
                    return false;
                }
                utils.scheduleReminder(1, (String) newValue, context, "day", "jxsribrings.DevoursPhysic", 1, "verTime");
                break;
            case "pref_perm_location":
                // A permission is requested only when the switch is turned on. Turning it off asks
                // nothing, and the switch is stored either way.
                if ((Boolean) newValue) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
                break;
            case "pref_perm_state":
                if ((Boolean) newValue) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                }
                break;
            case "pref_perm_overlay":
                // The system page opens on every change, whichever way the switch moves.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())));
                break;
            case "pref_toolbar":
                final Intent service = new Intent(context, HebrewTeacher.class);
                // The choice is saved before the service is started or stopped.
                utils.setToolbarEnabled(context, (Boolean) newValue);
                if ((Boolean) newValue) {
                    // ContextCompat uses startForegroundService where the platform has it, and
                    // startService on older versions.
                    ContextCompat.startForegroundService(context, service);
                } else {
                    context.stopService(service);
                }
                break;
        }
        // Every other accepted value is stored as given.
        return true;
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            // Releases the engine connection that was opened in onCreatePreferences.
            tts.shutdown();
        }
        super.onDestroy();
    }
}
