/*
 * Shows a grid of chapter numbers for one book, loaded from a content provider through a
 * CursorLoader, and launches ComesAnswered with the tapped chapter. onCreate reads the book from
 * the launching extras, starts loader 112, and builds the header and the grid. The loader
 * callbacks then feed the cursor into the adapter and record the chapter count. The last chapter
 * read is highlighted by the adapter's getView and scrolled to after layout. A tap stores the new
 * chapter under "last" plus the book name before launching. The options menu opens other screens,
 * toggles night mode, and starts share, feedback and store actions.
 */
package amplified.bible.app.free.offline.activities;

import amplified.bible.app.free.offline.BeggedDisgrac;
import amplified.bible.app.free.offline.ComesAnswered;
import amplified.bible.app.free.offline.GatheredThousand;
import amplified.bible.app.free.offline.NotesActivity;
import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.GalileeMajest;
import amplified.bible.app.free.offline.amosothni.SlaughAstonis;
import amplified.bible.app.free.offline.dowhteqpu.DominNations;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Lists the chapters of the book passed in the launching extras and opens ComesAnswered for the
 * tapped chapter. All setup depends on those extras being present.
 */
public class ChaptersActivity extends base.BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private Context context;
	private GridView chapterGrid;

	private Integer bookNumber;
	private String bookName;
	/**
	 * Read from the "Daily" extra; when nonzero, a chapter tap finishes this screen before
	 * starting the reader.
	 */
	private Integer dailyFlag;

	private TextView selectedChapterView;

	private adapters.ChapterAdapter chapterAdapter;
	/**
	 * Overwritten on every getView call, so it holds only the holder of the row drawn most
	 * recently; onDestroy clears it.
	 */
	private adapters.ChapterAdapter.ViewHolder chapterViewHolder;

	private TextView headerTitleView;

	/**
	 * Set from the cursor's row count in onLoadFinished and forwarded as the "ChapQuant" extra on
	 * each chapter tap.
	 */
	private Integer chapterCount;

	private SharedPreferences prefs;
	private String lastChapter;

	/**
	 * Holds an AppCompatDelegate night mode constant read from "modType"; the menu toggle rewrites
	 * both this field and that preference.
	 */
	private int nightMode;
	private int fontSize;
	/**
	 * Set once the header title has been tapped, so onStop and onDestroy call close on
	 * BookHeaderAction only after open was called.
	 */
	private boolean headerClicked;
	private Dialog dialog;

	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppHelper appUtils = AppHelper.INSTANCE;

	/**
	 * Maps the "capitulo" column into the text view with id ntreachWonderi in each grid cell.
	 */
	String[] fromColumns = new String[] { "capitulo" };
	int[] toViews = new int[]{R.id.ntreachWonderi};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talents_forwar);

		context = this;

		appUtils.setupWindow(this, getWindow());

		// Resets the shared counter on BeggedDisgrac to 0 each time this screen is created.
		BeggedDisgrac.counter = 0;

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

		if (analytics != null)
			analytics.trackScreen(this, "Chapters");

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			bookNumber = bundle.getInt("Book");
			bookName = bundle.getString("BookName");
			dailyFlag = bundle.getInt("Daily");

			// onCreateLoader ignores the id and always builds the chapter query, and its results
			// arrive in onLoadFinished.
			LoaderManager.getInstance(this).initLoader(112, null, this);
			prefs = this.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
			// Kept as a string: getView compares it as text against each cell's number, and the
			// initial scroll parses it as an int, so it must hold a plain chapter number such as
			// "5".
			lastChapter = appUtils.getLastChapter(context, bookName);
			nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
			fontSize = prefs.getInt("fontSize", 0);

			int shortcutVersion = prefs.getInt("ShorcutInstalled", 0);
			int runs = prefs.getInt("numRun", 0);

			// The prompt depends on "numRun": at 4 runs the even branch builds the tool dialog, at
			// 3 the odd branch checks the shortcut, and at 0 or 1 neither happens.
			if (runs >= 2) {
				if ((runs % 2) == 0)
					dialog = appUtils.buildToolDialog(context, "dial");
				else {

					// The shortcut is created only when the stored "ShorcutInstalled" value
					// differs from the current version code and canCreateShortcut returns true.
					if (shortcutVersion != appUtils.getAppVersionCode(context) && appUtils.canCreateShortcut(context)) {
						appUtils.createShortcut(context);
					}
				}
			}

			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				View view = LayoutInflater.from(this).inflate(R.layout.refra_journ, null);
				headerTitleView = view.findViewById(R.id.emountHeaven);
				actionBar.setCustomView(view);
				actionBar.setDisplayShowCustomEnabled(true);
				headerTitleView.setText(bookName);
			}

			chapterGrid = findViewById(R.id.gstiffnSeein);
			chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

			chapterAdapter = new adapters.ChapterAdapter(this, R.layout.tkarb_ethiop, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					// Rows without a ViewHolder tag are returned unstyled.
					chapterViewHolder = (adapters.ChapterAdapter.ViewHolder) view.getTag();

					if (chapterViewHolder != null) {
						TextView chapterView = chapterViewHolder.textView;

						String text = chapterView.getText().toString();

						// Highlight the last chapter read in this book
						if (text.equals(lastChapter)) {
							// The match is by displayed text, so a lastChapter of "5" checks and
							// styles the cell showing 5; single choice mode makes setItemChecked
							// keep one checked cell.
							chapterGrid.setItemChecked(position, true);
							chapterView.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.toward_gomorra));
							chapterView.setTextColor(getResources().getColor(android.R.color.white));
						} else {
							// Every non-matching cell is reset to the normal drawable and color,
							// because a recycled view may still carry the highlight from an
							// earlier position.
							chapterView.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.meeting_unless));
							chapterView.setTextColor(getResources().getColor(R.color.wbjfxyTreasu));
						}
					}
					return view;
				}
			};

			chapterGrid.setAdapter(chapterAdapter);
			chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView parent, View view, int position, long id) {

					selectedChapterView = view.findViewById(R.id.ntreachWonderi);
					// The chapter number comes from the tapped cell's text, not from position or
					// id, and Integer.valueOf throws if that text is not a plain integer.
					Integer chap = Integer.valueOf(selectedChapterView.getText().toString());
					view.setSelected(true);

					selectedChapterView.setBackgroundResource(R.drawable.pharaoh_provin);

					selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));

					SharedPreferences.Editor edit = prefs.edit();

					// Saved in BiblePreferences under "last" plus the book name; apply writes to
					// disk asynchronously.
					edit.putString("last" + bookName, String.valueOf(chap));
					edit.apply();

					Intent intent = new Intent(ChaptersActivity.this, ComesAnswered.class);
					intent.putExtra("Book", bookNumber);
					intent.putExtra("Chap", chap);
					intent.putExtra("ChapQuant", chapterCount);
					intent.putExtra("BookName", bookName);

					// finish only schedules this activity's removal, so the startActivity below
					// still runs.
					if (dailyFlag != 0)
						finish();

					startActivity(intent);
				}
			});
		}

		if (headerTitleView != null)
			headerTitleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the header for the current book number and marks headerClicked so the
					// matching close runs in onStop or onDestroy.
					header.BookHeaderAction.INSTANCE.open(context, bookNumber);
					headerClicked = true;
				}
			});

		if (lastChapter != null)
			chapterGrid.post(new Runnable() {
				@Override
				public void run() {
					// post defers the scroll until after onCreate's queued work; positions are
					// zero-based, so lastChapter "5" scrolls to position 4.
					chapterGrid.setSelection(Integer.parseInt(lastChapter) - 1);
				}
			});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		// Projection and selection are null, and the book number is passed in the sortOrder
		// argument, so the provider behind chapsUri receives the book through that slot.
		return new CursorLoader(this, SlaughAstonis.getInstance().chapsUri, null, null, null, String.valueOf(bookNumber));
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, Cursor cursor) {
		// swapCursor hands the new cursor to the adapter and redraws the grid, then the row count
		// becomes the chapter count.
		chapterAdapter.swapCursor(cursor);
		chapterCount = cursor.getCount();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (chapterAdapter != null) {
			// Detaching the cursor before closing the one returned keeps the adapter from reading
			// a closed cursor.
			Cursor c = chapterAdapter.swapCursor(null);
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.doesnt_fastene, menu);

		MenuItem item_night = menu.findItem(R.id.menu_night);
		MenuItem itemStore = menu.findItem(R.id.menu_store);
		MenuItem itemVideo = menu.findItem(R.id.menu_video);

		// The store and video items stay visible only when isFeatureEnabled reports "str" and
		// "vid" enabled, respectively.
		if (!appUtils.isFeatureEnabled(context, "str"))
			itemStore.setVisible(false);

		if (!appUtils.isFeatureEnabled(context, "vid"))
			itemVideo.setVisible(false);

		// In night mode the toggle item takes its alternate title resource instead of the menu's
		// default.
		if (nightMode == AppCompatDelegate.MODE_NIGHT_YES)
			item_night.setTitle(getResources().getString(R.string.amyselfObscur));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Branches that only need to start an activity assign i and fall through to the
		// startActivity at the end; the others return early.
		Intent i = null;

		if (id == R.id.menu_fav) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Favorites");

			i = new Intent(this, DominNations.class);
		} else if (id == R.id.menu_notes) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Notes");

			i = new Intent(this, NotesActivity.class);
		} else if (id == R.id.menu_high) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Marked");

			i = new Intent(this, GatheredThousand.class);
		} else if (id == R.id.menu_night) {

			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Night");

			// Any stored mode other than MODE_NIGHT_NO, including follow-system, switches to
			// MODE_NIGHT_NO; only MODE_NIGHT_NO switches to MODE_NIGHT_YES.
			if ((nightMode == AppCompatDelegate.MODE_NIGHT_YES) || (nightMode != AppCompatDelegate.MODE_NIGHT_NO)) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				nightMode = AppCompatDelegate.MODE_NIGHT_NO;
			} else if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				nightMode = AppCompatDelegate.MODE_NIGHT_YES;
			}

			// Persisted under "modType" before recreate, because the rebuilt activity's onCreate
			// reads nightMode from there.
			prefs.edit().putInt("modType", nightMode).apply();
			recreate();
			return true;
		} else if (id == R.id.menu_rateus) {

			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Rate Us");

			appUtils.rateApp(context);
			return true;
		} else if (id == R.id.menu_more) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "More apps");

			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getResources().getString(R.string.usocketHardene)));
		} else if (id == R.id.menu_feedback) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Feedback");

			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.rslungClods)});
			email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rgedalWnva) + ": " + this.getPackageName());
			email.setType("message/rfc822");
			i = Intent.createChooser(email, getResources().getString(R.string.orealizeAlmond));
		} else if (id == R.id.menu_settings) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Settings");

			i = new Intent(this, GalileeMajest.class);
		} else if (id == R.id.menu_ads) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Remove ads");

			String skuId = context.getResources().getString(R.string.oimokHidden);
			String mRate = context.getResources().getString(R.string.cfallingAfterw);

			// The subscription screen opens only when both resource strings are non-empty;
			// otherwise the tap is consumed and nothing happens.
			if (!skuId.equals("") && !mRate.equals("")) {
				i = new Intent(this, SubscriptionActivity.class);
			} else
				return true;

		} else if (id == R.id.menu_share) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Share app");

			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.bdelivUtter));
			share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.fperpetCyzts) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
			share.setType("text/plain");
			// Share starts its own chooser here and returns, bypassing the shared startActivity at
			// the end.
			startActivity(Intent.createChooser(share, getResources().getString(R.string.frestitMystery)));

			return true;

		} else if (id == R.id.menu_store) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Store");

			appUtils.openFeature(context, "str");
			return true;

		} else if (id == R.id.menu_video) {
			if (analytics != null)
				analytics.sendEvent(context, "Chapter menu", "Click", "Video");

			appUtils.openFeature(context, "vid");
			return true;
		} else if (id == android.R.id.home) {
			onBackPressed();
			return super.onOptionsItemSelected(item);
		} else
			return super.onOptionsItemSelected(item);

		startActivity(i);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The cursor is detached and the adapter removed from the grid so neither keeps references
		// after destruction.
		if (chapterAdapter != null)
			chapterAdapter.swapCursor(null);

		if (chapterGrid != null)
			chapterGrid.setAdapter(null);

		if (chapterViewHolder != null)
			chapterViewHolder = null;

		if (headerClicked)
			header.BookHeaderAction.INSTANCE.close();

		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
		}
	}

	@Override
	public void onRestart() {
		// Each return from the stopped state replaces this instance with a new one started from
		// the same intent, so onCreate rereads the extras and preferences.
		super.onRestart();
		finish();
		startActivity(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Font scale is built as "1.<fontSize>"
		String fontScale = "1." + fontSize + "f";
		// With fontSize 0 the string is "1.0f", giving a scale of 1.0; with 3 it is "1.3f", giving
		// 1.3; parseFloat accepts the trailing f.
		appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (headerClicked)
			header.BookHeaderAction.INSTANCE.close();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
