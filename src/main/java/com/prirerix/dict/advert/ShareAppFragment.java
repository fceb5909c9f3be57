/*
 * Builds share intents that carry a promotional text and, when available, a bundled QR image. It
 * offers them either through a row of preferred share targets or through a system chooser.
 * onActivityCreated queries the activities that accept ACTION_SEND, keeps only an allow-listed set
 * of activity classes in list order, and inflates one icon and label per match. A tap on a tagged
 * icon sends an explicit intent to that component. The general button is shown only when no target
 * matched, and it wraps the same intent in a chooser.
 */
package com.prirerix.dict.advert;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.device.AssetReader;
import app.utils.AppUtils;
import app.utils.ClipboardUtils;
import app.utils.FileProviderUtils;

import com.prirerix.dict.R;
import com.prirerix.pudding.model.AppContext;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareAppFragment extends Fragment implements View.OnClickListener {

    /**
     * 创建分享意图。
     * @param context 上下文。
     */
    public static Intent createShareIntent(Context context) {
        // Copies the bundled asset to the share image file on every call. A null result means the
        // read or the write failed, and the intent falls back to plain text.
        File file = getQrCodeFile(context);
        boolean hasFile = file != null;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_SEND);
        // The read permission lets the receiving app open the content URI of the attached image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (!hasFile) {
            intent.setType("text/plain");
        }

        final String info = context.getString(R.string.advert_share_content);
        intent.putExtra(Intent.EXTRA_TEXT, info);
        // The text also goes to the clipboard, so the user can still paste it if a target drops
        // EXTRA_TEXT.
        ClipboardUtils.copyToClipboard(context, info);

        if (hasFile) {
            // A single send carries one URI in EXTRA_STREAM, while the multiple-send form needs an
            // ArrayList of URIs under the same key.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
                intent.removeExtra(Intent.EXTRA_STREAM);
                intent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileUri(context, file));
            }
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Uri> list = new ArrayList<>();
                list.add(FileProviderUtils.getFileUri(context, file));
                intent.removeExtra(Intent.EXTRA_STREAM);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            }
        }
        return intent;
    }

    public static final File getQrCodeFile(Context context) {
        // Returns null when the asset cannot be read or written, and callers treat that as
        // text-only sharing. An existing file is overwritten because append is false.
        byte[] data = AssetReader.readAssetBytes(context, "recommend/recommend_qrcode.jpg");
        if (data == null) return null;

        File file = AppContext.getShareImageFile();
        try {
            FileUtils.writeByteArrayToFile(file, data, false);
        } catch (IOException e) {
            return null;
        }

        return file;
    }

    /**
     * 分享可用的第三方 App。
     */
    private class ShareTarget {
        String activityName;
        ResolveInfo resolveInfo;

        ShareTarget(String packageName, String activityName, ResolveInfo resolveInfo) {
            this.activityName = activityName;
            this.resolveInfo = resolveInfo;
        }
    }

    ArrayList<ShareTarget> targets;
    LinearLayout appListLayout;
    View shareAllButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advert_share_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.appListLayout = view.findViewById(R.id.AppList);

        this.shareAllButton = view.findViewById(R.id.ShareAllButton);
        this.shareAllButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.targets = loadShareTargets();
        populateTargets(this.appListLayout, targets);

        // 有分享目标时隐藏通用分享按钮。
        this.shareAllButton.setVisibility(this.targets.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (v == this.shareAllButton) {
            Intent intent = Intent.createChooser(createShareIntent(getActivity()), getString(R.string.advert_choose_share_apps));
            try {
                startActivity(intent);
            } catch (Exception e) { }
        } else if (tag instanceof ShareTarget) {
            ShareTarget target = (ShareTarget)tag;
            shareToTarget(target);
        }
    }

    /**
     * 加载第三方分享目标。
     * @return 可用的第三方分享目标。
     */
    ArrayList<ShareTarget> loadShareTargets() {
        Intent intent = new Intent();
        // A wildcard type with ACTION_SEND matches activities that accept any shared content;
        // filtering by class name happens below.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_SEND);
        List<ResolveInfo> appList = AppUtils.queryActivities(getActivity(), intent);
        if (appList == null || appList.isEmpty()) return new ArrayList<>();

        // 过滤和排序，目前支持这些平台
        final ArrayList<String> allowed = new ArrayList<>();
        allowed.add("com.tencent.mm.ui.tools.ShareImgUI");
        allowed.add("com.tencent.mm.ui.tools.ShareToTimeLineUI");
        allowed.add("com.tencent.mobileqq.activity.JumpActivity");
        allowed.add("com.sina.weibo.composerinde.ComposerDispatchActivity");

        ArrayList<ShareTarget> result = new ArrayList<>();
        for (ResolveInfo resolveInfo : appList) {
            String activityName = resolveInfo.activityInfo.name;
            // Matching uses the exact activity class name, so a share activity under any other
            // name is left out.
            if (allowed.contains(activityName)) {
                result.add(new ShareTarget(resolveInfo.activityInfo.packageName, activityName, resolveInfo));
            }
        }

        Collections.sort(result, new Comparator<ShareTarget>() {
            @Override
            public int compare(ShareTarget b1, ShareTarget b2) {
                // Sorts by position in the allowed list, and every element in result comes from
                // that list. Example: a target at index 0 sorts before one at index 3.
                return (allowed.indexOf(b1.activityName) - allowed.indexOf(b2.activityName));
            }
        });

        return result;
    }

    /**
     * 填充分享目标。
     * @param applist 外层布局。
     * @param targets 分享目标。
     */
    void populateTargets(LinearLayout applist, List<ShareTarget> targets) {
        if (targets == null || targets.isEmpty()) {
            applist.setVisibility(View.GONE);
            return;
        }

        PackageManager pm = getActivity().getPackageManager();
        LayoutInflater inflater = getLayoutInflater();
        for (ShareTarget target : targets) {
            View view = inflater.inflate(R.layout.view_advert_image_text, applist, false);
            ImageView imageView = view.findViewById(R.id.IconView);
            TextView textView = view.findViewById(R.id.SubTitleView);

            imageView.setImageDrawable(target.resolveInfo.loadIcon(pm));
            // The tag lets onClick recover which target was tapped without keeping a separate map
            // from views to targets.
            imageView.setOnClickListener(this);
            imageView.setTag(target);

            textView.setText(target.resolveInfo.loadLabel(pm));
            applist.addView(view);
        }
    }

    /**
     * 发送分享到指定的应用。
     * @param target 目标应用。
     */
    void shareToTarget(ShareTarget target) {
        Context context = getActivity();
        ResolveInfo resolveInfo = target.resolveInfo;

        Intent intent = createShareIntent(getActivity());
        String pkg = resolveInfo.activityInfo.packageName;
        String activity = resolveInfo.activityInfo.name;
        // Setting the component makes the intent explicit, so it goes straight to the tapped
        // activity without a chooser.
        intent.setComponent(new ComponentName(pkg, activity));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
