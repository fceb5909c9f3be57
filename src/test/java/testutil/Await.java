package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for work on background threads: runs the main looper until done holds (at most some 30 s). */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier done) {
        // This makes at most 300 rounds, each a 20 ms sleep plus 100 ms of looper time: about 6 s
        // of real time and 30 s of looper clock. It returns silently if done never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
