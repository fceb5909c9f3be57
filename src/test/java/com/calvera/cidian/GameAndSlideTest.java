/*
 * Exercises the guessing game, the slideshow, a single idiom grid cell and the test screen under
 * Robolectric. Games and slides are started as the home screen starts them: a bare home activity
 * calls the screen's start method, and the intent it records is used to build the screen. Rounds
 * are played by clicking views and advancing the paused main looper. The slideshow test checks
 * what pausing saves and what reopening restores.
 */
package com.calvera.cidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.data.ShuffledIds;

import com.prirerix.pudding.ComposeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import view.idiom.IdiomGridView;

/**
 * The guessing game and the slideshow, started as the home screen starts them, and the test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAndSlideTest {

    /**
     * The given start method only records an intent on the home activity. The intent is returned
     * so each test can build the target screen from it and drive that screen's lifecycle itself.
     */
    static Intent started(java.util.function.Consumer<Activity> start) {
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        start.accept(home);
        return shadowOf(home).getNextStartedActivity();
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aRoundIsPlayedToItsListAndReview() {
        GuessActivity game = Robolectric.buildActivity(GuessActivity.class, started(GuessActivity::start)).setup().get();
        ViewAnimator flipper = game.findViewById(R.id.view_flipper);
        View answer = game.findViewById(R.id.answer);
        TextView score = game.findViewById(R.id.score);

        // After a skip and one answer, the score reads 10.
        game.findViewById(R.id.skip).performClick();
        answer.performClick();
        assertEquals("10", score.getText().toString());
        for (int i = 0; i < 10; i++) {
            answer.performClick();
        }
        // 1100 ms of looper time lets work posted after the last answer run before the displayed
        // child is checked.
        wait(1100);
        // All eleven guessed: the round's list follows, with the time taken.
        assertEquals(flipper.indexOfChild(game.findViewById(R.id.view_stage_base)), flipper.getDisplayedChild());
        ListView words = game.findViewById(R.id.word_list);
        assertEquals(11, words.getAdapter().getCount());
        assertTrue(((TextView) game.findViewById(R.id.time_text)).getText().toString().startsWith("用时"));

        // Next round, then hand in: the review card follows.
        game.findViewById(R.id.next_button).performClick();
        assertEquals(flipper.indexOfChild(game.findViewById(R.id.view_game_base)), flipper.getDisplayedChild());
        game.findViewById(R.id.submit_button).performClick();
        assertEquals(flipper.indexOfChild(game.findViewById(R.id.view_review_base)), flipper.getDisplayedChild());
        assertEquals("关闭", ((TextView) game.findViewById(R.id.view_review_base).findViewById(R.id.next_button))
                .getText().toString());
    }

    @Test
    public void afterConsentARoundHasSixMinutesAndItsClockGoesOnAfterAPause() {
        // commit() writes the preference synchronously, so userTag 1 is in place before setup;
        // with it set, the round's timer starts at 06:00.
        App.getInstance().getSharedPreferences("first_pref", 0).edit().putInt("userTag", 1).commit();
        ActivityController<GuessActivity> controller =
                Robolectric.buildActivity(GuessActivity.class, started(GuessActivity::start)).setup();
        TextView timer = controller.get().findViewById(R.id.timer);
        assertEquals("06:00", timer.getText().toString());

        // Leaving mid-round asks to give up; staying on after coming back lets the clock run.
        controller.pause().resume();
        ShadowDialog.getLatestDialog().dismiss();
        wait(2100);
        assertEquals("05:57", timer.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSlideCellWithoutItsSyllableStillDraws() {
        IdiomGridView grid = new IdiomGridView(App.getInstance());
        assertTrue(grid.setIdiom(0, "画蛇添足", new String[] {"huà", "", "tiān", "zú"}));
        // An EXACTLY spec of 400 forces a 400 by 400 cell, whatever size the view would choose.
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        grid.measure(size, size);
        grid.layout(0, 0, 400, 400);
        grid.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void slidesKeepFavoritesTheirOrderAndPlace() {
        Intent intent = started(SlideActivity::start);
        ActivityController<SlideActivity> controller = Robolectric.buildActivity(SlideActivity.class, intent).setup();
        SlideActivity slides = controller.get();
        ViewPager pager = slides.findViewById(R.id.vp);
        assertEquals(31, pager.getAdapter().getCount());

        // false jumps to page 2 without a smooth scroll, so no animation has to run before the
        // buttons act on that page.
        pager.setCurrentItem(2, false);
        slides.findViewById(R.id.btn_favorite).performClick();
        slides.findViewById(R.id.btn_share).performClick();
        // Share starts the compose screen for a result, and its intent carries the idiom's id as
        // the id extra.
        Intent open = shadowOf(slides).getNextStartedActivityForResult().intent;
        assertEquals(ComposeActivity.class.getName(), open.getComponent().getClassName());

        // Leaving keeps the order and the page; reopening resumes there.
        controller.pause().stop();
        ShuffledIds saved = App.getHelper().loadShuffled("common_slide");
        assertEquals(31, saved.getIds().length);
        assertEquals(saved.getIds()[2], saved.getLastId());
        assertEquals(saved.getIds()[2], App.getHelper().loadFavorites().getIds()[0]);
        assertEquals(saved.getIds()[2], open.getIntExtra("id", -1));
        // The same start intent builds a second slideshow, which opens at page 2.
        SlideActivity again = Robolectric.buildActivity(SlideActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void theTestScreenShowsItsLayout() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        android.view.ViewGroup content = screen.findViewById(android.R.id.content);
        // Compares classes exactly, so a subclass of FrameLayout as the first content child would
        // fail.
        assertEquals(android.widget.FrameLayout.class, content.getChildAt(0).getClass());
    }
}
