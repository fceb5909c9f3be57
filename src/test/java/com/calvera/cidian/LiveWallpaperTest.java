package com.calvera.cidian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import app.util.device.PrefStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The live wallpaper service as the system runs it: an engine shows the shuffled idioms in turn,
 * blurred by the saved level, and a tap offers the idiom on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    static int whitePixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void theEngineShowsTheShuffledIdiomsBlurredAndATapOpensTheOptions() {
        LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
        LiveWallpaper.IdiomEngine engine = (LiveWallpaper.IdiomEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        assertEquals(1, LiveWallpaper.engines);

        int[] ids = App.getAppComponent().getShuffledIds().getIds();
        engine.onVisibilityChanged(true);
        assertEquals(ids[0], engine.shown.id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LiveWallpaper.PERIOD));
        assertEquals(ids[1], engine.shown.id);

        assertTrue(whitePixels(engine.render(320, 160)) > 0);
        PrefStore.setBlurWallpaper(service, 100);
        assertEquals(0, whitePixels(engine.render(320, 160)));

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent options = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(engine.shown.calvera, options.getStringExtra("title"));
        assertEquals(ids[1], options.getIntExtra("id", -1));
        assertArrayEquals(ids, options.getIntArrayExtra("array"));

        engine.onDestroy();
        assertEquals(0, LiveWallpaper.engines);
    }
}
