/*
 * Shows one chapter as a scrolling verse list and lets the reader act on single verses. onCreate
 * reads book, chapter and verse from the launching intent and starts loader 112; onLoadFinished
 * swaps its cursor into the adapter, whose getView builds each row from cursor columns plus
 * database lookups. Taps, the context menu and the colour sheet write marks and favourites to the
 * database, then restart loader 112 so rows rebuild. Chapter moves start a fresh instance of this
 * activity, text-to-speech is rebuilt in onResume and released on pause, stop and destroy, and a
 * chain of ad loaders hands off between providers.
 */
package amplified.bible.app.free.offline;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.VerseCursorAdapter;
import amplified.bible.app.free.offline.activities.SubscriptionActivity;
import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.GalileeMajest;
import amplified.bible.app.free.offline.amosothni.SlaughAstonis;
import amplified.bible.app.free.offline.dowhteqpu.DominNations;
import amplified.bible.app.free.offline.ui.VerseImageActivity;
import base.BaseActivity;
import data.BibleDatabase;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Activity that is both the search view's query listener and the cursor loader's callback target.
 * Most state lives in fields because the row adapter, the click handlers and the menu callbacks
 * all read the same book, chapter and display flags.
 */
public class ComesAnswered extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * fontSize 0 means "use the layout's default sizes": every size change in getView and the
     * header is guarded by fontSize > 0. bookTotal bounds forward navigation, and the colour ints
     * are resolved once in onCreate and reused per row.
     */
    private int fontSize, bookTotal, colorWhite, colorBlack, colorMark, colorAccent,
            colorYellow, backgroundIndex;
    /**
     * Boxed Integers, filled from intent extras in onCreate. Comparisons such as
     * chapterNumber.equals(chapterCount) compare values, and arithmetic unboxes them. dailyFlag 1
     * turns on the daily-verse highlight and extra bookkeeping.
     */
    private Integer bookNumber,chapterNumber,verseNumber,chapterCount,bookIndex,dailyFlag;
    /**
     * Speech rate and pitch as passed to the engine, derived in onResume from stored integers
     * divided by ten.
     */
    private double speechRate, speechPitch;
    private String bookName,versionCode, audioLanguage, audioVoices;
    private AppCompatActivity activity;
    private BibleDatabase database;
    private VerseCursorAdapter verseAdapter;
    private SharedPreferences prefs;
    private TextToSpeech tts;
    private Context context;
    private SpeechProgress speechListener;
    private ListView verseList;
    private ImageView soundIcon, commentsIcon, notesIcon, numbersIcon;
    /**
     * searching blocks speech while the search action view is open; ttsReady turns true only after
     * the engine reports successful init.
     */
    private boolean showComments, showNotes, showNumbers, searching, ttsReady;
    private TextView titleView;

    private LinearLayout topMenu, adLayout, fbAdView;
    private BottomSheetDialog bottomSheet;

    // fb ads
    private NativeBannerAd fbNativeBanner;
    private NativeAdLayout fbAdContainer;

    // admob ads
    private com.google.android.gms.ads.formats.UnifiedNativeAdView admobNativeView;
    private MediaView mediaView;
    private AdView adView;
    private WebView webBanner;

    // Loading layout
    private RelativeLayout loadingLayout;

    /**
     * Counts attempts across the ad fallback chain. Every loader method checks adAttempts <= 6
     * first and, once the count passes 6, falls through to loadWebBanner instead of asking another
     * provider.
     */
    private int adAttempts = 1;

    /**
     * Called on most provider failure paths so alternating providers cannot keep handing off to
     * each other forever.
     */
    private void incrementAdAttempts() {
        adAttempts ++;
    }

    /**
     * Stops and shuts the engine down and drops both references, so a later onResume always builds
     * a new engine and listener. Called from onPause, onStop, onDestroy and onBackPressed; the
     * null checks make repeated calls harmless.
     */
    private void stopSpeech() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        if (speechListener != null){
            speechListener = null;
        }
    }

    /**
     * The three dialogs take the activity at field initialisation and are reused for every show
     * call on this screen.
     */
    private final FontDialog fontDialog = new FontDialog(this);
    private final ChapterDialog chapterDialog = new ChapterDialog(this);
    private final NoteDialog noteDialog = new NoteDialog(this);
    // Analytics
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper utils = AppHelper.INSTANCE;

    /**
     * Builds the whole screen. The order matters: preferences and extras must be read before the
     * list adapter is created, because every row reads bookName, chapterNumber, fontSize and the
     * show flags. Everything verse-related lives inside the extras check.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before any findViewById below, including the toolbar title view
        // inflated into the action bar.
        setContentView(R.layout.mighty_cattle);
        context = this;
        activity = this;

        // Toolbar
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();

        // Status Bar Color
        utils.setupWindow(context, getWindow());

        topMenu = findViewById(R.id.menuTop);
        adLayout = findViewById(R.id.adLayout);

        // Screen settings are applied before the stored values below are read, so the layout
        // already reflects them.
        utils.applyScreenSettings(this);
        backgroundIndex = utils.getImageBackground(context);

        if (ab !=null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            View cView= LayoutInflater.from(this).inflate(R.layout.israel_produces, null);
            titleView = cView.findViewById(R.id.toolbar_title);
            ab.setCustomView(cView);
            ab.setDisplayShowCustomEnabled(true);

        }

        // Preferences are scoped by this class's simple name, so the show flags, font size and
        // last-read chapters are kept per screen.
        prefs = utils.getPreferences(context, getClass().getSimpleName());
        versionCode = utils.getBibleVersion(context);
        // Default 0 keeps the layout's own text sizes until the reader picks a size in the font
        // dialog.
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        int theme = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);

        // chapterViews is a static counter shared across instances; from the second chapter opened
        // in a process onward, a shortcut is created when the stored installed-shortcut value
        // differs from the current app version code and creation is allowed.
        BeggedDisgrac.chapterViews++;
        if (BeggedDisgrac.chapterViews >= 2){
            if (shortcutInstalled != utils.getAppVersionCode(context)) {
                if (utils.canCreateShortcut(context)){
                    utils.createShortcut(context);
                }
            }
        }

        // Analytics
        if (analytics !=null){
            analytics.trackScreen(this, "Verses");
        }

        LinearLayout footer = findViewById(R.id.footer);
        LinearLayout content = findViewById(R.id.contenido);

        // Ads are requested only when a network is available, the noBanner flag is off and nothing
        // was purchased. The provider index chooses the first loader; each loader falls back to
        // the others on failure.
        if (utils.isNetworkAvailable(context)) {
            if (!noBanner) {
                if (!isPurchased) {
                    int adType = utils.getAdProvider(this);
                    switch (adType) {
                        // Provider 0 clears and hides the footer and drops the content padding
                        // before starting the native banner loader, which places its ad into a
                        // separate container rather than the footer.
                        case 0:
                            if (adLayout!=null){
                                // hide the ad footer
                                adLayout.removeAllViews();
                                footer.setVisibility(View.GONE);
                                content.setPadding(0,0,0,0);
                            }

                            loadFacebookNative();
                            break;
                        case 1:
                            loadFacebookNative();
                            break;
                        case 2:
                            loadAdmobNative();
                            break;
                        case 3:
                            loadWebBanner();
                            break;
                    }
                }
            }
        }

        // Runs independently of the network check, so an ad-free user never sees the footer even
        // when offline.
        if (noBanner || isPurchased){
            footer.setVisibility(View.GONE);
            content.setPadding(0,0,0,0);
        }

        // Colours are resolved once here; getView and the mark handling compare against these
        // exact ints, for example a row background equal to colorWhite means "not marked".
        colorWhite = context.getResources().getColor(R.color.colorWhite);
        colorBlack = context.getResources().getColor(R.color.colorBlack);
        colorMark = context.getResources().getColor(R.color.colorMark);
        colorAccent = context.getResources().getColor(R.color.colorPrimary);
        colorYellow = context.getResources().getColor(R.color.colorYellow);

        // Applies the stored night-mode setting, defaulting to MODE_NIGHT_NO when none was saved.
        AppCompatDelegate.setDefaultNightMode(theme);

        // Without extras none of the list, loader, navigation or icon setup below runs.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {

            // Missing integer extras read as 0, so verseNumber 0 means "no verse to scroll to" and
            // dailyFlag 0 means a normal chapter open.
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            // For the daily verse, the chapter is recorded as last read for this book and
            // notification 3010 is cancelled.
            if (dailyFlag == 1){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();

                NotificationManager nManager;
                nManager = (NotificationManager) getSystemService( android.content.Context.NOTIFICATION_SERVICE );
                if (nManager !=null){
                    nManager.cancel(3010);

                }
            }

            // Text filtering is enabled so the adapter's filter, driven by search submit, can
            // replace the cursor.
            verseList = findViewById(android.R.id.list);
            verseList.setTextFilterEnabled(true);

            /* Add Loading View to List */
            loadingLayout = new RelativeLayout(this);
            // The overlay is opaque white so the empty list underneath is hidden until the cursor
            // arrives.
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar progressBar = new ProgressBar(this, null,
                    android.R.attr.progressBarStyleLarge);
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            progressBar.setIndeterminate(true);
            // setEmptyView does not put the view into the hierarchy, which is why the bar is also
            // added to loadingLayout below. The overlay stays until the verses arrive in onLoadFinished().
            verseList.setEmptyView(progressBar);

            // Must add the progress bar to the root of the layout
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            // 100 by 100 pixel box centred in the overlay for the spinner.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            loadingLayout.addView(progressBar, params);

            ViewGroup layout = findViewById(android.R.id.content);
            // The overlay sits on the content root above the list. onLoadFinished() is the only place that
            // hides it.
            layout.addView(loadingLayout);

            //-- load data
            LoaderManager.getInstance(this).initLoader(112, null, this);
            // The loader started just above delivers the verse cursor to onLoadFinished; the
            // database opened here serves per-row heading, note and comment lookups, marks,
            // favourites and the book data used by navigation.
            database = new BibleDatabase(this);
            database.open();

            titleView.setText(bookName + " " + chapterNumber);
            // bookIndex, not bookNumber, is the key for the heading, note and comment lookups
            // inside getView.
            bookIndex = database.getBookCode(bookNumber);

            // Clickable Header
            LinearLayout headerLayout = new LinearLayout(this);
            // The header is a tappable title row at the top of the list that opens the chapter
            // picker, like the toolbar title.
            headerLayout.setOrientation(LinearLayout.VERTICAL );
            final TextView tv = new TextView(this);
            tv.setText(bookName + " " + chapterNumber);
            // With a chosen font size the title is 13 points larger than verse text, for example
            // fontSize 18 gives 31; otherwise it uses 34.
            tv.setTextSize(fontSize > 0 ? fontSize + 13 : 34);
            tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv.setPadding(utils.dpToPx(context, 15f),utils.dpToPx(context, 15f),0,utils.dpToPx(context, 15f));
            tv.setGravity(Gravity.START);

            // A freshly created layout normally has no params yet, so the else branch usually
            // supplies MATCH_PARENT by WRAP_CONTENT list params.
            ListView.LayoutParams lparams = (ListView.LayoutParams) headerLayout.getLayoutParams();
            if (lparams != null ) {
                lparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                lparams = new ListView.LayoutParams(
                        ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
            }
            headerLayout.setPadding(0,utils.dpToPx(context, 10.0f),0,0);
            headerLayout.setLayoutParams(lparams);
            headerLayout.addView(tv);

            // Added as a non-selectable header, it occupies list position 0, so verse n sits at
            // position n: setSelection(verseNumber) below lands on that verse.
            verseList.addHeaderView(headerLayout,null,false);

            // onclick listener

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chapterDialog.show(bookNumber, chapterCount,bookName);
                }
            });

            // Cursor columns, bound in order to the view ids below: row id, verse number, verse
            // text, mark value and italic flag. getView later reads these values back out of the
            // bound TextViews.
            final String[]  projection = {
                    "_id","numero", "texto",
                    "mark", "bis"
            };

            int[] viewIds = {R.id.ver_id, R.id.ver_numero, R.id.ver_texto,
                    R.id.ver_mark, R.id.ver_bis };

            verseList.setAdapter(verseAdapter = new VerseCursorAdapter(this,
                    R.layout.sacrifice_wilderness, null, projection, viewIds ,0){

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // super.getView fills the five bound TextViews from the cursor; the rest of
                    // this method reads their text back and styles the row from it.
                    View v = super.getView(position, convertView, parent);

                    TextView idView = v.findViewById(R.id.ver_id);
                    TextView verView = v.findViewById(R.id.ver_texto);
                    TextView nuView = v.findViewById(R.id.ver_numero);
                    TextView mcView = v.findViewById(R.id.ver_mark);
                    TextView vsView = v.findViewById(R.id.ver_bis);
                    TextView ccView = v.findViewById(R.id.ver_com);
                    TextView vnView = v.findViewById(R.id.ver_nota);
                    TextView hView = v.findViewById(R.id.ver_head);
                    ImageView btnMenu = v.findViewById(R.id.ver_menu);
                    ImageView btnFb = v.findViewById(R.id.share_fb);

                    String verData = String.valueOf(verView.getText());
                    // Verse text may carry HTML markup, so it is rendered rather than shown raw.
                    verView.setText(Html.fromHtml(verData));

                    btnMenu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    btnFb.setColorFilter(getResources().getColor(R.color.colorFB));

                    String verMark = String.valueOf(mcView.getText());

                    String verBis = String.valueOf(vsView.getText());
                    // The verse number column must hold an integer; it is used for the database
                    // lookups and the daily-verse comparison.
                    int verNumber = Integer.parseInt(nuView.getText().toString());
                    final int vId = Integer.parseInt(idView.getText().toString());


                    // Share text is built per row and captured by the share button's click handler
                    // below.
                    final String verShare = utils.buildShareText(context, "FB",bookName,String.valueOf(chapterNumber),String.valueOf(verNumber),verData);

                    // headers
                    String tempText;
                    // Headings, commentaries and notes are each switched on by a string resource
                    // equal to "1"; any other value hides that part for every row.
                    String headersSetting = getResources().getString(R.string.headers);
                    if (headersSetting.equals("1")) {
                        tempText = database.getHeading(bookIndex, chapterNumber, verNumber);
                        if (tempText != null) {
                            hView.setVisibility(View.VISIBLE);
                            hView.setText(tempText);

                            if (fontSize > 0) {
                                hView.setTextSize(fontSize + 3);
                            }
                        } else {
                            hView.setVisibility(View.GONE);
                        }
                    } else {
                        hView.setVisibility(View.GONE);
                    }
                    // comments
                    String commSetting = getResources().getString(R.string.commentaries);
                    if (commSetting.equals("1")) {
                        // LinkMovementMethod makes links in the rendered commentary HTML
                        // clickable.
                        ccView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
                        tempText = database.getVerseNote(bookIndex, chapterNumber, verNumber);

                        if (tempText != null) {
                            if (showComments) {
                                ccView.setVisibility(View.VISIBLE);
                                ccView.setText(Html.fromHtml(tempText));

                                if (fontSize > 0) {
                                    // Commentary text is 4 points smaller than the verse text, for
                                    // example 14 when fontSize is 18.
                                    ccView.setTextSize(fontSize - 4);
                                }
                            } else {
                                ccView.setVisibility(View.GONE);
                            }
                        } else {
                            ccView.setVisibility(View.GONE);
                        }

                    } else {
                        ccView.setVisibility(View.GONE);
                    }
                    // notes
                    String notesSetting = getResources().getString(R.string.notary);
                    if (notesSetting.equals("1")) {
                        tempText = database.getVerseComment(bookIndex, chapterNumber, verNumber);

                        if (tempText != null) {
                            if (showNotes) {
                                vnView.setVisibility(View.VISIBLE);
                                // Only the text before the first "|" is shown, for example
                                // "note|extra" displays "note".
                                vnView.setText(tempText.split("\\|")[0]);
                                if (fontSize > 0) {
                                    vnView.setTextSize(fontSize - 4);
                                }
                            } else {
                                vnView.setVisibility(View.GONE);
                            }
                        } else {
                            vnView.setVisibility(View.GONE);
                        }

                    } else {
                        vnView.setVisibility(View.GONE);
                    }

                    // Highlight
                    if (dailyFlag == 1 && verNumber == verseNumber && verMark.equals("0")) {
                        v.setBackgroundColor(colorAccent);
                        verView.setTextColor(colorWhite);
                        nuView.setTextColor(colorYellow);
                        btnMenu.setColorFilter(colorYellow);

                        btnFb.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        v.setBackgroundColor(colorWhite);
                        verView.setTextColor(colorBlack);
                        nuView.setTextColor(colorAccent);

                        btnMenu.setColorFilter(colorAccent);
                        btnFb.setColorFilter(getResources().getColor(R.color.colorFB));

                        // The mark column holds "0" for no mark, "1" for the default mark colour,
                        // or a colour int stored by setMark. For example a stored "1" paints
                        // colorMark, while a stored colour int paints that colour directly.
                        int markColor = Integer.parseInt(verMark);
                        if (markColor == 1){
                            markColor = colorMark;
                        }
                        // Every branch sets a solid background colour, which is why the click and
                        // context-menu handlers can read the row's background as a ColorDrawable.
                        v.setBackgroundColor(verMark.equals("0") ? colorWhite : markColor);
                    }

                    // Italic
                    if (verBis.equals("1")){
                        // The style is set in both branches because recycled rows would otherwise
                        // keep the previous verse's typeface.
                        verView.setTypeface(null, Typeface.ITALIC);
                    } else {
                        verView.setTypeface(null, Typeface.NORMAL);
                    }

                    // The verse number is 2 points larger than the verse text when a size is
                    // chosen.
                    if (fontSize > 0){
                        nuView.setTextSize(fontSize + 2);
                        verView.setTextSize(fontSize);
                    }

                    // Hide verse numbers
                    if (!showNumbers){
                        // INVISIBLE rather than GONE keeps the number's width, so verse texts stay
                        // aligned.
                        nuView.setVisibility(View.INVISIBLE);
                    }

                    // Events
                    vnView.setOnClickListener(new View.OnClickListener() {
                        // Tapping a note opens the note dialog for this row's database id.
                        @Override
                        public void onClick(View v) {
                            noteDialog.show(vId);
                        }
                    });

                    // The row is registered for the context menu via the list, so opening it from
                    // this button gives onCreateContextMenu the row as its target.
                    btnMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                    // Facebook Share
                    btnFb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shares a quote with the app's store page through the platform share
                            // dialog, with referrer parameters naming the package.
                            if (analytics !=null){
                                analytics.sendEvent(context, "Verse", "Menu", "Facebook");
                            }
                            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                            builder.setQuote(verShare);
                            builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()));
                            ShareLinkContent sContent = builder.build();
                            ShareDialog shareFb = new ShareDialog(ComesAnswered.this);
                            shareFb.show(sContent);

                        }
                    });

                    return v;
                }
            });

            // Posted so the selection is applied after the list has laid out with its header and
            // adapter.
            if (verseNumber != 0) {
                verseList.post(new Runnable() {
                    @Override
                    public void run() {
                        verseList.setSelection(verseNumber);
                    }
                });
            }

            ImageView home = findViewById(R.id.home);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ComesAnswered.this, GraciouHuxdo.class));

                }
            }
            );

            ImageView prevBtn = findViewById(R.id.prev);
            ImageView nextBtn = findViewById(R.id.next);
            // Prev is greyed on book 1 chapter 1 and next on the last chapter of the last book;
            // the buttons stay clickable, and navigateChapter itself ignores moves past either
            // end.
            prevBtn.setColorFilter((bookNumber == 1) && (chapterNumber.equals(1)) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));
            nextBtn.setColorFilter((bookNumber == bookTotal) && (chapterNumber.equals(chapterCount)) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));

            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateChapter("prev");
                }
            });

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateChapter("next");
                }
            });

            soundIcon = findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Speaks whatever cursor the adapter currently holds, which may be null before
                    // the first load.
                    speakChapter(verseAdapter.getCursor());
                }
            });

            commentsIcon = findViewById(R.id.comments);
            // Resource value "0" hides the commentary toggle icon; any other value shows it
            // coloured by the current showComments state.
            String commSetting = getResources().getString(R.string.commentaries);
            if (commSetting.equals("0")) {
                commentsIcon.setVisibility(View.GONE);
            } else {
                commentsIcon.setColorFilter(showComments ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                commentsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleComments();
                    }
                });
            }

            // notes
            notesIcon = findViewById(R.id.notes);
            String notesSetting = getResources().getString(R.string.notary);

            if (notesSetting.equals("0")) {
                notesIcon.setVisibility(View.GONE);
            } else {
                notesIcon.setColorFilter(showNotes ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
                notesIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleNotes();
                    }
                });
            }

            // Numbers
            numbersIcon = findViewById(R.id.numbers);
            // Icon colour shows the current state: primary when numbers are shown, black when
            // hidden.
            numbersIcon.setColorFilter(showNumbers ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorBlack));
            numbersIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleNumbers();
                }
            });

            // Font Size
            ImageView fontIcon = findViewById(R.id.text);
            fontIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            fontIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (analytics !=null){
                        analytics.sendEvent(context, "Chapter", "Click", "Font");
                    }
                    fontDialog.show(verseNumber, bookNumber, chapterNumber, chapterCount, bookName,dailyFlag );
                }
            });


            // Needed for the long-press menu and for openContextMenu from each row's menu button.
            registerForContextMenu(verseList);
            // Mark
            verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Tap toggles a mark. An unmarked verse ("0") opens the colour sheet; a marked one
                // is cleared to 0 in the database and its background fades from its current colour
                // to white over 300 ms. Either way the loader is restarted so rows rebuild from
                // fresh data.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    RelativeLayout rl = view.findViewById(R.id.ver_holder);
                    String verId = String.valueOf (((TextView) rl.findViewById(R.id.ver_id)).getText());
                    String verMark = String.valueOf (((TextView) rl.findViewById(R.id.ver_mark)).getText());
                    String verData = String.valueOf (((TextView) rl.findViewById(R.id.ver_texto)).getText());
                    String verNumber = String.valueOf (((TextView) rl.findViewById(R.id.ver_numero)).getText());
                    // Relies on getView always painting a plain colour background on the row.
                    int bgVerse = ((ColorDrawable) view.getBackground()).getColor();

                    if (verMark.equals("0")){
                        showColorSheet(verId, position, bgVerse, verNumber, verData);
                    } else {
                        database.setMark(verId,0);
                        utils.animateBackground(context, rl, bgVerse, colorWhite, 300, dailyFlag);
                        utils.showMessage(context, findViewById(android.R.id.content),
                                String.valueOf((getResources().getText(R.string.mark_ok_del))), "SHORT");
                    }

                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null ,  ComesAnswered.this );
                }
            });
        }

        // FilterQueryProvider
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence filter) {
                // Empty filter keeps the current cursor; one character reloads the whole chapter;
                // two or more run the text search within this chapter. For example "a" shows all
                // verses, "lo" shows only matches.
                if (filter == null || filter.length() == 0) {
                    return verseAdapter.getCursor();
                } else {

                    if (filter.length() > 1 ){
                        return database.searchVerses(
                                bookNumber, chapterNumber, filter.toString());
                    } else {
                        return database.getVerses(bookNumber, chapterNumber);
                    }

                }
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chapterDialog.show(bookNumber, chapterCount, bookName);
            }
        });

        // Horizontal swipes move chapters the same way as the arrow buttons; the other callbacks
        // show or hide the top menu bar.
        verseList.setOnTouchListener(new SwipeNavigationListener(this){
            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onShowMenu() {
                topMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideMenu() {
                topMenu.setVisibility(View.GONE);
            }

        });
    }

    // Webview banner
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner(){
        // Last-resort ad: a web page shown in a WebView, used when the provider index picks it or
        // when adAttempts passes 6. Network is checked again because the fallback chain can reach
        // this from callbacks.
        if(utils.isNetworkAvailable(this)) {
            webBanner = findViewById(R.id.iframe_banner);
            if(webBanner != null) {
                webBanner.setVisibility(View.VISIBLE);
                // Hardware layers from KitKat onward, software layers below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webBanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSet = webBanner.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Third-party cookies must be allowed per WebView from Lollipop onward;
                    // earlier versions have no such call.
                    cookieManager.setAcceptThirdPartyCookies(webBanner, true);
                }

                webSet.setJavaScriptEnabled(true);
                webSet.setJavaScriptCanOpenWindowsAutomatically(true);
                webSet.setLoadWithOverviewMode(true);
                webSet.setPluginState(WebSettings.PluginState.ON);
                webSet.setDomStorageEnabled(true);
                webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSet.setSupportMultipleWindows(true);

                // Links with http, https or market schemes are handed to openUrl and the WebView
                // does not navigate; any other URL loads inside the banner.
                webBanner.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if(url!=null && (url.startsWith("http://")
                                || url.startsWith("https://")
                                || url.startsWith("market://"))) {

                            utils.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });

                // Page address is the configured server URL, then "a/", the package name and
                // ".banner.html".
                webBanner.loadUrl(getResources().getString(R.string.server_url) + "a/" +  getPackageName() + ".banner.html");
            }
        }
    }

    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // Width in dp is the screen width in pixels divided by density, for example 1080 px at
        // density 2.625 gives 411 dp, the width used for an anchored adaptive banner.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    /**
     * Loads a native ad when the ad type setting is 1, otherwise a banner. If native ads are
     * disabled or the layout is missing, it counts an attempt and hands off to the native banner
     * loader; after six attempts it goes to the web banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative(){
        if (adAttempts <= 6) {
            if (BeggedDisgrac.admobEnabled && adLayout !=null){
                if (utils.getAdmobAdType(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), getString(R.string.admob_native));
                    builder.forUnifiedNativeAd(
                            new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                                    // The inflated view is added to the footer only after the ad
                                    // arrives, so a failed load leaves the footer empty.
                                    admobNativeView = (com.google.android.gms.ads.formats.UnifiedNativeAdView) getLayoutInflater()
                                            .inflate(R.layout.confounded_jeroboam, null);
                                    bindNativeAd(unifiedNativeAd, admobNativeView);
                                    adLayout.addView(admobNativeView);
                                }

                            });

                    AdListener adListener = new AdListener() {
                        @Override
                        public void onAdClosed() {
                            analytics.sendEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure the view is removed, an attempt counted, and the banner
                            // format tried next.
                            adLayout.removeView(admobNativeView);
                            analytics.sendEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());

                            incrementAdAttempts();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.sendEvent(context, "Admob", "Native", "Click");
                        }
                    };

                    // Portrait image orientation is requested for the native ad's media.
                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                            .build();

                    AdLoader adLoader = builder.withAdListener(adListener).withNativeAdOptions(adOptions).build();
                    AdRequest.Builder adrRequest = new AdRequest.Builder();
                    // set location if enabled
                    if (BeggedDisgrac.userLocation != null){
                        adrRequest.setLocation(BeggedDisgrac.userLocation);
                    }

                    adLoader.loadAd(adrRequest.build());
                } else {
                    // Banner
                    loadAdmobBanner();
                }

            } else {
                incrementAdAttempts();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Banner loader; on failure it removes the view, counts an attempt and tries the native banner
     * loader. When ads are disabled it hands off without counting, and the native banner loader's
     * own disabled branch counts instead.
     */
    private void loadAdmobBanner(){

        if (adAttempts <= 6) {
            if (BeggedDisgrac.admobEnabled && adLayout !=null){
                adView = new AdView(context.getApplicationContext());

                // Adaptive size and unit id must be set before loadAd.
                adView.setAdSize(getBannerAdSize());
                adView.setAdUnitId(getString(R.string.admob_banner));

                adLayout.setGravity(Gravity.CENTER);

                AdRequest.Builder adrRequest = new AdRequest.Builder();

                // set location if enabled
                if (BeggedDisgrac.userLocation != null){
                    adrRequest.setLocation(BeggedDisgrac.userLocation);
                }

                AdRequest adRequest = adrRequest.build();
                // The view joins the layout before the request, so it shows once filled and is
                // removed again on failure.
                adLayout.addView(adView);
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adLayout.removeView(adView);
                        analytics.sendEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());

                        incrementAdAttempts();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.sendEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.sendEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });
            } else {
                loadFacebookNative();
            }

        } else {
            loadWebBanner();
        }
    }

    /**
     * Native banner loader from the other provider, used when its app is installed, the provider
     * flag is on and the layout exists. Its error path counts an attempt and tries the native ad
     * loader; after six attempts it goes to the web banner.
     */
    private void loadFacebookNative() {

        if (adAttempts <= 6) {
            if (utils.isFacebookInstalled(this) && BeggedDisgrac.facebookEnabled && adLayout !=null){

                fbNativeBanner = new NativeBannerAd(context.getApplicationContext(), getString(R.string.fb_native));

                NativeAdListener fbNAListener = new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                        analytics.sendEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());

                        adLayout.removeView(fbAdView);
                        incrementAdAttempts();

                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Guard for the field being cleared before the callback; it reports the
                        // error and tries the native ad loader without counting an attempt.
                        if (fbNativeBanner == null) {
                            // Native ad failed to load
                            analytics.sendEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adLayout.removeView(fbAdView);
                            loadAdmobNative();
                            return;
                        }

                        // Unregisters any earlier view binding before the ad is bound to the newly
                        // inflated view.
                        fbNativeBanner.unregisterView();

                        // Add the Ad view into the ad container.
                        fbAdContainer = findViewById(R.id.native_banner_ad_container);
                        fbAdContainer.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(ComesAnswered.this);
                        // Inflate the Ad view.
                        fbAdView = (LinearLayout) inflater.inflate(R.layout.commanded_leprosy, fbAdContainer, false);
                        // Inflated without attaching so the container's layout params apply; the
                        // view is added explicitly below.
                        if (fbAdView == null || fbAdContainer == null){
                            return;
                        }

                        fbAdContainer.addView(fbAdView);

                        // Create native UI using the ad metadata.
                        com.facebook.ads.MediaView adIcon = fbAdView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = fbAdView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = fbAdView.findViewById(R.id.native_ad_body);
                        Button nativeAdCallToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);

                        // Set the Text.
                        nativeAdTitle.setText(fbNativeBanner.getAdvertiserName());
                        nativeAdBody.setText(fbNativeBanner.getAdBodyText());
                        nativeAdCallToAction.setText(fbNativeBanner.getAdCallToAction());

                        // Ad choices icon
                        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                        // The ad choices icon is rebuilt each load; removeAllViews keeps only one
                        // icon in its container.
                        AdOptionsView adOptionsView = new AdOptionsView(ComesAnswered.this, fbNativeBanner, fbAdContainer);
                        adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        adOptionsView.setSingleIcon(true);
                        adOptionsView.setIconSizeDp(14);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Register the icon, texts and CTA button to listen for clicks.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(adIcon);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);
                        // Only the icon, title, body and call-to-action respond to clicks; the
                        // rest of the ad layout does not.
                        fbNativeBanner.registerViewForInteraction(fbAdView, adIcon, clickableViews);

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.sendEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                };

                // Request an ad
                fbNativeBanner.loadAd(fbNativeBanner.buildLoadAdConfig().withAdListener(fbNAListener).build());

            } else {
                incrementAdAttempts();
                loadAdmobNative();
            }

        } else {
            loadWebBanner();
        }
    }

    /**
     * Binds a loaded native ad into the inflated layout. Each asset view must be registered with
     * the ad view before setNativeAd, which is called last.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView aView) {
        mediaView = aView.findViewById(R.id.admobnativead_media);
        aView.setMediaView(mediaView);
        aView.setHeadlineView(aView.findViewById(R.id.appinstall_headline));
        aView.setBodyView(aView.findViewById(R.id.appinstall_body));
        aView.setCallToActionView(aView.findViewById(R.id.appinstall_call_to_action));
        aView.setIconView(aView.findViewById(R.id.appinstall_app_icon));

        // With no icon, the first content image stands in; with neither, the icon view stays
        // empty.
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) aView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) aView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }


        ((TextView) aView.getHeadlineView()).setText(nativeAd.getHeadline());


        // INVISIBLE rather than GONE keeps the layout's spacing when the ad has no body or
        // call-to-action.
        if (nativeAd.getBody() == null) {
            aView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            aView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) aView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            aView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            aView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) aView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        aView.setNativeAd(nativeAd);

    }

    // Resets the sound icon once speech is done
    public class SpeechProgress extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {

        }

        /**
         * The engine reports progress on its own thread, so the icon reset is posted to the UI
         * thread. Only utterances queued with the "id" parameter report here; titles are queued
         * without one.
         */
        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }

        @Override
        public void onError(String utteranceId) {

        }
    }

    /**
     * Moves to the previous or next chapter by starting a new instance of this activity with fresh
     * extras, crossing book boundaries at either end. Speech is stopped first, the target chapter
     * is saved as last read under "last" plus the book title, and in daily mode the current screen
     * is finished so the daily view is not left on the back stack.
     */
    public void navigateChapter(String action) {
        switch (action) {
            case "prev": // previous
                if (tts != null){
                    if (tts.isSpeaking()) {
                        tts.stop();
                    }
                }

                // At chapter 1, go to the last chapter of the previous book; at book 1 chapter 1
                // nothing happens. For example book 5 chapter 1 opens book 4 at chapter
                // getChapterCount(4).
                if (chapterNumber == 1) { // go to the previous book
                    if (bookNumber - 1 != 0) {
                        String newTitle = utils.formatText(database.getBookName(bookNumber - 1), versionCode);
                        int newBook = bookNumber - 1;
                        int chapterQuant = database.getChapterCount(newBook);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" +newTitle, String.valueOf(chapterQuant));
                        editor.apply();

                        Intent intent = new Intent(this, ComesAnswered.class);
                        intent.putExtra("Book", newBook);
                        // Chap and ChapQuant both get the new book's chapter count, so the new
                        // screen opens on its last chapter.
                        intent.putExtra("Chap", chapterQuant); // last chapter
                        intent.putExtra("ChapQuant", chapterQuant);
                        intent.putExtra("BookName", newTitle);
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                } else {
                    // Within the book, chapter n opens n-1 with the same book title and count.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" +bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();

                    Intent intent = new Intent(this, ComesAnswered.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1); // previous chapter
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                }
                break;
            case "next": // Next
                // Stop speaking
                if (tts != null){
                    if (tts.isSpeaking()) {
                        tts.stop();
                    }
                }

                // At the last chapter, go to chapter 1 of the next book, but only while bookNumber
                // + 1 <= bookTotal. For example in a 66-book setup, book 10's last chapter opens
                // book 11 chapter 1, and the last chapter of book 66 does nothing.
                if (chapterNumber.equals(chapterCount)) { // go to the next book
                    if (bookNumber + 1 <= bookTotal) {
                        String newTitle = utils.formatText(database.getBookName(bookNumber + 1), versionCode);
                        int newBook = bookNumber + 1;

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("last" + newTitle, String.valueOf(1));
                        editor.apply();

                        Intent intent = new Intent(this, ComesAnswered.class);
                        intent.putExtra("Book", newBook);
                        intent.putExtra("Chap", 1); // first chapter
                        intent.putExtra("ChapQuant", database.getChapterCount(newBook));
                        intent.putExtra("BookName", newTitle);
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    // Within the book, chapter n opens n+1.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" +bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();

                    Intent intent = new Intent(this, ComesAnswered.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1); // next chapter
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
                break;
        }

    }

    /**
     * Builds the long-press verse menu. Titles and visibility depend on the pressed row: notes
     * hidden when the notes resource is "0", the share-to-messaging item shown only when that app
     * is installed, favourite and mark titles switched to their remove forms when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fathers_children, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem notes = menu.findItem(R.id.note);

        // get clicked row
        AdapterView.AdapterContextMenuInfo cMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Row values come from the bound TextViews; the background colour decides the mark title,
        // where exactly colorWhite shows "mark" and any other colour shows "remove mark".
        RelativeLayout selectedRow = ((RelativeLayout) cMenuInfo.targetView);
        String verId = String.valueOf(((TextView) selectedRow.findViewById(R.id.ver_id)).getText());

        String noteSetting = getResources().getString(R.string.notary);
        if (noteSetting.equals("0")){
            notes.setVisible(false);
        }

        if (utils.isWhatsAppInstalled(context)){
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // get background color of verse
        int bgColor = ((ColorDrawable) selectedRow.getBackground()).getColor();

        // set favorites MenuItem text
        if (database.isFavorite(verId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // set mark MenuItem text
        mark.setTitle(bgColor == colorWhite ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles a verse menu choice. All three share texts are built before the switch, even
        // though each branch uses at most one.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout rl = ((RelativeLayout) info.targetView);
        TextView idView = rl.findViewById(R.id.ver_id);
        TextView numberView = rl.findViewById(R.id.ver_numero);
        TextView textView = rl.findViewById(R.id.ver_texto);
        TextView markView = rl.findViewById(R.id.ver_mark);
        TextView bisView = rl.findViewById(R.id.ver_bis);

        final String vm = String.valueOf(markView.getText());
        final String vId = String.valueOf(idView.getText());
        final String vNumber = String.valueOf(numberView.getText());
        final String vData = String.valueOf(textView.getText());

        final String shareFb = utils.buildShareText(context, "FB",bookName,String.valueOf(chapterNumber),vNumber,vData);
        final String shareOther = utils.buildShareText(context, "Other",bookName,String.valueOf(chapterNumber),vNumber,vData);
        final String shareWa = utils.buildShareText(context, "WA",bookName,String.valueOf(chapterNumber),vNumber,vData);

        switch (item.getItemId()) {
            case R.id.note:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Notes");
                }
                // Verse row id is parsed to an int for the note dialog.
                noteDialog.show(Integer.parseInt(vId));
                return true;

            case R.id.copy:
                // Copy Verse
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Copy");
                }
                // Copies the "Other" formatted share text, which carries the reference, not just
                // the raw verse.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != clipboard) {
                    clipboard.setText(shareOther);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf((getResources().getText(R.string.copy_ok))), "SHORT");
                }
                return true;

            case R.id.listen:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Menu", "Listen");
                }
                speakVerse(vData, vNumber);
                return true;

            case R.id.whats:
                // Sends plain text straight to the messaging app's package; a missing activity is
                // caught and ignored.
                if (utils.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.sendEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareWa);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
                return true;

            case R.id.fav:
                // Favorites
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Menu", "Favorites");
                }

                // toggleFavorite returning true means the verse is now a favourite; the loader
                // restart refreshes the rows afterwards.
                if (database.toggleFavorite(vId)) {
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf((getResources().getText(R.string.fav_ok))), "SHORT");
                } else {
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf((getResources().getText(R.string.fav_ok_del))), "SHORT");
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            case R.id.face:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Menu", "Facebook");
                }
                //Facebook Share
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                // Same share-dialog flow as the row's share button, using the menu-built quote.
                builder.setQuote(shareFb);
                builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()));

                ShareLinkContent sContent = builder.build();
                ShareDialog shareDialog = new ShareDialog(ComesAnswered.this);
                shareDialog.show(sContent);
                return true;

            case R.id.share:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Menu", "Share");
                }
                Intent send = new Intent();
                send.setAction(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                send.putExtra(Intent.EXTRA_TEXT, shareOther);
                send.setType("text/plain");
                startActivity(Intent.createChooser(send, getResources().getString(R.string.share)));
                return true;

            case R.id.share_as_img:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Menu", "Share with img");
                }
                // Opens the verse image screen with the verse, reference, chosen background and
                // source tags.
                Intent imgIntent = new Intent(context, VerseImageActivity.class);
                imgIntent.putExtra("ChapQuant", chapterCount);
                imgIntent.putExtra("v_text", vData);
                imgIntent.putExtra("b_name", bookName);
                imgIntent.putExtra("v_number", Integer.parseInt(vNumber));
                imgIntent.putExtra("c_number", chapterNumber);
                imgIntent.putExtra("b_id", bookNumber);
                imgIntent.putExtra("imgBg", backgroundIndex);
                imgIntent.putExtra("ref", "Verses");
                imgIntent.putExtra("from", "verse");
                // A timestamp action gives each of these intents a distinct action string.
                imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imgIntent);
                return true;

            case R.id.mark:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Menu", "Mark");
                }

                // Same logic as a row tap, but fading to white passes 0 instead of dailyFlag to
                // animateBackground.
                int bgMarked = ((ColorDrawable) rl.getBackground()).getColor();
                if (vm.equals("0")) {
                    showColorSheet(vId, position, bgMarked, vNumber, vData);
                } else {
                    database.setMark(vId,0);
                    utils.animateBackground(context, rl, bgMarked, colorWhite, 300, 0);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf((getResources().getText(R.string.mark_ok_del))), "SHORT");


                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Toolbar menu from two menu resources with group dividers. The search view filters only this
     * chapter; its hint names the book and chapter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.kings_behold, menu);
        inflater.inflate(R.menu.multiplied_year, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        String hint = getResources().getString(R.string.search_verse);
        searchView.setQueryHint(hint + " " + bookName + " " + chapterNumber + "...");

        if (null != searchManager) {
            // Search wiring happens only when the search service is available; otherwise the view
            // expands but submits nothing here.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        menu.findItem(R.id.notes);
        MenuItem commentsItem = menu.findItem(R.id.comen);
        MenuItem notesItem = menu.findItem(R.id.note);
        MenuItem numbersItem = menu.findItem(R.id.numbers);

        // Titles start as "show" in the menu resources and are switched to "hide" for features
        // currently shown.
        if (showComments) {
            commentsItem.setTitle(getResources().getString(R.string.menu_hide_com));
        }

        if (showNotes) {
            notesItem.setTitle(getResources().getString(R.string.menu_hide_note));
        }

        if (showNumbers) {
            numbersItem.setTitle(getResources().getString(R.string.hide_num));
        }

        // toggle listener
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            // Opening search sets searching, which makes speakChapter and speakVerse do nothing,
            // and greys the sound icon. Closing it clears the flag and restarts the loader so the
            // full chapter replaces any filtered cursor.
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Click", "Search");
                }

                searching = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                LoaderManager.getInstance(activity).restartLoader(112, null, ComesAnswered.this);
                return true;
            }
        });

        return true;
    }

    /**
     * Speech is released first, then each ad view that was created, then the containers are
     * emptied before the superclass tears down the activity.
     */
    @Override
    public void onDestroy() {
        stopSpeech();
        if (fbNativeBanner != null) {
            fbNativeBanner.destroy();
        }

        if (admobNativeView != null) {
            admobNativeView.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }

        if (webBanner != null){
            webBanner.destroy();
        }

        if (adLayout !=null){
            adLayout.removeAllViews();
        }

        if (mediaView != null){
            mediaView.removeAllViews();
        }

        super.onDestroy();
    }

    /**
     * Branches that open another screen set intent and break to the shared startActivity at the
     * end; branches handled in place return true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.init:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(this, GraciouHuxdo.class);
                break;
            case R.id.chapters:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Chap modal");
                }
                chapterDialog.show(bookNumber, chapterCount, bookName);
                return true;
            case R.id.listen:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Listen");
                }
                speakChapter(verseAdapter.getCursor());
                return true;
            case R.id.comen:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Show comments");
                }

                // toggle
                toggleComments();
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Show notes");
                }
                // toggle
                toggleNotes();

                return true;
            case R.id.numbers:
                if (analytics != null) {
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Show numbers");
                }
                // toggle
                toggleNumbers();
                return true;

            case R.id.notes:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(this, NotesActivity.class);
                break;
            case R.id.favorites:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(this, DominNations.class);
                break;
            case R.id.highlighted:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(this, GatheredThousand.class);
                break;
            case R.id.menu_settings:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, GalileeMajest.class);
                break;
            case R.id.menu_ads:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(this, SubscriptionActivity.class);
                break;
            case R.id.text_size:
                if (analytics !=null){
                    analytics.sendEvent(context, "Chapter", "Top Menu", "Text size");
                }
                fontDialog.show(verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    protected void onStop() {
        stopSpeech();
        super.onStop();
    }

    /**
     * Speech is stopped on every pause, and the web banner and ad view pause with the activity;
     * onResume rebuilds speech from scratch.
     */
    @Override
    public void onPause() {
        stopSpeech();
        if (utils.isNetworkAvailable(this)) {
            if(webBanner != null) {
                webBanner.onPause();
            }
        }

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Recreates the speech engine every resume because stopSpeech shuts it down on pause. Settings
     * come from the default preferences, not the per-screen ones used elsewhere.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        if (utils.isNetworkAvailable(this)) {
            if(webBanner != null) {
                webBanner.onResume();
            }
        }

        // User preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Load User Preferences
        audioLanguage = prefs.getString("pref_audio_lang", getString(R.string.tts_lang));
        // A null voice string means no voice is set and the engine's default for the language is
        // kept.
        audioVoices = prefs.getString("pref_audio_voices", null);
        speechRate = prefs.getInt("pref_audio_speed", 0);
        speechPitch = prefs.getInt("pref_audio_voice", 0);

        // Stored values are tenths; 0 means unset. For example speed 15 gives rate 1.5 and unset
        // gives 1.1; pitch 12 gives 1.2 and unset gives 0.8.
        speechRate = speechRate == 0 ? 1.1 : speechRate / 10.0F;
        speechPitch = speechPitch == 0 ? 0.8 : speechPitch / 10.0F;

        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // ttsReady is set as soon as init succeeds, before language, pitch, voice and rate
                // are applied; speak calls check only this flag.
                if(status == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    try {
                        tts.setLanguage(new Locale(audioLanguage));
                        tts.setPitch((float) speechPitch);
                        // Set voice if lollipop
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioVoices !=null) {
                            // Voice string is semicolon separated: name, locale as
                            // language_country, quality, latency, network flag, then a bracketed
                            // comma list of features. For example "v;en_US;400;200;false;[a,b]"
                            // builds a voice named "v" for en_US with quality 400, latency 200, no
                            // network and features a and b.
                            if (audioVoices.contains(";")){
                                String[] audioValues =  audioVoices.split(";");
                                String[] localeValues = audioValues[1].split("_", -1);
                                // substring strips the surrounding brackets before splitting, so
                                // "[a,b]" becomes {"a","b"}.
                                String[] featuresValues = audioValues[5].substring(1, audioValues[5].length()-1).split(",");
                                Set<String> features = new HashSet<>(Arrays.asList(featuresValues));

                                // A gender word found in the voice name is added to the feature
                                // set as well.
                                if (audioValues[0].contains("male")){
                                    features.add("male");
                                } else if (audioValues[0].contains("female")){
                                    features.add("female");
                                }

                                Voice voice = new Voice(audioValues[0],
                                        new Locale(localeValues[0], localeValues[1]),
                                        Integer.parseInt(audioValues[2]),
                                        Integer.parseInt(audioValues[3]),
                                        Boolean.parseBoolean(audioValues[4]),
                                        features);

                                tts.setVoice(voice);
                            }
                        }

                        tts.setSpeechRate((float) speechRate);
                    } catch ( NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");
        // The listener is attached right after construction, before init has finished.
        speechListener = new SpeechProgress();
        tts.setOnUtteranceProgressListener(speechListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Flips the stored flag and recreates the activity, so onCreate reads it again and every row
     * and icon is rebuilt; the icon change before recreate is only visible until that happens.
     */
    public void toggleNumbers(){
        boolean toggle = true;
        if (showNumbers) {
            toggle = false;
            numbersIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
        prefs.edit().putBoolean("showNumbers", toggle).apply();
        recreate();

    }

    // Toggle Notes
    public void toggleNotes(){
        // Same flip-and-recreate pattern as toggleNumbers, for the notes flag.
        boolean toggle = true;
        if (showNotes) {
            toggle = false;
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }

        prefs.edit().putBoolean("showNotes", toggle).apply();
        recreate();
    }

    // Toggle Comments
    public void toggleComments(){
        // Same flip-and-recreate pattern, for the commentaries flag.
        boolean toggle = true;
        if (showComments) {
            toggle = false;
            commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }

        prefs.edit().putBoolean("showComments", toggle).apply();
        recreate();
    }

    // Search submitted
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering runs only on submit, through the FilterQueryProvider set in onCreate; typing
        // alone does nothing.
        searching = true;
        verseAdapter.getFilter().filter(query);
        return true;
    }

    // Search text changed
    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the search view's default handling.
        return false;
    }

    // Loader reset
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's hold on the old cursor when the loader resets.
        verseAdapter.swapCursor(null);
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        stopSpeech();
        super.onBackPressed();
    }

    // Up navigation
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Speak the chapter text
    public void speakChapter(Cursor verses) {

        // Toggles chapter reading. When speaking, it stops and restores the icon; otherwise it
        // queues "book chapter", one second of silence, then every verse from the cursor each
        // followed by 800 ms of silence. Nothing is queued while searching or before the engine is
        // ready.
        if (analytics != null) {
            analytics.sendEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }

        if (utils.isVolumeLow(context)) {
            utils.showMessage(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }

        if (ttsReady && !searching){
            HashMap<String, String> hash = new HashMap<>();
            // Only verse utterances carry this id, so SpeechProgress hears about them and not the
            // title.
            hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);

                // The cursor passed in is the adapter's own; the loop moves its position but not
                // its contents.
                if(verses != null && !verses.isClosed()) {
                    if (verses.moveToFirst()) {
                        do {
                            String verse = verses.getString(verses.getColumnIndex("texto"));
                            tts.speak(verse, TextToSpeech.QUEUE_ADD, hash);
                            tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                        } while (verses.moveToNext());
                    }
                }
            }
        }
    }

    // Speak the verse
    public void speakVerse(String verseText, String verseNumber){
        // Same toggle as speakChapter for one verse: "book chapter verse", a one-second pause,
        // then the verse text.
        if (utils.isVolumeLow(context)) {
            utils.showMessage(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }

        if (ttsReady && !searching) {
            HashMap<String, String> hash = new HashMap<>();
            hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else if (tts != null) {
                tts.speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                tts.speak(verseText, TextToSpeech.QUEUE_ADD, hash);
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
            }
        }

    }

    /**
     * Opens the colour sheet for a verse. The verse id, list position, current background colour,
     * number and text are saved to preferences first, because the sheet's button handler reads
     * them back from there; the sheet layout is chosen by SDK level.
     */
    public void showColorSheet(String vId, int pos, int pColor, String vNumber, String vTexto) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", vId);
        editor.putInt("ver_position_color", pos);
        editor.putInt("ver_prior_color", pColor);
        editor.putString("ver_number", vNumber);
        editor.putString("ver_text", vTexto);
        editor.apply();

        int sheetLayout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.layout.healing_remember : R.layout.increased_earnest;
        View sheetView = getLayoutInflater().inflate(sheetLayout, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetView);

        bottomSheet.show();
    }

    // Click handler of the color sheet buttons
    public void wnaziriteDaughter(final View v) {
        // Handles a colour sheet button using the verse saved by showColorSheet; the defaults only
        // apply if nothing was saved. For a colour button, setMark returning true fades the row
        // from its prior colour to the new one and confirms, false fades it back.
        final String vId = prefs.getString("ver_id_color", "1");
        final String vNumber = prefs.getString("ver_number", "1");
        final String vTexto = prefs.getString("ver_text", "");
        final int pos = prefs.getInt("ver_position_color", 0);
        final int pColor = prefs.getInt("ver_prior_color", colorWhite);
        // The row view is looked up by the saved list position, which counts the header at
        // position 0.
        View selectedView = this.utils.getViewByPosition(pos, verseList);
        final String shareOther = utils.buildShareText(context, "Other",bookName,String.valueOf(chapterNumber),vNumber,vTexto);

        // Verse colors
        int mcGray = getResources().getColor(R.color.uministeredRefrain);
        int mcBlue = getResources().getColor(R.color.swomenHousehold);
        int mcGreen = getResources().getColor(R.color.nforbiddenAssembly);
        int mcSky = getResources().getColor(R.color.wblessingYahweh);
        int mcMarineBlue = getResources().getColor(R.color.qgarmentsFire);
        int mcPink = getResources().getColor(R.color.dinnocentSabbath);
        int mcYellow = getResources().getColor(R.color.bmeonenimStand);
        int mcOrange = getResources().getColor(R.color.awhereBlackness);
        int mcViolet = getResources().getColor(R.color.twavesElijah);
        int mcBrown = getResources().getColor(R.color.fpomegranateTherefore);

         // Non-colour buttons act on the saved verse; colour buttons store that colour int as the
         // verse's mark, which getView then paints directly.
         switch (v.getId()) {

             case R.id.btn_favorites:
                 if (analytics !=null){
                     analytics.sendEvent(context, "Chapter", "Bottom menu", "Favorites");
                 }

                 if (database.toggleFavorite(vId)) {
                     utils.showMessage(context, findViewById(android.R.id.content),
                             String.valueOf((getResources().getText(R.string.fav_ok))), "SHORT");
                 } else {
                     utils.showMessage(context, findViewById(android.R.id.content),
                             String.valueOf((getResources().getText(R.string.fav_ok_del))), "SHORT");
                 }
                 break;

             case R.id.btn_img:
                 if (analytics !=null){
                     analytics.sendEvent(context, "Chapter", "Menu", "Share as img");
                 }
                 Intent imgIntent = new Intent(context, VerseImageActivity.class);
                 imgIntent.putExtra("ChapQuant", chapterCount);
                 imgIntent.putExtra("v_text", vTexto);
                 imgIntent.putExtra("b_name", bookName);
                 imgIntent.putExtra("v_number", Integer.parseInt(vNumber));
                 imgIntent.putExtra("c_number", chapterNumber);
                 imgIntent.putExtra("b_id", bookNumber);
                 imgIntent.putExtra("imgBg", backgroundIndex);
                 imgIntent.putExtra("ref", "Verses");
                 imgIntent.putExtra("from", "verse");
                 imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                 startActivity(imgIntent);
                 break;

             case R.id.btn_note:
                 if (analytics !=null){
                     analytics.sendEvent(context, "Chapter", "Bottom menu", "Notes");
                 }

                 noteDialog.show(Integer.parseInt(vId));
                 break;

             case R.id.btn_share:
                 if (analytics !=null){
                     analytics.sendEvent(context, "Chapter", "Menu", "Share");
                 }
                 Intent send = new Intent();
                 send.setAction(Intent.ACTION_SEND);
                 send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                 send.putExtra(Intent.EXTRA_TEXT, shareOther);
                 send.setType("text/plain");
                 startActivity(Intent.createChooser(send, getResources().getString(R.string.share)));
                 break;

             case R.id.btn_copy:
                 if (analytics !=null){
                     analytics.sendEvent(context, "Chapter", "Menu", "Copy");
                 }
                 ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                 if (clipboard != null){
                     // Unlike the context-menu copy, this copies only the verse text without the
                     // reference.
                     clipboard.setText(vTexto);
                     utils.showMessage(context, findViewById(android.R.id.content), String.valueOf((getResources().getText(R.string.copy_ok))), "SHORT");
                 }
                 break;

             case R.id.yellow:
                 if (database.setMark(vId, mcYellow)) {
                     utils.animateBackground(context, selectedView, pColor, mcYellow, 300, dailyFlag);
                     utils.showMessage(context, findViewById(android.R.id.content),
                             String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                 } else {
                     utils.animateBackground(context, selectedView, mcYellow, pColor, 300, dailyFlag);
                 }
                 break;


            case R.id.blue:
                if (database.setMark(vId, mcBlue)) {
                    utils.animateBackground(context, selectedView, pColor, mcBlue, 300, dailyFlag);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, selectedView, mcBlue, pColor, 300, dailyFlag);
                }
                break;

            case R.id.violet:
                if (database.setMark(vId, mcViolet)) {
                    utils.animateBackground(context, selectedView, pColor, mcViolet, 300, dailyFlag);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, selectedView, mcViolet, pColor, 300, dailyFlag);
                }
                break;

            case R.id.brown:
                if (database.setMark(vId, mcBrown)) {
                    utils.animateBackground(context, selectedView, pColor, mcBrown, 300, dailyFlag);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, selectedView, mcBrown, pColor, 300, dailyFlag);
                }
                break;

             case R.id.green:
                 if (database.setMark(vId, mcGreen)) {
                     utils.animateBackground(context, selectedView, pColor, mcGreen, 300, dailyFlag);
                     utils.showMessage(context, findViewById(android.R.id.content),
                             String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                 } else {
                     utils.animateBackground(context, selectedView, mcGreen, pColor, 300, dailyFlag);
                 }
                 break;


            case R.id.gray:
                if (database.setMark(vId, mcGray)) {
                    utils.animateBackground(context, selectedView, pColor, mcGray, 300, dailyFlag);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, selectedView, mcGray, pColor, 300, dailyFlag);
                }
                break;

            case R.id.pink:
                if (database.setMark(vId, mcPink)) {
                    utils.animateBackground(context, selectedView, pColor, mcPink, 300, dailyFlag);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, selectedView, mcPink, pColor, 300, dailyFlag);
                }
                break;

            case R.id.skyblue:
                if (database.setMark(vId, mcSky)) {
                    utils.animateBackground(context, selectedView, pColor, mcSky, 300, dailyFlag);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, selectedView, mcSky, pColor, 300, dailyFlag);
                }
                break;


            case R.id.marineblue:
                if (database.setMark(vId, mcMarineBlue)) {
                    utils.animateBackground(context, selectedView, pColor, mcMarineBlue, 300, dailyFlag);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, selectedView, mcMarineBlue, pColor, 300, dailyFlag);
                }
                break;

            case R.id.orange:
                if (database.setMark(vId, mcOrange)) {
                    utils.animateBackground(context, selectedView, pColor, mcOrange, 300, dailyFlag);
                    utils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    utils.animateBackground(context, selectedView, mcOrange, pColor, 300, dailyFlag);
                }
                break;

        }

        // After any button, the loader restarts so rows reflect the new mark or favourite, and the
        // sheet closes.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        if (bottomSheet !=null){
            bottomSheet.dismiss();
        }
    }

    // Create the verses loader
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The content URI comes from the SlaughAstonis singleton. The chapter number travels in
        // the selection argument and the book number in the sort-order argument, where the
        // provider behind that URI reads them.
        Uri cUri = SlaughAstonis.getInstance().versUri;

        return new CursorLoader(this, cUri, null,
                String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    // Verses loaded
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The overlay added in onCreate is hidden here and nowhere else. swapCursor leaves the
            // previous cursor open; the loader manages the cursors it delivers.
            loadingLayout.setVisibility(View.INVISIBLE);
            verseAdapter.swapCursor(cursor);
    }
}
