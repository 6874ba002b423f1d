/*
 * Shows a scrollable list of verses that a CursorLoader reads from SlaughAstonis' favsUri, with a
 * header title and a loading overlay until the first result arrives. Each row is bound in an
 * overridden getView, which reads mark and book columns from the cursor and looks up book names,
 * notes and comments in BibleDatabase. Long-pressing a row, or tapping its menu icon, opens a
 * context menu for favorites, sharing, copying, notes and marks. Choosing to mark an unmarked
 * verse opens a bottom sheet through showColorSheet, which saves the verse's details in
 * SharedPreferences for jadultForefat to read back when a sheet button is tapped. After most
 * changes, loader 112 is restarted so the rows are rebuilt from fresh data. The database opened in
 * onCreate stays open until onDestroy.
 */
package amplified.bible.app.free.offline.dowhteqpu;

import amplified.bible.app.free.offline.BeggedDisgrac;
import amplified.bible.app.free.offline.GatheredThousand;
import amplified.bible.app.free.offline.GraciouHuxdo;
import amplified.bible.app.free.offline.NotesActivity;
import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.GalileeMajest;
import amplified.bible.app.free.offline.amosothni.SlaughAstonis;
import amplified.bible.app.free.offline.activities.SubscriptionActivity;
import amplified.bible.app.free.offline.ui.VerseImageActivity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Arrays;
import java.util.List;

import adapter.VerseCursorAdapter;
import base.BaseActivity;
import data.BibleDatabase;
import notes.HighlightManager;

/**
 * Acts as its own loader callback, so loader id 112 is created, delivered and reset through the
 * three loader methods in this class.
 */
public class DominNations extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView verseList;
    private VerseCursorAdapter cursorAdapter;
    private TextView headerTitle;
    /**
     * Paired by index with toViews: texto goes to R.id.jqufadForgiv, numero to the verse number
     * view and capitulo to the chapter view. The two arrays must keep the same length and order.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.jqufadForgiv, R.id.ver_num, R.id.ver_chap};
    /**
     * Set whenever a note editor is opened from either menu. onDestroy checks it and asks
     * HighlightManager to sync notes once.
     */
    private boolean noteAdded;
    /**
     * Holds the same object as this. It is used for LoaderManager lookups and for the isFinishing
     * check before showing the sheet.
     */
    private AppCompatActivity host;
    /**
     * Holds at most one open bottom sheet. jadultForefat, onPause and onDestroy each dismiss it,
     * cancel it and clear the reference.
     */
    private BottomSheetDialog menuSheet;
    private ViewGroup rootView;
    private RelativeLayout loadingLayout;
    /**
     * scrollToVerse stays 0 unless the launch intent carries "Ver", and 0 means no scroll.
     * defaultBackgroundColor is the background of an unmarked row, and the context menu compares
     * against it to pick the mark title. fontSize is a preference that onResume turns into a font
     * scale.
     */
    private int scrollToVerse, defaultBackgroundColor, fontSize;
    private SharedPreferences prefs;
    private BibleDatabase bibleDb;
    /**
     * Reassigned from the adapter on every row bind and on every context item, so it always points
     * at the adapter's latest cursor. onDestroy closes it.
     */
    private Cursor currentCursor;
    public Context context;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Holds the holder of the most recently bound row. onDestroy clears it.
     */
    private VerseCursorAdapter.VerseViewHolder holder;

    /**
     * Setup order matters: textMode has to be read before the loader can bind rows, the database
     * has to be open before getView queries it, and the header has to be added before the adapter
     * is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.micaia_hands);
        BeggedDisgrac.counter = 0;
        context=this;
        host=this;
        helper.setupWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        // headerTitle is assigned only inside this block, yet the title is set on it just below,
        // so this screen relies on having a support action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.refra_journ, null);
            headerTitle = customView.findViewById(R.id.emountHeaven);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (analytics != null) {
            analytics.trackScreen(this,"Favorites");
        }
        headerTitle.setText(getResources().getString(R.string.hconstrPasture));
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // A missing fontSize is read as 0, which onResume turns into a scale of 1.0.
        fontSize = prefs.getInt("fontSize", 0);
        // textMode is static and is read by getView through formatText, so it has to be set
        // before the first rows are bound.
        BeggedDisgrac.textMode = prefs.getString("xmusiciClothi","DEFAULT");
        // Initialize the loader to load the list of verses
        LoaderManager.getInstance(this).initLoader(112, null, this);
        defaultBackgroundColor = getResources().getColor(R.color.yeunuchDpgks);
        rootView = findViewById(android.R.id.content);
        // The "Ver" extra gives the list position to jump to once layout is done.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Bundle.getInt returns 0 when the key is absent, and 0 means no scroll.
            scrollToVerse = b.getInt("Ver");
        }
        // The shared database instance is opened here, and onDestroy closes it with this class's
        // simple name. getView, the menus and jadultForefat all query it in between.
        bibleDb = BibleDatabase.getInstance(context);
        bibleDb.open();
        verseList = findViewById(R.id.apharaDeparte);
        // Single choice mode lets at most one row be checked at a time. The click handlers mark
        // the tapped view as selected.
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A full-screen overlay with a spinner covers the content until onLoadFinished hides
        // it. Its color matches the default row background, and the same spinner also serves as
        // the list's empty view.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.yeunuchDpgks));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        verseList.setEmptyView(progressBar);

        // 100 by 100 goes straight to LayoutParams, so it is in pixels, not dp. Adding the spinner
        // with these params replaces the MATCH_PARENT params given to it above, so it sits
        // centered in the overlay.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        // The overlay is added to the activity's content root, so it covers the whole layout, not
        // just the list, until onLoadFinished makes it invisible.
        rootView.addView(loadingLayout);
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.hconstrPasture));
        // setTextSize with a single argument is in scaled pixels, so this title follows the system
        // font scale and the scale applied in onResume.
        headerTextView.setTextSize(34);
        headerTextView.setTextColor(getResources().getColor(R.color.rmilcahWizar));
        // Adds 15 dp of padding at the start, top and bottom, and none at the end.
        headerTextView.setPadding(helper.dpToPx(context,15),helper.dpToPx(context,15),0,helper.dpToPx(context,15));
        headerTextView.setGravity(Gravity.START);

// Get the existing layout params of the header (if any)
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerTextView.getLayoutParams();

// Reuse the existing layout params or create new ones with full width and wrapped height
        if (headerParams != null) {
            headerParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            headerParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            // A TextView built in code has no layout params yet, so this is the branch that runs.
            // It gives the header full width and only the height its text needs.
            headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }

// Set the layout params to the header
        headerTextView.setLayoutParams(headerParams);

        // The header is added as non-selectable and takes list position 0. That shifts every
        // adapter row by one for setSelection, for context menu positions and for
        // getViewByPosition.
        verseList.addHeaderView(headerTextView, null, false);
        // The adapter starts with no cursor; rows appear only once onLoadFinished swaps the loaded cursor in.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.absalo_light, null,
                fromColumns, toViews, 0,0){
            // Lets the base adapter create or recycle the row and fill the three mapped columns,
            // then completes the row. It reads mark and libro from the shared cursor, looks up the
            // book, note and comment in the database, sets the colors, and installs fresh
            // listeners that capture this row's values. Reading the cursor here assumes the base
            // getView has moved it to this row.
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Stored in the shared field, so the context-menu code sees the same cursor the
                // rows were bound from.
                currentCursor = getCursor();
                View v = super.getView(position, convertView, parent);
                // The row's tag must be a VerseViewHolder. The context-menu methods read the same
                // tag from info.targetView.
                holder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
                final TextView tvVerse = holder.verseText;
                final TextView tvNumber = holder.verseNumber;
                TextView tvChapter = holder.chapterNumber;
                TextView tvBook = holder.bookName;
                TextView tvNote = holder.noteView;
                TextView tvComment = holder.commentView;
                ImageView ivMenu = holder.menuButton;
                ImageView ivShare = holder.shareButton;
                // These strings come from the views the base adapter filled from capitulo and
                // numero. parseInt below throws if either is not a plain integer.
                final String chapter = tvChapter.getText().toString();
                final String number = tvNumber.getText().toString();
                // formatText uses the static textMode that onCreate read from preferences before
                // the loader started.
                final String text = helper.formatText(tvVerse.getText().toString(),BeggedDisgrac.textMode);
                // The mark column holds a number as text, and "0" means the verse has no color
                // mark.
                final String markIdString = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                final int chapterNumber = Integer.parseInt(chapter);
                final int verseNumber = Integer.parseInt(number);
                // libro is the book number used for the name and the chapter count. The separate
                // code returned by getBookCode is the key that the note and comment lookups use.
                final int bookNumber = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                final int bookCode = bibleDb.getBookCode(bookNumber);
                final String bookName = helper.formatText(bibleDb.getBookName(bookNumber),BeggedDisgrac.textMode);
                // The verse text is parsed as HTML, so any tags in it are rendered instead of
                // shown.
                tvVerse.setText(Html.fromHtml(text));
                tvBook.setText(bookName);
                // The chapter is shown with a trailing colon, for example "3:".
                // onContextItemSelected strips it again before parsing.
                tvChapter.setText(String.format("%s:", chapter));
                // The numeric mark is turned into a color name and then into a color, which
                // becomes the row background.
                final int markColor = Integer.parseInt(markIdString);
                if(!markIdString.equals("0")){
                    v.setBackgroundColor(helper.getColorByName(context, helper.getColorName(markColor)));
                    // Marked rows get their icons and labels recolored only when the saved modType
                    // equals MODE_NIGHT_YES.
                    if(prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO)==AppCompatDelegate.MODE_NIGHT_YES){
                        ivShare.setColorFilter(context.getResources().getColor(R.color.wbjfxyTreasu));
                        ivMenu.setColorFilter(context.getResources().getColor(R.color.gpresiAubyt));
                        tvChapter.setTextColor(context.getResources().getColor(R.color.gpresiAubyt));
                        tvNumber.setTextColor(context.getResources().getColor(R.color.gpresiAubyt));
                        tvBook.setTextColor(context.getResources().getColor(R.color.gpresiAubyt));
                    }
                } else {
                    // The unmarked branch resets the background and all five icon and label
                    // colors. A recycled row may still carry a marked row's colors.
                    v.setBackgroundColor(defaultBackgroundColor);
                    ivShare.setColorFilter(context.getResources().getColor(R.color.abcrkdGinath));
                    ivMenu.setColorFilter(context.getResources().getColor(R.color.rmilcahWizar));
                    tvChapter.setTextColor(context.getResources().getColor(R.color.wbjfxyTreasu));
                    tvNumber.setTextColor(context.getResources().getColor(R.color.wbjfxyTreasu));
                    tvBook.setTextColor(context.getResources().getColor(R.color.wbjfxyTreasu));
                }

                //Get verse note
                if (getResources().getString(R.string.rwritpAmazeme).equals("1")) {
                    // A null result means the verse has no note, and the view is then hidden.
                    String noteText = bibleDb.getVerseNote(bookCode, chapterNumber, verseNumber);
                    if (noteText != null) {
                        tvNote.setVisibility(View.VISIBLE);
                        tvNote.setText(Html.fromHtml(noteText));
                    } else {
                        tvNote.setVisibility(View.GONE);
                        tvNote.setText("");
                    }
                } else {
                    tvNote.setVisibility(View.GONE);
                    tvNote.setText("");
                }
                // A second resource flag controls comments in the same way. A null comment hides
                // the view, but its old text is left in place.
                if (getResources().getString(R.string.qspeecVision).equals("1")) {
                    String commentText = bibleDb.getVerseComment(bookCode, chapterNumber, verseNumber);
                    if (commentText != null) {
                        tvComment.setVisibility(View.VISIBLE);
                        // The comment is split on a literal pipe, and only the first piece is
                        // shown. For example, "first|second" shows "first", and text with no pipe
                        // is shown whole.
                        List<String> commentList = Arrays.asList(commentText.split("\\|"));
                        commentText = commentList.get(0);
                        tvComment.setText(commentText);
                    } else {
                        tvComment.setVisibility(View.GONE);
                    }
                } else {
                    tvComment.setVisibility(View.GONE);
                }


                //--Set Click Listener
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.openChapter(context, bookName,chapterNumber,bookNumber, verseNumber, bibleDb.getChapterCount(bookNumber), 0);
                    }
                });

                // The icon itself is not registered for a context menu. The request bubbles up to
                // the list registered below, which builds AdapterContextMenuInfo for the row that
                // contains the icon.
                ivMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                // Builds the "FB" style share text from this row's values and shows the Facebook
                // ShareDialog with that quote and a store link.
                ivShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String fbText = helper.buildShareText(context, "FB",bookName,chapter,number,text);
                        if (analytics != null) {
                            analytics.sendEvent(context, "Verse", "Menu", "Facebook");
                        }
                        // The link is built from getPackageName, so it always points at whatever
                        // package this app is installed as.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(fbText)
                                .setContentUrl(android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())) // Your app's Play Store URL
                                .build();

                        // Create a ShareDialog and show it
                        ShareDialog dialog = new ShareDialog(DominNations.this);
                        dialog.show(content);
                    }
                        });
                return v;
            }
        };
        // Registering the list lets long presses, and requests coming up from row children, open
        // the menu built in onCreateContextMenu with AdapterContextMenuInfo.
        registerForContextMenu(verseList);
        verseList.setAdapter(cursorAdapter);
        // An item click marks the view as selected and restarts loader 112. The new cursor arrives
        // in onLoadFinished and rebinds every row.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                view.setSelected(true);
                LoaderManager.getInstance(host).restartLoader(112, null, DominNations.this);
            }
        });

        // The post defers the jump until the list has been laid out. Because the header sits at
        // position 0, a "Ver" of 3 selects list position 3, which is the third verse row.
        if(scrollToVerse != 0){
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(scrollToVerse);
                }
            });
        }
    }

    // Handles the buttons of the verse bottom sheet
    public void jadultForefat(final View v) {
        // The open sheet is closed first, so any button tap also dismisses it.
        if (menuSheet != null) {
            menuSheet.dismiss();
            menuSheet.cancel();
            menuSheet = null;
        }
        // These keys are the ones showColorSheet wrote. The defaults apply only if nothing was
        // saved: the verse id becomes "1" and the prior color becomes the unmarked background.
        String verseColorID = prefs.getString("ver_id_color", "1");
        String verseColorNumber = prefs.getString("ver_number", "1");
        String verseColorText = prefs.getString("ver_text", "");
        String verseColorBookName = prefs.getString("ver_nombre_libro", "");
        int verseColorPosition = prefs.getInt("ver_position_color", 0);
        int verseColorPriorColor = prefs.getInt("ver_prior_color", defaultBackgroundColor);
        int verseColorChapter = prefs.getInt("ver_capitulo", 0);
        int verseColorBook = prefs.getInt("ver_id_libro", 0);

            // The saved position counts the header row, as info.position does, and
            // getViewByPosition turns it into the row view to animate.
            View color = helper.getViewByPosition(verseColorPosition, verseList);
            // This text is built for every button but is only sent by the plain share branch.
            String shareText = helper.buildShareText(context, "Other", verseColorBookName, String.valueOf(verseColorChapter), verseColorNumber, verseColorText);
        // Each color button follows the same pattern. If setMark returns true, the row animates
        // from its prior color to the chosen one and a message is shown. If it returns false, the
        // row animates from the chosen color back to the prior one.
        if (v.getId() == R.id.gray) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftGray"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftGray"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftGray"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.blue) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftBlue"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftBlue"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftBlue"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.pink) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftPink"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftPink"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftPink"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.skyblue) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftSkyblue"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftSkyblue"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftSkyblue"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.marineblue) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftMarineblue"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftMarineblue"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftMarineblue"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.yellow) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftYellow"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftYellow"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftYellow"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.orange) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftOrange"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftOrange"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftOrange"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.violet) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftViolet"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftViolet"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftViolet"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.green) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftGreen"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftGreen"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftGreen"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.brown) {
            if (bibleDb.setMark(verseColorID, helper.getColorCode("SoftBrown"))) {
                helper.animateBackground(context, color, verseColorPriorColor, helper.getColorByName(context, "SoftBrown"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gspajtBlamele)), "SHORT");
            } else
                helper.animateBackground(context, color, helper.getColorByName(context, "SoftBrown"), verseColorPriorColor, 300, 0);
        } else if (v.getId() == R.id.zyouKdscz) {
            // This branch reports a "Favorites" event and toggles the verse's favorite state. The
            // boolean that toggleFavorite returns selects which of two messages is shown.
            if (analytics != null) {
                analytics.sendEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            if (bibleDb.toggleFavorite(verseColorID)) {
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lperversHpfam)), "SHORT");
            } else {
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mvxhiCamp)), "SHORT");
            }
        } else if (v.getId() == R.id.fharanGatewa) {
            // Opens the note editor for the saved verse id, parsed as an int, and sets noteAdded
            // so that onDestroy syncs notes.
            if (analytics != null) {
                analytics.sendEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            HighlightManager.INSTANCE.editNote(context, Integer.parseInt(verseColorID), 1);
            noteAdded = true;
        } else if (v.getId() == R.id.rchoraAlways) {
            if (analytics != null) {
                analytics.sendEvent(context, "Chapter", "Menu", "Copy");
            }
            // Copies only the saved verse text, without the reference. A null clipboard skips both
            // the copy and the message.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseColorText));
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ainterEstabli)), "SHORT");
            }

        } else if (v.getId() == R.id.tstriveOdipb) {
            if (analytics != null) {
                analytics.sendEvent(context, "Chapter", "Menu", "Share");
            }
            // Sends the "Other" share text through the system chooser as plain text.
            Intent shareVerseIntent = new Intent();
            shareVerseIntent.setAction(Intent.ACTION_SEND);
            shareVerseIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ccaphtorBaruc));
            shareVerseIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareVerseIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareVerseIntent, getResources().getString(R.string.mperazEleazar)));
        } else if (v.getId() == R.id.jrewardZion) {
            if (analytics != null) {
                analytics.sendEvent(context, "Chapter", "Menu", "Share as img");
            }
            // Passes the saved verse details to VerseImageActivity. The chapter count is looked up
            // from the saved book number.
            Intent intent = new Intent(context, VerseImageActivity.class);
            intent.putExtra("ChapQuant", bibleDb.getChapterCount(verseColorBook));
            intent.putExtra("v_text", verseColorText);
            intent.putExtra("b_name", verseColorBookName);
            // verseColorNumber is stored as a string and defaults to "1", so parseInt receives a
            // number unless a non-numeric value was saved.
            intent.putExtra("v_number", Integer.parseInt(verseColorNumber));
            intent.putExtra("c_number", verseColorChapter);
            intent.putExtra("b_id", verseColorBook);
            intent.putExtra("imgBg",helper.getImageBackground(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            // Using the current time as the action gives each launch intent a different action
            // string.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }
        // The restart runs after every button, so the rows are rebuilt with any new mark or
        // favorite state.
        v.setSelected(true);
        LoaderManager.getInstance(host).restartLoader(112, null, this);
    }

    /**
     * Builds the menu for one row: it reads the row's note and comment text from its holder, hides
     * items that don't apply, and changes the favorite and mark titles to match the verse's
     * current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.forgi_deligh, menu);
        MenuItem mFav = menu.findItem(R.id.fav);
        MenuItem mHigh = menu.findItem(R.id.mark);
        MenuItem mWhats = menu.findItem(R.id.whats);
        MenuItem mNotes = menu.findItem(R.id.note);
        MenuItem mCopyCom = menu.findItem(R.id.copycom);
        MenuItem mListen = menu.findItem(R.id.listen);
        // For menus that come from the registered list, menuInfo is an AdapterContextMenuInfo, and
        // its targetView is the row, which must be a LinearLayout tagged with a VerseViewHolder.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout row = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder rowHolder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
        final TextView tvNote = rowHolder.noteView;
        final TextView tvComment = rowHolder.commentView;
        // The adapter's row id is the value the database calls take as the verse id.
        final String rowId = String.valueOf(info.id);
        final String note = String.valueOf(tvNote.getText());
        final String comment = String.valueOf(tvComment.getText());
        // The listen item is always hidden on this screen.
        mListen.setVisible(false);
        // Copying a note is offered only when the note flag is on and the row shows note text that
        // differs from the copy message string.
        if (getResources().getString(R.string.rwritpAmazeme).equals("0")) {
            mCopyCom.setVisible(false);
        }
        if(note.equals("") || note.contentEquals(context.getResources().getText(R.string.ainterEstabli))) {
            mCopyCom.setVisible(false);
        }
        // The note item follows the comment flag. When a comment is shown, the note item gets
        // another title, and item 7777 is added at order 9, which onContextItemSelected handles by
        // copying the comment.
        if (getResources().getString(R.string.qspeecVision).equals("0")) {
            mNotes.setVisible(false);
        } else {
            if (!comment.equals("") && !comment.contentEquals(context.getResources().getText(R.string.dcommenPiece))) {
                mNotes.setTitle(getResources().getText(R.string.hzeruiaRztmy));
                menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.tmeanLooki));
            }
        }
        // The share item for the messaging app is shown only when helper reports that app as
        // installed.
        if (helper.isWhatsAppInstalled(context))
            mWhats.setVisible(true);
        else
            mWhats.setVisible(false);
        // An already-favorite verse gets a different title on the favorite item. Toggling is
        // handled in onContextItemSelected.
        if (bibleDb.isFavorite(rowId)) {
            mFav.setTitle(getResources().getText(R.string.ngideonXsihd));
        }
        // getView sets every row background with setBackgroundColor, which leaves a ColorDrawable
        // for this cast as long as nothing else has replaced the background since.
        ColorDrawable cd = (ColorDrawable) row.getBackground();
        int rowColor = cd.getColor();
        // A row counts as unmarked when its color equals the default background, and the mark
        // item's title is chosen from that.
        if (rowColor == defaultBackgroundColor) {
            mHigh.setTitle(getResources().getText(R.string.rpluckZsbap));
        } else {
            mHigh.setTitle(getResources().getText(R.string.gbrancheStrike));
        }
    }
    /**
     * Branches that only pick a target assign intent and fall through to the single startActivity
     * at the end. Branches that return earlier start nothing here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.menu_store) {
                if (analytics != null) {
                    analytics.sendEvent(context, "Fav menu", "Click", "Store");
                }
            // Store and video hand off to helper.openFeature and return at once, so no intent is
            // started here.
            helper.openFeature(context, "str");
            return true;
        }
        if (id == R.id.menu_video) {
                if (analytics != null) {
                    analytics.sendEvent(context, "Fav menu", "Click", "Video");
                }
            helper.openFeature(context, "vid");
            return true;
        }
        if (id == R.id.menu_ads) {
                if (analytics != null) {
                    analytics.sendEvent(context, "Fav menu", "Click", "Remove ads");
                }
            // If either of the two resource strings is empty, the item is consumed and no
            // subscription screen opens.
            if (context.getResources().getString(R.string.oimokHidden).equals("") || context.getResources().getString(R.string.cfallingAfterw).equals(""))
                return true;
            else {
                intent = new Intent(this, SubscriptionActivity.class);
            }
        }
        else if (id == R.id.menu_settings) {
                if (analytics != null) {
                    analytics.sendEvent(context, "Fav menu", "Click", "Settings");
                }
                intent = new Intent(this, GalileeMajest.class);
            }
            else if(id == R.id.menu_high) {
                        if (analytics != null) {
                            analytics.sendEvent(context, "Fav menu", "Click", "Marked");
                        }
                 intent = new Intent(this, GatheredThousand.class);
            }
            else if(id == R.id.menu_notes) {
                        if (analytics != null) {
                            analytics.sendEvent(context, "Fav menu", "Click", "Notes");
                        }
                 intent = new Intent(this, NotesActivity.class);
            }
            else if(id == R.id.menu_feedback) {
                            if (analytics != null) {
                                analytics.sendEvent(context, "Fav menu", "Click", "Feedback");
                            }
                 // Builds an email intent. EXTRA_EMAIL takes an array of addresses, and the
                 // message/rfc822 type limits the chooser to apps that handle email.
                 intent = new Intent(Intent.ACTION_SEND);
                 intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.rslungClods)});
                 intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rgedalWnva) + ": " + getPackageName());
                 intent.setType("message/rfc822");
                 // The intent is replaced by its chooser wrapper, so the shared startActivity
                 // below shows the chooser.
                 intent = Intent.createChooser(intent, getResources().getString(R.string.orealizeAlmond));
            }
            else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.sendEvent(context, "Fav menu", "Click", "Home");
            }
            intent = new Intent(this, GraciouHuxdo.class);

        } else if (id == android.R.id.home) {
            // The up arrow behaves like back, and super still gets the item afterward.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only by branches that assigned intent, so it is never null here.
        startActivity(intent);

        return true;
    }

    /**
     * Reads the selected row's texts from its holder and handles the chosen item. Items that
     * change stored data restart loader 112 so the list refreshes.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position counts the header, so cursor row = position - 1. For example, list
        // position 1 is cursor row 0.
        int listPosition = info.position;
        currentCursor = cursorAdapter.getCursor();
        // Move to the verse selected at CMI
        currentCursor.moveToPosition(listPosition - 1);
        // An empty cursor passes the item on to the default handling.
        if (currentCursor.getCount() == 0 || currentCursor == null) {
            //--If nothing to do return
            return super.onContextItemSelected(item);
        }
        //----Get selected row, get texts need to create verse text to copy
        final LinearLayout row = (LinearLayout) info.targetView;
        // The row's holder gives the displayed strings, so shared and copied text matches what is
        // on screen, not the raw cursor columns.
        VerseCursorAdapter.VerseViewHolder rowHolder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
        TextView number = rowHolder.verseNumber;
        TextView verse = rowHolder.verseText;
        TextView tvNote = rowHolder.noteView;
        TextView tvComment = rowHolder.commentView;
        TextView chapter = rowHolder.chapterNumber;
        TextView book = rowHolder.bookName;
        final String rowId = String.valueOf(info.id);
        final String numberText = String.valueOf(number.getText());
        // Removes the colon that getView appended, so "3:" becomes "3" and can be parsed as an
        // int.
        final String chapterText = String.valueOf(chapter.getText()).replace(":","");
        final String verseText = String.valueOf(verse.getText());
        final String bookText = String.valueOf(book.getText());
        final String noteText = String.valueOf(tvNote.getText());
        final String commentText = String.valueOf(tvComment.getText());
        // The three share texts differ only in their style argument, and each branch uses just the
        // one it needs.
        final String fbText = helper.buildShareText(context,"FB",bookText,chapterText,numberText,verseText);
        final String shareText = helper.buildShareText(context,"Other",bookText,chapterText,numberText,verseText);
        final String whatsText = helper.buildShareText(context,"WA",bookText,chapterText,numberText,verseText);
        Intent shareVerseIntent = null;

        int id = item.getItemId();
        // Toggles the favorite state, shows the message that matches the result, and reloads the
        // list.
        if (id == R.id.fav) {
            if (bibleDb.toggleFavorite(rowId)) {
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lperversHpfam)), "SHORT");
            } else {
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mvxhiCamp)), "SHORT");
            }
            LoaderManager.getInstance(host).restartLoader(112, null, this);
        }
        else if (id == R.id.share) {
            // Sends the "Other" text through the system chooser.
            shareVerseIntent = new Intent();
            shareVerseIntent.setAction(Intent.ACTION_SEND);
            shareVerseIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ccaphtorBaruc));
            shareVerseIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareVerseIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareVerseIntent, getResources().getString(R.string.mperazEleazar)));
        }
        else if (id == R.id.whats) {
            // Targets the com.whatsapp package explicitly. If no activity can handle the intent,
            // the exception is swallowed, and the item is consumed either way.
            if (helper.isWhatsAppInstalled(context)) {
                try {
                    if (analytics != null) {
                        analytics.sendEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent whatsapp = new Intent();
                    whatsapp.setAction(Intent.ACTION_SEND);
                    whatsapp.setPackage("com.whatsapp");
                    whatsapp.putExtra(Intent.EXTRA_TEXT, whatsText);
                    whatsapp.setType("text/plain");
                    startActivity(whatsapp);
                } catch (ActivityNotFoundException ignored) {

                }
            }
            return true;
        }
        else if (id == R.id.face) {
            // Shows the Facebook ShareDialog with the "FB" text and the store link built from
            // getPackageName.
            if (analytics != null) {
                analytics.sendEvent(context, "Chapter", "Menu", "Facebook");
            }
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(fbText)
                    .setContentUrl(android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())) // Your app's Play Store URL
                    .build();

            // Create a ShareDialog and show it
            ShareDialog dialog = new ShareDialog(this);
            dialog.show(content);

        }
        else if (id == R.id.note) {
            // The row id must parse as an int for the note editor. noteAdded makes onDestroy sync
            // notes.
            HighlightManager.INSTANCE.editNote(context, Integer.parseInt(rowId), 1);
            noteAdded = true;
        }
        else if (id == R.id.copy) {
            // Copies the full share text, reference included, unlike the sheet's copy button,
            // which copies only the verse text.
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            if (clipboard == null) return true;
            ClipData copyVerseClip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
            clipboard.setPrimaryClip(copyVerseClip);
            helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ainterEstabli)), "SHORT");
        }
        else if (id == R.id.copycom) {
            // An empty note copies nothing and shows no message.
            if(!noteText.equals("")) {
                ClipboardManager clipboardCom = (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);
                if (clipboardCom == null) return true;
                ClipData copyComClip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                clipboardCom.setPrimaryClip(copyComClip);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ainterEstabli)), "SHORT");
            }
        }
        //----copy the verse comment
        else if (id == 7777) {
            // Copies the comment text as displayed, which is only the part before the first pipe.
            ClipboardManager clipboardCom = (ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            if (clipboardCom == null) return true;
            ClipData copyComClip = ClipData.newPlainText(getResources().getText(R.string.app_name),commentText );
            clipboardCom.setPrimaryClip(copyComClip);
            helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ainterEstabli)), "SHORT");
        }
        else if (id == R.id.mark) {
            // The current background becomes the starting color for the animation and, if a sheet
            // opens, is saved as the prior color.
            ColorDrawable cd = (ColorDrawable) row.getBackground();
            int rowColor = cd.getColor();
            final String markId = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
            final int bookidInt = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

            // "0" means unmarked, so a color sheet opens. Any other mark is cleared to 0, and the
            // row animates back to the default background.
            if (markId.equals("0")) {
                // listPosition counts the header row; jadultForefat later uses
                // it to find the row view.
                showColorSheet(rowId, listPosition, rowColor, numberText, verseText, bookText, Integer.parseInt(chapterText), bookidInt);
            } else {
                bibleDb.setMark(rowId, 0);
                helper.animateBackground(context, row, rowColor, defaultBackgroundColor, 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.egathereDanie)), "SHORT");
            }
            // The reload runs in both cases, so the new mark shows once the cursor is swapped in.
            LoaderManager.getInstance(host).restartLoader(112, null, this);
        }
        else if (id == R.id.share_as_img) {
            if (analytics != null) {
                analytics.sendEvent(context, "Chapter", "Menu", "Share with img");
            }
            // Reads the book number from the cursor row at position - 1, and uses it for the
            // chapter count passed to VerseImageActivity.
            final int bookidInt = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
            final int quantityChapters = bibleDb.getChapterCount(bookidInt);
            final Intent intent = new Intent(context, VerseImageActivity.class);
            intent.putExtra("ChapQuant", quantityChapters);
            intent.putExtra("v_text", verseText);
            intent.putExtra("b_name", bookText);
            intent.putExtra("v_number", Integer.parseInt(numberText));
            intent.putExtra("c_number", Integer.parseInt(chapterText));
            intent.putExtra("b_id", bookidInt);
            intent.putExtra("imgBg",helper.getImageBackground(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }
        else {
            // Ids not handled here go to the default handler, and every handled item returns true.
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Turns fontSize into a scale by appending its digits after "1.". For example, 2 becomes
     * "1.2f" and then 1.2, and 0 gives 1.0. Both 1 and 10 give 1.1, and a negative value would not
     * parse, so fontSize must be zero or more.
     */
    @Override
    public void onResume() {
        super.onResume();
        String scaledSizeText = fontSize + "f";
        String fontSizeText = "1."+scaledSizeText; // final font size float needs to have a format like this
        float fontScale = Float.parseFloat(fontSizeText);
        helper.applyFontScale(this, getResources().getConfiguration(), fontScale);
        // The ExtraData preference is reset to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();

    }
    /**
     * Closes any open color sheet whenever the screen leaves the foreground. The saved ver_
     * preferences stay in place.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (menuSheet != null) {
            menuSheet.dismiss();
            menuSheet.cancel();
            menuSheet = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * menu_fav is always hidden here. Store and video appear only when helper enables their
     * features, and these are the two items that onOptionsItemSelected hands to openFeature.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.enemi_excyb, menu);
        MenuItem menu_fav = menu.findItem(R.id.menu_fav);
        MenuItem menu_store = menu.findItem(R.id.menu_store);
        MenuItem menu_video = menu.findItem(R.id.menu_video);
        if (!helper.isFeatureEnabled(context, "str"))
            menu_store.setVisible(false);
        if (!helper.isFeatureEnabled(context, "vid"))
            menu_video.setVisible(false);
        menu_fav.setVisible(false);
        return true;
    }

    /**
     * Teardown detaches the cursor from the adapter and closes it, syncs notes if a note editor
     * was opened, closes the sheet, and finally closes the database opened in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

        if (currentCursor != null) {
            currentCursor.close();
        }

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (holder != null) {
            holder = null;
        }

        if (noteAdded) {
            HighlightManager.INSTANCE.syncNotes();
        }

        if (menuSheet != null) {
            menuSheet.dismiss();
            menuSheet.cancel();
            menuSheet = null;
        }

        if (bibleDb != null) {
            // The database is closed with this class's simple name as the argument, matching the
            // open in onCreate.
            bibleDb.close(host.getClass().getSimpleName());
        }
    }

    /**
     * Always queries favsUri with no projection, selection or sort order, so every column is
     * returned. The rows rely on texto, numero, capitulo, mark and libro.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        return new CursorLoader(context, SlaughAstonis.getInstance().favsUri, null,
                null, null, null);
    }

    /**
     * The overlay is hidden on every delivery, even a null one. swapCursor leaves closing the old
     * cursor to CursorLoader, which closes its previous cursor after delivering a new one.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null) {
            cursorAdapter.swapCursor(data);
            // An empty result leaves only the header behind, and a long message is shown.
            if(data.getCount() == 0){
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ecauldroFurrow)), "LONG");
            }
        }
    }

    // Erase data in the Adapter to avoid memory leaks
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Saves the verse's id, list position, prior color, chapter, book, number, text and book name
     * under the ver_ keys, then builds a new bottom sheet. jadultForefat reads these keys back
     * when a sheet button is tapped. runOnUiThread runs the body at once when called on the UI
     * thread.
     */
    public void showColorSheet(final String verseId, final int versePosition, final int priorColor, final String verseNumber, final String verseText, final String bookName, final int chapterNumber, final int bookNumber) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Put the parameters into shared preferences.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", versePosition);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapterNumber);
                editor.putInt("ver_id_libro", bookNumber);
                editor.putString("ver_number", verseNumber);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                // apply writes to disk in the background, but the in-memory values change at once,
                // so jadultForefat reads the new ones.
                editor.apply();
                // API 21 and above uses one sheet layout, and older versions use the other.
                int id_layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.offer_becaus : R.layout.agains_abomina;
                View sheetView = getLayoutInflater().inflate(id_layout, null);
                menuSheet = new BottomSheetDialog(DominNations.this);
                menuSheet.setContentView(sheetView);
                // The sheet is built either way, but it is shown only while the activity is not
                // finishing.
                if(host != null && !host.isFinishing()) {
                    menuSheet.show();
                }
            }
        });
    }
}
