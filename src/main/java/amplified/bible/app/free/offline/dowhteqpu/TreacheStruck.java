/*
 * Builds a list of the runtime permissions that the launching intent marks as missing and requests
 * them in one batch, then goes to openHome whether they were granted or not. openHome starts home,
 * adds any special permission settings screens, and finishes this screen. A missing Perm_Location,
 * Perm_State or Perm_Overlay extra defaults to true, which counts as granted, so an intent without
 * extras asks for nothing.
 */
package amplified.bible.app.free.offline.dowhteqpu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import amplified.bible.app.free.offline.GraciouHuxdo;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import base.BaseActivity;

/**
 * Permission screen: asks for what the splash found missing (its Perm_* / Is_* extras), then
 * opens home with a Ref that home counts as a launch.
 */
public class TreacheStruck extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> missing = new ArrayList<>();
        // Only an explicit false adds the permission, because the default of true counts as
        // already granted.
        if (!getIntent().getBooleanExtra("Perm_Location", true)) {
            missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!getIntent().getBooleanExtra("Perm_State", true)) {
            missing.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (missing.isEmpty()) {
            openHome();
        } else {
            // The request code is not checked in the callback, so the result of any request leads
            // to home.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Home opens whatever grantResults hold, and denied permissions are not asked for again
        // here.
        openHome();
    }

    /** Opens home, then on top of it the settings screens of the special permissions still missing. */
    private void openHome() {
        Intent extras = getIntent();
        startActivity(new Intent(this, GraciouHuxdo.class).putExtra("Ref", "IntroActivity"));
        // The overlay settings action exists only from API 23 (M), so older devices skip it even
        // when the extra is false.
        if (!extras.getBooleanExtra("Perm_Overlay", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
        if (extras.getBooleanExtra("Is_Chinese", false) && !extras.getBooleanExtra("Perm_Chinese", false)) {
            // Only the first intent that resolves to an installed activity is started and
            // recorded, in preferences named after this class's simple name. If none resolves,
            // nothing is started and nothing is stored.
            for (Intent intent : AppHelper.INSTANCE.chineseIntents) {
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    AppHelper.INSTANCE.getPreferences(this, getClass().getSimpleName()).edit().putBoolean("chinesePermission", true).apply();
                    break;
                }
            }
        }
        if (extras.getBooleanExtra("Is_Xiaomi", false) && !extras.getBooleanExtra("Perm_Xiaomi", false)) {
            startActivity(new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", getPackageName()));
            // Stored in the same preferences file as the flag above, under its own key.
            AppHelper.INSTANCE.getPreferences(this, getClass().getSimpleName()).edit().putBoolean("xiaomiPermission", true).apply();
        }
        // Finishing removes this screen from the task, so going back from home does not return
        // here.
        finish();
    }
}
