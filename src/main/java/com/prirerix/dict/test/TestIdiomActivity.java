/*
 * Hosts an IdiomFragment inside a SwipeRefreshLayout that has pull-to-refresh turned off.
 */
package com.prirerix.dict.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvera.cidian.R;
import com.prirerix.dict.IdiomFragment;

public class TestIdiomActivity extends AppCompatActivity
{
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_idiom);

        refreshLayout = findViewById(R.id.refresh);

        refreshLayout.setEnabled(false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        IdiomFragment fragment = new IdiomFragment();

        // The fragment goes into the refresh layout, looked up by its own view id, under the tag
        // "idiom". commit is asynchronous, so the fragment attaches after onCreate returns.
        ft.replace(refreshLayout.getId(), fragment, "idiom");

        ft.commit();
    }
}
