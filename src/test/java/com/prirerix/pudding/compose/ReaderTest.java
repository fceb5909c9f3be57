/*
 * Opens ComposeActivity the way a list screen does and checks where it starts, what it records and
 * what it returns. open() is shared with the other reader tests. It fills the shared buffer, lets
 * ComposeActivity.start build the launch intent from a throwaway activity, and then builds the
 * reader from that captured intent. Callers receive a controller that is already set up.
 */
package com.prirerix.pudding.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.ComposeActivity;

import dict.buffer.IntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The reader, opened as the lists open it: over the ids in the shared IntBuffer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    public static ActivityController<ComposeActivity> open(int id, int... ids) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        IntBuffer buffer = IntBuffer.getInstance();
        // The buffer is a single shared instance, so it is cleared first; otherwise ids from an
        // earlier open would remain ahead of the new ones.
        buffer.clear();
        buffer.addAll(ids);
        // start() is called for a result; the intent it built is then taken from the queue of the
        // list activity, so the reader receives exactly what start() put into it.
        ComposeActivity.start(list, 1034, id);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ComposeActivity.class, intent).setup();
    }

    @Test
    public void opensAtTheGivenIdiomAndReturnsTheLastOne() {
        // The ids are 2, 7 and 15, starting at 7: three pages, with 7 as the current one.
        ActivityController<ComposeActivity> controller = open(7, 2, 7, 15);
        ComposeActivity reader = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        assertEquals("狐假虎威", toolbar.getTitle().toString());
        ComposeFragment fragment = (ComposeFragment) reader.getSupportFragmentManager().findFragmentById(R.id.compose_container);
        assertEquals(7, fragment.getCurrentId());
        assertEquals(3, ((RecyclerView) reader.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Read idioms join the recent list, kept across a restart.
        assertEquals(7, App.getAppComponent().getHistoryList().getIds()[0]);
        assertEquals(7, App.getHelper().loadHistory().getIds()[0]);

        // Going back finishes the reader with RESULT_OK and reports the id it was showing under
        // "last_id".
        reader.onBackPressed();
        ShadowActivity shadow = shadowOf(reader);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(7, shadow.getResultIntent().getIntExtra("last_id", -1));
    }
}
