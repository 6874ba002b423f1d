/*
 * Shows the user's highlighted verses in a list fed by a CursorLoader, and lets each row be
 * shared, copied, favorited, marked with a color or given a note. onCreate sets up the toolbar,
 * database, progress overlay, list header and an adapter whose getView turns raw cursor columns
 * into display text; onLoadFinished hides the overlay and hands the cursor to that adapter.
 * Context-menu actions and the color sheet write to BibleDatabase and then restart loader 112 so
 * rows are rebound from fresh data. showColorSheet stores the chosen verse id and list position in
 * SharedPreferences and wnaziriteDaughter reads them back when a color is tapped, so the sheet
 * must be shown before that handler runs.
 */
package amplified.bible.app.free.offline;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.BaseColumns;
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
 * Lists the highlighted verses from SlaughAstonis.getInstance().highUri through loader 112. Every change
 * to a mark or favorite restarts that loader so the list re-reads the rows.
 */
public class GatheredThousand extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
  private final AnalyticsTracker screenTracker = AnalyticsTracker.INSTANCE;
  private final AppHelper appUtils = AppHelper.INSTANCE;
  /**
   * Opened in onCreate and closed in onDestroy; every favorite, mark, book-name and chapter-count
   * lookup on this screen goes through it.
   */
  private BibleDatabase database;
  /**
   * Built during field initialization with this activity, before onCreate runs; the context menu
   * opens it by numeric verse id.
   */
  private NoteDialog noteHelper = new NoteDialog(GatheredThousand.this);
  public Context context;
  /**
   * Same object as this activity, used as the owner for every restartLoader call made from
   * listeners and callbacks.
   */
  private AppCompatActivity loaderOwner;
  private SharedPreferences preferences;
  /**
   * Preferred verse text size in sp from the fontSize preference; the default 0 leaves the
   * layout's own sizes untouched.
   */
  private int fontSize;
  private float verseTextScale;
  private float bookTextScale;
  /**
   * Background of unmarked rows: the start color when a mark is applied, the target when one is
   * removed, and the value onCreateContextMenu compares against.
   */
  private int darkGrayColor;
  /**
   * Used for rows whose stored mark is exactly 1, which getView treats as a default highlight
   * instead of a literal color int.
   */
  private int markColor;
  private ListView verseList;
  private RelativeLayout progressLayout;
  private VerseCursorAdapter adapter;
  /**
   * These row views are reassigned on every getView call, so they only ever refer to the row bound
   * most recently.
   */
  private TextView verseTextView;
  private TextView bookView;
  private TextView chapterView;
  private TextView markView;
  private TextView bookIdView;
  private TextView numberView;
  private String bibleVersion;
  private TextView verseIdView;
  private TextView toolbarTitle;
  /**
   * Kept so wnaziriteDaughter can dismiss the sheet after a color is chosen; null until
   * showColorSheet first runs.
   */
  private BottomSheetDialog colorSheet;
  /**
   * Columns bound by the adapter, paired by index with projectionViewIds: _ID to ver_id, texto to
   * ver_texto and so on; reordering one array without the other binds columns to the wrong views.
   */
  String[] projection = new String[] {
    BaseColumns._ID,
    "texto",
    "numero",
    "capitulo",
    "libro",
    "mark"
  };

  /**
   * The mark column lands in ver_mark as text, which getView and onContextItemSelected parse back
   * as a number.
   */
  int[] projectionViewIds = new int[]{
    R.id.ver_id,
    R.id.ver_texto,
    R.id.ver_num,
    R.id.ver_chap,
    R.id.ver_book,
    R.id.ver_mark
  };
  @Override
  public void onBackPressed() {
    // Sets the slide animations for leaving this screen before the default back handling runs.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // targetView is the whole row, so every field below is read back from the row's own TextViews
    // rather than from the cursor.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    final int InfoPosition = info.position;
    View InfoView = info.targetView;
    final RelativeLayout vers = (RelativeLayout) InfoView;
    TextView itemVerseId = vers.findViewById(R.id.ver_id);
    TextView itemnumber = vers.findViewById(R.id.ver_num);
    TextView itemtexto = vers.findViewById(R.id.ver_texto);
    TextView itemchap = vers.findViewById(R.id.ver_chap);
    TextView itembook = vers.findViewById(R.id.ver_book);
    TextView itemmark = vers.findViewById(R.id.ver_mark);
    String verseId = String.valueOf(itemVerseId.getText());
    String number = String.valueOf(itemnumber.getText());
    String chap = String.valueOf(itemchap.getText());
    String texto = String.valueOf(itemtexto.getText());
    String book = String.valueOf(itembook.getText());
    String mark = String.valueOf(itemmark.getText());
    // Text for sharing and copying: the book label with its mark block turned into a cross, then
    // chapter and number, the quoted verse, the app title and a store link built from the package
    // name. Since getView appends a colon to the chapter, a marked row for Genesis chapter 3 verse
    // 16 starts with "✝ Genesis 3:16".
    String shareText = book.replace("█", "✝") + " " + chap + number + "\n\n" + "\"" + texto + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
    switch (item.getItemId()) {
      case R.id.share: {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
        return true;
      }
      case R.id.copy: {
        // Uses the older android.text clipboard API, which takes plain text through setText;
        // nothing is copied if the service is unavailable.
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	    if (myClipboard != null) {
			myClipboard.setText(shareText);
			appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
		}
        return true;
      }
      case R.id.fav: {
        // toggleFavorite returns true when the verse becomes a favorite and false when it is
        // removed, which picks the message shown.
        if (database.toggleFavorite(verseId)) {
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
        } else {
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
        }
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, GatheredThousand.this);
        return true;
      }
      case R.id.mark: {
        // This cast requires the row background to be a ColorDrawable.
        ColorDrawable cd = (ColorDrawable) vers.getBackground();
        int currentColor = cd.getColor();

        // A mark of "0" means unmarked: the color sheet opens and the actual write happens later
        // in wnaziriteDaughter. Any other value clears the mark to 0 and fades the row from its
        // current color back to dark gray.
        if (mark.equals("0")) {
          showColorSheet(verseId, InfoPosition);
        } else {
          database.setMark(verseId, 0);
          appUtils.animateBackground(context, vers, currentColor, darkGrayColor, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
        }

        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, GatheredThousand.this);

        return true;
      }
      case R.id.note: {
        // Note ids are numeric; parseInt throws NumberFormatException if the hidden ver_id text is
        // not an integer.
        noteHelper.show(Integer.parseInt(verseId));
        return true;
      }
      case R.id.whats: {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // setPackage limits the send intent to that one messaging app; onCreateContextMenu hides
        // this item when appUtils reports the app as not installed.
        share.setPackage("com.whatsapp");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.setType("text/plain");
        startActivity(share);
        return true;
      }
      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vain_jehoiakim);
    context = GatheredThousand.this;
    loaderOwner = GatheredThousand.this;

    appUtils.setupWindow(this, getWindow());

    // iniciamos la toolbar
    final androidx.appcompat.app.ActionBar supportActionBar =  getSupportActionBar();
    // toolbarTitle is only assigned inside this block, and the setText call below depends on it,
    // so this screen needs an action bar.
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      supportActionBar.setDisplayShowHomeEnabled(true);
      supportActionBar.setDisplayShowTitleEnabled(false);
      LayoutInflater mInflater = LayoutInflater.from(this);
      View mCustomView = mInflater.inflate(R.layout.israel_produces, null);
      toolbarTitle = mCustomView.findViewById(R.id.toolbar_title);
      supportActionBar.setCustomView(mCustomView);
      supportActionBar.setDisplayShowCustomEnabled(true);
    }

    if (screenTracker != null) screenTracker.trackScreen(GatheredThousand.this, "Highlighted");

    toolbarTitle.setText(getResources().getString(R.string.highlighted));

    // The same preference file carries the chosen verse between showColorSheet and
    // wnaziriteDaughter.
    preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
    bibleVersion = appUtils.getBibleVersion(context);
    fontSize = preferences.getInt("fontSize", 0);

    // Results arrive in onLoadFinished; every restartLoader call in this class reuses id 112, so
    // it replaces this load instead of starting a second one.
    LoaderManager.getInstance(this).initLoader(112, null, this);

    darkGrayColor = getResources().getColor(R.color.colorDarkGray);
    markColor = getResources().getColor(R.color.colorMark);

    // Stays open for the whole life of the activity and is closed only in onDestroy.
    database = new BibleDatabase(this);
    database.open();

    verseList = findViewById(R.id.versiculosList);

    // Preparing views that might be helpful in the next steps.
    progressLayout = new RelativeLayout(this);
    // White overlay covering the content until a load finishes; onLoadFinished makes it invisible.
    progressLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
    progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    progressBar.setIndeterminate(true);
    // The list shows or hides this bar as its empty view, while the overlay below is the parent
    // that actually holds it in the layout.
    verseList.setEmptyView(progressBar);

    // Must add the progress bar to the root of the layout
    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(100, 100);
    // The bar is 100 by 100 pixels, centered in the overlay.
    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
    progressLayout.addView(progressBar, rl);
    ((ViewGroup) findViewById(android.R.id.content)).addView(progressLayout);

    // Header row drawn at 34 sp in the primary color, padded 15 dp on the start, top and bottom.
    TextView sectionHeader = new TextView(this);
    sectionHeader.setText(getResources().getString(R.string.highlighted));
    sectionHeader.setTextSize(34);
    sectionHeader.setTextColor(getResources().getColor(R.color.colorPrimary));
    sectionHeader.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
    sectionHeader.setGravity(Gravity.START);

    // A TextView not yet added to a parent returns null here, so the else branch builds
    // full-width, wrap-height params.
    AbsListView.LayoutParams params = (AbsListView.LayoutParams) sectionHeader.getLayoutParams();

    if (params != null) {
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    else {
      // Create layout params with the height you want
      params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    sectionHeader.setLayoutParams(params);

    // Not selectable, so the header takes no clicks; as the first list item it puts list positions
    // one above adapter positions.
    verseList.addHeaderView(sectionHeader, null, false);

    // Starts with a null cursor; onLoadFinished supplies one and onLoaderReset removes it.
    adapter = new VerseCursorAdapter(this,
      R.layout.disciples_carry,
      null,
      projection,
      projectionViewIds,
      0
    ) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView binds the projection columns first, so every view below starts with raw
        // cursor text, including on recycled rows.
        View v = super.getView(position, convertView, parent);

        verseIdView = v.findViewById(R.id.ver_id);
        verseTextView = v.findViewById(R.id.ver_texto);
        numberView = v.findViewById(R.id.ver_num);
        markView = v.findViewById(R.id.ver_mark);
        chapterView = v.findViewById(R.id.ver_chap);
        bookView = v.findViewById(R.id.ver_book);
        bookIdView = v.findViewById(R.id.book_id);

        ImageView versMenuButton = v.findViewById(R.id.ver_menu);

        // ver_book still holds the numeric libro column here; parseInt turns it into the id used
        // for the name lookup.
        int book_get = Integer.parseInt(bookView.getText().toString());
        String book = database.getBookName(book_get);
        String chapter = chapterView.getText().toString();
        String bookTITULO = appUtils.formatText(book, bibleVersion);
        String verse = appUtils.formatText(verseTextView.getText().toString(), bibleVersion);

        // The next step copies bookView's raw number into book_id before bookView is replaced by
        // the name, because the click handler needs that number and bookView will no longer hold
        // it.
        String mark = String.valueOf(markView.getText());

        // Now handle the main feed
        bookIdView.setText(bookView.getText().toString());
        // After formatText the verse may carry HTML markup, so it is rendered through
        // Html.fromHtml.
        verseTextView.setText(Html.fromHtml(verse));

        // Marks are stored as color ints, so the text is parsed straight into a color, and the
        // value 1 is swapped for markColor; a stored 0 stays unmarked and no block is drawn.
        int color = Integer.parseInt(mark);
        if (color == 1) color = markColor;

        bookView.setTypeface(Typeface.DEFAULT);

        if (!mark.equals("0")) {
          // A marked row shows a block glyph in the mark color before the name, such as "█ John";
          // the click handler strips "█ " and the share text turns the block into a cross.
          CharSequence spannableString = appUtils.colorSymbol("█ " + bookTITULO, "█", color);
          bookView.setText(spannableString);
        } else {
          bookView.setText(bookTITULO);
        }

        // Because the colon is added here, chapter text read back from the row looks like "3:" and
        // needs digitsOnly before parsing.
        chapterView.setText(chapter+":");

        // Converts the current pixel size back to sp: 48 px at a scaledDensity of 3 gives 16.
        verseTextScale = verseTextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        bookTextScale = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

        // With fontSize 16, book, chapter and number become 18 sp and the verse 16 sp; at 0 the
        // layout sizes stay.
        if (fontSize > 0) {
          bookView.setTextSize(fontSize+2);
          chapterView.setTextSize(fontSize+2);
          numberView.setTextSize(fontSize+2);
          verseTextView.setTextSize(fontSize);
        }

        // versiculo click
        v.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Get the details for this list item
              TextView itemnumber = v.findViewById(R.id.ver_num);
              TextView itembook = v.findViewById(R.id.ver_book);
              TextView itemchap = v.findViewById(R.id.ver_chap);
              TextView itembookid = v.findViewById(R.id.book_id);

              // TÍTULO
              String titulo = itembook.getText().toString();

              // digitsOnly removes the colon added in getView, so "3:" becomes 3.
              int capi = Integer.parseInt(appUtils.digitsOnly(itemchap.getText().toString()));
              int book = Integer.parseInt(itembookid.getText().toString());
              int vers = Integer.parseInt(itemnumber.getText().toString());
              int chapterCount = database.getChapterCount(book);

              // Removing "█ " yields the plain book name for marked rows; unmarked titles pass
              // through unchanged.
              appUtils.openChapter(context, titulo.replace("█ ", ""), capi, book, vers, chapterCount, 0);
            }
          }
        );

        // Menu button opens the context menu of the list item
        versMenuButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openContextMenu(v);
            }
          }
        );

        return v;
      }
    };
    verseList.setAdapter(adapter);

    // Registers the list so a long press on a row calls onCreateContextMenu with
    // AdapterContextMenuInfo for that row.
    registerForContextMenu(verseList);

    verseList.setOnItemClickListener(
      new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Get the details for this list item
          RelativeLayout vers = view.findViewById(R.id.ver_holder);
          // A tap marks the row selected and restarts the loader, so rows are rebound right after
          // it.
          TextView itemVerseId = vers.findViewById(R.id.ver_id);

          // pinta background del item
          view.setSelected(true);

          // refresca listado
          LoaderManager.getInstance(loaderOwner).restartLoader(112, null, GatheredThousand.this);
        }
      }
    );
  }

  // Menu contextual versiculo
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.fathers_children, menu);

    // get selected item
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    MenuItem fav = menu.findItem(R.id.fav);
    // Its title depends on the row's background color.
    MenuItem mark = menu.findItem(R.id.mark);
    MenuItem whats = menu.findItem(R.id.whats);
    MenuItem listen = menu.findItem(R.id.listen);
    // targetView is the row, cast to RelativeLayout the same way as in onContextItemSelected.
    View InfoView = info.targetView;
    RelativeLayout vers = (RelativeLayout) InfoView;
    TextView itemVerseId = vers.findViewById(R.id.ver_id);

    String verseId = String.valueOf(itemVerseId.getText());

    // Listening, posting and image sharing are hidden here; the rest of the shared menu resource
    // stays visible.
    listen.setVisible(false);
    menu.findItem(R.id.face).setVisible(false);
    menu.findItem(R.id.share_as_img).setVisible(false);

    if (appUtils.isWhatsAppInstalled(context)) {
      whats.setVisible(true);
    } else {
      whats.setVisible(false);
    }

    // The favorite item keeps its title from the menu resource unless the verse is already a
    // favorite.
    if (database.isFavorite(verseId)) {
      fav.setTitle(getResources().getText(R.string.fav_del));
    }

    ColorDrawable cd = (ColorDrawable) vers.getBackground();

    // Unlike onContextItemSelected, which checks the stored mark text, this picks the mark title
    // from the row's background color.
    if (cd.getColor() == darkGrayColor) {
      mark.setTitle(getResources().getText(R.string.mark));
    } else {
      mark.setTitle(getResources().getText(R.string.mark_del));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the database opened in onCreate, passing this class's simple name to close.
    database.close(getClass().getSimpleName());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow finishes the activity, and the item is still passed on to the default handling.
    if (item.getItemId() == android.R.id.home) finish();
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resets the ExtraData preference to an empty string every time the screen returns to the
    // foreground.
    preferences.edit().putString("ExtraData", "").apply();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * The verse id and list position go to preferences because the color handler later receives only
   * the tapped button view.
   */
  public void showColorSheet(String id, int position) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("ver_id_color", id);
    editor.putInt("ver_position_color", position);
    editor.apply();

    View colorView = getLayoutInflater().inflate(R.layout.healing_remember, null);
    // The sheet layout is shared, so its favorite, note, copy, share and image buttons are hidden,
    // leaving the color choices.
    for (int button : new int[]{R.id.btn_favorites, R.id.btn_note, R.id.btn_copy, R.id.btn_share, R.id.btn_img})
        colorView.findViewById(button).setVisibility(View.GONE);

    colorSheet = new BottomSheetDialog(this);
    colorSheet.setContentView(colorView);
    colorSheet.show();
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // No projection, selection or sort is given, so the loader returns every column and row the
    // provider offers for highUri; the id and args are not used.
    return new CursorLoader(
      GatheredThousand.this,
      SlaughAstonis.getInstance().highUri,
      null,
      null,
      null,
      null
    );
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Hides the white overlay after every finished load, restarts included.
    progressLayout.setVisibility(View.INVISIBLE);
    adapter.swapCursor(data);

    // An empty result is still bound to the adapter, then a long message reports that there are no
    // highlights.
    if (data.getCount() == 0) {
      appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
    }
  }

  // Handles a tap on one of the color buttons of the color sheet
  public void wnaziriteDaughter(View view) {
    // Reads what showColorSheet saved; if the sheet was never opened the fallbacks are verse id
    // "1" and position 0.
    String verseId = preferences.getString("ver_id_color", "1");
    int mark_position = preferences.getInt("ver_position_color", 0);
    // Looks up the row view at the saved list position so its background can be animated.
    View v = appUtils.getViewByPosition(mark_position, verseList);
    final int colorGray = getResources().getColor(R.color.uministeredRefrain);
    final int colorBlue = getResources().getColor(R.color.swomenHousehold);
    final int colorGreen = getResources().getColor(R.color.nforbiddenAssembly);
    final int colorSkyblue = getResources().getColor(R.color.wblessingYahweh);
    final int colorMarineblue = getResources().getColor(R.color.qgarmentsFire);
    final int colorPink = getResources().getColor(R.color.dinnocentSabbath);
    final int colorYellow = getResources().getColor(R.color.bmeonenimStand);
    final int colorOrange = getResources().getColor(R.color.awhereBlackness);
    final int colorViolet = getResources().getColor(R.color.twavesElijah);
    final int colorBrown = getResources().getColor(R.color.fpomegranateTherefore);

    // Every color case follows one pattern: when setMark returns true the row fades from dark gray
    // to that color and a confirmation shows, when false it fades back to dark gray.
    switch (view.getId()) {
      case R.id.gray:
        if (database.setMark(verseId, colorGray)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorGray, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorGray, darkGrayColor, 300, 0);
        }
      break;

      case R.id.blue:
        if (database.setMark(verseId, colorBlue)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorBlue, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorBlue, darkGrayColor, 300, 0);
        }
      break;

      case R.id.green:
        if (database.setMark(verseId, colorGreen)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorGreen, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorGreen, darkGrayColor, 300, 0);
        }
      break;

      case R.id.marineblue:
        if (database.setMark(verseId, colorMarineblue)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorMarineblue, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorMarineblue, darkGrayColor, 300, 0);
        }
      break;

      case R.id.pink:
        if (database.setMark(verseId, colorPink)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorPink, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorPink, darkGrayColor, 300, 0);
        }
      break;

      case R.id.orange:
        if (database.setMark(verseId, colorOrange)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorOrange, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorOrange, darkGrayColor, 300, 0);
        }
      break;

      case R.id.yellow:
        if (database.setMark(verseId, colorYellow)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorYellow, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorYellow, darkGrayColor, 300, 0);
        }
      break;

      case R.id.skyblue:
        if (database.setMark(verseId, colorSkyblue)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorSkyblue, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorSkyblue, darkGrayColor, 300, 0);
        }
      break;

      case R.id.violet:
        if (database.setMark(verseId, colorViolet)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorViolet, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorViolet, darkGrayColor, 300, 0);
        }
      break;

      case R.id.brown:
        if (database.setMark(verseId, colorBrown)) {
          appUtils.animateBackground(context, v, darkGrayColor, colorBrown, 300, 0);
          appUtils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
        } else {
          appUtils.animateBackground(context, v, colorBrown, darkGrayColor, 300, 0);
        }
      break;
    }

    // pinta background del item
    view.setSelected(true);

    // refresca listado
    LoaderManager.getInstance(loaderOwner).restartLoader(112, null, GatheredThousand.this);

    // The sheet closes after the restart; the saved id and position stay in preferences until the
    // next showColorSheet call overwrites them.
    if (colorSheet != null) colorSheet.dismiss();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the cursor when the loader is reset, so the adapter stops reading rows from it.
    adapter.swapCursor(null);
  }
}
