/*
 * Drives the blank-idiom quiz through Robolectric: each test starts it from a bare home activity
 * the way the home screen would, captures the intent that was started, and builds the quiz from
 * that intent. The private switcher field is read by reflection, so tests can see which page is
 * current and can reach the writing, score, list and wrong-word pages. Answers are given by
 * sending synthetic touch strokes to the handwriting canvas and advancing the paused main looper.
 * The score, best score, saved progress and mistake book are then checked, and the last test
 * covers the once-a-day unlock of new questions.
 */
package app.dict.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.data.ProgressStore;
import app.util.device.PrefStore;

import com.calvera.cidian.App;
import com.calvera.cidian.BlankIdiomActivity;
import com.calvera.cidian.R;

import handwrite.widget.HandWriteCanvas;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testutil.Servers;
import testutil.Await;

/**
 * The blank-idiom quiz, started as the home screen starts it, answered through the handwriting
 * canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Runs before every test and stores a fixed value under the ANDROID_ID key, so every test sees
     * the same value there.
     */
    @Before
    public void startServers() {
        Servers.get();
        android.provider.Settings.System.putString(App.getInstance().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    /**
     * A positive question number goes through startAt; anything else goes through start, which the
     * list test uses with -1. The home activity only records the intent. setup() then takes the
     * quiz through create, start and resume, and idling the main looper lets work posted during
     * startup finish before the test reads its views.
     */
    static ActivityController<BlankIdiomActivity> start(int question) {
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        if (question > 0) {
            BlankIdiomActivity.startAt(home, question);
        } else {
            BlankIdiomActivity.start(home);
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<BlankIdiomActivity> quiz = Robolectric.buildActivity(BlankIdiomActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return quiz;
    }

    static BlankIdiomActivity open(int question) {
        return start(question).get();
    }

    /**
     * Reads the private switcher field by reflection; a missing or inaccessible field becomes an
     * AssertionError, so the test fails instead of needing a checked exception.
     */
    static PageSwitcher switcher(BlankIdiomActivity quiz) {
        try {
            java.lang.reflect.Field field = BlankIdiomActivity.class.getDeclaredField("switcher");
            field.setAccessible(true);
            return (PageSwitcher) field.get(quiz);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes n strokes on the canvas. */
    static void write(HandWriteCanvas canvas, int strokes) {
        // Each stroke is a down, move and up triple sharing one down time, drawn as a horizontal
        // line from x 10 to 90 over 20 ms. Stroke i sits 5 px below stroke i-1, so 3 strokes lie
        // at y 10, 15 and 20.
        for (int i = 0; i < strokes; i++) {
            long t = SystemClock.uptimeMillis();
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10 + i * 5, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 10 + i * 5, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 10 + i * 5, 0));
        }
    }

    /**
     * Robolectric keeps the main looper paused, so this advances its clock by the given time and
     * runs each task that falls due; this is how the quiz's delayed work is played out.
     */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void answersByHandwritingAreScoredAndMissesKept() {
        BlankIdiomActivity quiz = open(1);
        PageSwitcher switcher = switcher(quiz);
        CharacterPage page = switcher.lookupPage;
        assertEquals("第 1 题", page.titleView.getText().toString());
        HandWriteCanvas canvas = (HandWriteCanvas) ((ViewGroup) page.handwritingView).getChildAt(0);

        // The question is expected to hold 11 words. The raw text of the first word is kept
        // because that word is the one answered wrong and is checked against the mistake book
        // later.
        int count = page.characters.size();
        assertEquals(11, count);
        String missed = page.characters.get(0).rawText;
        for (int i = 0; i < count; i++) {
            // The target is read from page.index on every pass rather than from i, so the loop
            // follows whichever word the page has moved to after the previous answer.
            char target = page.characters.get(page.index).separatorChar;
            canvas.clear();
            // The first word is written wrong (a stroke count no table character has).
            write(canvas, i == 0 ? 20 : HandWriteCanvas.strokesOf(target));
            // The wrong first answer gets 3100 ms of looper time before the next word; each right
            // answer gets 400 ms.
            wait(i == 0 ? 3100 : 400);
        }
        // A further 600 ms lets work following the last answer run before the stored results are
        // read.
        wait(600);

        ProgressStore.ProgressRecord record = App.getAppComponent().getProgressStore().findRecord(1);
        assertNotNull(record);
        // 9 points for each right word but the last, 10 for the last: 9 x 9 + 10.
        assertEquals(91, record.getScore());
        // Reloading through the helper checks that the score was persisted and not only held by
        // the in-memory store.
        assertEquals(91, App.getHelper().loadProgress().findRecord(1).getScore());
        assertTrue(App.getHelper().loadMistakes() != null);
        // Passes only when addMistake returns false for the missed word's raw text.
        assertEquals(1, App.getAppComponent().getMistakeBook().addMistake(missed) ? 0 : 1);
        // With a miss, the page of wrong words follows, listing the missed one.
        assertEquals(1, switcher.recognizePage.listView.getAdapter().getCount());
    }

    @Test
    public void aQuestionAnsweredInFullShowsItsScoreAndBackStepsThroughThePages() {
        // The controller is kept so the test can drive the lifecycle itself, as a trip to the home
        // screen would.
        ActivityController<BlankIdiomActivity> controller = start(2);
        BlankIdiomActivity quiz = controller.get();
        PageSwitcher switcher = switcher(quiz);
        CharacterPage page = switcher.lookupPage;
        // Home and back to the app: the writing page is as it was, with no menu.
        controller.pause().stop().restart().start().resume();
        assertNull(ShadowDialog.getLatestDialog());
        assertSame(page, switcher.currentPage);
        // Back on the writing page offers its menu.
        quiz.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(quiz.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        HandWriteCanvas canvas = (HandWriteCanvas) ((ViewGroup) page.handwritingView).getChildAt(0);
        // All 11 words are written with the stroke count of their own character, so none is
        // missed.
        for (int i = 0; i < 11; i++) {
            canvas.clear();
            write(canvas, HandWriteCanvas.strokesOf(page.characters.get(page.index).separatorChar));
            wait(400);
        }
        wait(600);
        // A question with no misses scores 100; the score page shows it, and it is stored as the
        // best for question 2.
        assertEquals("100", ((TextView) quiz.findViewById(R.id.settvPage)).getText().toString());
        assertEquals(100, App.getHelper().loadProgress().findRecord(2).getBest());

        // Home keeps the score page; from it the question list opens, and Back there returns to it.
        controller.pause().stop().restart().start().resume();
        assertSame(switcher.reviewPage, switcher.currentPage);
        // The favorite button on the score page switches to the question list page. Back from
        // there returns to the score page instead of closing the activity.
        quiz.findViewById(R.id.btnFavorite).performClick();
        assertSame(switcher.practicePage, switcher.currentPage);
        quiz.onBackPressed();
        assertSame(switcher.reviewPage, switcher.currentPage);
        assertFalse(quiz.isFinishing());
        // Back on the score page ends the quiz, as its close button does.
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void theListOpensFreeQuestionsAndGatesTheOthers() {
        // Questions 1 to 3 are put in the progress store first so the list has at least three
        // rows.
        ProgressStore progress = App.getAppComponent().getProgressStore();
        progress.add(1);
        progress.add(2);
        progress.add(3);
        // -1 takes the start path without a question.
        BlankIdiomActivity quiz = open(-1);
        ListView list = quiz.findViewById(R.id.llMain);
        // Measuring the list and laying it out 3000 px tall makes it create child views for its
        // rows, so getChildAt can return the row at the found position; the row must be among
        // those laid-out children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        assertTrue(list.getAdapter().getCount() >= 3);

        // Question 3 is not free: the billing stand-in answers unpaid and the payment notice shows.
                int position = -1;
        // Scans every adapter item for the question titled 第 3 题. position stays -1 if none
        // matches, and if several match, the last one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof QuestionListPage.QuestionItem
                    && ((QuestionListPage.QuestionItem) item).getTitle().toString().equals("第 3 题")) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        list.performItemClick(list.getChildAt(position), position, position);
        // The test goes on only once the latest dialog is an AlertDialog, then expects its message
        // to be the please_try_again text.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(quiz.getString(R.string.please_try_again),
                ((TextView) gate.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aQuestionIsUnlockedOncePerDay() {
        // The first check adds one question, with id 1; a second check on the same day adds
        // nothing.
        PageSwitcher.checkExpiry(App.getInstance());
        ProgressStore progress = App.getAppComponent().getProgressStore();
        assertEquals(1, progress.size());
        assertEquals(1, progress.getLastId());
        PageSwitcher.checkExpiry(App.getInstance());
        assertEquals(1, progress.size());

        // A day later the next one is added.
        PrefStore.setDailyBlankIdiom(App.getInstance(), System.currentTimeMillis() - 86400000L * 2);
        PageSwitcher.checkExpiry(App.getInstance());
        assertEquals(2, App.getHelper().loadProgress().size());
    }
}
