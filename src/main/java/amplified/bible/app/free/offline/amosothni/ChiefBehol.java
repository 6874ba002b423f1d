/*
 * Text view that paints a translucent black box behind every laid-out line of its text, then lets
 * the normal text drawing run on top. Each box spans the line's left to right edge plus 10 px on
 * both sides.
 */
package amplified.bible.app.free.offline.amosothni;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ChiefBehol extends AppCompatTextView {

    public ChiefBehol(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void draw(Canvas canvas) {

        float extraSpacing = 0;
        Rect r;

        Layout layout = getLayout();
        if (layout != null) {
            int count = layout.getLineCount();
            r = new Rect();
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setAlpha(200);

            // background under each line, without the extra spacing except on the last line
            for (int i = 0; i < count; i++) {
                // Example: with a spacing add of 6 and a line running from 0 to 40, a non-last
                // line's box ends at 34, while the last line keeps its full bottom of 40.
                extraSpacing = i+1 == count ? 0 : getLayout().getSpacingAdd();
                r.top = getLayout().getLineTop(i);
                r.left = (int) (getLayout().getLineLeft(i) - 10);
                r.right = (int) getLayout().getLineRight(i) + 10;
                r.bottom = (int) (getLayout().getLineBottom(i) - extraSpacing);

                canvas.drawRect(r, p);
            }
        }
        // This call comes after the boxes so the text is drawn over them rather than under them.
        super.draw(canvas);
    }

}
