/*
 * Preference subclass that adds no behavior; its three constructors just pass through, the one
 * taking context and attributes being the form used when it is inflated from XML.
 */
package amplified.bible.app.free.offline.amosothni;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class WaterSharo extends Preference {


    public WaterSharo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public WaterSharo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public WaterSharo(Context context) {
        super(context);
    }
}
