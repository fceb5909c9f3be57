/*
 * Drives the composition and memo editors under Robolectric. A reader page is opened through
 * ReaderTest.open, one of its buttons starts EditActivity or MemoEditActivity, and the intent it
 * started is replayed to build that editor. Results are read back from the ComposeManager and
 * MemoRepository singletons, which the @Before step resets so each test starts with no saved
 * entries. The last test seeds entries directly, then checks SnippetActivity's newest-first list
 * and how the list refreshes when a result comes back from the reader.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.cidian.R;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.compose.dataset.MemoRepository;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.compose.ComposeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testutil.Singletons;

/**
 * Writing a composition and a memo from the reader, and the list of my compositions.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositionTest {

    @Before
    public void freshDatabase() {
        // Clears each class's static "instance" field through testutil.Singletons, so the next
        // getInstance() builds a new manager instead of keeping entries saved by another test.
        Singletons.clear(ComposeManager.class, "instance");
        Singletons.clear(MemoRepository.class, "instance");
    }

    /**
     * Passes the same id as both arguments of ReaderTest.open. It drains the main looper so the
     * fragment is attached, then returns the fragment held in compose_container, whose views the
     * tests click.
     */
    private static ComposeFragment reader(int id) {
        ComposeActivity reader = com.prirerix.pudding.compose.ReaderTest.open(id, id).get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ComposeFragment) reader.getSupportFragmentManager().findFragmentById(R.id.compose_container);
    }

    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Takes the intent the page started for a result and fails at once if it targets another
        // screen. The activity is then built from that same intent, so extras such as the id carry
        // over.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void aDraftIsKeptPerIdiomAndABlankOneIsDeleted() {
        ComposeFragment page = reader(8);
        page.getView().findViewById(R.id.edit_button).performClick();
        ActivityController<EditActivity> editor = follow(page.getActivity(), EditActivity.class);
        EditText input = editor.get().findViewById(R.id.editText);
        input.setText("他说话自相矛盾");
        // Pausing the editor is what stores the draft, so the next line can read it from
        // ComposeManager under id 8 without any post. The counter reads 7, the length of the
        // seven-character text just typed.
        editor.pause();
        assertEquals("他说话自相矛盾", ComposeManager.getInstance().getEntry(8).getText());
        assertEquals("7", ((TextView) editor.get().findViewById(R.id.counter)).getText().toString());

        // Posting checks the idiom is used.
        input.setText("他说话前后不一");
        // The new text lacks the idiom of entry 8, so posting opens an AlertDialog naming that
        // idiom instead of posting.
        editor.get().findViewById(R.id.post_button).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("造句中要用到「自相矛盾」哦。",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());

        // Reopened, the draft is restored; emptied and left, it is deleted.
        editor.get().onBackPressed();
        // The new editor gets only the id extra, so finding the last text in it shows that the
        // back press saved the draft. Emptying the text and pressing back again must remove the
        // entry, after which getEntry returns null.
        ActivityController<EditActivity> again = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("id", 8)).setup();
        EditText restored = again.get().findViewById(R.id.editText);
        assertEquals("他说话前后不一", restored.getText().toString());
        restored.setText("");
        again.get().onBackPressed();
        assertNull(ComposeManager.getInstance().getEntry(8));
    }

    @Test
    public void aMemoIsKeptPerIdiom() {
        ComposeFragment page = reader(10);
        RecyclerView pages = page.getView().findViewById(R.id.recycler_view);
        // The first row of the reader's RecyclerView carries the memo button for the opened idiom,
        // and its memo is expected under id 10.
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_memo).performClick();
        ActivityController<MemoEditActivity> memo = follow(page.getActivity(), MemoEditActivity.class);
        ((EditText) memo.get().findViewById(R.id.editText)).setText("刻舟求剑：楚国人的故事");
        memo.get().onBackPressed();
        assertEquals("刻舟求剑：楚国人的故事", MemoRepository.getInstance().getMemo(10).getText());
        // Id 9 stays empty, which shows the memo was stored under the opened id only.
        assertNull(MemoRepository.getInstance().getMemo(9));
    }

    @Test
    public void myCompositionsListNewestFirstAndFollowTheReader() throws Exception {
        ComposeManager.getInstance().saveEntry(3, "守株待兔", "不能守株待兔。");
        // The short sleep gives entry 4 a later save time than entry 3, so newest-first order is
        // definite: 4 then 3.
        Thread.sleep(5);
        ComposeManager.getInstance().saveEntry(4, "亡羊补牢", "亡羊补牢，犹未为晚。");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SnippetActivity.start(home);
        SnippetActivity list = Robolectric.buildActivity(SnippetActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycle_view);
        // Robolectric lays out nothing unless asked. Measuring and laying out here creates the
        // view holders that findViewHolderForAdapterPosition returns.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        TextView first = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.headword);
        assertEquals("亡羊补牢", first.getText().toString());

        // Clicking position 1, the older entry, opens the reader for id 3. The shared IntBuffer
        // instance is then expected to hold 2 ids, matching the two rows listed.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(3, open.getIntExtra("id", -1));
        assertEquals(2, dict.buffer.IntBuffer.getInstance().size());

        // In the reader the composition of 4 was emptied (deleted) and that of 3 rewritten; back in
        // the list 4 is gone and 3 shows its new text.
        ComposeManager.getInstance().deleteEntry(ComposeManager.getInstance().getEntry(4));
        ComposeManager.getInstance().saveEntry(3, "守株待兔", "守株待兔的人。");
        // Delivering the reader's result with last_id 3 makes the list reload. The repeat layout
        // then shows a single row carrying id 3's new text.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("last_id", 3));
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        assertEquals(1, rows.getAdapter().getItemCount());
        TextView text = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content);
        assertEquals("守株待兔的人。", text.getText().toString());
    }
}
