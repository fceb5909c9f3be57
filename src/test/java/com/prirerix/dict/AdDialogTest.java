/*
 * Builds a bare AppCompatActivity as host and shows an AdDialog over it. It then checks that the
 * dialog's ad container holds no child views and that clicking the got-it button dismisses the
 * dialog.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.cidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The exit dialog: with the ad stand-in no ad is shown, and "got it" closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {

    @Test
    public void theExitDialogShowsNoAdAndCloses() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdDialog dialog = new AdDialog(home);
        dialog.show();
        // Runs the tasks queued on the main looper, so anything the dialog posts while showing has
        // run before its container is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.ad_container)).getChildCount());
        dialog.findViewById(R.id.btn_got_it).performClick();
        assertFalse(dialog.isShowing());
    }
}
