/*
 * Switches the screen between an activate button and an expiry tip. Each time the fragment
 * resumes, it reads the stored activation expiry time from Setting and shows one of the two.
 * Tapping the button starts ActivationActivity for a result, with request code 1001. The views are
 * looked up in onViewCreated, which runs before onResume, so updateStatus always finds them
 * assigned.
 */
package com.prirerix.dict;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvera.cidian.R;
import com.prirerix.pudding.setting.Setting;

public class ActivationFragment extends Fragment implements View.OnClickListener {

    View activateButton;
    TextView expireView;

    void updateStatus() {

        long expireTime = Setting.instance().getActivateExpireTime(getActivity());
        // Any value of zero or more shows the button and hides the tip, so only a negative expiry
        // time reaches the else branch.
        if (expireTime == 0 || expireTime >= 0) {
            // 未过期
            activateButton.setVisibility(View.VISIBLE);
            expireView.setVisibility(View.GONE);

        } else {
            // 已过期
            activateButton.setVisibility(View.GONE);
            expireView.setVisibility(View.VISIBLE);

            // The tip is a fixed string resource; the expiry value read above is not formatted
            // into it.
            String text = getString(R.string.tip_activate_years);
            expireView.setText(text);

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The activate button is the only view registered with this listener, so other views never
        // reach this check.
        if (v == activateButton) {
            ActivationActivity.startForResult(ActivationFragment.this, 1001, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activation, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateStatus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activateButton = view.findViewById(R.id.activate_button);
        activateButton.setOnClickListener(this);
        expireView = view.findViewById(R.id.exp_time);
    }
}
