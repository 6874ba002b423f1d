package amplified.bible.app.free.offline;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import amplified.bible.app.free.offline.amosothni.AppHelper;

/**
 * Text-size dialog of the reader: the sizes in sp (Default = 0, the layout sizes); the chosen one
 * is stored as "fontSize" and the chapter is opened again with the same extras, so every row is
 * drawn in the new size. Screens create it as a field, before onCreate has run, so the constructor
 * only keeps the activity.
 */
public class FontDialog {

    private static final int[] SIZES = {0, 14, 16, 18, 20, 22, 24, 26, 28};

    private final Activity activity;

    public FontDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verse, final int book, final int chapter, final int chapterCount,
                     final String bookName, final int daily) {
        final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(activity, getClass().getSimpleName());
        int current = prefs.getInt("fontSize", 0);

        String[] labels = new String[SIZES.length];
        int checked = 0;
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = SIZES[i] == 0 ? activity.getString(R.string.reading_font_default) : String.valueOf(SIZES[i]);
            if (SIZES[i] == current) {
                checked = i;
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.reading_font_title)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("fontSize", SIZES[which]).apply();
                        dialog.dismiss();

                        Intent intent = new Intent(activity, activity.getClass());
                        intent.putExtra("Book", book);
                        intent.putExtra("Chap", chapter);
                        intent.putExtra("Ver", verse);
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("BookName", bookName);
                        intent.putExtra("Daily", daily);
                        activity.finish();
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.reading_cancel, null)
                .show();
    }
}
