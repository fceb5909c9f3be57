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
 * blurred by the saved type and level, and a tap offers the idiom on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    /** The brightest red level of the picture: 255 where the white text stays sharp. */
    static int brightest(Bitmap bitmap) {
        // White text has a red level of 255, so any blur that spreads it lowers the maximum below
        // that.
        int max = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                max = Math.max(max, Color.red(bitmap.getPixel(x, y)));
            }
        }
        return max;
    }

    @Test
    public void theEngineShowsTheShuffledIdiomsBlurredAndATapOpensTheOptions() {
        LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
        LiveWallpaper.IdiomEngine engine = (LiveWallpaper.IdiomEngine) service.onCreateEngine();
        // The test calls onCreate directly with the engine's own holder.
        engine.onCreate(engine.getSurfaceHolder());
        // engines counts live engines: 1 after onCreate and 0 again after onDestroy.
        assertEquals(1, LiveWallpaper.engines);

        int[] ids = App.getAppComponent().getShuffledIds().getIds();
        engine.onVisibilityChanged(true);
        assertEquals(ids[0], engine.shown.id);
        // One PERIOD of looper time moves the shown idiom exactly one step along the shuffled
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LiveWallpaper.PERIOD));
        assertEquals(ids[1], engine.shown.id);

        // 不模糊 leaves the text sharp whatever the level; 最重 blurs more than 轻.
        PrefStore.setBlurWallpaper(service, 100);
        assertEquals(255, brightest(engine.render(320, 160)));
        PrefStore.setBlurType(service, 1);
        int light = brightest(engine.render(320, 160));
        PrefStore.setBlurType(service, 4);
        int heaviest = brightest(engine.render(320, 160));
        // Blur types are compared only by their brightest red, so a heavier blur must give a
        // strictly lower maximum.
        assertTrue(light < 255);
        assertTrue(heaviest < light);

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent options = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(engine.shown.calvera, options.getStringExtra("title"));
        // The tap passes the shown id, which is ids[1] after one period, together with the whole
        // shuffled array.
        assertEquals(ids[1], options.getIntExtra("id", -1));
        assertArrayEquals(ids, options.getIntArrayExtra("array"));

        engine.onDestroy();
        assertEquals(0, LiveWallpaper.engines);
    }
}
