/*
 * Home screen that lists books from a content provider in a grid and lets the user switch between
 * three tabs, each backed by its own content URI. onCreate reads saved state, calls selectTab to
 * set currentTab, then starts loader 112; onCreateLoader builds a CursorLoader on currentTab, and
 * onLoadFinished hands the cursor to the grid's adapter. Tab clicks, and swipes through swipeTab,
 * save the tab name, call selectTab and restart the same loader. Tapping a book opens its
 * chapters. The back button, options menu and onResume route to exit handling, other screens, font
 * scaling and a screen requested through the saved ExtraData value.
 */
package amplified.bible.app.free.offline;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import base.BaseActivity;
import adapter.VerseCursorAdapter;

import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.GalileeMajest;
import amplified.bible.app.free.offline.amosothni.SlaughAstonis;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.activities.ChaptersActivity;
import amplified.bible.app.free.offline.dowhteqpu.DominNations;
import amplified.bible.app.free.offline.ui.VerseImageActivity;
import amplified.bible.app.free.offline.activities.SubscriptionActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Displays the book list split over three tabs.
 */
public class GraciouHuxdo extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Boundary between the second and third tabs' book ids, read from a string resource in
     * onCreate. Being static, it keeps the last parsed value across instances.
     */
    public static int lastOldBook;

    private int fontSize;
    /**
     * Read once from prefs in onCreate. Grid clicks write the new id to prefs but not to this
     * field, so tab switches in the same session scroll to the value read at creation.
     */
    private int lastBook;
    /**
     * Loaded from prefs in onCreate and consumed by onResume, which clears it once it has started
     * a matching screen.
     */
    private String extraData;

    /**
     * Taken from prefs key "exits", falling back to an integer resource. The exit dialog considers
     * an ad only while it is above zero.
     */
    private int exitCount;
    /**
     * Replaced by the "Ref" intent extra when present. Only the values "Splash" and
     * "IntroActivity" trigger run counting in onCreate.
     */
    private String referrer = "nulo";
    private Context context;
    private AppCompatActivity activity;

    private boolean purchased;

    private VerseCursorAdapter adapter;
    private VerseCursorAdapter.ViewBinder viewBinder;

    private Dialog exitDialog;
    private Dialog promoDialog;
    private Dialog toolDialog;
    private TextView titleView;
    private TextView selectedBook;

    private TextView firstTabView;
    private TextView secondTabView;
    private TextView thirdTabView;

    /**
     * Holds one of the three URIs from the SlaughAstonis singleton. swipeTab compares it by
     * reference, so it must be assigned from those same fields and not from a parsed copy.
     */
    private Uri currentTab;

    private GridView bookGrid;

    private SharedPreferences prefs;
    /**
     * Created once in onCreate and shared by the three tab listeners and the grid click listener,
     * each of which applies its own write.
     */
    private SharedPreferences.Editor prefsEditor;

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appManager = AppHelper.INSTANCE;

    /**
     * Paired by index with toViews: the "nombre" column of each row fills the ydenariuSnare view
     * of a cell. The grid click handler reads the book name back from that view.
     */
    private final String[] fromColumns = new String[]{
            "nombre"
    };

    private final int[] toViews = new int[]{
            R.id.ydenariuSnare
    };

    /**
     * Night mode read from prefs key "modType". It is toggled and saved by the night menu item,
     * and checked when building the menu title.
     */
    private int themeMode;

    /**
     * Highlights the given tab, switches the content URI and scrolls to the last opened book
     */
    public void selectTab(final String tabName, final GridView bookGrid) {

        // Grid position to scroll to, computed per tab from lastBook.
        int bookPosition;
        boolean invalidPosition = false;

        // The default label shares the first tab's body, so an unknown name, such as a stale saved
        // tab value, selects the first tab.
        switch (tabName) {

            case "ocontinPgdjm":
                /* Second tab selected */

                secondTabView.setBackgroundResource(R.drawable.height_david);

                thirdTabView.setBackgroundResource(0);
                firstTabView.setBackgroundResource(0);

                firstTabView.setTextColor(Color.WHITE);
                thirdTabView.setTextColor(Color.WHITE);

                secondTabView.setTextColor(getResources().getColor(R.color.gpresiAubyt));

                // Only the highlighted tab gets the background drawable and accent colour. The
                // other two are cleared and set to white so that one tab appears selected.
                currentTab = SlaughAstonis.getInstance().booksOldUri;
                bookPosition = lastBook;

                // On the second tab, a lastBook above lastOldBook is treated as out of range and
                // the grid is reset to position 0.
                if (bookPosition > lastOldBook) {
                    invalidPosition = true;

                }

                break;

            default:
            case "utxgpRgfy":
                /* First tab selected */

                firstTabView.setBackgroundResource(R.drawable.height_david);

                secondTabView.setBackgroundResource(0);
                thirdTabView.setBackgroundResource(0);

                firstTabView.setTextColor(getResources().getColor(R.color.gpresiAubyt));
                secondTabView.setTextColor(Color.WHITE);
                thirdTabView.setTextColor(Color.WHITE);

                // The first tab uses lastBook unchanged, with no range check.
                currentTab = SlaughAstonis.getInstance().booksUri;
                bookPosition = lastBook;

                break;

            case "ventreaSaid":
                /* Third tab selected */

                thirdTabView.setBackgroundResource(R.drawable.height_david);

                firstTabView.setBackgroundResource(0);
                secondTabView.setBackgroundResource(0);

                thirdTabView.setTextColor(getResources().getColor(R.color.gpresiAubyt));
                secondTabView.setTextColor(Color.WHITE);
                firstTabView.setTextColor(Color.WHITE);

                currentTab = SlaughAstonis.getInstance().booksNewUri;
                bookPosition = lastBook;

                // Third-tab positions count from lastOldBook. With lastOldBook 39 and lastBook
                // 45, the grid scrolls to position 6. A lastBook below lastOldBook falls back to
                // position 0.
                if (bookPosition < lastOldBook) {
                    invalidPosition = true;
                }
                else {
                    bookPosition -= lastOldBook;
                }

                break;
        }

        // Position 0 makes the delayed task in scrollToPosition do nothing, so an out-of-range
        // book leaves the grid's scroll unchanged.
        if (invalidPosition) {
            scrollToPosition(bookGrid, 0);
        } else {
            scrollToPosition(bookGrid, bookPosition);
        }
    }

    /**
     * A closed cursor is ignored. The old cursor returned by swapCursor is not closed here,
     * because a CursorLoader owns and closes the cursors it delivers.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        if (!cursor.isClosed()) {
            adapter.swapCursor(cursor);
        }
    }

    /**
     * Detaches the adapter from its data when the loader is reset. A null adapter is skipped
     * because the reset may come before onCreate has built it.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor oldC = adapter.swapCursor(null);
            if (oldC != null) oldC.close();
        }
    }

    /**
     * Switches to the next or previous tab
     */
    public void swipeTab(final String direction) {

        // "next" cycles first, second, third, then back to first; "prev" runs the reverse way.
        // performClick runs the tab's own listener, so the tab is saved and the loader restarted
        // exactly as on a tap. Any other direction, or a currentTab matching none of the three
        // URIs, does nothing.
        switch (direction) {

            case "next":

                if (currentTab == SlaughAstonis.getInstance().booksUri) {
                    secondTabView.performClick();
                } else if (currentTab == SlaughAstonis.getInstance().booksOldUri) {
                    thirdTabView.performClick();
                } else if (currentTab == SlaughAstonis.getInstance().booksNewUri) {
                    firstTabView.performClick();
                }

                break;

            case "prev":

                if (currentTab == SlaughAstonis.getInstance().booksUri) {
                    thirdTabView.performClick();
                } else if (currentTab == SlaughAstonis.getInstance().booksOldUri) {
                    firstTabView.performClick();
                } else if (currentTab == SlaughAstonis.getInstance().booksNewUri) {
                    secondTabView.performClick();
                }

                break;
        }
    }

    /**
     * Scrolls through the GridView
     */
    public void scrollToPosition(final GridView grid, final int position) {
        // The scroll runs 500 ms later on the grid's thread instead of at once. A position of 0 or
        // less does nothing. For position 6, item 5 is selected and the grid smooth-scrolls to
        // bring item 4 to the top over 120 ms.
        if (grid != null) {
            grid.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        grid.setSelection(position - 1);
                        grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }

    /**
     * Builds a new exit dialog on each back press, replacing the field, and does not call super,
     * so back alone never closes the screen. The dialog is shown only while the activity is not
     * finishing.
     */
    @Override
    public void onBackPressed() {

        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.plunde_fillin, null);

        Button yes = layout.findViewById(R.id.yes);
        Button more = layout.findViewById(R.id.more);
        Button no = layout.findViewById(R.id.no);
        ImageView closeIcon = layout.findViewById(R.id.cruz_de_salir);

        exitDialog.setContentView(layout);

        // activity is set in onCreate, so it is null only if back is pressed before creation has
        // run.
        Activity hostActivity = activity;
        if (hostActivity != null && !hostActivity.isFinishing()) {
            exitDialog.show();
        }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                // An exit ad is requested only when exitCount is above zero, ads are allowed,
                // nothing was purchased and the app's launch count is above 1. Every other path
                // marks the exit and calls finishAffinity, which closes this task's activities
                // from this one down.
                if (exitCount > 0) {

                    boolean shouldShow = appManager.shouldShowAds(context);

                    if (shouldShow && !purchased) {

                        BeggedDisgrac mApp = (BeggedDisgrac) getApplication();
                        int launchCount = mApp.getLaunchCount();

                        if (launchCount > 1) {
                            // In this branch the activity does not finish itself. It passes
                            // exitCount, context and itself to showExitAd.
                            appManager.showExitAd(exitCount, context, activity);
                        } else {

                            appManager.markExited(getApplicationContext(), false);

                            finishAffinity();
                        }
                    } else {

                        appManager.markExited(getApplicationContext(), false);

                        finishAffinity();
                    }
                } else {

                    appManager.markExited(getApplicationContext(), false);

                    finishAffinity();
                }
            }

        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                if (analytics != null) {
                    analytics.sendEvent(context, "Exit menu", "Button", "More");
                }

                // Opens the link held in the string resource through ACTION_VIEW, then marks the
                // exit and closes the task, as "yes" does.
                final Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(getString(R.string.usocketHardene)));

                startActivity(intent);

                appManager.markExited(getApplicationContext(), false);

                finishAffinity();
            }

        });

        // "no" and the close icon only dismiss the dialog, leaving the user on this screen.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }

        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }

        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters below: tab views and lastOldBook must exist before selectTab, and
        // selectTab must run before the loader starts.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mischie_dfajn);

        context = this;

        activity = this;

        // The static flags on the application class keep ads and promo from being initialised
        // again by later creations in the same process.
        if (!BeggedDisgrac.adsInitialized && appManager.shouldShowAds(this)) {
            appManager.initAds(context.getApplicationContext());
        }

        if (!BeggedDisgrac.promoInitialized && appManager.shouldShowAds(context)) {
            appManager.initPromo(context.getApplicationContext());
        }

        appManager.setupWindow(context, getWindow());

        firstTabView = this.findViewById(R.id.utxgpRgfy);
        secondTabView = this.findViewById(R.id.ocontinPgdjm);
        thirdTabView = this.findViewById(R.id.ventreaSaid);

        // The resource must hold a plain integer or this throws. lastOldBook is static and
        // selectTab reads it, so it has to be set before selectTab runs.
        lastOldBook = Integer.parseInt(context.getString(R.string.qseverelPartly));

        // When lastOldBook is below 30, this layout is hidden.
        LinearLayout linearLayout = this.findViewById(R.id.qsurrounMessage);

        if (lastOldBook < 30) {
            linearLayout.setVisibility(View.GONE);
        }

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // These preferences are keyed by this class's simple name and hold the tab, last book,
        // font size, run and alarm counters, theme and ExtraData.
        prefs = appManager.getPreferences(context, getClass().getSimpleName());

        // Stored in a static on the application class, so other screens read the same text mode.
        BeggedDisgrac.textMode = prefs.getString("xmusiciClothi", "DEFAULT");

        fontSize = prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);

        String lastTab = prefs.getString("lastTab", "utxgpRgfy");

        int runCount = prefs.getInt("numRun", 0);
        int alarmRun = prefs.getInt("isAlarm", 0);
        themeMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

        String timePrefKey = "verTime";

        String timePref = defaultPreferences.getString(timePrefKey, appManager.defaultVerseTime());

        // The resource must hold a plain integer or parseInt throws during creation.
        exitCount = prefs.getInt("exits",
                Integer.parseInt(context.getString(R.string.yatrgnKindne)));

        purchased = prefs.getBoolean("isPurchased", false);

        extraData = prefs.getString("ExtraData", "");

        // Store the current permission states in the default preferences
        final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
        final String STATE = Manifest.permission.READ_PHONE_STATE;

        // Both checks use EasyPermissions against the application context. The results are only
        // recorded here, and nothing is requested.
        final boolean hasLocation = EasyPermissions.hasPermissions(activity.getApplicationContext(), LOCATION);
        final boolean hasPhoneState = EasyPermissions.hasPermissions(activity.getApplicationContext(), STATE);

        boolean canDrawOver;
        // Settings.canDrawOverlays exists only from API 23, so older devices record false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawOver = Settings.canDrawOverlays(context);
        } else {
            canDrawOver = false;
        }

        // Each flag is written through a separate editor and apply call to the default
        // preferences.
        defaultPreferences.edit().putBoolean("pref_perm_location", hasLocation).apply();
        defaultPreferences.edit().putBoolean("pref_perm_state", hasPhoneState).apply();
        defaultPreferences.edit().putBoolean("pref_perm_overlay", canDrawOver).apply();

        // With readAgain false, the defaults from the XML are applied only once, so values the
        // user has already changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        prefsEditor = prefs.edit();

        AppCompatDelegate.setDefaultNightMode(themeMode);

        Bundle extrasBundle = this.getIntent().getExtras();

        // getString returns null when "Ref" is missing, which the next check turns back into the
        // default.
        if (extrasBundle != null && !extrasBundle.isEmpty()) {
            referrer = extrasBundle.getString("Ref");
        }

        if (referrer == null || referrer.isEmpty()) {
            referrer = "nulo";
        }

        if (analytics != null) {
            analytics.trackScreen(this, "Home");
        }

        // Runs are counted only when the screen was reached from the splash or intro screen, so
        // returning from inner screens does not raise numRun.
        if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {

            runCount++;
            prefs.edit().putInt("numRun", runCount).apply();

            // The reminder is scheduled once: isAlarm becomes 1 afterwards. It is scheduled only
            // when the resource flag reads "1".
            if (alarmRun == 0) {

                if (context.getResources().getString(R.string.cmauledShortly).equals("1")) {

                    int hour;
                    int minute;

                    // timePref must look like "hour:minute", or the index or parse throws. "07:05"
                    // gives hour 7 and minute 5, passed on as "7:5".
                    String splitter[] = timePref.split(":");
                    minute = Integer.parseInt(splitter[1]);
                    hour = Integer.parseInt(splitter[0]);

                    appManager.scheduleReminder(1, hour + ":" + minute, context,
                            "day", "jxsribrings.DevoursPhysic", 1, timePrefKey);

                    prefs.edit().putInt("isAlarm", 1).apply();
                }
            }

            // The tool dialog is built on even runs from 2 upward: 2, 4, 6 and so on.
            if (runCount >= 2) {

                if (runCount % 2 == 0) {
                    toolDialog = appManager.buildToolDialog(context, "tool");
                }
            }

            // The promo dialog is built only on the listed run counts, and only when ads are
            // allowed.
            if (runCount == 3 || runCount == 5 || runCount == 7 || runCount == 11 || runCount == 15
                    || runCount == 19 || runCount == 23 || runCount == 27 || runCount == 33
                    || runCount == 39 || runCount == 45) {

                if (appManager.shouldShowAds(context)
                        && referrer != null && analytics != null) {

                    promoDialog = appManager.buildPromoDialog(context, this);
                }
            }
        }

        // titleView is assigned only inside this block. The title click listener set later
        // dereferences it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            LayoutInflater inflater = LayoutInflater.from(this);

            View customNav = inflater.inflate(R.layout.refra_journ, null);

            titleView = customNav.findViewById(R.id.emountHeaven);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);

            titleView.setText(getResources().getString(R.string.jvengeBronz));
        }

        bookGrid = this.findViewById(R.id.oteacheChaldea);

        // Single choice mode lets a tapped book stay selected, which the click handler sets with
        // setSelected.
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // This must run before initLoader below. It sets currentTab from the saved tab name, and
        // onCreateLoader reads currentTab to pick the URI. It also needs lastOldBook to be parsed
        // already.
        selectTab(lastTab, bookGrid);

        // The adapter starts without a cursor. Rows appear only after onLoadFinished swaps one in,
        // and the registered content observer keeps the adapter aware of data changes.
        adapter = new VerseCursorAdapter(
                context,
                R.layout.jehohan_remove, null,
                fromColumns,
                toViews,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };

        // Loader id 112 is reused by every tab listener. restartLoader on it drops the current
        // loader and calls onCreateLoader again, which reads the new currentTab.
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        bookGrid.setAdapter(adapter);

        // Each tab listener saves its name as lastTab, calls selectTab to change currentTab and
        // restarts the loader. The restart must follow selectTab so that the new loader uses the
        // new URI.
        firstTabView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                appManager.scrollGrid(bookGrid, 1000);

                prefsEditor.putString("lastTab", "utxgpRgfy").apply();

                selectTab("utxgpRgfy", bookGrid);

                LoaderManager.getInstance(activity).restartLoader(112, null,
                        GraciouHuxdo.this);
            }
        });

        secondTabView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                appManager.scrollGrid(bookGrid, 1000);

                prefsEditor.putString("lastTab", "ocontinPgdjm").apply();

                selectTab("ocontinPgdjm", bookGrid);

                LoaderManager.getInstance(activity).restartLoader(112, null,
                        GraciouHuxdo.this);
            }
        });

        thirdTabView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                appManager.scrollGrid(bookGrid, 1000);

                prefsEditor.putString("lastTab", "ventreaSaid").apply();

                selectTab("ventreaSaid", bookGrid);

                LoaderManager.getInstance(activity).restartLoader(112, null,
                        GraciouHuxdo.this);
            }
        });

        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View v, int position, long bookID) {

                // The name shown in the tapped cell is sent along with the id, so ChaptersActivity
                // gets both "Book" and "BookName".
                selectedBook = v.findViewById(R.id.ydenariuSnare);
                CharSequence selectedString = selectedBook.getText();
                String bookName = selectedString.toString();

                // bookID is narrowed to int and saved as lastBook. selectTab compares that value
                // with lastOldBook on the next create.
                prefsEditor.putInt("lastBook", (int) bookID);
                prefsEditor.apply();

                // Marks the tapped cell, in line with the single choice mode set above.
                v.setSelected(true);

                Intent i = new Intent(GraciouHuxdo.this, ChaptersActivity.class);

                i.putExtra("Book", (int) bookID);
                i.putExtra("BookName", bookName);

                startActivity(i);
            }

        });

        // A title tap logs an event and builds a promo dialog, but only when the tracker is
        // non-null.
        titleView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                if (analytics != null) {
                    analytics.sendEvent(context, "Home title", "Click", "Play");
                    promoDialog = appManager.buildPromoDialog(context, GraciouHuxdo.this);
                }
            }

        });

        // Left and right swipes on the grid move to the next or previous tab through swipeTab.
        bookGrid.setOnTouchListener(new SwipeNavigationListener(this) {
            @Override
            public void onSwipeLeft() {
                swipeTab("next");
            }

            @Override
            public void onSwipeRight() {
                swipeTab("prev");
            }
        });

        appManager.trackSession(BeggedDisgrac.getSessionId());
    }

    /**
     * Store and video items are hidden when their features are disabled. In night mode the night
     * item's title is replaced, so it names the opposite action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.doesnt_fastene, menu);

        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        if (!appManager.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }

        if (!appManager.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
            nightItem.setTitle(getResources().getString(R.string.amyselfObscur));
        }

        return true;

    }

    /**
     * Detaches the grid and adapter from the cursor and dismisses any of the three dialogs that
     * were built, so none outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        appManager.setActive(false, this);

        extraData = null;

        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (viewBinder != null) {
            viewBinder = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        // Clears "ExtraData" in the "BiblePreferences" file. MODE_MULTI_PROCESS is deprecated and
        // has no effect on current Android versions.
        SharedPreferences extraPrefs = getApplicationContext().getSharedPreferences(
                "BiblePreferences", Context.MODE_MULTI_PROCESS);

        extraPrefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pitem) {

        // Each branch either fills intent, which is started once at the end, or handles the item
        // itself and returns true early. An unknown id returns true without starting anything.
        int id = pitem.getItemId();
        Intent intent = null;

        if (id == R.id.menu_fav) {
            // --------------------- Favorites
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Favorites");
            }

            intent = new Intent(this, DominNations.class);
        } else if (id == R.id.menu_notes) {
            // --------------------- Notes
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Notes");
            }

            intent = new Intent(this, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            // --------------------- Marked
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, GatheredThousand.class);
        } else if (id == R.id.menu_night) {
            // --------------------- Night
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Night");
            }

            // Any mode other than MODE_NIGHT_NO, for example follow-system, switches to NO, and NO
            // switches to YES. A mode of MODE_NIGHT_FOLLOW_SYSTEM therefore becomes NO on the
            // first tap.
            if (themeMode == AppCompatDelegate.MODE_NIGHT_YES || themeMode != AppCompatDelegate.MODE_NIGHT_NO) {
                themeMode = AppCompatDelegate.MODE_NIGHT_NO;
                AppCompatDelegate.setDefaultNightMode(themeMode);
            } else {
                themeMode = AppCompatDelegate.MODE_NIGHT_YES;
                AppCompatDelegate.setDefaultNightMode(themeMode);
            }

            // The new mode is saved before recreate so that onCreate reads it back from "modType".
            prefs.edit().putInt("modType", themeMode).apply();

            this.recreate();

            return true;
        } else if (id == R.id.menu_rateus) {
            // --------------------- Rate app
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Rate Us");
            }

            appManager.rateApp(context);

            return true;
        } else if (id == R.id.menu_more) {
            // --------------------- More apps
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "More apps");
            }

            intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(getResources().getString(R.string.usocketHardene)));
        } else if (id == R.id.menu_feedback) {

            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Feedback");
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.rslungClods)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rgedalWnva) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.orealizeAlmond));

        } else if (id == R.id.menu_settings) {
            // --------------------- Settings
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Settings");
            }

            intent = new Intent(this, GalileeMajest.class);
        } else if (id == R.id.menu_ads) {
            // --------------------- Remove Ads
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Remove ads");
            }

            // When either resource string is empty, the item does nothing and the subscription
            // screen is not opened.
            String checkPro = getResources().getString(R.string.oimokHidden);
            String checkProSig = getResources().getString(R.string.cfallingAfterw);

            if (checkPro.equals("") || checkProSig.equals("")) {
                return true;
            } else {
                intent = new Intent(this, SubscriptionActivity.class);
            }
        } else if (id == R.id.menu_store) {
            // --------------------- Store
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Store");
            }

            appManager.openFeature(context, "str");

            return true;
        } else if (id == R.id.menu_video) {
            // --------------------- Video
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Video");
            }

            appManager.openFeature(context, "vid");

            return true;
        } else if (id == R.id.menu_share) {
            // ------------------- Share app
            if (analytics != null) {
                analytics.sendEvent(context, "Home menu", "Click", "Share app");
            }

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.bdelivUtter));

            // The share text is the resource message followed by a store link built from this
            // app's package name.
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.fperpetCyzts) + "\n "
                            + "https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());

            sharingIntent.setType("text/plain");

            intent = Intent.createChooser(sharingIntent,
                    getResources().getString(R.string.frestitMystery));
        } else {
            return true;
        }

        // Reached only by the branches that filled intent.
        startActivity(intent);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // shouldFinish is checked here and in onStart, so the activity closes itself whenever the
        // helper reports it should.
        if (appManager.shouldFinish(this)) {
            finish();
        }

        // fontSize becomes the fractional digits of a scale: 2 gives "1.2f", parsed as 1.2, and 15
        // gives 1.15. parseFloat accepts the trailing "f".
        String fontScalar = "1." + fontSize + "f";

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();

        // The scale is applied on each resume, so a font size changed elsewhere takes effect when
        // returning to this screen.
        float fontScale = Float.parseFloat(fontScalar);
        appManager.applyFontScale(GraciouHuxdo.this, config, fontScale);

        // Open the screen requested through ExtraData

        if (extraData != null && !extraData.equals("")) {

            Intent intent = null;

            // Maps a requested screen name to an intent. "Random" opens the verse image screen
            // with no extras.
            switch (extraData) {
                case "Settings":
                    intent = new Intent(context, GalileeMajest.class);
                    break;
                case "Daily":

                    intent = new Intent(context, VerseImageActivity.class);

                    ArrayList<String> dailyVerseData = appManager.getDailyVerse(context);

                    // The helper's list is read by position: chapter count, verse text, book id,
                    // book name, verse number, chapter number, then two integers for the
                    // background. Only index 7 is sent, as "imgBg".
                    if (dailyVerseData.size() > 0) {

                        int ChapQuant = Integer.parseInt(dailyVerseData.get(0));
                        String v_text = dailyVerseData.get(1);

                        int b_id = Integer.parseInt(dailyVerseData.get(2));
                        String b_name = dailyVerseData.get(3);

                        int v_number = Integer.parseInt(dailyVerseData.get(4));
                        int c_number = Integer.parseInt(dailyVerseData.get(5));

                        int imgBgId = Integer.parseInt(dailyVerseData.get(6));

                        int imgBg = Integer.parseInt(dailyVerseData.get(7));

                        intent.putExtra("ChapQuant", ChapQuant);

                        intent.putExtra("v_text", v_text);
                        intent.putExtra("b_name", b_name);
                        intent.putExtra("v_number", v_number);
                        intent.putExtra("c_number", c_number);
                        intent.putExtra("b_id", b_id);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("from", "daily");

                    }

                    break;
                case "Random":

                    intent = new Intent(context, VerseImageActivity.class);

                    break;
                case "Favorites":

                    intent = new Intent(context, DominNations.class);

                    break;
                case "Notes":

                    intent = new Intent(context, NotesActivity.class);

                    break;

            }

            // An unknown name leaves intent null, so extraData and its saved value stay in place
            // for the next resume.
            if (intent != null) {

                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on start as well as on resume, so the activity can close even before onResume
        // runs.
        if (appManager.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Loads the whole table for the current tab: no projection, selection or sort order. The
     * loader id is not checked because this activity starts only loader 112.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Falls back to the first tab's URI if selectTab has not set one.
        if (currentTab == null) {
            currentTab = SlaughAstonis.getInstance().booksUri;
        }

        return new CursorLoader(
                activity,
                currentTab,
                null,
                null,
                null,
                null
        );
    }

}
