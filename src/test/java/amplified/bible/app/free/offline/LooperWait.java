/*
 * Polls a condition up to 300 times, each round running the main looper's due tasks and sleeping
 * 10 ms so background threads progress, then asserts that the condition holds.
 */
package amplified.bible.app.free.offline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets a loader's background query finish and its result reach the main thread. */
public final class LooperWait {

    private LooperWait() {
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
