/*
 * Gives every settings row one click handler. The first five rows start other activities, and the
 * last four put a fragment page into the setting_page container and onto the back stack. A
 * back-stack listener shows that container only while a page is on the stack, so Back pops the
 * page and shows the list again.
 */
package com.calvera.cidian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirerix.dict.AdvertActivity;
import com.prirerix.dict.AppListFragment;
import com.prirerix.dict.DebugActivity;
import com.prirerix.dict.OpenSourceFragment;
import com.prirerix.dict.PlanFragment;
import com.prirerix.dict.VoyageActivity;
import com.prirerix.pudding.typeface.TypefaceListFragment;

/**
 * The settings list: language, live wallpaper, membership, splash gallery and debug screens open
 * as their own activities; fonts, plan, recommended apps and open-source projects are shown here.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    /**
     * The transition is set right after startActivity so that it applies to this launch.
     */
    public static void startWithAnimation(Activity activity, int enterAnim, int exitAnim) {
        start(activity);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Every id here must exist in activity_setting, since onCreate sets a listener on each
     * looked-up view without a null check.
     */
    static final int[] ROWS = {R.id.setting_language, R.id.setting_live, R.id.setting_member,
            R.id.setting_voyage, R.id.setting_debug, R.id.setting_fonts, R.id.setting_plan,
            R.id.setting_apps, R.id.setting_open_source};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
        // A page covers the list while it shows (after a restart too).
        FragmentManager.OnBackStackChangedListener cover = () -> findViewById(R.id.setting_page)
                .setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().addOnBackStackChangedListener(cover);
        cover.onBackStackChanged();
    }

    /**
     * Replace leaves one page in the container, and each page adds a back-stack entry that Back
     * removes, which fires the cover listener.
     */
    void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.setting_page, page)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; an id not in ROWS does nothing.
        int id = v.getId();
        if (id == R.id.setting_language) {
            LanguageActivity.start(this);
        } else if (id == R.id.setting_live) {
            LiveActivity.start(this);
        } else if (id == R.id.setting_member) {
            AdvertActivity.start(this);
        } else if (id == R.id.setting_voyage) {
            VoyageActivity.start(this);
        } else if (id == R.id.setting_debug) {
            DebugActivity.start(this);
        } else if (id == R.id.setting_fonts) {
            showPage(TypefaceListFragment.newInstance(null));
        } else if (id == R.id.setting_plan) {
            showPage(new PlanFragment());
        } else if (id == R.id.setting_apps) {
            showPage(new AppListFragment());
        } else if (id == R.id.setting_open_source) {
            showPage(new OpenSourceFragment());
        }
    }
}
