/*
 * Shows a single share button and, when it is tapped, calls WeChatChecker.warnIfWeChatInstalled
 * with the hosting activity. The button is found and wired in onViewCreated, and onClick matches
 * it by identity.
 */
package com.prirerix.dict.advert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirerix.dict.R;

public class WeChatShareFragment extends Fragment implements View.OnClickListener {

    View shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advert_wechat_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.shareButton = view.findViewById(R.id.ShareButton);
        this.shareButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == this.shareButton) {
            // The launch result is ignored, so a tap has no visible effect when the package cannot
            // be launched.
            WeChatChecker.warnIfWeChatInstalled(getActivity());
        }
    }

}
