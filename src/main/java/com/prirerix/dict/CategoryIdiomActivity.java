/*
 * Shows the idiom list in one SortMode, passed in the intent by enum name. onCreate loads the
 * IdiomGroups for that mode, flattens every group's indexes into one array and hands it, with a
 * restored scroll position, to IdiomFragment. The position is kept per mode in Anchor under the
 * sortKey name: it is read on create and written in onStop. The sort menu opens a CatalogDialog
 * preset with the characters of the first visible item, and its result scrolls the list to the
 * matching group.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvera.cidian.App;

import app.data.Anchor;
import app.data.IdiomGroups;

import java.util.ArrayList;
import java.util.List;

//
// 成语排序界面
//
public class CategoryIdiomActivity extends AppCompatActivity
        implements Toolbar.OnMenuItemClickListener, CatalogDialog.OnResultListener {

    /**
     * 启动页面
     */
    public static void start(Activity activity, IdiomGroups.SortMode type) {
        // -1 for both animations makes the other overload skip overridePendingTransition.
        start(activity, type, -1, -1);
    }

    public static void start(Activity activity, IdiomGroups.SortMode type, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, CategoryIdiomActivity.class);
        intent.putExtra("type", type.name());
        activity.startActivity(intent);
        if (enterAnim >= 0 && exitAnim >= 0) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    Toolbar toolbar;

    // 内容
    FrameLayout container;

    // 排序类别
    IdiomGroups.SortMode sortType;

    IdiomGroups wordSet;

    // 内容界面
    IdiomFragment idiomFragment;

    /**
     * 排序标题
     */
    CharSequence titleFor(IdiomGroups.SortMode type) {
        // Category, and any mode not listed below, uses the category title.
        int id = R.string.diciton_sort_category;
        switch (type) {
            case Pinyin:
                id = R.string.diciton_sort_pinyin;
                break;
            case Stroke:
                id = R.string.diciton_sort_stroke;
                break;
            case Count:
                id = R.string.diciton_sort_count;
                break;
        }
        return getString(id);
    }

    /**
     * 获取需要滚动的位置。
     */
    int getSortPosition() {
        String key = sortKey();
        int position = App.getAppComponent().getAnchor().readInt(key);
        // A negative stored position is clamped to 0, the top of the list.
        return position < 0 ? 0 : position;
    }

    /**
     * 收集索引
     */
    int[] collectIndexes() {
        List<IdiomGroups.GroupEntry> entries = wordSet.getGroups();
        // 获取索引总数
        int count = 0;
        // The first pass sums the lengths so the array is allocated only once. For example, groups
        // holding 3 and 2 indexes give count 5, and the second group is copied starting at offset
        // 3.
        for (IdiomGroups.GroupEntry entry : entries) {
            count = count + entry.indexes.length;
        }
        // 收集索引表
        int[] indexes = new int[count];
        int start = 0;
        for (IdiomGroups.GroupEntry entry : entries) {
            int[] data = entry.indexes;
            System.arraycopy(data, 0, indexes, start, data.length);
            start = start + data.length;
        }
        return indexes;
    }

    /**
     * 保存排序位置
     */
    void saveSortPosition() {
        if (idiomFragment == null) {
            return;
        }

        int position = idiomFragment.getActiveId();
        // An active id of 0 or below is not saved, so the previously saved position is kept.
        if (position <= 0) {
            return;
        }

        String key = sortKey();
        Anchor anchor = App.getAppComponent().getAnchor();
        anchor.putInt(key, position);
        // The value is written to the shared Anchor first and then persisted through the helper.
        App.getHelper().save(anchor);
    }

    /**
     * 弹出编目
     */
    void showSortDialog() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        ArrayList<String> conditions = null;
        if (idiomFragment != null) {
            int id = idiomFragment.getFirstVisibleId();
            conditions = wordSet.getCharsFor(id);
        }
        // The dialog always receives a list: an empty one when there is no fragment or no
        // characters for the visible id.
        ArrayList<String> preset = conditions == null ? new ArrayList<String>() : conditions;
        CatalogDialog.show(fragmentManager, sortType, preset, this);
    }

    /**
     * 排序名称
     */
    String sortKey() {
        // "pinyin" is used as the key for any mode the switch does not list.
        String key = "pinyin";
        switch (sortType) {
            case Pinyin:
                key = "pinyin";
                break;
            case Stroke:
                key = "stroke";
                break;
            case Category:
                key = "category";
                break;
            case Count:
                key = "count";
                break;
        }
        return key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_idiom);

        // 读取排序类别，默认按字数
        String sortKey = getIntent().getStringExtra("type");
        // A missing or empty extra falls back to Count. A non-empty extra must exactly match a
        // constant name, as written by start.
        sortKey = TextUtils.isEmpty(sortKey) ? IdiomGroups.SortMode.Count.name() : sortKey;
        sortType = IdiomGroups.SortMode.valueOf(sortKey);
        sortType = sortType == null ? IdiomGroups.SortMode.Stroke : sortType;

        wordSet = App.getAppComponent().getIdiomGroups(this.sortType);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(titleFor(this.sortType));
        toolbar.setNavigationIcon(R.drawable.ic_back_inverse);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.home);
        toolbar.setOnMenuItemClickListener(this);

        container = findViewById(R.id.container);

        // 构建内容
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();

        IdiomFragment fragment = new IdiomFragment();
        int index = getSortPosition();
        int[] indexes = collectIndexes();
        // The position and the flattened index array are handed over before the fragment is
        // committed.
        fragment.setIdiomArguments(index, indexes, true);
        this.idiomFragment = fragment;

        trans.replace(container.getId(), this.idiomFragment, "idiom");
        trans.commit();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_sort:
                showSortDialog();
                break;
        }
        return false;
    }

    @Override
    public void onResult(CatalogDialog dialog, int result) {
        switch (result) {
            // Only result code 4098 is handled; any other result is ignored.
            case 4098:
                ArrayList<String> array = dialog.getConditions();
                scrollToMatch(array);
                break;
        }
    }

    @Override
    protected void onStop() {
        // The position is saved every time the screen stops, so it is restored the next time the
        // same sort mode opens.
        saveSortPosition();
        super.onStop();
    }

    /**
     * 滚动到相应的匹配位置
     */
    void scrollToMatch(ArrayList<String> conditions) {
        IdiomGroups.GroupEntry entry = wordSet.findGroup(conditions);
        // If no group matches, or the group is empty, the list does not scroll.
        if (entry == null || entry.indexes == null || entry.indexes.length == 0) {
            return;
        }

        // The first index of the matched group is the id to scroll to.
        int pos = entry.indexes[0];
        if (idiomFragment != null) {
            idiomFragment.scrollToId(pos);
        }
    }
}
