/*
 * Advert screen with a tab group that swaps a fragment into ad_container. The tip tab shows
 * TipFragment, and both activation tabs show ActivationFragment. onCreate checks tab_activated,
 * which fires onCheckedChanged and loads the first fragment.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 广告页
 */

public class AdvertActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    // 启动页面
    public static final void start(Activity activity) {
        Intent intent = new Intent(activity, AdvertActivity.class);
        activity.startActivity(intent);
    }

    public static final void start(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, AdvertActivity.class);
        fragment.startActivity(intent);
    }

    Toolbar toolbar;

    FrameLayout adContainer;
    // 选项卡
    RadioGroup tabGroup;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment fragment = null;
        // An unknown checked id leaves fragment null, so the current content stays.
        switch (checkedId) {
            case R.id.tab_tip:
                fragment = new TipFragment();
                break;
            case R.id.tab_activated:
            case R.id.tab_activating:
                fragment = new ActivationFragment();
                break;
        }

        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Each switch replaces the content with a new instance tagged "content". It is not
            // added to the back stack, so Back leaves the activity.
            transaction.replace(adContainer.getId(), fragment, "content");
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_inverse);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adContainer = findViewById(R.id.ad_container);
        tabGroup = findViewById(R.id.group);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is set before this call so that checking the first tab loads its fragment.
        tabGroup.check(R.id.tab_activated);
    }
}
