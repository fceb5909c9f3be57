/*
 * Presents a full-screen picker of linked wheel columns over a trie of idiom groups, with up to
 * three columns shown. show() stores the sort mode and current condition list in the arguments.
 * onViewCreated binds the wheels, and onActivityCreated reads the arguments, picks the title and
 * font, and calls setData to fill the columns from the trie and preselect the given path.
 * onItemSelect keeps later columns consistent with earlier choices by refilling them from the
 * chosen node's children. On confirm, collectSelection writes the selected keys into conditions,
 * which the listener reads through getConditions.
 */
package com.prirerix.dict;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bruce.pickerview.LoopListener;
import com.bruce.pickerview.LoopView;
import com.calvera.cidian.App;

import app.data.IdiomGroups;
import app.data.IdiomGroups.SortMode;
import app.data.IdiomGroups.TrieNode;

import java.util.ArrayList;
import java.util.List;

public class CatalogDialog extends AppCompatDialogFragment implements View.OnClickListener, LoopListener {

    /**
     * Called after the dialog is dismissed: 4097 for both cancel paths and 4098 after a confirm.
     */
    public interface OnResultListener {

        void onResult(CatalogDialog dialog, int code);
    }

    
    /**
     * 显示 CatalogDialog 对话框 */
    public static final void show(FragmentManager fm, IdiomGroups.SortMode mode, ArrayList<String> condition, OnResultListener listener) {
        // The listener lives only in a field of this instance, while mode and condition travel in
        // the arguments; the mode is stored by enum name and parsed back with valueOf.
        CatalogDialog dialog = new CatalogDialog();
        dialog.listener = listener;
        
        Bundle args = new Bundle();
        args.putString("type", mode.name());
        args.putStringArrayList("condition", condition);
        dialog.setArguments(args);
        
        dialog.show(fm, "catalog");
    }
    

    OnResultListener listener;
    ArrayList<String> conditions;  // 选单所有

    /**
     * Read by the listener inside onResult; after a confirm it holds the keys of the shown
     * columns, otherwise a copy of the condition passed to show().
     */
    public ArrayList<String> getConditions() {
        return conditions;
    }

    View clearButton, confirmButton;
    TextView titleView;

    /**
     * wheels and wheelItems are parallel: the list at index i backs wheel i and is refilled in
     * place whenever that column changes.
     */
    ArrayList<LoopView> wheels;
    ArrayList<ArrayList<String>> wheelItems;
    
    IdiomGroups.TrieNode rootNode;
    IdiomGroups.SortMode mode;
    
    /**
     * Rebuilds condition column by column from the current wheel positions, stopping at the first
     * hidden wheel. If a column after the first has a position outside its list, the walk ends
     * early and keeps only the keys before it: with the third position out of range, two keys
     * remain.
     */
    void collectSelection(ArrayList<String> condition) {
        condition.clear();
        
        for (int i = 0; i < wheels.size(); i++) {
            LoopView wheel = wheels.get(i);
            if (wheel.getVisibility() != View.VISIBLE) {
                break;
            }
            
            List<String> items = wheelItems.get(i);
            int index = wheel.getSelectedItem();
            if (i != 0 && (index < 0 || index >= items.size())) {
                return;
            }
            condition.add(items.get(index));
        }
    }
    
    /**
     * 点击事件 */
    @Override
    public void onClick(View v) {        
        // A click on the root view itself, not on a button or wheel, takes the same cancel path as
        // the clear button.
        if (v == getView()) {  // 点击黑色区域 取消
            dismiss();
            if (listener == null) {
                return;
            }
            listener.onResult(this, 4097);
        }
        else if (v == clearButton) {  // 点击清空 取消
            dismiss();
            if (listener == null) {
                return;
            }
            listener.onResult(this, 4097);
        }
        else if (v == confirmButton) {  // 点击确定
            // 更新并应用这一次修改
            collectSelection(conditions);
            
            // The selection is collected before dismissing, so getConditions already returns the
            // new path when onResult runs.
            dismiss();
            
            if (listener == null) {
                return;
            }
            listener.onResult(this, 4098);
        }
    }
    
    /**
     * 划动选单回调 */
    @Override
    public void onItemSelect(LoopView wheel, int index) {
        // 往后移动原始节点, 以求得这一列的 内容

        int start = wheels.indexOf(wheel);
        // Walks from the root through the selected entry of each column up to the one that moved.
        // An out-of-range position leaves node null, which empties the later columns. Example:
        // column 0 moved to index 3 gives root.children[3].
        TrieNode node = rootNode;
        for (int i = 0; i <= start; i++) {
            int item = wheels.get(i).getSelectedItem();
            if (item < 0 || item >= node.children.size()) {
                node = null;
                break;
            }
            
            node = node.children.get(item);
        }

        // 修改关联的 选单内容
        for (int i = start + 1; i < wheels.size(); i++) {
            // Each later column is refilled from the current node's children and reset to its
            // first entry, then the walk descends into that first child. In the example, column 1
            // lists the children of root.children[3] and column 2 those of its first child.
            ArrayList<String> items = wheelItems.get(i);
            items.clear();
            if (node != null) {
                for (TrieNode child : node.children) {
                    items.add(child.key);
                }                
            }
            
            LoopView column = wheels.get(i);
            column.setArrayList(items);
            column.setInitPosition(0);
            
            node = node == null ? null : node.children.get(0);
        }
    }
    
    /**
     * 设置选单内容 
     * auto 是自动选中的选项 */
    public void setData(TrieNode root, int maxLength, List<String> auto) {
        rootNode = root;
        
        // maxLength 1 shows one wheel, 2 shows two, and 3 or more shows all three.
        wheels.get(1).setVisibility(maxLength >= 2 ? View.VISIBLE : View.GONE);
        wheels.get(2).setVisibility(maxLength >= 3 ? View.VISIBLE : View.GONE);
        
        // Hidden wheels are always at the end, so after removing them the remaining indices still
        // match wheelItems, which keeps all three lists.
        for (int i = wheels.size() - 1; i >= 0; i--) {
            if (wheels.get(i).getVisibility() != View.VISIBLE) {
                wheels.remove(i);
            }
        }
        
        // Runs after the removal so only shown columns enter the shared row height.
        unifyFontHeight();

        // 根据自动选项找到对应的节点        
        TrieNode node = root;
        // last is the number of preset keys that can be applied: the smallest of the preset size,
        // the shown column count and maxLength.
        int last = auto.size();
        if (last > wheels.size()) last = wheels.size();
        if (last > maxLength) last = maxLength;
        
        // to is the first column that could not be matched; it is 0 with no preset and stays -1
        // while every preset key matches.
        int to = last == 0 ? 0 : -1;  // 定位列
        for (int i = 0; i < last; i++) {
            
            // 找到这一字的节点
            String key = auto.get(i);
            // A key that is not among the current node's children stops the matching; that column
            // and the ones after it get default contents below.
            TrieNode child = node.getChild(key);
            if (child == null) {
                to = i;
                break;
            }
            
            // 求出 index
            int index = node.children.indexOf(child);
            
            // 设置选单
            ArrayList<String> items = wheelItems.get(i);
            items.clear();
            for (TrieNode n : node.children) {
                items.add(n.key);                
            }
            LoopView wheel = wheels.get(i);
            wheel.setArrayList(items);
            wheel.setInitPosition(index);
            
            // 下一个
            node = node.children.get(index);
        }
        
        if (to < 0) {
            if (last < wheels.size()) {

                // 定位 不对应的选项
                ArrayList<String> items = wheelItems.get(last);
                // The column right after a fully matched path lists the children of the last
                // matched node.
                items.clear();
                if (node != null) {
                    for (TrieNode child : node.children) {
                        items.add(child.key);                
                    }                        
                }
                LoopView wheel = wheels.get(last);
                wheel.setArrayList(items);
                // After a full match, the next column is positioned on its first entry, like
                // every other column that falls back to a default.
                wheel.setInitPosition(0);
            }
            
            // 设置后面的选单; 始终要设置 max 列
            for (int col = last + 1; col < maxLength && col < wheels.size(); col++) {
                // Columns beyond that one stay empty until an earlier wheel moves and onItemSelect
                // refills them. Example with maxLength 3 and preset A: column 0 shows A, column 1
                // lists A's children, and column 2 is empty.
                ArrayList<String> items = wheelItems.get(col);
                items.clear();
                LoopView wheel = wheels.get(col);
                wheel.setArrayList(items);
                wheel.setInitPosition(0);
            }
        }
        else {
            // 设置后面的选单; 始终要设置 max 列
            for (int col = to; col < maxLength && col < wheels.size(); col++) {
                // From the first unmatched column on, each column lists the current node's
                // children at position 0, then descends into the first child. Example: preset A, X
                // with X not under A gives to = 1, so column 1 lists A's children and column 2
                // those of A's first child.
                ArrayList<String> items = wheelItems.get(col);
                items.clear();
                if (node != null) {
                    for (TrieNode child : node.children) {
                        items.add(child.key);                
                    }                    
                }
                LoopView wheel = wheels.get(col);
                wheel.setArrayList(items);
                wheel.setInitPosition(0);

                // 下一个
                node = node == null ? null : node.children.get(0);
            }
        }
        
        // 设置完选单后再设置侦听
        for (LoopView wheel : wheels) {
            if (wheel.getVisibility() != View.VISIBLE) {
                break;
            }
            // Each shown column reports its moves to onItemSelect.
            wheel.setListener(this);
        }
    }
    
    /**
     * 统一一行的高度 */
    void unifyFontHeight() {
        // Measures each wheel with its own typeface and size and applies the largest font height
        // to all wheels, so rows line up across columns even when the first column uses the stroke
        // font.
        Paint p = new Paint();
        int height = -1;
        for (LoopView wheel : wheels) {
            // 字体与字体大小
            Typeface typeface = wheel.getTypeface();
            float textSize = wheel.getTextSize();
            
            // 计算高度
            p.setTypeface(typeface);
            p.setTextSize(textSize);
            int n = LoopView.measureFontHeight(p);
            if (n > height) {
                height = n;
            }
        }
        for (LoopView wheel : wheels) {
            wheel.setFontHeight(height);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // 全屏
        Window window = getDialog().getWindow();
        // The window covers the whole screen, so a tap on the root view outside the picker can act
        // as a cancel.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT);
        
        // 参数
        Bundle args = getArguments();
        String modeName = args.getString("type");
        // A missing or empty mode name falls back to Category.
        mode = SortMode.valueOf(TextUtils.isEmpty(modeName) ? SortMode.Category.name() : modeName);
        ArrayList<String> condition = args.getStringArrayList("condition");
        conditions = new ArrayList<String>(condition);  // collectSelection 前需要一个初始值
        
        // 设置标题
        int titleId = mode.equals(SortMode.Stroke) ? R.string.title_stroke : R.string.title_pinyin;
        // Stroke, Category and Count get their own titles; any other mode keeps the pinyin title.
        if (mode.equals(SortMode.Category))  {
            titleId = R.string.title_category;
        }
        else if (mode.equals(SortMode.Count))  {
            titleId = R.string.title_count;
        }
        titleView.setText(titleId);
        
        // "笔画" 用专门字体啊
        if (mode == SortMode.Stroke) {
            // Set before setData, so unifyFontHeight measures the first column with this font.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/stroke.ttf");
            wheels.get(0).setTypeface(typeface);
        }
        
        IdiomGroups groups = App.getAppComponent().getIdiomGroups(mode);
        
        // 设置数据
        setData(groups.getRoot(), groups.getMaxLength(), conditions);
    }   
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalog, container, false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CatalogDialogStyle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        view.setOnClickListener(this);

        titleView = view.findViewById(R.id.title);

        // 按钮
        clearButton = view.findViewById(R.id.action_clear);
        clearButton.setOnClickListener(this);
        confirmButton = view.findViewById(R.id.action_confirm);
        confirmButton.setOnClickListener(this);
        
        // 选盘与选单内容
        wheels = new ArrayList<LoopView>();
        // This order fixes the column indices used by wheelItems, setData and onItemSelect.
        wheels.add((LoopView) view.findViewById(R.id.wheel_1));
        wheels.add((LoopView) view.findViewById(R.id.wheel_2));
        wheels.add((LoopView) view.findViewById(R.id.wheel_3));
        
        wheelItems = new ArrayList<ArrayList<String>>();
        for (LoopView wheel : wheels) {
            // Columns do not wrap around, and each one gets its own backing list with an initial
            // capacity of 53.
            wheel.setNotLoop();
            wheelItems.add(new ArrayList<String>(53));
        }
    }
    
}
