/*
 * Shows the user's membership state together with a button that opens activation.
 * refreshActivationStatus reads the stored expiry time from Setting and decides whether the
 * activation button, the status text or both are shown. It runs from onResume, so the state is
 * read again each time the fragment returns to the foreground, including after ActivationActivity
 * closes. The views it touches are found in onViewCreated, which runs before onResume. The banner
 * is filled once with fixed strings and an icon.
 */
package com.prirerix.dict;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.utils.CalendarUtils;

import com.prirerix.pudding.setting.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TempActivationFragment extends Fragment implements View.OnClickListener{

    View activateView;
    TextView statusText;

    /**
     * Three cases of the stored time: 0 shows only the activation button, a negative value shows
     * only the month membership text, and a positive value is compared against now in whole days.
     */
    void refreshActivationStatus(){
        long expireTime = Setting.instance().getActivateExpireTime(getActivity());
        if(expireTime == 0){
            activateView.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        }else{
            String status = null;
            if(expireTime < 0){
                activateView.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                status = getString(R.string.txt_member_month);
            }else{
                // A non-negative gap shows the formatted expiry date and hides the button; a
                // negative gap shows both the expired message and the button so the user can
                // renew.
                int dayGap = CalendarUtils.daysBetween(System.currentTimeMillis(), expireTime);
                if(dayGap>=0){
                    activateView.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    // The date pattern comes from a string resource, so its format can differ per
                    // locale.
                    SimpleDateFormat inputDateFormat = new SimpleDateFormat(getString(R.string.format_date));
                    status = getString(R.string.member_expire_format, inputDateFormat.format(new Date(expireTime)));
                }else{
                    activateView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    status = getString(R.string.member_has_expired);
                }

            }
            statusText.setText(status);
        }
    }

    void bindBanner(View rootView){
        View bannerView = rootView.findViewById(R.id.banner_view);
        TextView titleView = bannerView.findViewById(R.id.title_view);
        ImageView iconView = bannerView.findViewById(R.id.icon_view);
        TextView descView = bannerView.findViewById(R.id.desc_view);

        titleView.setText(R.string.txt_tab_vip);
        // Clears any compound drawables on the title so the banner's only image is the one in
        // iconView.
        titleView.setCompoundDrawables(null, null, null, null);
        iconView.setImageResource(R.drawable.center_btn_member);
        descView.setText(R.string.txt_tab_vip_desc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activateView = view.findViewById(R.id.activate_view);
        activateView.setOnClickListener(this);
        statusText = view.findViewById(R.id.status_view);

        bindBanner(view);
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
    public void onResume() {
        super.onResume();
        // Re-reading here rather than once in onViewCreated picks up any change made while the
        // activation screen was open.
        refreshActivationStatus();
    }

    @Override
    public void onClick(View v) {
        if(v == activateView){
            // Opens activation with request code 1001; the new status is shown by onResume when
            // this fragment comes back to the foreground.
            ActivationActivity.startForResult(this, 1001, false);
        }
    }

}
