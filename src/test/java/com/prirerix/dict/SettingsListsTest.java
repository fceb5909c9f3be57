/*
 * Renders PlanFragment, OpenSourceFragment and AppListFragment inside a plain host activity and
 * checks the text and click behaviour built from their bundled content. show() commits each
 * fragment with commitNow so its views exist when it returns. laidOut() measures and lays out a
 * list by hand so that rows are created for a fixed area. Rows are then read as child views of the
 * laid-out RecyclerView, so only rows inside the 480 by 4000 area can be found and clicked.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.cidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Packages;

/**
 * The plan, recommended-app and open-source pages over their bundled assets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsListsTest {

    static AppCompatActivity show(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow runs the transaction at once instead of posting it, so the fragment's views
        // are in place when show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    static RecyclerView laidOut(AppCompatActivity host, int id) {
        RecyclerView list = host.findViewById(id);
        // A fixed 480 by 4000 size makes the adapter bind rows from the top, and getChildAt then
        // finds them by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void thePlanIsRenderedFromMarkdown() {
        AppCompatActivity host = show(new PlanFragment());
        // Markdown markers are consumed in rendering: no ** remains in the text, and at least one
        // StyleSpan carries the styled part.
        CharSequence plan = ((TextView) host.findViewById(R.id.plan_view)).getText();
        assertTrue(plan.toString().startsWith("开发计划"));
        assertFalse(plan.toString().contains("**"));
        assertTrue(((Spanned) plan).getSpans(0, plan.length(), StyleSpan.class).length > 0);
    }

    @Test
    public void anOpenSourceRowOpensItsUri() {
        AppCompatActivity host = show(new OpenSourceFragment());
        RecyclerView list = laidOut(host, R.id.recycler_view);
        // Nine entries are expected in the list.
        assertEquals(9, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Glide", text(first, R.id.title));
        assertEquals("bumptech", text(first, R.id.developer));

        // Clicking a row starts ACTION_VIEW on that entry's URI.
        first.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://github.com/bumptech/glide"), opened.getData());
    }

    @Test
    public void anInstalledAppIsLaunchedFromItsIcon() {
        // The package is made installed with a launcher activity and given an icon, so the row
        // shows the icon and a click on it starts that exact component.
        ComponentName launcher = Packages.install("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon("com.tencent.mm", new ColorDrawable(Color.GREEN));

        AppCompatActivity host = show(new AppListFragment());
        RecyclerView list = laidOut(host, R.id.list_view);
        // Child 1 is the second row, the entry whose package was installed above.
        View wechatRow = list.getChildAt(1);
        assertEquals("微信", text(wechatRow, R.id.title_view));
        View icon = wechatRow.findViewById(R.id.image_imageview);
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        Intent launched = shadowOf(host).getNextStartedActivity();
        assertEquals(launcher, launched.getComponent());
    }

    @Test
    public void anAppThatIsNotInstalledShowsNoIcon() {
        AppCompatActivity host = show(new AppListFragment());
        View wechatRow = laidOut(host, R.id.list_view).getChildAt(1);
        // Without the install step, the same row hides its icon.
        assertEquals(View.GONE, wechatRow.findViewById(R.id.image_imageview).getVisibility());
    }
}
