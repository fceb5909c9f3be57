/*
 * Lists font files in a two-column staggered grid sorted by collated base name. The list is filled
 * first from the fonts FontRepository already holds, then from a background FontScanner whose
 * emitted files are looked up in the repository and added to the SortedList. onViewCreated binds
 * the views. onActivityCreated then builds the adapter and the list, registers with FontManager
 * and runs the permission check that may start a scan. scanTask is shared between scanFonts,
 * onRefresh and cancelScan to mark a running scan. Each item shows its import status from
 * FontManager and can queue an import or open the preview on all listed paths.
 */
package com.prirerix.pudding.typeface;

import android.Manifest;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.utils.AppUtils;
import app.utils.JsonUtils;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.TypefacePreviewActivity;
import com.prirerix.pudding.model.ItemList;
import com.prirerix.pudding.permission.PermissionHelper;
import com.prirerix.pudding.font.FontEntry;
import com.prirerix.pudding.font.FontManager;
import com.prirerix.pudding.font.FontRepository;
import com.prirerix.pudding.font.FontScanner;
import com.prirerix.pudding.font.LocalizedTexts;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;

public class TypefaceListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FontManager.FontChangeListener
{
    RecyclerView recyclerView;
    Toolbar toolbar;
    SwipeRefreshLayout refreshLayout;
    TextView countText;
    TextView pathText;
    View emptyView;

    /**
     * Backing data for the adapter. FontSortCallback orders it by name and treats entries with the
     * same path as the same item, and the callback forwards every insert and remove to the
     * adapter.
     */
    SortedList<FontEntry> fontList;
    FontListAdapter adapter;

    LocalizedTexts typefaceConfig;

    /**
     * Non-null only while a scan runs. onRefresh checks it to avoid starting a second scan, and
     * cancelScan disposes it.
     */
    FontScanner scanTask;

    /**
     * With null args the fragment is returned with no arguments set.
     */
    public static final TypefaceListFragment newInstance(Bundle args) {
        TypefaceListFragment f = new TypefaceListFragment();

        if (args != null)
            f.setArguments(args);

        return f;
    }

    /**
     * 请求权限
     */
    private void checkScanPermission(int step)
    {
        if(step == 1) {
            if(fontList.size() != 0) { return; }

            if(!AppUtils.hasReadStoragePermission(App.getInstance())) {
                checkScanPermission(2);
                return;
            }
        }
        else if(!PermissionHelper.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionHelper helper = new PermissionHelper(getActivity(), "scan");
            helper.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            helper.setRationaleMessage(R.string.tip_import_permission_rationale);
            helper.setSettingsMessage(R.string.tip_import_permission_settings);

            helper.setCallback(new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(PermissionHelper helper, String permission) {
                    // Only a grant starts the scan; a denial leaves the list as it was.
                    scanFonts();
                }
            });

            helper.requestPermission();
            return;
        }

        scanFonts();
    }

    void scanFonts()
    {
        final int oldcount = fontList.size();
        countText.setText(getString(R.string.tip_font_count, oldcount));
        // While scanning, the empty view shows progress and the count is hidden; the count text
        // keeps updating and becomes visible again in onComplete.
        emptyView.setVisibility(View.VISIBLE);
        countText.setVisibility(View.INVISIBLE);

        FontRepository db = FontRepository.getInstance();
        // The scanner runs on an io thread while its emissions are delivered on the main thread,
        // so onNext can update views directly.
        scanTask = new FontScanner(db);
        Observable.create(scanTask)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                    @Override
                    public void onNext(File file) {
                        // Directories only report scan progress in pathText. A file is added only
                        // if the repository returns an entry for its absolute path, so a null
                        // lookup skips it.
                        if (file.isDirectory()) {
                            pathText.setText(file.getAbsolutePath());
                        } else {
                            FontEntry font = FontRepository.getInstance().getFontList().findByPath(file.getAbsolutePath());

                            if (font != null) {
                                // The indexOf check keeps a font that is already listed from being
                                // added again.
                                if(fontList.indexOf(font) < 0) fontList.add(font);

                                int count = fontList.size();
                                countText.setText(getString(R.string.tip_font_count, count));
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable th) {
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        // Clearing the task here lets onRefresh start a new scan. A failed scan
                        // ends the same way, with what it found so far.
                        scanTask = null;
                        emptyView.setVisibility(View.INVISIBLE);
                        countText.setVisibility(View.VISIBLE);
                        // Rebinds every item once at the end, on top of the per-insert
                        // notifications the SortedList callback already sent.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    void openPreview(FontEntry item)
    {
        // Passes request code 1001, the tapped path and all paths in display order, so the preview
        // can page through the same fonts.
        TypefacePreviewActivity.start(this, 1001, item.getPath(), collectPaths());
    }

    @Override
    public void onFontImported(FontManager manager, FontEntry font) {
        // Fonts that are not in this list are ignored; a listed one is rebound so its button shows
        // the new import status.
        int index = fontList.indexOf(font);
        if(index >= 0) adapter.notifyItemChanged(index);
    }

    ArrayList<String> collectPaths()
    {
        ArrayList<String> paths = new ArrayList<>();
        for(int i=0,n=fontList.size(); i < n; i++) {
            paths.add(fontList.get(i).getPath());
        }

        return paths;
    }

    void cancelScan()
    {
        if(scanTask != null) {
            scanTask.dispose();
            scanTask = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_font_list, container, false);
    }

    @Override
    public void onDestroy() {
        // Disposing the scan here stops the observer from touching views after the fragment is
        // gone.
        cancelScan();
        FontManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Per-language sample texts that bind shows under each font name.
        typefaceConfig = JsonUtils.readJsonFromAssets(App.getInstance(), "typeface_preview.json", LocalizedTexts.class);

        // Entries whose files no longer exist are dropped before the stored list is shown.
        FontRepository.getInstance().removeMissingFonts();
        ItemList list = FontRepository.getInstance().getFontList();

        adapter = new FontListAdapter();
        // The adapter must exist first because the sort callback forwards list changes to it.
        fontList = new SortedList<>(FontEntry.class, new FontSortCallback(adapter));
        fontList.addAll(list.getItems());

        recyclerView.setAdapter(adapter);

        int count = fontList.size();
        countText.setText(getString(R.string.tip_font_count, count));
        emptyView.setVisibility(View.INVISIBLE);
        countText.setVisibility(View.VISIBLE);

        // Registered only after fontList exists, because onFontImported reads it.
        FontManager.getInstance().addListener(this);

        // Step 1 scans automatically only when the stored list is empty.
        checkScanPermission(1);
    }

    @Override
    public void onRefresh() {
        // A pull while a scan is running is ignored, apart from hiding the spinner below.
        if(scanTask == null)
        {
            cancelScan();

            FontRepository.getInstance().removeMissingFonts();
            ItemList list = FontRepository.getInstance().getFontList();
            // The list is reloaded from the repository and then rescanned with step 2, so the
            // refresh scans even when fonts are already listed.
            fontList.clear();
            fontList.addAll(list.getItems());

            checkScanPermission(2);
        }

        // Posted so the spinner is hidden after this callback returns; it does not follow the
        // scan, whose progress shows in the empty view.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Two columns; the decoration below is given the same span count of 2 so its first- and
        // last-column checks line up.
        StaggeredGridLayoutManager mgr = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mgr);
        int spacing = getResources().getDimensionPixelSize(R.dimen.fontItemSpacing);
        GridSpacingDecoration decor = new GridSpacingDecoration(2, spacing);
        recyclerView.addItemDecoration(decor);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        countText = view.findViewById(R.id.fontCount);
        emptyView = view.findViewById(R.id.emptyView);
        pathText = view.findViewById(R.id.pathText);
    }

    /**
     * One click listener serves both buttons and tells them apart by view identity in onClick.
     */
    private class FontItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nameText;
        TextView pathText;
        TextView actionButton;
        View previewButton;

        FontEntry item;

        public FontItemViewHolder(View itemView)
        {
            super(itemView);

            nameText = itemView.findViewById(R.id.fontName);
            pathText = itemView.findViewById(R.id.fontPath);
            actionButton = itemView.findViewById(R.id.actionButton);
            actionButton.setOnClickListener(this);

            previewButton = itemView.findViewById(R.id.fontPreview);
            previewButton.setOnClickListener(this);
        }

        void bind(int position, FontEntry item)
        {
            this.item = item;

            // A font that fails to load falls back to the default typeface, so the item still
            // shows its name and sample.
            Typeface aFont = FontRepository.getInstance().loadTypeface(item);
            if(aFont == null) aFont = Typeface.DEFAULT;
            String fontName = item.getBaseName();
            nameText.setTypeface(aFont);
            nameText.setText(fontName);
            String sample = typefaceConfig.getText(item.getLang()).text;
            pathText.setTypeface(aFont);
            pathText.setText(sample);

            // random height
            int rand = 0;
            for(int i=0,n=fontName.length(); i < n; i++) {
                rand += fontName.charAt(i);
            }
            rand = rand % 64;
            int minHeight = getResources().getDimensionPixelSize(R.dimen.fontPathHeight);
            pathText.setMinHeight(minHeight + rand);

            // Status 0 allows import, 2 shows queued, and any other value shows imported; the last
            // two disable the button.
            int status = FontManager.getInstance().getImportStatus(this.item);
            if(status == 0) {
                actionButton.setText(R.string.label_import);
                actionButton.setEnabled(true);
            }
            else if (status == 2) {
                actionButton.setText(R.string.tip_queued);
                actionButton.setEnabled(false);
            }
            else {
                actionButton.setText(R.string.label_imported);
                actionButton.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {
            if(v == previewButton) {
                openPreview(item);
            }
            else if (v == actionButton) {
                // The button switches to queued before the request is made; the FontManager
                // callback later rebinds the item with its real status.
                actionButton.setText(R.string.tip_queued);
                actionButton.setEnabled(false);
                FontManager.getInstance().queueImport(item);
            }
        }
    }

    /**
     * Sorts fonts by base name with a locale-aware Collator and treats two entries with the same
     * path as the same item. An item counts as unchanged only if both its name and its path match.
     */
    private class FontSortCallback extends SortedListAdapterCallback<FontEntry>
    {
        /**
         * Collator.getInstance() uses the default locale, so the order follows the device
         * language.
         */
        Collator collator = Collator.getInstance();

        public FontSortCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        public boolean areContentsTheSame(FontEntry oldItem, FontEntry newItem) {
            boolean sameName = oldItem.getBaseName().equals(newItem.getBaseName());
            boolean samePath = oldItem.getPath().equals(newItem.getPath());

            return sameName && samePath;
        }

        @Override
        public boolean areItemsTheSame(FontEntry item1, FontEntry item2) {
            return item1.getPath().equals(item2.getPath());
        }

        @Override
        public int compare(FontEntry o1, FontEntry o2) {

            String name1 = o1.getBaseName();
            String name2 = o2.getBaseName();

            return collator.compare(name1, name2);
        }
    }

    /**
     * Reads fontList directly, so its count and contents always follow the SortedList.
     */
    private class FontListAdapter extends RecyclerView.Adapter<FontItemViewHolder>
    {
        @Override
        public void onBindViewHolder(@NonNull FontItemViewHolder holder, int position) {
            FontEntry item = fontList.get(position);
            holder.bind(position, item);
        }

        @Override
        public int getItemCount() {
            return fontList.size();
        }

        @NonNull
        @Override
        public FontItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_font_layout2, parent, false);
            return new FontItemViewHolder(itemView);
        }
    }
}
