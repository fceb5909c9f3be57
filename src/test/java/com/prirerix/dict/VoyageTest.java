/*
 * Opens VoyageActivity through its start method from a plain host, makes it visible and lets the
 * main looper run so the gallery's RecyclerView is laid out. The list holds a header page at
 * position 0 followed by one card per entry, and it opens scrolled to position 1. The test reads
 * the first card's title and subtitle, then taps it to fade the overlay in over a second. It
 * scrolls back to check that the header holds a bitmap, and finally checks that the back button
 * finishes the activity.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.cidian.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash gallery: a blurred first page, then a card per entry, with a tap-toggled overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class VoyageTest {

    @Test
    public void theGalleryOpensOnTheFirstCardAndTogglesItsOverlay() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VoyageActivity.start(home);
        VoyageActivity gallery = Robolectric.buildActivity(VoyageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = gallery.findViewById(R.id.list_view);
        LinearLayoutManager pages = (LinearLayoutManager) list.getLayoutManager();
        // Position 0 is the header, so the first card sits at 1 and the list opens there.
        assertEquals(1, pages.findFirstVisibleItemPosition());
        View card = pages.findViewByPosition(1);
        assertEquals("一马当先", ((TextView) card.findViewById(R.id.title_view)).getText().toString());
        assertEquals("2026-01-01", ((TextView) card.findViewById(R.id.subtitle_view)).getText().toString());

        View overlay = gallery.findViewById(R.id.overlay);
        // The overlay starts transparent; one second of looper time runs the tap's animation to
        // full alpha.
        assertEquals(0f, overlay.getAlpha(), 0f);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, overlay.getAlpha(), 0f);

        // The header page shows the blurred splash.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the scroll, the list is measured and laid out by hand at 480 by 800 so that
        // position 0 is bound to a view before it is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ImageView header = pages.findViewByPosition(0).findViewById(R.id.image_view);
        assertNotNull(((BitmapDrawable) header.getDrawable()).getBitmap());

        gallery.findViewById(R.id.back_button).performClick();
        assertTrue(gallery.isFinishing());
    }
}
