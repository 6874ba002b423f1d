/*
 * Exercises VerseImageActivity through its intent extras, its verse tap, the random-verse refresh
 * and its share buttons. It also checks that ChiefBehol draws a box behind each text line.
 * Activities are built with Robolectric and then idled so that verse loading finishes; clicks are
 * followed by reading the started intent from the activity shadow. Share targets are faked by
 * registering activities and intent filters with the shadow package manager. Saved images are
 * checked through the content resolver's recorded inserts.
 */
package amplified.bible.app.free.offline.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import amplified.bible.app.free.offline.ComesAnswered;
import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.amosothni.ChiefBehol;
import data.BibleDatabase;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;
import org.w3c.dom.Element;

/** The verse-image screen (ui.VerseImageActivity): daily/verse extras, random verse, verse tap, share. */
@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The screen as the home screen opens it for the daily verse. */
    private VerseImageActivity daily() {
        // imgBg 3 selects a background, and "from" set to "daily" marks the daily-verse entry that
        // the tap test reads back as Daily 1.
        Intent intent = new Intent(context, VerseImageActivity.class)
                .putExtra("ChapQuant", 3).putExtra("v_text", "Sample verse two of Genesis chapter one.")
                .putExtra("b_name", "Genesis").putExtra("v_number", 2).putExtra("c_number", 1)
                .putExtra("b_id", 1).putExtra("imgBg", 3).putExtra("from", "daily");
        VerseImageActivity activity = Robolectric.buildActivity(VerseImageActivity.class, intent).setup().get();
        // Lets posted work on the main looper, such as filling the texts, finish before views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(VerseImageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Records the order of the boxes and texts drawn on it. */
    private static class RecordingCanvas extends Canvas {
        final List<Rect> boxes = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();
        final List<String> order = new ArrayList<>();

        RecordingCanvas(int width, int height) {
            // Canvas needs a backing bitmap of the view's size to draw into under native graphics.
            super(android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(Rect r, Paint paint) {
            // Rect and Paint are copied because the caller may reuse and change the same objects
            // for the next line.
            boxes.add(new Rect(r));
            paints.add(new Paint(paint));
            order.add("box");
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            order.add("text");
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            order.add("text");
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            order.add("text");
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            order.add("text");
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                float x, float y, boolean isRtl, Paint paint) {
            order.add("text");
        }

        @Override
        public void drawTextRun(android.graphics.text.MeasuredText text, int start, int end, int contextStart,
                                int contextEnd, float x, float y, boolean isRtl, Paint paint) {
            order.add("text");
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                float x, float y, boolean isRtl, Paint paint) {
            order.add("text");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void verseViewDrawsATranslucentBoxBehindEachLineBeforeItsText() {
        ChiefBehol view = new ChiefBehol(context, null);
        // 6 px of extra spacing and a multiplier of 1, so each line bottom includes exactly 6 px
        // below the text.
        view.setLineSpacing(6, 1);
        view.setText("A verse long enough to be laid out over several lines of this narrow view.");
        // An exact width of 40 px with unspecified height forces the sentence onto several lines.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(40, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 40, view.getMeasuredHeight());
        Layout layout = view.getLayout();
        int lines = layout.getLineCount();
        assertTrue(lines > 1);

        RecordingCanvas canvas = new RecordingCanvas(40, view.getMeasuredHeight());
        view.draw(canvas);

        // One box per line.
        assertEquals(lines, canvas.boxes.size());
        assertEquals("box", canvas.order.get(lines - 1));
        // The last box sits at index lines-1 and the first text call at index lines, so every box
        // is drawn before any text.
        assertEquals("text", canvas.order.get(lines));
        for (int i = 0; i < lines; i++) {
            Rect box = canvas.boxes.get(i);
            // The box colour is black once alpha is masked off, and its alpha is 200 of 255.
            assertEquals(Color.BLACK & 0xFFFFFF, canvas.paints.get(i).getColor() & 0xFFFFFF);
            assertEquals(200, canvas.paints.get(i).getAlpha());
            assertEquals(layout.getLineTop(i), box.top);
            // Each box starts 10 px left of its line's text.
            assertEquals((int) (layout.getLineLeft(i) - 10), box.left);
            // the spacing below a line is left out, except under the last one
            assertEquals(layout.getLineBottom(i) - (i + 1 == lines ? 0 : 6), box.bottom);
        }
    }

    @Test
    public void extrasShowTheVerseAndItsReference() {
        VerseImageActivity activity = daily();
        // The verse is shown wrapped in double quotes.
        assertEquals("\"Sample verse two of Genesis chapter one.\"", text(activity, R.id.vfiftieHarbon));
        // The reference is built from b_name, c_number and v_number as "Genesis 1:2".
        assertEquals("Genesis 1:2", text(activity, R.id.hsacrifSherif));
    }

    @Test
    public void verseTapOpensTheReaderAtTheVerse() {
        VerseImageActivity activity = daily();
        activity.findViewById(R.id.vfiftieHarbon).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComesAnswered.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
        // Daily is 1 because the screen was opened with "from" set to "daily".
        assertEquals(1, reader.getIntExtra("Daily", 0));
    }

    @Test
    public void withoutExtrasShowsARandomVerseOfTheDatabase() {
        // Without extras the screen picks a random verse from the database itself.
        VerseImageActivity activity = Robolectric.buildActivity(VerseImageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(activity, R.id.vfiftieHarbon);

        // the verse tap names the verse shown; the database holds that text there
        activity.findViewById(R.id.vfiftieHarbon).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        BibleDatabase db = BibleDatabase.getInstance(context);
        db.open();
        // Finds the verse text stored under the book, chapter and verse the tap reported, so the
        // comparison does not depend on which verse was drawn.
        Cursor verses = db.getVerses(reader.getIntExtra("Book", 0), reader.getIntExtra("Chap", 0));
        String stored = null;
        while (verses.moveToNext()) {
            if (verses.getInt(verses.getColumnIndexOrThrow("numero")) == reader.getIntExtra("Ver", 0)) {
                stored = verses.getString(verses.getColumnIndexOrThrow("texto"));
            }
        }
        verses.close();
        assertEquals("\"" + stored + "\"", shown);
        assertEquals(reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0) + ":"
                + reader.getIntExtra("Ver", 0), text(activity, R.id.hsacrifSherif));
    }

    @Test
    public void randomVerseOfACallAndEachRefreshedOneOpenWithTheirChapterCountAndAreSavedUnderTheirName() throws Exception {
        // A registered JPEG share target, so the share button has somewhere to send its chooser.
        acceptsJpegShares(new ComponentName("com.example.gallery", "com.example.gallery.ShareActivity"));
        Intent call = new Intent(context, VerseImageActivity.class).putExtra("from", "call");
        VerseImageActivity activity = Robolectric.buildActivity(VerseImageActivity.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BibleDatabase db = BibleDatabase.getInstance(context);
        // Ten rounds, each refreshing the verse with igittiQuarry at the end, so different random
        // verses are checked.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.vfiftieHarbon).performClick();
            Intent reader = shadowOf(activity).getNextStartedActivity();
            int book = reader.getIntExtra("Book", 0);
            // The reader intent's ChapQuant must equal the chapter count of the book the verse
            // came from.
            assertEquals(db.getChapterCount(book), reader.getIntExtra("ChapQuant", 0));

            // Sharing saves the image first; the last MediaStore insert holds its display name.
            sharedIntent(activity, R.id.dspearWhoever);
            List<ShadowContentResolver.InsertStatement> saved = shadowOf(context.getContentResolver()).getInsertStatements();
            // The name is package, "_", then book, chapter and verse run together, then ".jpg";
            // for example book 1, chapter 1, verse 2 gives "<package>_112.jpg".
            assertEquals(context.getPackageName() + "_" + book + reader.getIntExtra("Chap", 0) + reader.getIntExtra("Ver", 0) + ".jpg",
                    saved.get(saved.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

            activity.findViewById(R.id.igittiQuarry).performClick();
        }
    }

    /** Installs an app whose activity takes shared pictures. */
    private void acceptsJpegShares(ComponentName activity) throws Exception {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // Registers the activity with an ACTION_SEND filter in the default category for
        // "image/jpeg", so a query for JPEG senders finds it.
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/jpeg");
        pm.addIntentFilterForActivity(activity, filter);
    }

    /** The send intent inside the chooser the share button at this id opens. */
    private static Intent sharedIntent(VerseImageActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The click starts a chooser; the inner send intent is read from its EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void facebookShareFindsFacebookLite() {
        // Registers an activity under the package the test names, and the send intent must be
        // aimed at that package.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.facebook.lite", "com.facebook.lite.Share"));
        assertEquals("com.facebook.lite", sharedIntent(daily(), R.id.nmaideHebre).getPackage());
    }

    @Test
    public void shareToAllAppsIsAQueryTheManifestDeclares() throws Exception {
        Intent send = sharedIntent(daily(), R.id.dspearWhoever);
        Element intent = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("intent").item(0);
        // It must sit under queries, which declares which apps this one may see when it searches
        // for share targets.
        assertEquals("queries", intent.getParentNode().getNodeName());
        IntentFilter query = new IntentFilter(((Element) intent.getElementsByTagName("action").item(0)).getAttribute("android:name"),
                ((Element) intent.getElementsByTagName("data").item(0)).getAttribute("android:mimeType"));
        // A filter built from that element's action and mimeType must match the send intent with
        // type image/jpeg; match returns a negative code on mismatch.
        assertTrue(query.match(send.getAction(), "image/jpeg", null, null, null, "") >= 0);
    }

    @Test
    public void whatsAppShareSendsTheSavedJpegOnce() throws Exception {
        // Registers a JPEG share target under the package the send intent is expected to name.
        acceptsJpegShares(new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity"));

        VerseImageActivity activity = daily();
        activity.findViewById(R.id.mtirzahForward).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Exactly one activity is started, the chooser; no second send follows.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        // The text sent with the image contains the verse.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse two of Genesis chapter one."));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            // The stream must open and begin with 0xFF 0xD8, the JPEG start-of-image marker, so a
            // real saved JPEG is being shared.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
