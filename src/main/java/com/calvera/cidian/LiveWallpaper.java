/*
 * Each wallpaper engine steps through the shared shuffled idiom ids on a main-thread Handler,
 * drawing the next idiom every ten seconds while it is visible and stopping while it is hidden.
 * showNext picks the idiom, advances the position and schedules itself again; draw locks the
 * surface and paints the bitmap that render builds. The static engines count goes up in each
 * engine's onCreate and down in its onDestroy. A touch hands the shown idiom to
 * WallpaperActivity.launch.
 */
package com.calvera.cidian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.data.IdiomRepository;
import app.util.device.PrefStore;

import com.prirerix.pudding.utils.BlurUtils;

/**
 * The live wallpaper: shows the idioms one after another in the shuffled order, blurred by the
 * type and level set in LiveActivity; a tap offers to open the idiom on screen.
 */
public class LiveWallpaper extends WallpaperService {

    /**
     * Delay in milliseconds between idioms, that is 10 s.
     */
    static final long PERIOD = 10_000;

    /** How many engines are drawing the wallpaper now. */
    public static int engines;

    @Override
    public Engine onCreateEngine() {
        return new IdiomEngine();
    }

    class IdiomEngine extends Engine {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable next = this::showNext;
        /**
         * Count of idioms shown so far; it is taken modulo the id count, so it wraps around.
         */
        int position;
        IdiomRepository.Idiom shown;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            engines++;
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Any pending step is dropped first so only one chain of showNext calls runs; becoming
            // visible draws at once, and hiding leaves nothing scheduled.
            handler.removeCallbacks(next);
            if (visible) {
                showNext();
            }
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(next);
            engines--;
            super.onDestroy();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Acts when the finger lifts, and only after an idiom has been shown.
            if (event.getAction() == MotionEvent.ACTION_UP && shown != null) {
                WallpaperActivity.launch(LiveWallpaper.this, shown.calvera, shown.id, ids());
            }
        }

        int[] ids() {
            return App.getAppComponent().getShuffledIds().getIds();
        }

        void showNext() {
            int[] ids = ids();
            if (ids.length > 0) {
                // With 3 ids, position 4 shows ids[1]; the modulo keeps the index in range
                // whatever the list length is.
                shown = App.getAppComponent().getIdiomRepository().findById(ids[position % ids.length]);
                position++;
                draw();
            }
            // Scheduled again even when there are no ids, so the wallpaper retries after the
            // period.
            handler.postDelayed(next, PERIOD);
        }

        void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            // lockCanvas gives null when the surface can't be drawn on, and that frame is then
            // skipped.
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawBitmap(render(canvas.getWidth(), canvas.getHeight()), 0, 0, null);
            } finally {
                // Posting in finally keeps the surface from staying locked if rendering throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * The idiom, centred in white on dark, blurred as LiveActivity sets it: the blur type (0
         * none, 1 light to 4 heaviest) sets the strength, the level (0 to 100) how much of it.
         */
        Bitmap render(int width, int height) {
            // At least 1 pixel each way, because createBitmap rejects a zero size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xff263238);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(width / 8f);
            canvas.drawText(shown.calvera, width / 2f, height / 2f, paint);
            // Level divided by 4, times type, divided by 4: level 100 with type 4 gives 25, and
            // level 40 with type 2 gives 5; level 0 or type 0 gives 0 and skips the blur.
            float radius = PrefStore.getBlurWallpaper(LiveWallpaper.this) / 4f
                    * PrefStore.getBlurType(LiveWallpaper.this) / 4f;
            return radius > 0 ? BlurUtils.blur(LiveWallpaper.this, bitmap, radius, true) : bitmap;
        }
    }
}
