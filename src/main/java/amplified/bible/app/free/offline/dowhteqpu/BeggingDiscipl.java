/*
 * Runs the launch screen. onCreate loads counters and config defaults from SharedPreferences,
 * opens the Bible database unless the "jzbedsRiver" flag is set, and on supported devices posts a
 * Volley request whose JSON answer applyRemoteConfig stores before asking the app update manager
 * about an immediate update. A Runnable posted on the SplashHandler polls until the database is
 * ready, then opens GraciouHuxdo or TreacheStruck based on the permission flags that
 * checkPermissions fills and the find/state values that the config can overwrite. Lifecycle
 * callbacks cancel or repost that Runnable, and onStart separately fetches the install referrer
 * into preferences.
 */
package amplified.bible.app.free.offline.dowhteqpu;

import base.BaseActivity;

import amplified.bible.app.free.offline.BeggedDisgrac;
import amplified.bible.app.free.offline.GraciouHuxdo;
import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.phineikfxt.InterstitialHolder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import data.BibleDatabase;
import data.BiblePersisWork;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class BeggingDiscipl extends BaseActivity implements InstallStateUpdatedListener, InstallReferrerStateListener {
    /**
     * Created only when helper.isSupported passes, so it stays null otherwise; onDestroy checks
     * for that before stopping it.
     */
    private RequestQueue requestQueue;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE; /*日志*/
    private final AppHelper helper = AppHelper.INSTANCE; /*辅助*/
    /**
     * These permission flags stay false until checkPermissions runs, and scheduleNavigation both
     * reads them and forwards them as Intent extras.
     */
    private boolean permLocation;
    private boolean permState;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean permXiaomi;
    private Context context;
    private boolean databaseReady;
    private AppUpdateManager updateManager;
    private boolean updatePending;
    /**
     * Number of times navigation went to TreacheStruck, persisted as "timesPerm"; once it reaches
     * 2, the permission screen is skipped.
     */
    private int permissionTimes;
    /**
     * Seeded from a string resource, then from the "find" preference; applyRemoteConfig can
     * replace it while the splash is still waiting. stateValue below is handled the same way with
     * "state".
     */
    private int findValue;
    private int stateValue;
    private BibleDatabase database;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    /**
     * True when stored earlier or forced below API 23 in onCreate; when true, checkPermissions is
     * skipped and navigation always goes to GraciouHuxdo.
     */
    private boolean neverPermissions;
    /**
     * Stored integer turned into a font scale in onResume, for example 5 gives "1.5f" and 0 gives
     * 1.0.
     */
    private int fontSize;
    private SharedPreferences preferences;
    private InstallReferrerClient referrerClient;
    private boolean referrerConnecting;
    private final BeggingDiscipl.SplashHandler handler = new BeggingDiscipl.SplashHandler(this); /*页面切换*/
    /**
     * Holds only the most recently posted navigation Runnable, which is the one onPause and
     * onDestroy remove.
     */
    private Runnable pendingRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.samue_desolat);
        context = this;
        helper.setupWindow(this, getWindow());
        // launchState 0 marks a cold start; onStop sets it to 1, and onResume uses that to call
        // helper.relaunch.
        BeggedDisgrac.launchState = 0;
        BeggedDisgrac.splashStarted = true;
        preferences = helper.getPreferences(getApplicationContext(), getClass().getSimpleName());
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            preferences.edit().putBoolean("neverPermissions", true).apply();
        }
        BeggedDisgrac.textMode = preferences.getString("xmusiciClothi", "DEFAULT");
        // Counts every creation of this screen, including the first, which stores 1.
        int timesApp = preferences.getInt("timesApp", 0) + 1;
        preferences.edit().putInt("timesApp", timesApp).apply();
        permissionTimes = preferences.getInt("timesPerm", 0);
        neverPermissions = preferences.getBoolean("neverPermissions", false);
        findValue = preferences.getInt("find", Integer.parseInt(getString(R.string.aimpoveHearts)));
        stateValue = preferences.getInt("state", Integer.parseInt(getString(R.string.abullSlave)));
        databaseReady = preferences.getBoolean("jzbedsRiver", false);
        fontSize =preferences.getInt("fontSize",0);

        // The static flag is a second readiness signal, and the navigation Runnable accepts either
        // this flag or the stored preference.
        BeggedDisgrac.dataReady = databaseReady;
        if (!databaseReady) {
            // The database is opened only when it is not marked ready, and onDestroy closes it
            // only in that case because database stays null otherwise.
            database = BibleDatabase.getInstance(getApplicationContext());
            database.open();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any "Action" extra is stored as "ExtraData", even when it is null, for later screens
            // to read.
            String message = bundle.getString("Action");
            preferences.edit().putString("ExtraData", message).apply();
        }
        if (logger != null) {
            logger.trackScreen(this, "Splash");
        }
        // The first resolvable intent in helper.chineseIntents sets the flag and persists
        // "is_chinese", and the loop stops there.
        for (Intent intent : helper.chineseIntents) {
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                preferences.edit().putBoolean("is_chinese", true).apply();
                break;
            }
        }
        if (helper.isXiaomi()) {
            isXiaomi = true;
            preferences.edit().putBoolean("is_xiaomi", true).apply();
        }
        if (helper.isSupported(this)) {
            if (logger != null) {
                logger.initialize(getApplicationContext());
                logger.enable(getApplicationContext());
            }
            if (!BeggedDisgrac.adsInitialized) {
                helper.initAds(context.getApplicationContext());
            }
            if (!BeggedDisgrac.promoInitialized) {
                helper.initPromo(context.getApplicationContext());
            }
            helper.setup(getApplicationContext());
            // The URL is a string resource followed by the package name and ".json", so each app
            // build asks for its own config file.
            String url = getResources().getString(R.string.ytimesNeithe) + getPackageName() + ".json";
            Request<String> jsonRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Encoding each character as ISO-8859-1 bytes and decoding those
                                // bytes as UTF-8 reinterprets a body that was read as Latin-1 as
                                // UTF-8 text before it is parsed.
                                String decodeStr = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                                applyRemoteConfig(decodeStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                if (logger != null) {
                                    logger.sendEvent(context, "Message", "Error", String.valueOf(e));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (logger != null) {
                        logger.sendEvent(context, "Json", "Read", "Error: " + error);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The POST body carries a single "request" field built from the context by
                    // helper.buildRequest and then passed through helper.encode.
                    params.put("request", helper.encode(helper.buildRequest(context)));
                    return params;
                }
            };
            // The class tag lets onDestroy cancel this request so the callbacks do not run after
            // the activity is gone.
            jsonRequest.setTag(BeggingDiscipl.class);
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonRequest);
            InterstitialHolder.getInstance().load(getApplicationContext());
            BiblePersisWork diskDBTask = new BiblePersisWork(this);
            // BiblePersisWork receives this activity and runs asynchronously, in parallel with the
            // splash timer that waits for the database to be ready.
            diskDBTask.execute();
        }
        // updatePending can only become true in startUpdateIfAvailable, which runs later, so on a
        // fresh instance the 3000 ms timer is always posted here.
        if (!updatePending) {
            scheduleNavigation(3000); // 等待一定时间后进行页面转换
        }
        // 需要定位或状态权限, 或厂商权限未授予时检测权限
        if (!neverPermissions && (findValue == 1 || stateValue == 1 || (!helper.hasChinesePermission(context) && isChinese) || (!helper.hasXiaomiPermission(context) && isXiaomi))) {
            // Runs only when find or state requests a check or a detected vendor permission is
            // missing, so on other devices every perm flag stays false.
            checkPermissions();
        }
    }

    /**
     * 检测设备权限
     */
    private void checkPermissions() {
        // Location and state are simply set to true without querying the system, so only overlay
        // and the vendor flags reflect the actual device.
        permLocation = true;
        permState = true;
        // Overlay counts as granted when the helper says it is not needed, or on API 23 and above
        // when Settings.canDrawOverlays allows it.
        permOverlay = !helper.needsOverlayPermission(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        if (isChinese) {
            permChinese = helper.hasChinesePermission(context);
        }
        if (isXiaomi) {
            permXiaomi = helper.hasXiaomiPermission(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); // 应用程序即将被完全关闭
        // Removing the pending Runnable prevents it from starting the next activity or finishing
        // this one after destruction.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (requestQueue != null) {
            // Stopping the queue and cancelling by tag together stop the config response from
            // reaching applyRemoteConfig after destroy.
            requestQueue.stop();
            requestQueue.cancelAll(BeggingDiscipl.class);
        }
        helper.setActive(false, this);
        if (updateManager != null) updateManager.unregisterListener(this);
        if (database != null) database.close(context.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause(); // 应用程序中断
        // Pausing removes the timer; onResume reposts it only when an update flow is pending,
        // otherwise helper.relaunch handles the restart.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume(); // 应用程序从后台唤醒
        // The stored integer is appended after "1." and parsed, so fontSize 2 gives scale 1.2; a
        // two-digit value such as 12 gives 1.12.
        String fontSizeString="1." + fontSize+"f";
        Configuration configuration = getResources().getConfiguration();
        helper.applyFontScale(this, configuration, Float.parseFloat(fontSizeString));
        SharedPreferences.Editor prefsEditor = helper.getPreferences(getApplicationContext(), getClass().getSimpleName()).edit();
        // This overwrites "xmusiciClothi", which onCreate copies into BeggedDisgrac.textMode on
        // the next launch.
        prefsEditor.putString("xmusiciClothi", helper.format(helper.getDeviceValue()));
        prefsEditor.apply();
        // A resume after onStop, which set launchState to 1, relaunches through the helper unless
        // the return is from the update screen.
        if (BeggedDisgrac.launchState == 1 && !updatePending) { // launchState=1.重新召回;launchState=0.从最底层启动
            helper.relaunch(this, "Splash");
        }
        if (updatePending) {
            // After returning from the immediate update flow, navigation is posted with no delay
            // instead of waiting another 3000 ms.
            scheduleNavigation(0); // 从更新页面返回后继续页面切换
        }
        if (helper.shouldFinish(this)) finish();
    }

    @Override
    public void onStart() {
        super.onStart();// 应用程序可见
        // The referrer is only requested when the helper says it is still needed; the result
        // arrives in onInstallReferrerSetupFinished.
        if (helper.needsReferrer(getApplicationContext())) {  // 获取install referer途径
            referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
            try {
                referrerClient.startConnection(this);
                // Marks a started connection; the setup callback only reads the referrer while
                // this is true.
                referrerConnecting = true;
            } finally {
                if (logger != null) {
                    logger.sendEvent(context, "Referer", "Error", "No");
                }
            }
        }
        if (helper.shouldFinish(this)) finish();
    }

    @Override
    public void onStop() {
        super.onStop(); // 程序运行到后台
        // Moving to the background marks the next onResume as a return from the background instead
        // of a cold start.
        BeggedDisgrac.launchState = 1;
        if (updateManager != null) updateManager.unregisterListener(this);
    }

    /**
     * 页面切换
     */
    private void scheduleNavigation(int delay) {
        // A new Runnable replaces pendingRunnable on every call, including retries, so
        // cancellation always targets the latest post.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // 从以本Runnable类名命名的配置文件中读取
                databaseReady = helper.getPreferences(getApplicationContext(), getClass().getSimpleName()).getBoolean("jzbedsRiver", false);
                // Until either readiness flag is true the Runnable reposts itself every 1500 ms,
                // so a cold start waits 3000 ms and then polls.
                if (databaseReady || BeggedDisgrac.dataReady) {
                    Intent intent;
                    // 无需再请求权限时转到主页
                    if ((permLocation && permState && permOverlay && !isChinese && !isXiaomi) || neverPermissions || permissionTimes >= 2 || (findValue == 0 && stateValue == 0) || (findValue == 0 && stateValue == 1 && permState && permOverlay) || (findValue == 1 && stateValue == 0 && permLocation)) {
                        intent = new Intent(BeggingDiscipl.this, GraciouHuxdo.class);
                    }
                    // 已允许所有所需权限
                    else if (permLocation && permState && permOverlay && permChinese && permXiaomi) {
                        intent = new Intent(BeggingDiscipl.this, GraciouHuxdo.class);
                    }
                    // 其余情况提示用户授予权限
                    else {
                        intent = new Intent(BeggingDiscipl.this, TreacheStruck.class);
                        permissionTimes++;
                        preferences.edit().putInt("timesPerm", permissionTimes).apply();
                    }
                    // Both target screens receive the same flags; the "Ref" extra names this
                    // screen as the source.
                    intent.putExtra("Perm_Location", permLocation);
                    intent.putExtra("Perm_State", permState);
                    intent.putExtra("Perm_Overlay", permOverlay);
                    intent.putExtra("Perm_Chinese", permChinese);
                    intent.putExtra("Is_Chinese", isChinese);
                    intent.putExtra("Perm_Xiaomi", permXiaomi);
                    intent.putExtra("Is_Xiaomi", isXiaomi);
                    intent.putExtra("Ref", "Splash");
                    startActivity(intent);
                    // The splash finishes after starting the next screen, so Back does not return
                    // to it.
                    finish();
                } else {
                    scheduleNavigation(1500);
                }
            }
        };
        handler.postDelayed(pendingRunnable, delay);
    }

    /**
     * 解析远程配置文件
     */
    public void applyRemoteConfig(String jsonString) {
        // Each put below calls apply at once, so values written before a failure are kept even
        // when a later key aborts the method.
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        String natives = null, inters = null, exits = null, toolbar = null, nat = null;
        String state = null, store = null, video = null, shortcut = null, find = null, toolPrompt = null, callPrompt = null;
        try {
            JSONObject data = new JSONObject(jsonString);
            if (data.length() != 0) {
                String run = null;
                // All keys are read in one block, so a missing key throws, leaving that key and
                // every later one null and unapplied.
                try {
                    run = String.valueOf(data.get("run"));
                    natives = String.valueOf(data.get("natives"));
                    inters = String.valueOf(data.get("inters"));
                    exits = String.valueOf(data.get("exits"));
                    find = String.valueOf(data.get("find"));
                    toolbar = String.valueOf(data.get("toolbar"));
                    nat = String.valueOf(data.get("nat"));
                    state = String.valueOf(data.get("state"));
                    store = String.valueOf(data.get("store"));
                    video = String.valueOf(data.get("video"));
                    shortcut = String.valueOf(data.get("shortcut"));
                    toolPrompt = String.valueOf(data.get("tool_prompt"));
                    callPrompt = String.valueOf(data.get("call_prompt"));
                } catch (JSONException e) {
                    if (logger != null) {
                        logger.sendEvent(context, "Parse json", "Error", String.valueOf(e));
                    }
                    e.printStackTrace();
                }
                if (run != null) {
                    // Only "1" or "0" change "isPurchased"; any other value, including "null",
                    // leaves the stored flag as it is.
                    switch (run) {
                        case "1":
                            preferencesEditor.putBoolean("isPurchased", true).apply();
                            break;
                        case "0":
                            preferencesEditor.putBoolean("isPurchased", false).apply();
                            break;
                    }
                }
                if (natives != null) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text such as
                    // the "null" that String.valueOf gives for a JSON null, and the outer catch
                    // then skips every later key.
                    preferencesEditor.putInt("natives", Integer.parseInt(natives)).apply();
                }
                if (inters != null) {
                    preferencesEditor.putInt("inters", Integer.parseInt(inters)).apply();
                }
                if (exits != null) {
                    preferencesEditor.putInt("exits", Integer.parseInt(exits)).apply();
                }
                if (nat != null) {
                    preferencesEditor.putInt("nat", Integer.parseInt(nat)).apply();
                }
                if (store != null) {
                    preferencesEditor.putInt("store", Integer.parseInt(store)).apply();
                }
                if (video != null) {
                    preferencesEditor.putInt("video", Integer.parseInt(video)).apply();
                }
                if (shortcut != null) {
                    preferencesEditor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
                }
                if (toolbar != null) {
                    preferencesEditor.putInt("toolbar", Integer.parseInt(toolbar)).apply();
                }
                if (toolPrompt != null) {
                    preferencesEditor.putInt("tool_prompt", Integer.parseInt(toolPrompt)).apply();
                }
                if (callPrompt != null) {
                    preferencesEditor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
                }
                if (find != null) {
                    preferencesEditor.putInt("find", Integer.parseInt(find)).apply();
                    // Updating the fields as well as the preference lets a navigation check that
                    // has not run yet use the new find and state values.
                    findValue = Integer.parseInt(find);
                }
                if (state != null) {
                    preferencesEditor.putInt("state", Integer.parseInt(state)).apply();
                    stateValue = Integer.parseInt(state);
                }
            }
        } catch (JSONException | NumberFormatException e1) {
            if (logger != null) {
                logger.sendEvent(context, "Parse json", "Error", String.valueOf(e1));
            }
            e1.printStackTrace();
        }

        // 版本号大于等于21时使用InAppUpdate
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updateManager = AppUpdateManagerFactory.create(getApplicationContext());
            // The callback runs only if the update info is fetched successfully; a failure leaves
            // updatePending false and the normal timer in charge.
            updateManager.getAppUpdateInfo().addOnSuccessListener(result -> startUpdateIfAvailable(result));
        }
    }

    /**
     * 按需更新
     */
    private void startUpdateIfAvailable(final AppUpdateInfo appUpdateInfo) {
        // Only an available update that allows the IMMEDIATE type starts the flow; every other
        // case clears updatePending.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                updateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        3545); // 请求码: InAppUpDateRequestCode
                // Set only after the flow starts without throwing, so onResume knows to restart
                // navigation right away on return.
                updatePending = true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            updatePending = false;
        }
    }

    @Override
    public void onStateUpdate(InstallState installState) {

    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // The referrer is read only when the client reports ready and onStart marked a connection
        // as started.
        if (referrerClient.isReady() && referrerConnecting) {
            if (referrerClient != null) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // 连接成功，获取Referer
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            if (response != null) {
                                String installReferrer = response.getInstallReferrer();
                                if (preferences != null) {
                                    // The raw referrer string is stored under "installReferer" and
                                    // is not parsed here.
                                    preferences.edit().putString("installReferer", installReferrer).apply();
                                }
                            }
                        } catch (RemoteException e) {
                            if (logger != null) {
                                logger.sendEvent(context, "Install referer", "Error", String.valueOf(e));
                            }
                            e.printStackTrace();
                        }
                        // The connection is closed after a successful read and after a caught
                        // RemoteException.
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    // For these two codes nothing is stored and the connection is closed; any
                    // other response code leaves the connection open.
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // API不支持或未连接到Google Play
                        referrerClient.endConnection();
                        break;
                }
            }
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    /**
     * The handler is created on the main thread when the activity is constructed, so navigation
     * Runnables posted to it run on the UI thread.
     */
    private static class SplashHandler extends Handler {
        public SplashHandler(BeggingDiscipl activity) {
            new WeakReference<>(activity);
        }
    }

}
