/*
 * Shows a ViewPager of font previews, one page for each path in the "list" argument that
 * FontRepository can resolve, starting at the "source" path. onPageSelected keeps the title, the
 * path line and the import button in step with the current page. It is also called by hand after
 * loading, after an import click, and when FontManager reports that the current font was imported.
 * The edit menu lets the user type in the current page's sample. A changed sample is stored in the
 * static editedText, and every page is rebuilt to show it. Pages load only once write-storage
 * permission is held, so pagerAdapter stays null until then.
 */
package com.prirerix.pudding.typeface;

import android.Manifest;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.utils.JsonUtils;
import app.utils.KeyboardUtils;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.permission.PermissionHelper;
import com.prirerix.pudding.font.FontEntry;
import com.prirerix.pudding.font.FontList;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.font.FontRepository;
import com.prirerix.pudding.font.LocalizedTexts;
import com.prirerix.pudding.utils.DensityUtils;
import com.prirerix.pudding.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class TypefacePreviewFragment extends Fragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener,
        ViewPager.OnPageChangeListener, FontManager.FontChangeListener
{
    ViewPager viewPager;
    Toolbar toolbar;
    TextView titleText;
    TextView contentText;
    View bottomBar;

    TextView editButton;

    PreviewPagerAdapter pagerAdapter;

    LocalizedTexts fontConfig;

    /**
     * Static, so it is shared by every instance of this fragment and outlives it. When it is
     * non-empty, it replaces the default sample text on every page.
     */
    static String editedText;

    public static TypefacePreviewFragment newInstance(Bundle args)
    {
        TypefacePreviewFragment f = new TypefacePreviewFragment();

        if (args != null)
            f.setArguments(args);

        return f;
    }

    /**
     * Expects the "source" path and the "list" of paths in the fragment arguments.
     */
    void loadPages()
    {
        editButton.setVisibility(View.VISIBLE);

        // 取出Intent参数
        Bundle args = getArguments();
        final String fontPath = args.getString("source");
        final ArrayList<String> fontList = args.getStringArrayList("list");

        // 设置到ViewPager控制器
        pagerAdapter = new PreviewPagerAdapter(fontList);
        viewPager.setAdapter(pagerAdapter);
        // One page is kept alive on each side of the current page.
        viewPager.setOffscreenPageLimit(1);
        // The search runs over the resolved pages, not the raw list, because unknown paths were
        // dropped and indexes can shift.
        int pos = pagerAdapter.indexOfPath(fontPath);

        // 切换到目标页面
        if(pos > 0) {
            viewPager.setCurrentItem(pos);
        }

        // 加载完成回调
        pos = viewPager.getCurrentItem();
        // The page listener does not fire for the initial page, so the title and button are filled
        // in by hand; an empty page list has nothing to fill.
        if(pos >= 0 && pos < pagerAdapter.pages.size()) onPageSelected(pos);
    }

    @Override
    public void onFontImported(FontManager manager, FontEntry font) {
        // Before loadPages, while permission is pending or denied, there are no pages yet.
        if(pagerAdapter == null) return;
        // The comparison is by reference, so only the same FontEntry instance that backs the
        // current page refreshes it.
        int pos = viewPager.getCurrentItem();
        if(font == pagerAdapter.pages.get(pos)) {
            onPageSelected(pos);
        }
    }

    /**
     * Returns early when the state would not change, because the layout listener calls this on
     * every layout pass.
     */
    void setBottomBarVisible(boolean visible)
    {
        if(visible) {
            if(bottomBar.getVisibility() == View.VISIBLE) return;
            bottomBar.setVisibility(View.VISIBLE);
        }
        else {
            if(bottomBar.getVisibility() != View.VISIBLE) return;
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The bar is shown only when the visible height reaches the screen height. For
            // example, with a screen of 2000 px and only 1200 px visible while the keyboard is up,
            // the bar is hidden.
            final int screenHeight = DensityUtils.getScreenHeight(getActivity());
            final int visibleHeight = DensityUtils.getVisibleHeight(getActivity());
            final boolean showing = visibleHeight >= screenHeight;

            setBottomBarVisible(showing);
        }
    };

    /**
     * Tracks the toolbar edit mode; any pager scroll-state change turns it off.
     */
    boolean editing = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        FontEntry font = pagerAdapter.pages.get(position);
        titleText.setText(font.getBaseName());

        File f = new File(font.getPath());
        // The labelled path segments are joined without adding any separator here.
        String[] nodes = StoragePaths.splitPathWithLabel(getActivity(), f);
        StringBuilder sb = new StringBuilder();
        for(String node : nodes)
            sb.append(node);
        contentText.setText(sb);

        // Uses the same status mapping as the list items: 0 allows import, 2 shows queued, and
        // anything else shows imported.
        int status = FontManager.getInstance().getImportStatus(font);
        if(status == 0) {
            editButton.setText(R.string.label_import);
            editButton.setEnabled(true);
        }
        else if (status == 2) {
            editButton.setText(R.string.tip_queued);
            editButton.setEnabled(false);
        }
        else {
            editButton.setText(R.string.label_imported);
            editButton.setEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_font_preview, container, false);
    }

    @Override
    public void onDestroy() {
        FontManager.getInstance().removeListener(this);

        // The layout listener went to the window's observer once the pager was attached; the pager
        // is detached by now, so it is removed through the window's decor view.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDestroy();
    }

    /**
     * If permission is denied, loadPages never runs and pagerAdapter stays null; onFontImported
     * and onClick check for that case.
     */
    void checkPermissionAndLoad()
    {
        if(PermissionHelper.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadPages();
        }
        else {
            PermissionHelper helper = new PermissionHelper(getActivity(), "scan");
            helper.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            helper.setRationaleMessage(R.string.tip_read_permission_rationale);
            helper.setSettingsMessage(R.string.tip_read_permission_settings);

            helper.setCallback(new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(PermissionHelper helper, String permission) {
                    loadPages();
                }
            });

            helper.requestPermission();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fontConfig = JsonUtils.readJsonFromAssets(App.getInstance(), "typeface_preview.json", LocalizedTexts.class);

        FontManager.getInstance().addListener(this);

        // The listener is attached before the pages load, so the bottom bar follows the keyboard
        // from the start.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        checkPermissionAndLoad();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.activity_font_preview);
        toolbar.setOnMenuItemClickListener(this);

        titleText = view.findViewById(R.id.fontTitle);
        contentText = view.findViewById(R.id.fontContent);
        bottomBar = view.findViewById(R.id.bottomBar);

        editButton = view.findViewById(R.id.actionButton);
        editButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without pages (none found, or none loaded yet) there is nothing to import.
        if(v == editButton && pagerAdapter != null && !pagerAdapter.pages.isEmpty()) {
            int pos = viewPager.getCurrentItem();
            FontEntry font = pagerAdapter.pages.get(pos);
            FontManager.getInstance().queueImport(font);
            // Called again after queueing so the button picks up the new status from FontManager.
            onPageSelected(pos);
        }
    }

    /**
     * Edit and Undo swap visibility, so only one of them is shown at a time. Undo leaves edit mode
     * through setEditing(false), which keeps changed non-empty text and restores the original only
     * when the field is empty. Every item returns true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuUndo:
                editing = false;
                pagerAdapter.setEditing(editing);
                toolbar.getMenu().findItem(R.id.menuEdit).setVisible(true);
                item.setVisible(false);
                break;
            case R.id.menuEdit:
                editing = true;
                pagerAdapter.setEditing(editing);
                toolbar.getMenu().findItem(R.id.menuUndo).setVisible(true);
                item.setVisible(false);
                break;
        }
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any page scroll ends editing the same way Undo does, so an edit is applied as soon as
        // the user starts paging.
        if(editing) {
            editing = false;
            pagerAdapter.setEditing(editing);
            toolbar.getMenu().findItem(R.id.menuEdit).setVisible(true);
            toolbar.getMenu().findItem(R.id.menuUndo).setVisible(false);
        }
    }

    private class PreviewPagerAdapter extends PagerAdapter
    {
        ArrayList<FontEntry> pages;
        // 当前页面的View
        View currentView;
        // 原始内容
        String originalText;

        /**
         * Paths that the repository cannot resolve are skipped, so pages can hold fewer entries
         * than the list it was given.
         */
        PreviewPagerAdapter(ArrayList<String> paths)
        {
            pages = new ArrayList<FontEntry>(paths.size());

            FontList fontList = FontRepository.getInstance().getFontList();

            for(String path : paths) {
                FontEntry font = fontList.findByPath(path);
                if(font != null) pages.add(font);
            }
        }

        int indexOfPath(String path)
        {
            for(int i=0; i < pages.size(); i++) {
                // The match ignores case.
                if(pages.get(i).getPath().equalsIgnoreCase(path)) return i;
            }

            return -1;
        }

        void setEditing(boolean editing)
        {
            // Does nothing until setPrimaryItem has reported a current page.
            if(currentView == null) return;

            EditText contentText = currentView.findViewById(R.id.fontPath);
            contentText.setFocusable(editing);
            contentText.setFocusableInTouchMode(editing);
            contentText.setEnabled(editing);

            if (editing) {
                contentText.requestFocus();
                contentText.selectAll();
                KeyboardUtils.showKeyboard(getActivity(), contentText);
                // The text is captured when edit mode starts and compared with the new text when
                // it ends.
                originalText = contentText.getText().toString();
            } else {
                contentText.clearFocus();
                contentText.setSelection(0);
                KeyboardUtils.hideKeyboardForEditText(getActivity(), contentText);
                int len = contentText.getText().length();
                // reset to original value
                if(len == 0) { contentText.setText(originalText); return; }

                String newText = contentText.getText().toString();
                if(!newText.equals(originalText)) {
                    // save current page
                    editedText = newText;
                    // Because getItemPosition returns POSITION_NONE, this destroys and recreates
                    // every page, and instantiateItem then applies editedText to all of them.
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is reported as changed, which is what makes notifyDataSetChanged rebuild
            // all pages.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.item_font_preview, container, false);
            container.addView(v);

            View contentText = v.findViewById(R.id.fontPath);

            FontEntry item = pages.get(position);
            String defText = fontConfig.getText(item.getLang()).text;
            // With no edited text, the page shows the default sample for the font's language.
            String fontText = TextUtils.isEmpty(editedText) ? defText : editedText;

            // The editable state of each new page follows the current edit mode, so a page created
            // while editing is editable too.
            Typeface aFont = FontRepository.getInstance().loadTypeface(item);
            ((EditText)contentText).setTypeface(aFont);
            ((EditText)contentText).setText(fontText);
            ((EditText)contentText).setFocusable(editing);
            ((EditText)contentText).setFocusableInTouchMode(editing);
            ((EditText)contentText).setEnabled(editing);

            return v;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's object is its own root view.
            return view == o;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Keeps the view of the page in front, which setEditing works on.
            currentView = (View)object;
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            super.startUpdate(container);
        }
    }
}
