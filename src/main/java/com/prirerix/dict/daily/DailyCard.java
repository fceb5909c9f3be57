/*
 * Shows the daily-word card. Building a card immediately swaps a new DailyFragment into the
 * container. showTitle later writes today's word into the title view. That word is the id from
 * DailyWordProvider, looked up in the app component's idiom repository and formatted into a string
 * resource.
 */
package com.prirerix.dict.daily;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.cidian.App;
import com.prirerix.dict.DailyFragment;
import com.prirerix.dict.daily.model.DailyWordProvider;
import com.calvera.cidian.R;

import app.data.IdiomRepository;

public class DailyCard
{
    Activity        activity;
    FragmentManager fragmentManager;
    TextView        titleView;
    ViewGroup       container;

    public DailyCard(Activity activity, FragmentManager fragmentManager, TextView titleView, ViewGroup container)
    {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.titleView = titleView;
        this.container = container;
        // Runs inside the constructor, so the container must already carry a view id.
        showFragment(createFragment());
    }

    DailyFragment createFragment()
    {
        return new DailyFragment();
    }

    void showFragment(DailyFragment fragment)
    {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace drops whatever fragment the container held, so repeated calls leave a single
        // fragment tagged "daily".
        ft.replace(container.getId(), fragment, "daily");
        ft.commit();
    }

    IdiomRepository.Idiom getTodayWord()
    {
        DailyWordProvider provider = DailyWordProvider.getInstance();
        int index = provider.getTodayIndex();
        return App.getAppComponent().getIdiomRepository().findById(index);
    }

    public void showTitle()
    {
        String word = getTodayWord().calvera;
        final String title = activity.getString(R.string.switch_daily_nav, word);
        titleView.setText(title);
    }
}
