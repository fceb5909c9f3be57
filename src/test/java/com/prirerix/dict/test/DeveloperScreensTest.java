/*
 * Launches each developer test activity through Robolectric's full lifecycle setup and checks what
 * it leaves behind. The count and everyday screens write JSON files into external storage, which
 * read loads back as UTF-8 text. The remaining screens only have to start, with a few checks on
 * their views. The everyday test writes its input file before the activity is built, so the file
 * is in place when the screen sets up.
 */
package com.prirerix.dict.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.calvera.cidian.R;
import com.prirerix.pudding.test.TestDialogFragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The developer test screens, each started as the system starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {

    static String read(String name) throws Exception {
        // Names are resolved against the external storage directory, the root the screens write
        // their output to and the everyday test writes its input into.
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void theCountScreenExportsTheLengthGroups() throws Exception {
        // The expected text is compared with all whitespace removed, so only the groups and their
        // order count, not how the file is formatted.
        Robolectric.buildActivity(TestCountActivity.class).setup();
        // 30 idioms of four characters and one of seven (its comma not counted).
        assertEquals("{\"grouplist\":[{\"condition\":[\"4\"]},{\"condition\":[\"7\"]}]}",
                read("count_ds.json").replaceAll("\\s", ""));
    }

    @Test
    public void theEverydayScreenShufflesTheWordList() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "everyday_ds.json").toPath(),
                "{\"a\":[{\"a\":3},{\"a\":8},{\"a\":15},{\"a\":21}]}".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(TestEverydayActivity.class).setup();
        // Everything but digits and commas is stripped, leaving the ids as a comma-separated list;
        // sorting them checks that the output holds exactly the four input ids, whatever order the
        // shuffle chose.
        String stone = read("everyday_stone.json").replaceAll("[^0-9,]", "");
        int[] order = Arrays.stream(stone.split(",")).mapToInt(Integer::parseInt).sorted().toArray();
        assertArrayEquals(new int[]{3, 8, 15, 21}, order);
    }

    @Test
    public void theOtherTestScreensStart() {
        TestIdiomActivity idioms = Robolectric.buildActivity(TestIdiomActivity.class).setup().get();
        // Idling the main looper lets the fragment transaction run, so the fragment tagged "idiom"
        // has a view by the time it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = idioms.getSupportFragmentManager().findFragmentByTag("idiom");
        assertNotNull(list.getView());
        // On this screen the refresh control starts out disabled.
        assertTrue(!idioms.findViewById(R.id.refresh).isEnabled());

        Robolectric.buildActivity(TestRoomActivity.class).setup();
        Robolectric.buildActivity(TestFragmentActivity.class).setup();
        TestDialogFragmentActivity dialog = Robolectric.buildActivity(TestDialogFragmentActivity.class).setup().get();
        // performClick returns true only when a click listener is set, so this checks that the
        // dialog screen attached one to its refresh control.
        assertTrue(dialog.findViewById(R.id.refresh).performClick());
    }
}
