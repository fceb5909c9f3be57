/*
 * Inflates the advert bulletin layout and handles taps on two of its views. A tap on the advert
 * view opens AdvertActivity through its static start method. A tap on the share view tries to
 * launch a fixed package through WeChatChecker. Listeners are attached in onViewCreated, so
 * onClick can only react after the view exists.
 */
package com.prirerix.dict.advert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirerix.dict.AdvertActivity;
import com.prirerix.dict.R;

public class AdvertFragment extends Fragment implements View.OnClickListener {

    View advertView;
    View shareView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        advertView = view.findViewById(R.id.AdvertView);
        advertView.setOnClickListener(this);

        shareView = view.findViewById(R.id.ShareButton);
        shareView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Comparing by identity works because both fields hold the exact views found in
        // onViewCreated; a tap on any other view does nothing.
        if (v == advertView) {
            AdvertActivity.start(this);
        } else if (v == shareView) {
            WeChatChecker.warnIfWeChatInstalled(getActivity());
        }
    }
}
