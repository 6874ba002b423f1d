/*
 * Lists the verses that carry notes, using a CursorLoader (id 112) on SlaughAstonis' notes uri,
 * and lets the user open a verse's chapter, toggle a favourite, set or clear a coloured mark, edit
 * a note, copy or share it. onCreate builds the toolbar, a loading overlay, a list header and a
 * VerseCursorAdapter whose getView turns each row's raw column text into display text;
 * onLoadFinished swaps in the cursor and hides the overlay. Context menu actions write through the
 * BibleDatabase opened in onCreate and closed in onDestroy, then restart loader 112 so the list
 * reads the new state. Marking takes two steps: showColorSheet saves the verse id and list
 * position in preferences, and wnaziriteDaughter, the colour buttons' click handler, reads them
 * back to save and animate the chosen colour.
 */
package amplified.bible.app.free.offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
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

import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.SlaughAstonis;
import adapter.VerseCursorAdapter;
import base.BaseActivity;
import data.BibleDatabase;

/**
 * The activity is its own LoaderCallbacks, so each restartLoader(112, null, this) call in this
 * class comes back to onCreateLoader and onLoadFinished below.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * projection and bindViewIds pair up by index: column i is bound into view i, so "notas" goes
     * to R.id.ver_nota and "date" to R.id.note_date. Both arrays need the same length and order,
     * and every name must be a column of the loader's cursor.
     */
    String[] projection = {"_id", "texto", "numero", "capitulo", "libro", "mark", "bis", "notas", "date"};
    int[] bindViewIds = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark, R.id.ver_bis, R.id.ver_nota, R.id.note_date};
    /**
     * Opened in onCreate and closed in onDestroy. getView, the row click handler and every menu
     * action use it in between.
     */
    private BibleDatabase verseStore;

    private ListView versesList;

    private SharedPreferences prefs;
    private VerseCursorAdapter adapter;
    /**
     * Always this activity. Anonymous listeners use it to reach the LoaderManager.
     */
    private AppCompatActivity loaderOwner;
    /**
     * getView reassigns these on every call, so they hold the views of the last row built, not of
     * any given row. Handlers look their views up again from the row they receive.
     */
    private TextView bookView, chapterView, verseNumView, textVerse, verseIdView, bookIdView, markView, bisView, toolbarTitle;

    private RelativeLayout loadingOverlay;
    private BottomSheetDialog colorSheet;
    private String languageCode;

    /**
     * Built at field initialisation with this activity, before onCreate has run.
     */
    private NoteDialog noteDialog = new NoteDialog(this);
    public Context context;

    /**
     * Filled by getView as pixel size divided by scaledDensity. For example, 48 px at a
     * scaledDensity of 3 gives 16 sp.
     */
    float verseTextSp, bookTextSp;
    /**
     * A fontSize of 0 keeps the layout's own text sizes. whiteColor is the unmarked background and
     * markColor is shown for a stored mark of "1".
     */
    int fontSize, whiteColor, markColor;
    private final AppHelper appUtils = AppHelper.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    @Override
    public void onBackPressed() {
        // Sets the slide transition for leaving this screen, then lets the superclass handle the
        // back press.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // This is a ListView position, which counts the header, so the first verse is position 1.
        int listPosition = info.position;
        RelativeLayout itemLayout = (RelativeLayout) info.targetView;
        TextView idView = itemLayout.findViewById(R.id.ver_id);
        TextView numView = itemLayout.findViewById(R.id.ver_num);
        TextView textView = itemLayout.findViewById(R.id.ver_texto);
        TextView chapView = itemLayout.findViewById(R.id.ver_chap);
        TextView bookView = itemLayout.findViewById(R.id.ver_book);
        TextView markView = itemLayout.findViewById(R.id.ver_mark);

        // These values come from the row as getView rewrote it: bookStr is the book name, chapStr
        // already ends in ":" and numStr is the verse number.
        String idStr = String.valueOf(idView.getText());
        String numStr = String.valueOf(numView.getText());
        String chapStr = String.valueOf(chapView.getText());
        String textStr = String.valueOf(textView.getText());
        String bookStr = String.valueOf(bookView.getText());
        String markStr = String.valueOf(markView.getText());
        // Book "John", chapter "3:" and verse "16" give "✝ John 3:16", then the verse text in
        // quotes, the app title and the store listing built from getPackageName(). Copy and both
        // share actions use this text.
        String shareStr = "✝ " + bookStr + " " + chapStr + numStr + "\n\n\"" + textStr + "\"\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {
            case R.id.fav:
                // The boolean from toggleFavorite picks the message: true shows fav_ok and false
                // shows fav_ok_del.
                if (verseStore.toggleFavorite(idStr)) {
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // Re-runs the query so the list reflects the new favourite state.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // The cast holds because getView always gives rows a plain colour background
                // through setBackgroundColor.
                int color = ((ColorDrawable) itemLayout.getBackground()).getColor();
                // A mark of "0" means unmarked, so the colour sheet opens. Any other value is
                // reset to 0 and the row fades from its current colour to white.
                if (markStr.equals("0")) {
                    showColorSheet(idStr, listPosition);
                } else {
                    verseStore.setMark(idStr, 0);
                    appUtils.animateBackground(context, itemLayout, color, whiteColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // This requery runs right away, before a colour is chosen; wnaziriteDaughter
                // requeries again after saving.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // The id text must be numeric or parseInt throws.
                noteDialog.show(Integer.parseInt(idStr));
                return true;
            case R.id.copy:
                // If the service is null, nothing is copied and no message is shown.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(shareStr);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.share:
                // Sends the share text through a system chooser, with share_text as the subject.
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.share_text));
                sendIntent.putExtra("android.intent.extra.TEXT", shareStr);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                // Sends the same text straight to one package, with no chooser.
                // onCreateContextMenu shows this item only when appUtils.isWhatsAppInstalled
                // returns true.
                sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra("android.intent.extra.TEXT", shareStr);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // The layout has to be set before the findViewById calls below.
        setContentView(R.layout.nations_seriousness);

        // context and loaderOwner both point at this activity and are set before anything uses
        // them.
        context = this;
        loaderOwner = this;
        appUtils.setupWindow(this, getWindow());

        // Replaces the title with a custom view; toolbarTitle is taken from that view.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View customActionBarView = inflater.inflate(R.layout.israel_produces, null);
            toolbarTitle = customActionBarView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(customActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (tracker != null) {
            tracker.trackScreen(this, "Notes");
        }

        toolbarTitle.setText(getResources().getString(R.string.notes));

        // The preferences are keyed by this class's simple name. fontSize, the colour sheet keys
        // and "ExtraData" all live there.
        prefs = appUtils.getPreferences(context, getClass().getSimpleName());
        languageCode = appUtils.getBibleVersion(context);

        // Gives 0 when the size was never stored, which leaves the layout sizes in place.
        fontSize = prefs.getInt("fontSize", 0);
        // Results arrive through onLoadFinished, which uses adapter and loadingOverlay. Both are
        // created later in this method.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        // getView looks up book names and chapter counts through this store, so it has to be open
        // before rows are built.
        verseStore = new BibleDatabase(this);
        verseStore.open();
        versesList = findViewById(R.id.versiculosList);
        // A white layer with a 100x100 progress bar centred in it. Added to the content root after
        // setContentView, it covers the list until onLoadFinished hides it.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        ProgressBar loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        loadingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        loadingBar.setIndeterminate(true);
        // The same progress bar is also the list's empty view before it is placed in the overlay.
        versesList.setEmptyView(loadingBar);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(100, 100);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(loadingBar, relParams);
        ViewGroup content = findViewById(android.R.id.content);
        content.addView(loadingOverlay);

        // The header is added with isSelectable false. Every adapter row therefore sits one
        // ListView position further down.
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.notes));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.colorPrimary));
        header.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        header.setGravity(Gravity.START);
        // A new TextView has no layout params yet, so the else branch builds them.
        AbsListView.LayoutParams headerLp = (AbsListView.LayoutParams) header.getLayoutParams();
        if (headerLp != null) {
            headerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerLp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(headerLp);
        versesList.addHeaderView(header, null, false);

        // Starts with no cursor, since the loader supplies it later through swapCursor. The flags
        // are 0.
        adapter = new VerseCursorAdapter(NotesActivity.this, R.layout.afflicted_preserves, null, projection, bindViewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Everything below rewrites the text that super.getView has just bound from the
                // projection columns into display form.
                View row = super.getView(position, convertView, parent);
                verseIdView = row.findViewById(R.id.ver_id);
                textVerse = row.findViewById(R.id.ver_texto);
                verseNumView = row.findViewById(R.id.ver_num);
                markView = row.findViewById(R.id.ver_mark);
                chapterView = row.findViewById(R.id.ver_chap);
                bookView = row.findViewById(R.id.ver_book);
                bookIdView = row.findViewById(R.id.book_id);
                ImageView contextMenuBtn = row.findViewById(R.id.ver_menu);
                bisView = row.findViewById(R.id.ver_bis);

                // ver_book holds the book number at this point. It is copied into book_id before
                // ver_book is overwritten with the name, so the click handler can still read the
                // number; swapping those two setText calls would break it.
                int bookNumber = Integer.parseInt(bookView.getText().toString());
                String bookName = verseStore.getBookName(bookNumber);
                String chapText = chapterView.getText().toString();
                bookName = appUtils.formatText(bookName, languageCode);

                String versicle = textVerse.getText().toString();
                versicle = appUtils.formatText(versicle, languageCode);

                String bis = String.valueOf(bisView.getText());

                String mark = String.valueOf(markView.getText());
                bookIdView.setText(bookView.getText().toString());
                // The verse text passes through formatText and is then rendered as HTML.
                textVerse.setText(Html.fromHtml(versicle));
                bookView.setText(bookName);
                // Chapter "3" is shown as "3:" in front of the verse number. The click handler
                // strips this back to digits.
                chapterView.setText(chapText + ":");
                // Mark values: "0" shows white, "1" shows the default mark colour, anything else
                // is itself a stored colour int (as written by wnaziriteDaughter). A non-numeric mark
                // throws NumberFormatException.
                int color = Integer.parseInt(mark) == 1 ? markColor : Integer.parseInt(mark);
                // For example, "0" gives white, "1" gives markColor and "-16776961" is used as
                // that colour int.
                row.setBackgroundColor(mark.equals("0") ? whiteColor : color);

                // Both branches set the typeface, so a reused row does not keep the italic style
                // of an earlier verse.
                if(bis.equals("1")) {
                    textVerse.setTypeface(null, Typeface.ITALIC);
                } else {
                    textVerse.setTypeface(null, Typeface.NORMAL);
                }

                verseTextSp = textVerse.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextSp = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // With fontSize 16, the book, chapter and verse number get 18 sp and the verse
                // text gets 16 sp.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    textVerse.setTextSize(fontSize);
                }

                // A new listener is set on each getView call and replaces the one a recycled row
                // had.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View itemView) {
                        TextView numTV = itemView.findViewById(R.id.ver_num);
                        TextView bookTV = itemView.findViewById(R.id.ver_book);
                        TextView chapTV = itemView.findViewById(R.id.ver_chap);
                        TextView bookIdTV = itemView.findViewById(R.id.book_id);

                        String nameBook = bookTV.getText().toString();
                        // The chapter text carries the ":" added in getView, so it goes through
                        // appUtils.digitsOnly before parseInt. "3:" gives 3.
                        int chapter = Integer.parseInt(appUtils.digitsOnly(chapTV.getText().toString()));
                        // book_id holds the numeric book id saved in getView; ver_book holds the
                        // display name.
                        int bookId = Integer.parseInt(bookIdTV.getText().toString());
                        int versicleNumber = Integer.parseInt(numTV.getText().toString());
                        // The book's chapter count is passed along with the selected verse.
                        int chapterCount = verseStore.getChapterCount(bookId);
                        appUtils.openChapter(context, nameBook, chapter, bookId, versicleNumber, chapterCount, 0);
                    }
                });

                contextMenuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the same menu as a long press on the list, which
                        // registerForContextMenu set up.
                        NotesActivity.this.openContextMenu(v);
                    }
                });


                return row;
            }
        };

        versesList.setAdapter(adapter);
        // Long presses then build their menu in onCreateContextMenu, with AdapterContextMenuInfo
        // carrying the row and its position.
        registerForContextMenu(versesList);

        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                RelativeLayout holder = view.findViewById(R.id.ver_holder);
                TextView v = holder.findViewById(R.id.ver_id);
                // Marks the row as selected and restarts loader 112.
                view.setSelected(true);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, NotesActivity.this);
            }
        });

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The shared menu is inflated first; the items are then adjusted for this screen.
        inflater.inflate(R.menu.fathers_children, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The target row is read back to get the verse id used for the favourite check.
        RelativeLayout itemLayout = (RelativeLayout) info.targetView;
        TextView idView = itemLayout.findViewById(R.id.ver_id);
        String idStr = String.valueOf(idView.getText());

        //desabilito el boton
        listen.setVisible(false);
        menu.findItem(R.id.face).setVisible(false);
        menu.findItem(R.id.share_as_img).setVisible(false);

        //veo si muestro el botón whats
        boolean whatsAppInstalled = appUtils.isWhatsAppInstalled(context);
        if(whatsAppInstalled == true) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // Only an existing favourite gets the removal title; otherwise the title from the menu
        // resource stays.
        if(verseStore.isFavorite(idStr)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // A white background gives the mark title and any other colour gives the removal title.
        // This matches onContextItemSelected, which decides from the stored mark text.
        int color = ((ColorDrawable) itemLayout.getBackground()).getColor();

        mark.setTitle(color == whiteColor ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the store opened in onCreate and passes the class's simple name.
        verseStore.close(getClass().getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The toolbar's up button finishes the activity; the call still goes on to the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets "ExtraData" to an empty string each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The verse id and list position go into preferences because wnaziriteDaughter only receives the
     * clicked View; position is the ListView position, which counts the header.
     */
    public void showColorSheet(String verseId, int position) {
        // apply updates the in-memory preferences at once, so wnaziriteDaughter reads these values
        // even if the disk write has not finished.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();

        View view = getLayoutInflater().inflate(R.layout.healing_remember, null);
        // Hides the five buttons of the shared sheet layout that are not about colour.
        for (int button : new int[]{R.id.btn_favorites, R.id.btn_note, R.id.btn_copy, R.id.btn_share, R.id.btn_img})
            view.findViewById(button).setVisibility(View.GONE);
        // A new dialog is made on each call. It is kept in the field so wnaziriteDaughter can
        // dismiss it.
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);
        colorSheet.show();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hidden after the first load and never shown again, so later restarts update the list
        // without the overlay.
        loadingOverlay.setVisibility(View.INVISIBLE);
        // swapCursor does not close the old cursor; the loader manages the cursors it delivers.
        adapter.swapCursor(data);
        // A query with no rows shows notes_empty as a long message.
        if (data.getCount() == 0) {
            appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases its cursor.
        adapter.swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        // Null projection, selection and sort order: every column and row the uri returns, in the
        // provider's order.
        return new CursorLoader(this, SlaughAstonis.getInstance().notsUri, null, null, null, null);
    }

    // Click handler of the color buttons in the color sheet; marks the verse saved by showColorSheet
    public void wnaziriteDaughter(View view) {

        // The defaults "1" and 0 apply only if showColorSheet never saved values.
        String id = prefs.getString("ver_id_color", "1");
        int itemPosition = prefs.getInt("ver_position_color", 0);
        // The saved position already counts the header and is passed to getViewByPosition
        // unchanged.
        View itemLayout = appUtils.getViewByPosition(itemPosition, versesList);

        int resultColor;
        int blue = getResources().getColor(R.color.swomenHousehold);
        int green = getResources().getColor(R.color.nforbiddenAssembly);
        int yellow = getResources().getColor(R.color.bmeonenimStand);
        int skyBlue = getResources().getColor(R.color.wblessingYahweh);
        int gray = getResources().getColor(R.color.uministeredRefrain);
        int orange = getResources().getColor(R.color.awhereBlackness);
        int marineBlue = getResources().getColor(R.color.qgarmentsFire);
        int pink = getResources().getColor(R.color.dinnocentSabbath);
        int violet = getResources().getColor(R.color.twavesElijah);
        int brown = getResources().getColor(R.color.fpomegranateTherefore);

        // Each case stores the colour int itself as the mark, which getView later shows as that
        // colour. When setMark returns true, the row fades from white to the colour and mark_ok is
        // shown. When it returns false, the row fades from the colour back to white. Any other
        // view id falls through without saving anything.
        switch (view.getId()) {
            case R.id.blue:
                if(verseStore.setMark(id, blue)) {
                    resultColor = blue;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, blue, whiteColor, 300, 0);
                }
                break;

            case R.id.green:
                if(verseStore.setMark(id, green)) {
                    resultColor = green;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, green, whiteColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if(verseStore.setMark(id, skyBlue)) {
                    resultColor = skyBlue;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, skyBlue, whiteColor, 300, 0);
                }

                break;
            case R.id.orange:
                if(verseStore.setMark(id, orange)) {
                    resultColor = orange;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, orange, whiteColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if(verseStore.setMark(id, marineBlue)) {
                    resultColor = marineBlue;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, marineBlue, whiteColor, 300, 0);
                }

                break;
            case R.id.pink:
                if(verseStore.setMark(id, pink)) {
                    resultColor = pink;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, pink, whiteColor, 300, 0);
                }
                break;
            case R.id.brown:
                if(verseStore.setMark(id, brown)) {
                    resultColor = brown;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, brown, whiteColor, 300, 0);
                }
                break;
            case R.id.violet:
                if(verseStore.setMark(id, violet)) {
                    resultColor = violet;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, violet, whiteColor, 300, 0);
                }
                break;
            case R.id.gray:
                if(verseStore.setMark(id, gray)) {
                    resultColor = gray;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, gray, whiteColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if(verseStore.setMark(id, yellow)) {
                    resultColor = yellow;
                    appUtils.animateBackground(context, itemLayout, whiteColor, resultColor, 300, 0);
                    appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(context, itemLayout, yellow, whiteColor, 300, 0);
                }
                break;
        }

        view.setSelected(true);
        // The requery loads the saved mark, so rows built afterwards show the colour from the
        // database.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, NotesActivity.this);

        // Null only when no colour sheet has been shown yet.
        if (colorSheet != null) {
            colorSheet.dismiss();
        }

    }


}
