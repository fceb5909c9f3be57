/*
 * Hosts a pull-to-refresh list and a text switcher whose styled two-line title depends on mode.
 * onViewCreated finds the views. onActivityCreated builds the tip list, attaches the adapter, sets
 * the title and, on Android 6 and later, asks for phone-state and storage permissions. If that
 * request comes back with a denial, a dialog describes what is missing and offers the settings
 * screen. Each pull re-checks permissions, stops the spinner and works out which tip follows
 * currentTip in the list.
 */
package com.prirerix.dict;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirerix.pudding.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <p>功能提示栏</p>
 */
public class TipFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Chooses both the title resource and the tip ordering: 0 and 1 share the normal title, 2 has
     * its own, and any larger value uses the others title.
     */
    int mode = 0;
    List<String> tips;
    /**
     * onRefresh looks this up in tips to find the index of the next tip.
     */
    String currentTip;

    private class TipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter's item count is the size of this list.
         */
        ArrayList<View> views;

        TipAdapter(){
            views = new ArrayList<>();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View itemView = inflater.inflate(R.layout.item_tip, parent, false);
            return new TipHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return views.size();
        }
    }

    private class TipHolder extends RecyclerView.ViewHolder{

        public TipHolder(View itemView) {
            super(itemView);
        }

    }

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TipAdapter adapter;
    TextSwitcher tipSwitcher;

    /**
     * True when no entry equals PERMISSION_DENIED; an empty array also yields true.
     */
    private boolean allGranted(int[] grantResults){
        for(int p : grantResults){
            if(p == PackageManager.PERMISSION_DENIED){
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkAndRequestPermissions(){
        List<String> requests = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                requests.add(Manifest.permission.READ_PHONE_STATE);
            }
            // 外部存储权限
            if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if(requests.size() != 0) {
            // requestPermissions takes an array, so the list is copied into one of exactly its
            // size.
            String[] requestList = new String[requests.size()];
            requests.toArray(requestList);

            requestPermissions(requestList, 1024);
        }

        return requests.isEmpty();
    }

    /**
     * Round-robin random draw: each pass removes one random element from every non-empty group, so
     * tips from the groups interleave. The loop stops after a pass that leaves all groups empty.
     * For groups of sizes 2 and 1, pass one takes one from each (sum 1) and pass two takes the
     * last one (sum 0). If both groups start empty, the first pass adds nothing and the result is
     * empty.
     */
    List<String> buildShuffledTips(){
        ArrayList<String> shuffledTips = new ArrayList<>();

        List<List<String>> counter = new ArrayList<>();
        counter.add(new ArrayList<>());
        counter.add(new ArrayList<>());

        // Seeding with the current time gives a different order on each run.
        Random random = new Random(System.currentTimeMillis());
        int sum = 0;

        while(true){
            sum = 0;
            for(List<String> group : counter){

                // 跳过空集合
                if(group.isEmpty()){
                    continue;
                }
                // 随机选择下一个
                int index = random.nextInt(group.size());
                shuffledTips.add(group.remove(index));
                sum += group.size();
            }

            if(sum == 0){
                break;
            }
        }

        return shuffledTips;
    }

    List<String> buildOrderedTips(){
        return new ArrayList<>();
    }

    /**
     * Only a newline after position 0 triggers styling: the first line is bold and scaled to 1.08,
     * and the rest is scaled to 0.9. For "Tips\nPull down" the index is 4, so spans cover 0–4 and
     * 5–14. A title without a newline, or one starting with it, is returned plain.
     */
    public CharSequence getTipTitle(){
        int resId = R.string.txt_guide_title_normal;
        if(mode <= 1){
            resId = R.string.txt_guide_title_normal;
        }else if(mode == 2){
            resId = R.string.txt_guide_title_ssjj;
        }else{
            resId = R.string.txt_guide_title_others;
        }
        String title = getString(resId);
        CharSequence text = title;
        int index = title.indexOf('\n');
        if(index>0){
            SpannableString spannable = new SpannableString(text);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at a span's edges from taking on its style.
            spannable.setSpan(new RelativeSizeSpan(1.08f), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int len = text.length();
            spannable.setSpan(new RelativeSizeSpan(0.9f), index+1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = spannable;
        }
        return text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.list_view);
        // 设置layoutManger
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);

        tipSwitcher = view.findViewById(R.id.tip_switcher);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mode = 0;

        // mode was just set to 0, so the shuffled builder is the one used here.
        tips = (mode == 0)? buildShuffledTips(): buildOrderedTips();

        adapter = new TipAdapter();
        recyclerView.setAdapter(adapter);


        // 设置当前 提示条的标题
        tipSwitcher.setCurrentText(getTipTitle());

        // 判断是否需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The returned flag is not needed here; the outcome of any request arrives through
            // onRequestPermissionsResult.
            checkAndRequestPermissions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 权限结果处理
        if(requestCode == 1024 && allGranted(grantResults)) {
            // Only a result for code 1024 with no denial returns early; any other request code, or
            // any denied permission, falls through to the explanation dialog.
            return;
        }
        // 提醒需要设置权限
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // PermissionHelper supplies the text describing which permissions are still missing.
        CharSequence message = PermissionHelper.describeMissing(getActivity());
        String positiveText = getString(android.R.string.ok);
        String negativeText = getString(android.R.string.cancel);
        // One listener serves both buttons; only the positive button opens the system permission
        // settings, and the negative button just lets the dialog close.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE){
                    PermissionHelper.openPermissionSettings(getActivity());
                }
            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        };
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, clickListener);
        builder.setNegativeButton(negativeText, clickListener);
        builder.setOnDismissListener(dismissListener);

        Dialog dialog = builder.create();
        // An outside tap cannot dismiss the dialog, so the user has to respond through a button or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }


    @Override
    public void onRefresh() {
        // 重新检查权限
        // The pull ends here whether every permission is granted or a request went out.
        checkAndRequestPermissions();
        refreshLayout.setRefreshing(false);

        // Picks the tip after currentTip and wraps around at the end: with 5 tips and the current
        // one at index 4 the result is 0. An empty or unknown currentTip gives 0.
        int index = 0;
        if(!TextUtils.isEmpty(currentTip)){
            int currIndex = tips.indexOf(currentTip);
            if(currIndex >= 0 ){
                index = (currIndex+1)%tips.size();
            }
        }

        // On an empty list indexOf returns -1, so the modulo above never divides by a size of
        // zero.
        if(tips.isEmpty()){
            return;
        }
        String tip = tips.get(index);
    }
}
