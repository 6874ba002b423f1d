package amplified.bible.app.free.offline;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import amplified.bible.app.free.offline.amosothni.AppHelper;

/**
 * Chapter picker of the reader: a grid of the book's chapter numbers; a tap saves the chapter as
 * the last one read in the book and opens it. Screens create it as a field, before onCreate has
 * run, so the constructor only keeps the activity.
 */
public class ChapterDialog {

    private final Activity activity;

    public ChapterDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int book, final int chapterCount, final String bookName) {
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }

        GridView grid = new GridView(activity);
        grid.setNumColumns(5);
        grid.setAdapter(new ArrayAdapter<>(activity, R.layout.tkarb_ethiop, R.id.ntreachWonderi, chapters));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.reading_chapters_of, bookName))
                .setView(grid)
                .setNegativeButton(R.string.reading_cancel, null)
                .create();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int chapter = position + 1;

                SharedPreferences.Editor editor = AppHelper.INSTANCE
                        .getPreferences(activity, ChapterDialog.class.getSimpleName()).edit();
                editor.putString("last" + bookName, String.valueOf(chapter));
                editor.apply();

                dialog.dismiss();
                AppHelper.INSTANCE.openChapter(activity, bookName, chapter, book, 0, chapterCount, 0);
            }
        });

        dialog.show();
    }
}
