/*
 * Shows the user's favorite verses in a list fed by a CursorLoader with id 112 on
 * SlaughAstonis.getInstance().favsUri, and lets each row be opened, shared, copied, noted,
 * favorited or color-marked. onLoadFinished hands each cursor to the anonymous VerseCursorAdapter,
 * whose getView rewrites the bound row views (book name, chapter suffix, background color). The
 * menu handlers later read their values back from those rewritten views, not from the cursor.
 * Marking spans two steps: showMarkSheet saves the target verse id and list position in the
 * BiblePreferences file, and wnaziriteDaughter reads them back when a color button is pressed.
 * Every change ends with restartLoader(112) so rows are rebound from fresh data.
 */
package amplified.bible.app.free.offline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapter.VerseCursorAdapter;
import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.SlaughAstonis;
import base.BaseActivity;
import data.BibleDatabase;

/**
 * Screen titled Favorites that lists every row from favsUri and lets the user
 * share, copy, annotate, favorite or color-mark a verse. Rows are rebound through the call with id
 * 112 after each change.
 */
public class SayingAbsalom extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set to this activity in onCreate; passed to the AppHelper calls and used inside listeners
     * where "this" would be the listener.
     */
    public Context context;
    /**
     * Cursor column names, paired index by index with viewIds: the adapter copies column i into
     * view i, so "libro" lands in ver_book and "mark" in ver_mark. The two arrays must keep the
     * same order and length.
     */
    String[] projection = new String[] {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
    };
    /**
     * Target views for the projection columns, in the same order; book_id is not listed here and
     * is filled by hand in getView.
     */
    int[] viewIds = new int[] {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
    };

    /**
     * These row view fields are overwritten on every getView call, so they only refer to the row
     * bound most recently.
     */
    private TextView bookIdView;
    private TextView idView;
    private TextView verseText;
    private TextView numberView;
    private TextView markView;
    private TextView chapterView;
    private TextView bookView;
    private VerseCursorAdapter adapter;
    private ListView verseList;
    private RelativeLayout loadingLayout;
    private BibleDatabase store;
    private TextView toolbarTitle;
    /**
     * Built at field initialization with this activity; the note menu item shows it for the
     * numeric verse id.
     */
    private NoteDialog noteDialog = new NoteDialog(this);
    /**
     * The BiblePreferences file: it supplies fontSize, gets ExtraData cleared on resume, and
     * carries the pending mark target between showMarkSheet and wnaziriteDaughter.
     */
    private SharedPreferences prefs;
    private String translation;
    private BottomSheetDialog markSheet;
    /**
     * Background for unmarked rows and the end color when a mark is animated away.
     */
    private int whiteColor;
    /**
     * Color used for rows whose stored mark value is exactly 1.
     */
    private int markColor;
    /**
     * Written in getView as sizes converted from pixels to sp.
     */
    private float verseTextSize, refTextSize;
    /**
     * Read once in onCreate; 0 means the layout's own text sizes are kept.
     */
    private int fontSize;
    /**
     * Same activity as context; used as the LoaderManager owner from inner classes.
     */
    private AppCompatActivity owner;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appUtils = AppHelper.INSTANCE;

    @Override
    public void onBackPressed() {
        // Requests the slide-left/slide-right animation for the transition caused by the back
        // press.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // targetView is the whole row, so every value below comes from the TextViews as getView
        // left them. The book view then holds a name, not the number, and the chapter view ends in
        // ":".
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout rel = (RelativeLayout) info.targetView;
        TextView idView = rel.findViewById(R.id.ver_id);
        TextView numberView = rel.findViewById(R.id.ver_num);
        TextView textView = rel.findViewById(R.id.ver_texto);
        TextView chapterView = rel.findViewById(R.id.ver_chap);
        TextView bookRefView = rel.findViewById(R.id.ver_book);
        TextView markView = rel.findViewById(R.id.ver_mark);
        // Holds the "_id" column as text; the note case parses it with Integer.parseInt.
        final String verId = String.valueOf(idView.getText());
        String numText = String.valueOf(numberView.getText());
        String chapText = String.valueOf(chapterView.getText());
        String verText = String.valueOf(textView.getText());
        String refText = String.valueOf(bookRefView.getText());
        String verMark = String.valueOf(markView.getText());

        // Built before the switch because share, copy and WhatsApp all send it. For book "Gen",
        // chapter view "1:" and number "3", the first line reads "✝ Gen 1:3". The quoted verse
        // text, the app title and a store link built from the package name follow, separated by
        // blank lines.
        String shareVerse = "\u271D " + refText + " " + chapText+numText+"\n\n"
                +"\"" + verText + "\""
                +"\n\n"+ getResources().getString(R.string.title)
                +"\n\nhttps://play.google.com/store/apps/details?id="+getPackageName();

        switch (item.getItemId()) {
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareVerse);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;

            case R.id.note:
                noteDialog.show(Integer.parseInt(verId));
                return true;

            case R.id.mark:
                // getView always calls setBackgroundColor on the row, so the background is a
                // ColorDrawable and the cast holds for bound rows.
                final int initialColor = ((ColorDrawable)rel.getBackground()).getColor();

                // A mark text of "0" means unmarked. Any other value, whether 1 or a stored color,
                // takes the else branch and clears the mark.
                if (verMark.equals("0")) {
                    // Apply new color marking
                    showMarkSheet(verId, position);

                } else {
                    // Writes 0 as the mark, then fades the row from its current color to white.
                    store.setMark(verId, 0);

                    appUtils.animateBackground(context, rel, initialColor, whiteColor, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // Runs for both branches. When the sheet was just opened, this reload happens
                // before a color is chosen, and wnaziriteDaughter reloads again afterwards.
                LoaderManager.getInstance(owner).restartLoader(112, null, SayingAbsalom.this);
                return true;

            case R.id.copy:
                // Uses the text-only android.text.ClipboardManager; the clipboard service object
                // extends it, so the cast succeeds.
                ClipboardManager cm;
                cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // If the clipboard service is unavailable, nothing is copied and no message is
                // shown.
                if (cm != null) {
                    cm.setText(shareVerse);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

            case R.id.whats:
                Intent sendIntentWhats = new Intent();
                sendIntentWhats.setAction(Intent.ACTION_SEND);
                // Limits the intent to WhatsApp; onCreateContextMenu shows this item only when
                // appUtils.isWhatsAppInstalled returns true.
                sendIntentWhats.setPackage("com.whatsapp");
                sendIntentWhats.putExtra(Intent.EXTRA_TEXT, shareVerse);
                sendIntentWhats.setType("text/plain");
                startActivity(sendIntentWhats);
                return true;

            case R.id.fav:
                // The boolean result picks the message: true shows fav_ok, false shows fav_ok_del.
                if (store.toggleFavorite(verId)) {
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");

                } else {
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Reloads the list so it matches the new favorite state.
                LoaderManager.getInstance(owner).restartLoader(112, null, this);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.another_fulfilled);

        context = this;
        owner = this;

        // Window setup is delegated to AppHelper before any views are looked up.
        appUtils.setupWindow(this, getWindow());

        // Custom toolbar
        ActionBar ab = getSupportActionBar();
        // Replaces the default title with the israel_produces layout; toolbarTitle is only
        // assigned inside this branch.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater =  LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.israel_produces, null);

            toolbarTitle = customView.findViewById(R.id.toolbar_title);

            ab.setCustomView(customView);
            ab.setDisplayShowCustomEnabled(true);
        }

        if (analytics != null)
            analytics.trackScreen(this, "Favorites");

        toolbarTitle.setText(getResources().getString(R.string.favorites));

        // These values are read once, so every getView call uses the font size and translation
        // captured at creation.
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        translation = appUtils.getBibleVersion(context);
        fontSize = prefs.getInt("fontSize", 0);

        // Starts loader 112. Its results arrive through onLoadFinished, which uses adapter and
        // loadingLayout created further down in this method.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        // Open datasource
        store = new BibleDatabase(this);
        // Opened here and closed in onDestroy; getView, the click handlers and the menu handlers
        // all query it.
        store.open();

        // get listView
        verseList = findViewById(R.id.versiculosList);

        // layout to show while loading
        loadingLayout = new RelativeLayout(this);
        // Covers the content until the first load result arrives; onLoadFinished hides it.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        // progress bar
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // The same bar is registered as the list's empty view, so the list shows it whenever the
        // adapter is empty. It is then placed inside loadingLayout.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        verseList.setEmptyView(progressBar);

        // progress bar layout params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        ViewGroup vg = findViewById(android.R.id.content);
        // Adds the overlay on top of the activity content; it stays visible until the first
        // onLoadFinished.
        vg.addView(loadingLayout);

        // List header title
        TextView titulo = new TextView(this);
        titulo.setText(getResources().getString(R.string.favorites));
        // Size in sp, the TextView default unit.
        titulo.setTextSize(34);
        titulo.setTextColor(getResources().getColor(R.color.colorPrimary));
        // 15 dp padding on the start, top and bottom, converted to pixels; no end padding.
        titulo.setPadding(appUtils.dpToPx(context, 15),
                appUtils.dpToPx(context, 15),
                0,
                appUtils.dpToPx(context, 15));

        titulo.setGravity(Gravity.START);

        // Full width for header
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) titulo.getLayoutParams();

        if (lp != null) {
            lp.width = AbsListView.LayoutParams.MATCH_PARENT;
            lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        titulo.setLayoutParams(lp);

        // Passing false makes the header unselectable. Because the header takes list position 0,
        // positions reported for verse rows start at 1.
        verseList.addHeaderView(titulo, null, false);

        // Starts with no cursor and flags 0; onLoadFinished supplies the cursor through
        // swapCursor.
        adapter = new VerseCursorAdapter(this, R.layout.disciples_carry, null, projection, viewIds,0) {
            @Override
            public View getView(int pos, View view, ViewGroup parent) {
                // super.getView binds the projection columns into the viewIds views, resetting any
                // text changed on a recycled view.
                View v = super.getView(pos, view, parent);

                idView = v.findViewById(R.id.ver_id);
                verseText = v.findViewById(R.id.ver_texto);
                numberView = v.findViewById(R.id.ver_num);
                markView = v.findViewById(R.id.ver_mark);
                chapterView = v.findViewById(R.id.ver_chap);
                bookView = v.findViewById(R.id.ver_book);
                bookIdView = v.findViewById(R.id.book_id);
                ImageView contextMenu = v.findViewById(R.id.ver_menu);

                // Must run before bookView.setText below, while the view still holds the raw
                // "libro" number just bound by super.getView.
                int bookId = Integer.parseInt(bookView.getText().toString());
                String bookShort = store.getBookName(bookId);
                String chapter =  chapterView.getText().toString();

                // Both the book name and the verse text go through formatText with the current
                // translation before display.
                bookShort = appUtils.formatText(bookShort, translation);
                String text = appUtils.formatText(verseText.getText().toString(), translation);

                String markId = String.valueOf(markView.getText());

                // keep the raw book id before the book view shows the name
                bookIdView.setText(bookView.getText().toString());

                // The verse text may hold HTML markup, which fromHtml turns into styled text.
                verseText.setText(Html.fromHtml(text));
                bookView.setText(bookShort);
                // The ":" suffix is stripped again by digitsOnly in the click handler and
                // appears as-is in the share text.
                chapterView.setText(chapter + ":");

                // background color from the mark status of the record
                int mark = Integer.parseInt(markId);
                // Mark values map as follows: "0" gives white, "1" gives markColor, and any other
                // value is used as the color int saved by wnaziriteDaughter.
                mark = mark==1?markColor:mark;

                v.setBackgroundColor(markId.equals("0")?whiteColor:mark);

                // Converts pixel sizes back to sp by dividing by scaledDensity.
                verseTextSize = (verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                refTextSize = (bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);

                // Applied only when a size is saved: with fontSize 16, the book, chapter and
                // number views get 18 sp and the verse gets 16 sp.
                if(fontSize > 0) {
                    bookView.setTextSize(fontSize+2);
                    chapterView.setTextSize(fontSize+2);
                    numberView.setTextSize(fontSize+2);
                    verseText.setTextSize(fontSize);
                }

                // Clicking a verse opens it
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView numSeleccion = v.findViewById(R.id.ver_num);
                        TextView headerSeleccion = v.findViewById(R.id.ver_book);
                        TextView headerCapSeleccion = v.findViewById(R.id.ver_chap);
                        TextView bookIdView = v.findViewById(R.id.book_id);

                        String bookShort = headerSeleccion.getText().toString();
                        int chap = Integer.parseInt(appUtils.digitsOnly(headerCapSeleccion.getText().toString()));
                        int bookId = Integer.parseInt(bookIdView.getText().toString());
                        int vNo = Integer.parseInt(numSeleccion.getText().toString());

                        // The chapter count comes from the database for the hidden numeric book
                        // id, not for the displayed name.
                        appUtils.openChapter(context, bookShort, chap, bookId, vNo, store.getChapterCount(bookId), 0 );
                    }
                });

                // The request from the row's menu icon travels up to verseList, which was
                // registered for context menus and supplies the AdapterContextMenuInfo for the
                // row.
                contextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                return v;
            }
        };
        verseList.setAdapter(adapter);

        // tell list to create context menu for each item
        registerForContextMenu(verseList);

        // Selects the tapped row and reloads the list.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position,long id) {
                RelativeLayout rel = v.findViewById(R.id.ver_holder);
                TextView idView = rel.findViewById(R.id.ver_id);

                v.setSelected(true);

                LoaderManager.getInstance(owner).restartLoader(112, null, SayingAbsalom.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The shared verse menu is inflated and then trimmed for this screen.
        inflater.inflate(R.menu.fathers_children, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);
        // targetView below is the row view, so the verse id and background come from it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        RelativeLayout rel = (RelativeLayout) info.targetView;
        TextView idView = rel.findViewById(R.id.ver_id);
        String verId = String.valueOf(idView.getText());

        // Listening, Facebook and share as image are never offered on this screen.
        listen.setVisible(false);
        menu.findItem(R.id.face).setVisible(false);
        menu.findItem(R.id.share_as_img).setVisible(false);

        // The WhatsApp item is shown only if the app is installed, which the WhatsApp case relies
        // on.
        if (appUtils.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // The favorite item becomes a "remove" entry when the verse is already a favorite.
        if (store.isFavorite(verId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // The title is chosen from the row's background color here, while onContextItemSelected
        // decides from the mark text. A white row gets the "mark" title; any other color gets the
        // "remove mark" title.
        final int initialColor = ((ColorDrawable)rel.getBackground()).getColor();

        if (initialColor == whiteColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the store opened in onCreate, passing this class's simple name.
        store.close(getClass().getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // ExtraData is cleared to an empty string on every resume, including the first.
        super.onResume();

        // reset extra data
        prefs.edit().putString("ExtraData", "").apply();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, arguments or sort order: every row of favsUri is loaded in the provider's
        // default order.
        String whereClause = null;
        String whereArgs[] = null;
        String sortOrder = null;

        return new CursorLoader(this,SlaughAstonis.getInstance().favsUri, null, whereClause, whereArgs, sortOrder);
    }

    /**
     * The color buttons only receive the clicked View, so the verse id and list position are saved
     * in prefs for wnaziriteDaughter to read back.
     */
    public void showMarkSheet(String verId, int position) {

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verId);
        editor.putInt("ver_position_color", position);
        editor.apply();

        View v = getLayoutInflater().inflate(R.layout.healing_remember, null);
        // Hides five non-color buttons of the shared bottom sheet layout, leaving the color
        // choices.
        for (int button : new int[]{R.id.btn_favorites, R.id.btn_note, R.id.btn_copy, R.id.btn_share, R.id.btn_img})
            v.findViewById(button).setVisibility(View.GONE);
        markSheet = new BottomSheetDialog(this);
        markSheet.setContentView(v);
        markSheet.show();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hides the loading overlay on every load result, then rebinds the list with the new
        // cursor.
        loadingLayout.setVisibility(View.INVISIBLE);
        adapter.swapCursor(cursor);

        // An empty result keeps the list empty and shows the favorites_empty message for a long
        // duration.
        if (cursor.getCount() == 0) {
            appUtils.showMessage(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
        }
    }

    // Handles the color buttons of the mark sheet
    public void wnaziriteDaughter(View v) {

        // Reads the pending target saved by showMarkSheet; the defaults are "1" and 0 if nothing
        // was saved.
        final String verId = prefs.getString("ver_id_color","1");
        int position = prefs.getInt("ver_position_color", 0);
        // Finds the row view for the saved list position so its background can be animated.
        final View colorV = appUtils.getViewByPosition(position, verseList);

        int colorGray = getResources().getColor(R.color.uministeredRefrain);
        int colorBlue = getResources().getColor(R.color.swomenHousehold);
        int colorGreen = getResources().getColor(R.color.nforbiddenAssembly);
        int colorSkyBlue = getResources().getColor(R.color.wblessingYahweh);
        int colorMarineBlue = getResources().getColor(R.color.qgarmentsFire);
        int colorPink = getResources().getColor(R.color.dinnocentSabbath);
        int colorYellow = getResources().getColor(R.color.bmeonenimStand);
        int colorOrange = getResources().getColor(R.color.awhereBlackness);
        int colorViolet = getResources().getColor(R.color.twavesElijah);
        int colorBrown = getResources().getColor(R.color.fpomegranateTherefore);

        // Every color case follows the same pattern with its own color. If setMark returns true,
        // the row fades from white to that color and mark_ok is shown. If it returns false, the
        // row fades from that color to white with no message.
        switch (v.getId()) {
            case R.id.gray:
                if (store.setMark(verId, colorGray)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorGray, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorGray, whiteColor, 300,0);
                }
                break;

            case R.id.blue:
                if (store.setMark(verId, colorBlue)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorBlue, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorBlue, whiteColor, 300,0);
                }
                break;

            case R.id.green:
                if (store.setMark(verId, colorGreen)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorGreen, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorGreen, whiteColor, 300,0);
                }
                break;

            case R.id.skyblue:
                if (store.setMark(verId, colorSkyBlue)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorSkyBlue, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorSkyBlue, whiteColor, 300,0);
                }
                break;

            case R.id.marineblue:
                if (store.setMark(verId, colorMarineBlue)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorMarineBlue, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorMarineBlue, whiteColor, 300,0);
                }
                break;

            case R.id.pink:
                if (store.setMark(verId, colorPink)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorPink, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorPink, whiteColor, 300,0);
                }
                break;

            case R.id.yellow:
                if (store.setMark(verId, colorYellow)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorYellow, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorYellow, whiteColor, 300,0);
                }
                break;

            case R.id.orange:
                if (store.setMark(verId, colorOrange)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorOrange, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorOrange, whiteColor, 300,0);
                }
                break;

            case R.id.violet:
                if (store.setMark(verId, colorViolet)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorViolet, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorViolet, whiteColor, 300,0);
                }
                break;

            case R.id.brown:
                if (store.setMark(verId, colorBrown)) {
                    appUtils.animateBackground(context, colorV, whiteColor, colorBrown, 300,0);
                    appUtils.showMessage(context, findViewById(android.R.id.content),
                            String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

                } else {
                    appUtils.animateBackground(context, colorV, colorBrown, whiteColor, 300,0);
                }
                break;

            default:
                break;
        }

        // Whatever the button, the list reloads and the sheet closes, so the final background
        // comes from the stored mark.
        v.setSelected(true);
        LoaderManager.getInstance(owner).restartLoader(112, null, SayingAbsalom.this);

        if (markSheet != null) {
            markSheet.dismiss();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter no longer refers to it after the loader is reset.
        adapter.swapCursor(null);
    }
}
