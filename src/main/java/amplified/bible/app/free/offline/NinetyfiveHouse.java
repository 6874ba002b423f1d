/*
 * Shows the home screen: a grid of books loaded by a CursorLoader from one of three content URIs,
 * switched with three tabs or by swiping left and right on the grid. onCreate reads stored state
 * (last book, last tab, launch count, night mode, pending ExtraData) and writes the current
 * permission states into the default preferences. On launches that come from the splash or intro
 * screen it also counts the run, schedules the daily reminder once and may open a promo dialog.
 * selectTab sets libroUri and onCreateLoader reads it, so every tab change sets the tab first and
 * then restarts loader 112. Tapping a book stores it and opens ChaptersActivity, onResume sends a
 * pending ExtraData value on to another screen, and the back key asks for confirmation before
 * exiting.
 */
package amplified.bible.app.free.offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import pub.devrel.easypermissions.EasyPermissions;

import adapter.VerseCursorAdapter;
import amplified.bible.app.free.offline.phineikfxt.InterstitialHolder;
import amplified.bible.app.free.offline.activities.ChaptersActivity;
import amplified.bible.app.free.offline.activities.SubscriptionActivity;
import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.GalileeMajest;
import amplified.bible.app.free.offline.amosothni.SlaughAstonis;
import amplified.bible.app.free.offline.dowhteqpu.DominNations;
import amplified.bible.app.free.offline.ui.VerseImageActivity;
import base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity that is also the loader callback for loader id 112. initLoader and every restartLoader
 * use that same id, so a restart replaces the current load instead of adding a second one.
 */
public class NinetyfiveHouse extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Parsed from a string resource in each onCreate. It is the boundary between the old and new
     * lists in selectTab, and values below 30 hide the top tab menu. Because it is static, it
     * holds the value from the most recent onCreate.
     */
    public static int lastNtBook;
    /**
     * Replaced by the "Ref" intent extra and reset to "nulo" when that extra is missing or empty,
     * so the equals calls later in onCreate never see null.
     */
    private java.lang.String referrer = "nulo";
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Used only to post the delayed ad load in onCreate and to remove it in onPause and onDestroy.
     */
    private final NinetyfiveHouse.WeakActivityHandler handler =
            new NinetyfiveHouse.WeakActivityHandler(this);

    private Context context;
    private AppCompatActivity activityContext;
    private TextView allBooksTab, oldBooksTab, newBooksTab;
    private TextView selectedBookName, selectedBookNumberView, titleView;
    private GridView booksList;
    private InterstitialHolder loadedAd;
    private VerseCursorAdapter adapter;
    private Runnable adLoadRunnable;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Set only by selectTab. onCreateLoader reads it and clickAdjacentTab compares it, so it must
     * be set before the loader is first created.
     */
    private Uri libroUri;

    private boolean purchased;
    /**
     * Read once in onCreate. A book tap writes the "lastBook" preference but does not update this
     * field, so selectTab scrolls to the book stored when the activity was created.
     */
    int lastBook;
    /**
     * Launch counter. It grows only on launches referred by the splash or intro screen.
     */
    int runCount;
    /**
     * 0 until the daily reminder has been scheduled. After that the stored preference is 1 and
     * later launches skip scheduling.
     */
    int isAlarm;
    /**
     * Stored "exits" value, with the exit_inter string resource parsed as its default. The exit ad
     * is tried only while it is positive.
     */
    int exitInterstitialCount;
    /**
     * One of the AppCompatDelegate night-mode constants. It is applied in onCreate and flipped by
     * the night menu item.
     */
    int modType;
    /**
     * Pending screen request read from "ExtraData". onResume consumes it once and then sets it to
     * null.
     */
    private String extraData;

    /**
     * Builds the screen and wires all listeners. Loader 112 is initialised only after selectTab
     * has chosen libroUri, and the adapter gets its cursor later, in onLoadFinished.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(amplified.bible.app.free.offline.R.layout.received_pharaoh);

        context = this;
        activityContext = this;

        helper.setupWindow(this, getWindow());

        String verTime;

        allBooksTab = findViewById(amplified.bible.app.free.offline.R.id.allBooks);
        oldBooksTab = findViewById(amplified.bible.app.free.offline.R.id.oldBooks);
        newBooksTab = findViewById(amplified.bible.app.free.offline.R.id.newBooks);

        // The last_nt_book resource must hold a plain integer, or parseInt throws and the activity
        // fails to start.
        lastNtBook = Integer.parseInt(context.getString(amplified.bible.app.free.offline.R.string.last_nt_book));

        LinearLayout menu = findViewById(amplified.bible.app.free.offline.R.id.topMenu);

        // With fewer than 30 in the boundary value, the tab row is hidden and the list stays on
        // whatever tab was stored.
        if (lastNtBook < 30) {
            menu.setVisibility(View.GONE);
        }

        // Two stores are used. The default preferences hold verTime and the permission flags, and
        // the per-class store from helper.getPreferences holds the rest of the state.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NinetyfiveHouse.this);

        prefs = helper.getPreferences(context, getClass().getSimpleName());

        prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "allBooks");
        runCount = prefs.getInt("numRun", 0);
        isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        verTime = pref.getString("verTime", helper.defaultVerseTime());
        // The fallback goes through Integer.parseInt, so the exit_inter resource must also be
        // numeric.
        exitInterstitialCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        purchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");

        boolean isPermissionLocGranted = EasyPermissions.hasPermissions(this.activityContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isPermissionStateGranted = EasyPermissions.hasPermissions(this.activityContext.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        // Below API 23 the && short-circuits, so Settings.canDrawOverlays, which exists only from
        // that level, is never called and the flag is false.
        boolean isPermissionDrawOverlayGranted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.canDrawOverlays(context);

        // Rewritten on every creation, so these flags always match the grants at the latest start.
        pref.edit().putBoolean("pref_perm_location", isPermissionLocGranted).apply();
        pref.edit().putBoolean("pref_perm_state", isPermissionStateGranted).apply();
        pref.edit().putBoolean("pref_perm_overlay", isPermissionDrawOverlayGranted).apply();

        // With readAgain false, the defaults from the XML are written only once, so any values the
        // user has already set are kept.
        PreferenceManager.setDefaultValues(NinetyfiveHouse.this, amplified.bible.app.free.offline.R.xml.pref, false);

        // One editor is shared by the tab and book click listeners. Each of them calls apply after
        // its put.
        prefsEditor = prefs.edit();

        // Applies the stored night mode, which defaults to MODE_NIGHT_NO when nothing is stored.
        AppCompatDelegate.setDefaultNightMode(modType);

        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {

            // Bundle.getString returns null when "Ref" is absent, and the check below handles that
            // case.
            referrer = extras.getString("Ref");

        }

        if (referrer == null || referrer.isEmpty()) referrer = "nulo";

        if (analytics != null)
            analytics.trackScreen(context, "Home");

        // Only launches referred by the splash or intro screen count as a run and can schedule the
        // reminder or show the promo.
        if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {

            helper.buildToolDialog(context, "tool");

            runCount = runCount + 1;

            prefs.edit().putInt("numRun", runCount).apply();

            if (isAlarm == 0) {

                // The reminder is scheduled only when the notification resource is exactly "1".
                if (getResources().getString(R.string.notification).equals("1")) {

                    // verTime must look like "HH:MM", or parts[1] throws. For example, "07:05"
                    // gives hour 7 and minute 5, so the reminder gets "7:5" because parseInt drops
                    // leading zeros.
                    String[] parts = verTime.split(":");

                    int verMinute = Integer.parseInt(parts[1]);
                    int verHour = Integer.parseInt(parts[0]);

                    helper.scheduleReminder(1, verHour + ":" + verMinute, context, "day", "PeterWithheld", 1, "verTime");

                    // The isAlarm field itself is not changed here. Only the stored value is set,
                    // and it stops scheduling on the next launch.
                    prefs.edit().putInt("isAlarm", 1).apply();

                }

            }

            // Interstitial only on selected launch counts
            if (runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 || runCount == 15 || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 || runCount == 38) {

                // On the listed run counts the promo dialog opens only if helper.shouldShowAds
                // allows it. referrer is never null at this point because of the earlier fallback.
                if (helper.shouldShowAds(context)) {
                    if (referrer != null) {
                        if (analytics != null) {
                            helper.buildPromoDialog(context, this);
                        }
                    }
                }
            }
        }

        ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent because the ActionBar hosts the view through setCustomView.
            @SuppressLint("InflateParams") View customActionBarView = inflater.inflate(amplified.bible.app.free.offline.R.layout.israel_produces, null);

            titleView = customActionBarView.findViewById(amplified.bible.app.free.offline.R.id.toolbar_title);

            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setCustomView(customActionBarView);

            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setElevation(0.0F);

            // titleView is assigned only inside this block, and the title click listener below
            // uses it.
            titleView.setText(getResources().getString(amplified.bible.app.free.offline.R.string.title));

        }

        booksList = findViewById(amplified.bible.app.free.offline.R.id.librosList);

        // Turns on text filtering for the grid.
        booksList.setTextFilterEnabled(true);

        // Must run before initLoader, because onCreateLoader builds its CursorLoader from the
        // libroUri that selectTab sets.
        selectTab(lastTab);

        LoaderManager.getInstance(activityContext).initLoader(112, null, this);

        // _ID is bound into the cjudahReturn text view and "nombre" into libro_name. The item
        // click later reads the book id back by parsing the cjudahReturn text.
        String[] from = {BaseColumns._ID, "nombre"};
        int[] to = {amplified.bible.app.free.offline.R.id.cjudahReturn, amplified.bible.app.free.offline.R.id.libro_name};
        // Created with a null cursor. Rows appear once onLoadFinished swaps in the loaded cursor.
        adapter = new VerseCursorAdapter(this, amplified.bible.app.free.offline.R.layout.opening_consented, null, from, to, 0) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView nameView = view.findViewById(amplified.bible.app.free.offline.R.id.libro_name);

                // Each bound name is passed through helper.formatText for the current Bible
                // version before it is shown, so the grid never shows the raw column text.
                String plainName = helper.formatText(nameView.getText().toString(), helper.getBibleVersion(context));
                nameView.setText(plainName);

                return view;
            }
        };

        booksList.setAdapter(adapter);

        allBooksTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                helper.scrollGrid(booksList, 1000);

                // Each tab stores itself, selects itself (which sets libroUri) and only then
                // restarts the loader. If the restart came first, the loader would query the
                // previous tab's URI.
                prefsEditor.putString("lastTab", "allBooks").apply();

                selectTab("allBooks");

                LoaderManager.getInstance(activityContext).restartLoader(112, null, NinetyfiveHouse.this);

            }
        });

        oldBooksTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                helper.scrollGrid(booksList, 1000);

                // Stores the old-books tab for the next launch, in the same order as the other
                // tabs.
                prefsEditor.putString("lastTab", "oldBooks").apply();

                selectTab("oldBooks");

                LoaderManager.getInstance(activityContext).restartLoader(112, null, NinetyfiveHouse.this);

            }
        });

        newBooksTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                helper.scrollGrid(booksList, 1000);

                // Stores the new-books tab for the next launch, in the same order as the other
                // tabs.
                prefsEditor.putString("lastTab", "newBooks").apply();

                selectTab("newBooks");

                LoaderManager.getInstance(activityContext).restartLoader(112, null, NinetyfiveHouse.this);

            }

        });

        booksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedBookNumberView = view.findViewById(amplified.bible.app.free.offline.R.id.cjudahReturn);
                // The book id comes from the bound _ID text. If that text is not a number,
                // parseInt throws.
                int selectedId = Integer.parseInt(selectedBookNumberView.getText().toString());

                selectedBookName = view.findViewById(amplified.bible.app.free.offline.R.id.libro_name);
                String bookName = selectedBookName.getText().toString();

                // Saved so the next creation scrolls back to this book. The lastBook field stays
                // unchanged.
                prefsEditor.putInt("lastBook", selectedId);
                prefsEditor.apply();

                view.setSelected(true);

                Intent i = new Intent(NinetyfiveHouse.this, ChaptersActivity.class);

                // ChaptersActivity gets both the numeric book id and the displayed, formatted
                // name.
                i.putExtra("Book", selectedId);
                i.putExtra("BookName", bookName);

                startActivity(i);

            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A title tap sends an analytics event and opens the promo dialog, but both happen
                // only when analytics is non-null.
                if (analytics != null) {

                    analytics.sendEvent(context, "Home title", "Click", "Play");

                    helper.buildPromoDialog(context,NinetyfiveHouse.this);

                }

            }
        });

        // Horizontal swipes on the grid move between tabs: a right swipe goes to the previous tab
        // and a left swipe to the next one.
        booksList.setOnTouchListener(new SwipeNavigationListener(NinetyfiveHouse.this) {

            @Override
            public void onSwipeRight() {
                clickAdjacentTab("prev");
            }

            @Override
            public void onSwipeLeft() {
                clickAdjacentTab("next");
            }
        });

        // The ad loads 7000 ms after creation. The runnable is kept in adLoadRunnable so that
        // onPause and onDestroy can remove it. It is posted only here, so once it has been removed
        // it does not run for this instance.
        handler.postDelayed(adLoadRunnable = new Runnable() {

            @Override
            public void run() {

                loadedAd = helper.loadAd(context);

            }
        }, 7000);

    }

    /**
     * Hides the store and video items unless their features are enabled, and relabels the night
     * item as "day" while night mode is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Turns on dividers between menu groups before the menu is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(amplified.bible.app.free.offline.R.menu.commanded_pillars, menu);

        MenuItem nightItem = menu.findItem(amplified.bible.app.free.offline.R.id.menu_night);
        menu.findItem(amplified.bible.app.free.offline.R.id.notes);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        if (!helper.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }

        if (!helper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // Only MODE_NIGHT_YES changes the label. Any other mode keeps the label from the menu
        // resource.
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            nightItem.setTitle(getResources().getString(amplified.bible.app.free.offline.R.string.menu_day));
        }

        return true;
    }

    /**
     * Cancels any loaded ad, removes the pending ad load and clears the stored "ExtraData" in the
     * "BiblePreferences" file.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        helper.setActive(false, this);
        extraData = null;
        if (loadedAd != null) {
            loadedAd.cancel(NinetyfiveHouse.this);
        }

        handler.removeCallbacks(adLoadRunnable);

        // MODE_MULTI_PROCESS opens the file that holds "ExtraData". This write stores an empty
        // string, and onResume treats that as nothing pending.
        SharedPreferences extraPrefs = getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);

        extraPrefs.edit().putString("ExtraData", "").apply();

    }

    /**
     * Every handled item except share, store, video, rate and night sends an analytics event and
     * then starts its screen. Any unknown id still returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        Intent intent;

        switch (menuItem.getItemId()) {

            case amplified.bible.app.free.offline.R.id.menu_high:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Marked");

                }

                intent = new Intent(NinetyfiveHouse.this, GatheredThousand.class);
                startActivity(intent);
                return true;

            case amplified.bible.app.free.offline.R.id.menu_notes:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Notes");

                }

                intent = new Intent(NinetyfiveHouse.this, NotesActivity.class);
                startActivity(intent);
                return true;

            case amplified.bible.app.free.offline.R.id.menu_fav:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Favorites");

                }

                intent = new Intent(NinetyfiveHouse.this, DominNations.class);
                startActivity(intent);
                return true;

            case amplified.bible.app.free.offline.R.id.menu_share:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Share app");

                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(amplified.bible.app.free.offline.R.string.share_app_title));
                // The body text is followed by a store page address built from this app's package
                // name, so each build shares its own listing.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(amplified.bible.app.free.offline.R.string.share_app_body) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(amplified.bible.app.free.offline.R.string.menu_share)));

                return true;

            case amplified.bible.app.free.offline.R.id.menu_store:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Store");

                }

                helper.openFeature(context, "str");

                return true;

            case R.id.menu_video:
                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Video");

                }

                helper.openFeature(context, "vid");

                return true;

            case amplified.bible.app.free.offline.R.id.menu_ads:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Remove ads");

                }

                // Opens SubscriptionActivity only when both the product id and merchant id
                // resources are non-empty. Otherwise the tap does nothing but is still consumed.
                if (!getResources().getString(amplified.bible.app.free.offline.R.string.product_id).equals("") && !getResources().getString(amplified.bible.app.free.offline.R.string.merchant_id).equals("")) {

                    intent = new Intent(NinetyfiveHouse.this, SubscriptionActivity.class);

                    startActivity(intent);

                }

                return true;

            case amplified.bible.app.free.offline.R.id.menu_rateus:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Rate Us");

                }

                helper.rateApp(context);

                return true;

            case amplified.bible.app.free.offline.R.id.menu_settings:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Settings");

                }

                intent = new Intent(NinetyfiveHouse.this, GalileeMajest.class);

                startActivity(intent);

                return true;

            case amplified.bible.app.free.offline.R.id.menu_more:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "More apps");

                }

                intent = new Intent(Intent.ACTION_VIEW);

                // Opens the exit_url resource in whatever app handles ACTION_VIEW for that
                // address.
                intent.setData(Uri.parse(getResources().getString(R.string.exit_url)));

                startActivity(intent);

                return true;

            case amplified.bible.app.free.offline.R.id.menu_feedback:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Feedback");

                }

                intent = new Intent(Intent.ACTION_SEND);

                // EXTRA_EMAIL takes an array, so the single address from the email resource is
                // wrapped in one. The "message/rfc822" type limits the chooser to email clients.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title) + ": " + this.getPackageName());

                intent.setType("message/rfc822");

                startActivity(Intent.createChooser(intent, getResources().getString(R.string.feedback_client)));

                return true;

            case R.id.menu_night:

                if (analytics != null) {

                    analytics.sendEvent(context, "Home menu", "Click", "Night");

                }

                // Any mode other than MODE_NIGHT_NO, including MODE_NIGHT_FOLLOW_SYSTEM (-1),
                // switches to NO, and NO switches to YES. So from follow-system, a single tap
                // gives day mode.
                if (modType != AppCompatDelegate.MODE_NIGHT_NO) {

                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = AppCompatDelegate.MODE_NIGHT_NO;
                } else {

                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    modType = AppCompatDelegate.MODE_NIGHT_YES;

                }

                // The choice is stored before recreate(), so the new instance reads it in onCreate
                // and shows the matching theme and menu label.
                prefs.edit().putInt("modType", modType).apply();
                recreate();

                return true;

            default:
                return true;

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the delayed ad load. If the user leaves within 7000 ms of creation, no ad is
        // loaded for this instance.
        handler.removeCallbacks(adLoadRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not return from this method, so the ExtraData handling below still runs in
        // the same call.
        if (helper.shouldFinish(NinetyfiveHouse.this)) {

            this.finish();

        }

        // A non-empty ExtraData value picks the screen to open. An unknown value leaves i null, so
        // nothing opens and the value is kept.
        if (extraData != null && !extraData.equals("")) {

            Intent i = null;

            switch (extraData) {

                case "Favorites":

                    i = new Intent(context, DominNations.class);
                    break;

                case "Notes":

                    i = new Intent(context, NotesActivity.class);
                    break;

                case "Daily":

                    i = new Intent(context, VerseImageActivity.class);

                    // The list is expected to hold at least eight strings: chapter count, verse
                    // text, book number, book name, verse number, chapter number, one numeric
                    // field that is parsed and discarded, and a background image number. An empty
                    // list opens VerseImageActivity without extras.
                    ArrayList<String> data = helper.getDailyVerse(context);

                    if (data.size() > 0) {

                        int chapQuant = Integer.parseInt(data.get(0));
                        String verseText = data.get(1);
                        int bookNum = Integer.parseInt(data.get(2));
                        String bookName = data.get(3);
                        int verseNum = Integer.parseInt(data.get(4));
                        int chapterNum = Integer.parseInt(data.get(5));
                        Integer.parseInt(data.get(6));
                        int img_bg = Integer.parseInt(data.get(7));
                        i.putExtra("ChapQuant", chapQuant);
                        i.putExtra("v_text", verseText);
                        i.putExtra("b_name", bookName);
                        i.putExtra("v_number", verseNum);
                        i.putExtra("c_number", chapterNum);
                        i.putExtra("b_id", bookNum);
                        i.putExtra("imgBg", img_bg);
                        i.putExtra("from", "daily");

                    }

                    break;

                case "Random":

                    i = new Intent(context, VerseImageActivity.class);
                    break;

                case "Settings":

                    i = new Intent(context, GalileeMajest.class);
                    break;

            }

            // Clearing both the field and the stored value means each request is handled once, not
            // on every resume.
            if (i != null) {
                extraData = null;

                // clear extras
                prefs.edit().putString("ExtraData", "").apply();

                // FLAG_ACTIVITY_NEW_TASK is added because the intent was built with the context
                // field.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }

        }

    }

    @Override
    public void onStart() {

        super.onStart();

        // The same exit check as in onResume. It also runs on starts that are not followed by a
        // resume.
        if (helper.shouldFinish(NinetyfiveHouse.this)) {

            this.finish();

        }

    }

    /**
     * Ignores id and args and queries libroUri for all columns with no selection or sort, so the
     * row order is whatever the provider returns.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(activityContext, libroUri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Releases the old cursor so the adapter no longer holds it.
        adapter.swapCursor(null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A cursor that is already closed is skipped, and the adapter keeps its current data.
        if (!data.isClosed()) {
            adapter.swapCursor(data);
        }
    }

    /**
     * Handler subclass with no handleMessage override. The activity uses it only for postDelayed
     * and removeCallbacks.
     */
    private static class WeakActivityHandler extends Handler {

        public WeakActivityHandler(NinetyfiveHouse activity) {

            new WeakReference<>(activity);

        }

    }

    /**
     * Highlights the chosen tab, sets libroUri and scrolls to the stored book. An unknown name
     * falls through default into the allBooks case. With a boundary of 39 and lastBook 43, the old
     * tab scrolls to 0 and the new tab to 4, while lastBook 39 gives position 39 on the old tab
     * and 0 on the new tab.
     */
    public void selectTab(String tabName) {

        switch (tabName) {
            default:
            case "allBooks":
                allBooksTab.setBackgroundResource(amplified.bible.app.free.offline.R.drawable.top_border_bottom_selected);
                newBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                // The selected tab gets the top_border_bottom_selected background and yellow text.
                // The other two have their backgrounds cleared and white text.
                allBooksTab.setTextColor(getResources().getColor(amplified.bible.app.free.offline.R.color.colorYellow));
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(Color.WHITE);
                libroUri = SlaughAstonis.getInstance().booksUri;

                scrollToPosition(booksList, lastBook);

                break;

            case "oldBooks":
                oldBooksTab.setBackgroundResource(amplified.bible.app.free.offline.R.drawable.top_border_bottom_selected);
                newBooksTab.setBackgroundResource(0);
                allBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(Color.WHITE);
                oldBooksTab.setTextColor(getResources().getColor(amplified.bible.app.free.offline.R.color.colorYellow));
                libroUri = SlaughAstonis.getInstance().booksOldUri;

                if (lastBook <= lastNtBook) {
                    scrollToPosition(booksList, lastBook);
                } else {
                    scrollToPosition(booksList, 0);
                }

                break;

            case "newBooks":
                newBooksTab.setBackgroundResource(amplified.bible.app.free.offline.R.drawable.top_border_bottom_selected);
                allBooksTab.setBackgroundResource(0);
                oldBooksTab.setBackgroundResource(0);
                allBooksTab.setTextColor(Color.WHITE);
                newBooksTab.setTextColor(getResources().getColor(amplified.bible.app.free.offline.R.color.colorYellow));
                oldBooksTab.setTextColor(Color.WHITE);
                libroUri = SlaughAstonis.getInstance().booksNewUri;

                if (lastBook >= lastNtBook) {
                    scrollToPosition(booksList, (lastBook - lastNtBook));
                } else {
                    scrollToPosition(booksList, 0);
                }

                break;

        }

    }

    /**
     * After 200 ms it treats position as 1-based. A positive position selects and checks index
     * position-1, and the grid always smooth-scrolls index position-3 to the top over 120 ms. For
     * example, 10 selects index 9 and brings index 7 to the top, while 0 selects nothing.
     */
    public void scrollToPosition(final GridView gridView, final int position) {

        gridView.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (position > 0) {

                    gridView.setSelection((position - 1));
                    gridView.setItemChecked(position - 1, true);

                }

                gridView.smoothScrollToPositionFromTop(position - 3, 0, 120);

            }
        }, 200);

    }

    /**
     * performClick runs the tab's own listener, so a swipe stores the tab, selects it and restarts
     * the loader just like a tap. Any direction other than "prev" or "next" does nothing.
     */
    public void clickAdjacentTab(String direction) {

        TextView newTab;

        switch (direction) {
            case "prev":
                // The URI is compared by identity, so this works only because selectTab assigns
                // exactly these SlaughAstonis fields. Next cycles all, old, new, back to all,
                // and prev goes the other way. Any other value, including the null left when no
                // tab was ever selected, makes the swipe do nothing.
                if (libroUri == SlaughAstonis.getInstance().booksUri) {
                    newTab = newBooksTab;
                } else {
                    if (libroUri == SlaughAstonis.getInstance().booksOldUri) {
                        newTab = allBooksTab;
                    } else {
                        if (libroUri == SlaughAstonis.getInstance().booksNewUri) {
                            newTab = oldBooksTab;
                        } else {
                            return;
                        }
                    }
                }
                newTab.performClick();
                break;
            case "next":
                if (libroUri == SlaughAstonis.getInstance().booksUri) {
                    newTab = oldBooksTab;
                } else {
                    if (libroUri == SlaughAstonis.getInstance().booksOldUri) {
                        newTab = newBooksTab;
                    } else {
                        if (libroUri == SlaughAstonis.getInstance().booksNewUri) {
                            newTab = allBooksTab;
                        } else {
                            return;
                        }
                    }
                }
                // Runs the next tab's click listener, following the same path as the "prev" case.
                newTab.performClick();
                break;
        }

    }

    /**
     * Replaces the default back action with a confirmation dialog, since super is never called.
     * The activity closes only through the yes or more buttons.
     */
    @Override
    public void onBackPressed() {

        final Dialog dialog = new Dialog(this, amplified.bible.app.free.offline.R.style.popupRationaleStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so back or an outside tap closes the dialog the same way the no button does.
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") LinearLayout layoutDialog =
                (LinearLayout) inflater.inflate(amplified.bible.app.free.offline.R.layout.noise_interest, null);

        Button yes = layoutDialog.findViewById(amplified.bible.app.free.offline.R.id.yes);
        Button more = layoutDialog.findViewById(amplified.bible.app.free.offline.R.id.more);
        Button no = layoutDialog.findViewById(amplified.bible.app.free.offline.R.id.no);

        dialog.setContentView(layoutDialog);

        dialog.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                // An exit ad is shown only when the exit count is positive, ads are allowed,
                // nothing was purchased and getLaunchCount() is above 1. In that case the method
                // returns without finishing, so the app stays open.
                if (exitInterstitialCount > 0) {

                    if (helper.shouldShowAds(context) && !purchased) {

                        if (((BeggedDisgrac) getApplication()).getLaunchCount() > 1) {

                            helper.showExitAd(exitInterstitialCount, context, NinetyfiveHouse.this);

                            return;

                        }

                    }
                }

                // Records the exit through helper.markExited, then finishAffinity closes this
                // activity and the ones below it in the task that share its affinity.
                helper.markExited(getApplicationContext(), false);
                NinetyfiveHouse.this.finishAffinity();

            }

        });

        // Opens the exit_url address, then exits the same way as the yes button, without trying
        // the exit ad.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                if (analytics != null) {

                    analytics.sendEvent(context, "Exit menu", "Button", "More");

                }

                Intent i = new Intent(Intent.ACTION_VIEW);

                i.setData(Uri.parse(getString(R.string.exit_url)));

                startActivity(i);
                helper.markExited(getApplicationContext(), false);
                NinetyfiveHouse.this.finishAffinity();


            }

        });

        // Only closes the dialog and leaves the home screen as it was.
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }

        });

    }

}
