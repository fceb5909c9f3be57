/*
 * Builds a bare activity with a title view and an empty sheet container, lets a DailyCard fill
 * them, and checks the result against the idioms the DailyWordProvider picks for today and
 * tomorrow. The main looper is idled after construction, so work the card posts there has run
 * before the views are read. The expected text is looked up through the same repository and
 * provider, so the test holds on any run date. Each of the two buttons is then clicked and
 * expected to start one particular activity.
 */
package com.prirerix.dict.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.IdiomRepository;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.dict.EditActivity;
import com.prirerix.dict.daily.model.DailyWordProvider;
import com.prirerix.pudding.ComposeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily idiom card: today's idiom in the reader's style, tomorrow's as the quote.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyCardTest {

    @Test
    public void theCardShowsTodaysIdiomAndOpensItsEditors() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        TextView title = new TextView(host);
        FrameLayout sheet = new FrameLayout(host);
        // The generated id lets the sheet serve as a container found by id, as fragment
        // transactions require; the card receives the fragment manager along with it.
        sheet.setId(android.view.View.generateViewId());
        root.addView(title);
        root.addView(sheet);
        host.setContentView(root);

        DailyCard card = new DailyCard(host, host.getSupportFragmentManager(), title, sheet);
        // Idling runs the tasks queued on the main looper, such as pending fragment transactions,
        // so the card's content views exist before findViewById is called on them.
        shadowOf(Looper.getMainLooper()).idle();
        IdiomRepository idioms = App.getAppComponent().getIdiomRepository();
        DailyWordProvider provider = DailyWordProvider.getInstance();
        IdiomRepository.Idiom today = idioms.findById(provider.getTodayIndex());
        IdiomRepository.Idiom tomorrow = idioms.findById(provider.getTomorrowIndex());
        // The title is read only after showTitle, and is expected to hold a fixed prefix followed
        // by today's idiom.
        card.showTitle();
        assertEquals("每日成语 · " + today.calvera, title.getText().toString());

        TextView content = sheet.findViewById(R.id.content_view);
        assertTrue(content.getText().toString().contains(today.calvera));
        assertEquals(tomorrow.calvera, ((TextView) sheet.findViewById(R.id.quote_view)).getText().toString());

        sheet.findViewById(R.id.btn_share).performClick();
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // takes the next recorded intent off the queue, so each click is checked against its own
        // intent.
        Intent reader = shadowOf(host).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), reader.getComponent().getClassName());
        sheet.findViewById(R.id.btn_edit).performClick();
        assertEquals(EditActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
