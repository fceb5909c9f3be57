/*
 * Asks the user to rate the app in an installed app market they have not yet rated through. The
 * static helpers intersect a fixed list of market packages with the installed ones and subtract
 * the markets already stored in Setting. When shown, the fragment takes the first remaining market
 * and displays its label and icon. Tapping the icon opens that market's details page, and a
 * successful launch records the time and the market in Setting.
 */
package com.prirerix.dict.advert;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.utils.AppUtils;
import app.utils.CalendarUtils;

import com.prirerix.dict.R;
import com.prirerix.pudding.setting.Setting;

import java.util.ArrayList;
import java.util.List;

public class MarketCommentFragment extends Fragment implements View.OnClickListener {

    /**
     * Market packages to check, in priority order; the first one that is installed and not yet
     * recorded becomes the fragment's target.
     */
    static final String[] commentMarketPackages = {
            "com.tencent.android.qqdownloader", // 应用宝
    };

    /**
     * 判断是否需要提醒评论 App。
     * @param context 上下文。
     * @return 是否应该评论应用。
     */
    public static final boolean shouldPromptComment(Context context) {
        // Once a launch has recorded a recent comment time, the prompt stays suppressed for the
        // rest of that calendar day.
        if (CalendarUtils.isSameDay(System.currentTimeMillis(), Setting.instance().getRecentComment())) {
            return false;
        }

        List<String> remaining = findRemainingMarkets(context);
        if (remaining != null && !remaining.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * 跳转到 App 所在的应用市场评论界面。
     * @param context 上下文。
     * @param marketPackage 应用市场包名。
     * @param subjectPackage App 的包名。
     * @return 是否已启动应用市场。
     */
    static boolean launchMarket(Context context, String marketPackage, String subjectPackage) {
        // Without the app's package name there is no details page to open.
        if (TextUtils.isEmpty(subjectPackage)) return false;

        try {
            Uri uri = Uri.parse("market://details?id=" + subjectPackage);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            // 从非 Activity 的 Context 启动需要 FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    static List<String> loadCommentMarkets(Context context) {
        return Setting.instance().getCommentMarkets();
    }

    static List<String> findInstalledMarkets(Context context) {
        ArrayList<String> result = new ArrayList<>();
        for (String marketPackage : commentMarketPackages) {
            if (AppUtils.isAppInstalled(context, marketPackage)) {
                result.add(marketPackage);
            }
        }

        return result;
    }

    /**
     * 查找剩余的应用市场。
     * @return 剩余的应用市场。
     */
    static List<String> findRemainingMarkets(Context context) {
        // Example: if the one listed market is installed and missing from the stored list, the
        // result holds that package; if the stored list contains it, the result is empty. An empty
        // installed list is returned as it is.
        List<String> installed = findInstalledMarkets(context);
        if (installed == null || installed.isEmpty()) {
            return installed;
        }

        List<String> commented = loadCommentMarkets(context);
        if (commented == null || commented.isEmpty()) {
            return installed;
        }

        // findInstalledMarkets builds a fresh ArrayList, so removing entries here leaves the
        // constant array untouched.
        for (String name : commented) {
            int index = installed.indexOf(name);
            if (index >= 0) {
                installed.remove(index);
            }
        }

        return installed;
    }

    boolean rateApp(String marketPackage) {
        boolean launched = launchMarket(getActivity(), marketPackage, getActivity().getPackageName());
        // Setting is written only after a launch succeeded, and save persists both the time and
        // the market together.
        if (launched) {
            Setting setting = Setting.instance();
            setting.setRecentComment(System.currentTimeMillis());
            setting.addCommentMarket(this.marketPackage);
            setting.save();
        }

        return launched;
    }

    TextView titleView;
    ImageView iconView;
    TextView subtitleView;

    String marketPackage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advert_market, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.titleView = view.findViewById(R.id.TitleView);
        this.iconView = view.findViewById(R.id.IconView);
        this.iconView.setOnClickListener(this);
        this.subtitleView = view.findViewById(R.id.SubTitleView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the title, icon and subtitle views are already found and
        // can be filled here.
        List<String> markets = findRemainingMarkets(getActivity());
        if (markets != null && !markets.isEmpty()) {
            this.marketPackage = markets.get(0);
        }

        PackageManager packageManager = getActivity().getPackageManager();
        ApplicationInfo appInfo = null;
        if (!TextUtils.isEmpty(this.marketPackage)) {
            try {
                appInfo = packageManager.getApplicationInfo(this.marketPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        // When no market remains or the package cannot be resolved, appInfo stays null and all
        // three views are hidden instead of showing an empty prompt.
        if (appInfo == null) {
            this.titleView.setVisibility(View.GONE);
            this.iconView.setVisibility(View.GONE);
            this.subtitleView.setVisibility(View.GONE);
        } else {
            this.titleView.setText(getString(R.string.comment_do_you_know_much_about_the_dictionary, appInfo.loadLabel(packageManager)));
            this.iconView.setImageDrawable(appInfo.loadIcon(packageManager));
            this.subtitleView.setText(getString(R.string.comment_rate_us_in, appInfo.loadLabel(packageManager)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == iconView) {
            rateApp(this.marketPackage);
        }
    }

}
