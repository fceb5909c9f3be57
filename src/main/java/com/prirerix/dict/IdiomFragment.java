/*
 * Shows a list of idiom ids in a RecyclerView. Each positive id is bound to a card whose data is
 * fetched from the idiom repository on first use and cached per id, while ids of zero or less show
 * as empty rows. The ids come from the arguments bundle in onActivityCreated, or later from
 * setSearchAndIdioms. A Listener, taken from the host activity or from an attached child fragment
 * and its ancestors, decides swiping and timestamps and receives select and delete events.
 * activeId marks one highlighted card; the dialogs, ComposeActivity and its result all move that
 * highlight. onViewCreated must run before onActivityCreated, because the latter sets the adapter
 * on recyclerView.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.collection.IdiomList;
import com.prirerix.pudding.compose.IdiomSightDialog;
import com.prirerix.pudding.format.TimeFormatter;

import app.utils.KeyboardUtils;

import dict.buffer.IntBuffer;
import app.data.IdiomGroups;
import app.data.Item;
import app.data.IdiomRepository;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.List;

public class IdiomFragment extends Fragment implements IdiomSightDialog.OnActionListener {

    RecyclerView recyclerView;
    IdiomAdapter adapter;

    ItemTouchHelper itemTouchHelper;
    /**
     * These colors are filled in onActivityCreated; bind applies either the active set or the
     * inactive set to every view of a card.
     */
    int activeCardColor;
    int activeAccentColor;
    int inactiveAccentColor;
    int activeTextColor;
    int inactiveTextColor;
    IdiomGroups categoryDictionary;
    Listener listener;

    /**
     * Attached in onActivityCreated only when the listener allows swiping. Only IdiomViewHolder
     * rows get a flag, and only for a left swipe, while drag flags are always 0.
     */
    ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

            int dragFlags = 0;
            if (viewHolder instanceof IdiomViewHolder) {
                //只有普通的Item支持swipe操作
                dragFlags = ItemTouchHelper.LEFT;
            }

            return makeMovementFlags(0, dragFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Reordering is not supported, so every move is rejected.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if (!(viewHolder instanceof IdiomViewHolder)) {
                return;
            }

            IdiomViewHolder holder = (IdiomViewHolder) viewHolder;
            // The listener hears the id before the row is removed here. The cached ItemData for
            // that id stays in itemCache, and activeId is left unchanged.
            int calveraId = holder.item.getId();
            if (listener != null) {
                listener.onIdiomDeleted(calveraId);
            }

            // The position is read from the holder at swipe time. idiomList shrinks before
            // notifyItemRemoved, so getItemCount already matches the notification.
            int position = holder.getAdapterPosition();
            // 从列表中移除
            idiomList.remove(position);

            // 从适配器中移除
            adapter.notifyItemRemoved(position);
        }
    };

    IdiomList idiomList = null;
    String searchKeyword = "";

    // 数据缓存
    SparseArray<ItemData> itemCache = new SparseArray<>(1003);

    /**
     * 选中的id
     */
    int activeId = 0;

    public interface Listener {

        /*
         * @return 返回true，表示可以执行
         */
        boolean isSwipeEnabled();

        boolean hasExtraInfo();

        /*
         * @return 返回时间戳
         */
        long getTimestamp(int id);

        /**
         * 选择了成语
         */
        void onIdiomSelected(int id);

        /**
         * 删除了成语
         */
        void onIdiomDeleted(int id);
    }

    /**
     * Per-id data for a card. Every getter returns empty text or 0 when entry is null, so a card
     * can bind even when the repository returned nothing.
     */
    private class ItemData {
        /**
         * 成语词条
         */
        IdiomRepository.Idiom entry;

        /**
         * 实体中用于高亮显示的内容
         */
        CharSequence highlighted;

        ItemData(IdiomRepository.Idiom entry) {
            this.entry = entry;
        }

        /**
         * 分类的内容
         */
        CharSequence getCategoriesText() {
            if (entry == null) {
                return "";
            }

            // 成语分类
            List<String> categories = categoryDictionary.getReducedFor(entry.id);
            CharSequence text = "";
            // A null or empty category list leaves the text empty.
            if (categories != null && !categories.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                text = sb;

                // Each category is followed by the separator, and the last one is deleted
                // afterwards; for example, [A, B] builds "A、B、" and then "A、B".
                for (String str : categories) {
                    sb.append(str);
                    sb.append("、");
                }

                if (sb.length() != 0) {
                    // 去掉最后面的标点符号
                    sb.deleteCharAt(sb.length() - 1);
                }
            }

            return text;
        }

        IdiomRepository.Idiom getEntry() {
            return entry;
        }

        int getId() {
            return (entry == null) ? 0 : entry.id;
        }

        /**
         * 获取高亮显示的内容
         */
        CharSequence getHighlightedWord() {
            if (entry == null) {
                return "";
            }

            // Only a found match is memoized. When the keyword is absent, the plain text is
            // returned uncached and the search repeats on the next bind.
            if (highlighted != null) {
                return highlighted;
            }

            if (TextUtils.isEmpty(searchKeyword)) {
                return entry.calvera;
            }

            String text = entry.calvera;

            // 加粗并放大关键字的字体
            int start = text.indexOf(searchKeyword);
            // Only the first occurrence is emphasized: a two-character keyword found at index 1
            // spans [1, 3). A miss gives start -1, so end is ignored by the check below.
            int end = start + searchKeyword.length();
            if (start >= 0) {
                SpannableString span = new SpannableString(text);
                span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The match is made bold and 1.1 times the surrounding size.
                span.setSpan(new RelativeSizeSpan(1.1f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                highlighted = span;

                return highlighted;
            }

            return entry.calvera;
        }

        String getPinyin() {
            return (entry == null) ? "" : entry.pinyin;
        }
    }

    /**
     * Backed directly by idiomList, so any change to that list must be followed by an adapter
     * notification.
     */
    private class IdiomAdapter extends RecyclerView.Adapter {

        /**
         * 获取指定id的位置
         */
        int positionOf(int id) {
            // This is a linear scan that returns the first matching index, or -1. positionOf(0)
            // finds the first placeholder id 0 if the list holds one.
            int count = getItemCount();
            for (int idx = 0; idx < count; idx++) {
                if (idiomList.get(idx) == id) {
                    return idx;
                }
            }

            return -1;
        }

        @Override
        public int getItemCount() {
            return (idiomList == null) ? 0 : idiomList.size();
        }

        @Override
        public int getItemViewType(int position) {
            int id = idiomList.get(position);
            // Type 0 uses the idiom card layout, and type 1 uses the empty layout for ids of zero
            // or less.
            return (id > 0) ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            int id = idiomList.get(position);

            if (holder instanceof IdiomViewHolder) {
                // Only idiom rows look up ItemData, so placeholder ids never hit the repository or
                // the cache.
                ItemData data = getItemData(id);
                ((IdiomViewHolder) holder).bind(position, data);
            } else if (holder instanceof EmptyViewHolder) {
                ((EmptyViewHolder) holder).bindEmpty(position, id);
            }
        }

        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();

            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0: {
                    final View itemView = inflater.inflate(R.layout.layout_idiom, parent, false);
                    holder = new IdiomViewHolder(itemView);
                    break;
                }
                case 1: {
                    final View itemView = inflater.inflate(R.layout.layout_empty, parent, false);
                    holder = new EmptyViewHolder(itemView);
                    break;
                }
                // The holder stays null here; getItemViewType only ever returns 0 or 1.
                default:
            }

            return holder;
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds nothing, so empty rows show their layout unchanged.
         */
        void bindEmpty(int position, int id) {

        }
    }

    private class IdiomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView card;
        TextView pinyinView;
        TextView categoryView;
        TextView titleView;

        TextView favoriteButton;

        ImageView menuButton;
        TextView extraView;

        ItemData item;

        public IdiomViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.idiom_card);
            pinyinView = itemView.findViewById(R.id.pinyin);
            categoryView = itemView.findViewById(R.id.explanation);
            titleView = itemView.findViewById(R.id.title);

            favoriteButton = itemView.findViewById(R.id.btn_favorite);
            favoriteButton.setOnClickListener(this);

            menuButton = itemView.findViewById(R.id.btn_menu);
            menuButton.setOnClickListener(this);

            // The extra column is decided once, when the holder is made. Holders created before a
            // listener exists keep it hidden even after later rebinds.
            if (listener != null && listener.hasExtraInfo()) {
                extraView = itemView.findViewById(R.id.extra);

                // 显示分割线
                itemView.findViewById(R.id.vertical_divider).setVisibility(View.VISIBLE);

                itemView.findViewById(R.id.line_divider).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.extra).setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(this);
        }

        void bind(int position, ItemData data) {
            item = data;

            pinyinView.setText(data.getPinyin());
            categoryView.setText(data.getCategoriesText());
            titleView.setText(data.getHighlightedWord());

            // The favorite marker is shown only when the app-wide favorite list holds this id.
            boolean favorite = isFavorite(item.getId());
            favoriteButton.setVisibility(favorite ? View.VISIBLE : View.GONE);

            if (extraView != null) {
                // extraView is only set when listener was non-null, and listener is never reset to
                // null here, so no null check is needed.
                long ts = listener.getTimestamp(data.getId());
                String timeText = TimeFormatter.format(ts);

                extraView.setText(timeText);
            }

            // Both branches rewrite every color, because recycled holders move between active and
            // inactive rows.
            if (activeId == data.getId()) {
                card.setCardBackgroundColor(activeCardColor);

                pinyinView.setTextColor(activeTextColor);
                categoryView.setTextColor(activeTextColor);
                titleView.setTextColor(activeAccentColor);
                favoriteButton.setTextColor(activeAccentColor);
                favoriteButton.setBackgroundTintList(ColorStateList.valueOf(activeAccentColor));

                // The active card clears the tint mode on the menu icon; inactive cards tint it
                // with SRC_IN.
                menuButton.setImageTintMode(null);

                if (extraView != null) {
                    extraView.setTextColor(activeTextColor);
                }
            } else {
                card.setCardBackgroundColor(Color.WHITE);

                pinyinView.setTextColor(inactiveTextColor);
                categoryView.setTextColor(inactiveTextColor);
                titleView.setTextColor(inactiveAccentColor);
                favoriteButton.setTextColor(inactiveAccentColor);
                favoriteButton.setBackgroundTintList(ColorStateList.valueOf(inactiveAccentColor));

                menuButton.setImageTintMode(PorterDuff.Mode.SRC_IN);

                if (extraView != null) {
                    extraView.setTextColor(inactiveTextColor);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The menu button highlights the card and opens the dialog, the favorite button opens
            // the dialog with an action list, and the card body opens ComposeActivity.
            if (view == menuButton) {
                activateItem(item.getId());
                Log.w("IdiomFragment", item.getId() + " = " + (item.getEntry() == null ? "" : item.getEntry().calvera));

            } else if (view == favoriteButton) {
                showPicker(item.getId());

            } else if (view == itemView) {
                openComposeActivity(item.getId());

            }
        }
    }

    boolean isFavorite(int id) {
        return App.getAppComponent().getFavoriteList().getById(id) != null;
    }

    /**
     * Returns the cached entry, or fetches and caches one. A null repository result is cached too,
     * so it is not fetched again until itemCache is cleared.
     */
    ItemData getItemData(int id) {
        ItemData idiomData = itemCache.get(id);
        if (idiomData != null) {
            return idiomData;
        }

        IdiomRepository.Idiom entry = App.getAppComponent().getIdiomRepository().findById(id);
        idiomData = new ItemData(entry);

        itemCache.put(id, idiomData);
        return idiomData;
    }

    /**
     * Ids of zero or less are ignored. For others, the listener is told first, then the dialog is
     * shown, then the highlight moves.
     */
    void activateItem(int id) {
        if (id <= 0) {
            return;
        }

        if (listener != null) {
            listener.onIdiomSelected(id);
        }

        IdiomSightDialog.show(getChildFragmentManager(), id, false, this);

        // The old position is read before activeId changes. Only rows whose position actually
        // changed are redrawn, and -1 means that row is not in the list.
        int oldPosition = adapter.positionOf(activeId);
        // 激活选中的
        activeId = id;

        int newPosition = adapter.positionOf(activeId);
        if (oldPosition != newPosition) {
            if (oldPosition >= 0) {
                adapter.notifyItemChanged(oldPosition);
            }

            if (newPosition >= 0) {
                adapter.notifyItemChanged(newPosition);
            }
        }
    }

    void showPicker(int id) {
        if (id <= 0) {
            return;
        }

        // Unlike activateItem, this does not notify the listener; it passes these action codes to
        // the dialog and then moves the highlight the same way.
        int[] actions = new int[]{11, 25};

        IdiomSightDialog.show(getChildFragmentManager(), id, actions, this);

        int oldPosition = adapter.positionOf(activeId);
        // 激活选中的
        activeId = id;

        int newPosition = adapter.positionOf(activeId);
        if (oldPosition != newPosition) {
            if (oldPosition >= 0) {
                adapter.notifyItemChanged(oldPosition);
            }

            if (newPosition >= 0) {
                adapter.notifyItemChanged(newPosition);
            }
        }
    }

    @Override
    public void onAction(IdiomSightDialog dialog, int action) {
        // If the dialog has no idiom, nothing happens.
        Item entry = dialog.getIdiom();
        if (entry == null) {
            return;
        }

        final int idiomId = entry.getId();
        // Only action 17 is handled, by opening ComposeActivity; other actions are ignored.
        switch (action) {
            case 17:
                openComposeActivity(idiomId);
                break;
        }
    }

    public int getActiveId() {
        return activeId;
    }

    /**
     * activateId and array are read in onActivityCreated, and overScroll in onViewCreated, so
     * these values only take effect if set before those callbacks run.
     */
    public void setIdiomArguments(int activateId, @androidx.annotation.NonNull int[] ids, boolean overScroll) {
        Bundle bundle = new Bundle();
        bundle.putInt("activateId", activateId);
        bundle.putIntArray("array", ids);
        bundle.putBoolean("overScroll", overScroll);

        super.setArguments(bundle);
    }

    /**
     * 替换显示的列表
     *
     * @param searchText
     * @param ids
     */
    public void setSearchAndIdioms(String searchText, int[] ids) {
        // If this is called before onActivityCreated while an arguments bundle exists, that
        // callback rebuilds idiomList from the bundle and replaces this list.
        idiomList = new IdiomList(ids);
        searchKeyword = searchText;

        // The cache is cleared because highlighted titles depend on the old keyword, and the
        // highlight resets because the old id may be absent.
        itemCache.clear();
        activeId = 0;

        if (adapter != null) {
            // The slide-in animation runs once over the reloaded rows, and then the list returns
            // to the top.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.slide_in_top);
            recyclerView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * 替换显示的实体列表
     *
     * @param ids
     */
    public void updateIdioms(int[] ids) {
        // Same as setSearchAndIdioms with an empty keyword, so titles are shown without emphasis.
        setSearchAndIdioms("", ids);
    }

    /**
     * 取第一个可视Item
     */
    public int getFirstVisibleId() {
        // getBottom() >= getHeight() means the child's top is at or below 0. For example, a row
        // with top -10 is partly scrolled off and is skipped. The result is the first such row
        // holding a positive id, or 0 if there is none.
        int n = recyclerView.getChildCount();
        for (int idx = 0; idx < n; ++idx) {
            View view = recyclerView.getChildAt(idx);
            if (view.getBottom() >= view.getHeight()) {
                RecyclerView.ViewHolder holder =
                        recyclerView.findContainingViewHolder(view);

                if (holder instanceof IdiomViewHolder) {
                    int id = ((IdiomViewHolder) holder).item.getId();
                    if (id > 0) {
                        return id;
                    }
                }
            }
        }

        return 0;
    }

    public void scrollToId(int id) {
        int position = adapter.positionOf(id);
        // Unknown ids are ignored. scrollToPositionWithOffset with offset 0 pins the row to the
        // top edge, rather than just bringing it into view.
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            lm.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * 打开成语活动
     *
     * @param id 成语的id
     */
    void openComposeActivity(int id) {
        // 触发回调
        if (listener != null) {
            listener.onIdiomSelected(id);
        }

        // 将当前列表中的成语更新到共享缓冲
        IntBuffer buffer = IntBuffer.getInstance();

        // The shared buffer is cleared and refilled with only the positive ids, in list order. Its
        // position is the clicked id's index, or 0 if absent; for example, list [5, 0, 8] with id
        // 8 gives buffer [5, 8] at position 1.
        buffer.clear();

        int count = idiomList.size();
        IdiomList data = new IdiomList(count);
        for (int idx = 0; idx < count; ++idx) {
            int sid = idiomList.get(idx);
            if (sid > 0) {
                data.add(sid);
            }
        }

        buffer.addAll(data.toArray());

        int idx = buffer.indexOf(id);
        if (idx < 0) {
            idx = 0;
        }
        buffer.setPosition(idx);

        // 设置当前状态
        activeId = id;

        // Request code 1034 is the one matched in onActivityResult.
        ComposeActivity.startForResult(this, 1034, id);
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.w("IdiomFragment", "onActivityCreated");

        // With arguments present, the list and highlight always come from the bundle, even if
        // setSearchAndIdioms ran earlier.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int[] ids = bundle.getIntArray("array");
            idiomList = new IdiomList(ids);

            // 选中的id
            activeId = bundle.getInt("activateId", 0);
        }

        // 初始化数据
        if (idiomList == null) {
            // Without arguments, the list starts empty, so the adapter always has a non-null list.
            idiomList = new IdiomList(0);
        }

        // Category groups are loaded here, before the adapter exists, because every card's
        // categories are read from this object during binding.
        categoryDictionary = App.getAppComponent().getIdiomGroups(IdiomGroups.SortMode.Category);

        // 获取颜色资源
        activeCardColor = getResources().getColor(R.color.accent_20dp);
        activeAccentColor = getResources().getColor(R.color.accent);
        inactiveAccentColor = Color.BLACK;
        activeTextColor = getResources().getColor(R.color.white);
        inactiveTextColor = getResources().getColor(R.color.inactive_text);

        // The adapter is created only here, so methods that use it, such as activateItem or
        // scrollToId, need this callback to have run first.
        adapter = new IdiomAdapter();
        recyclerView.setAdapter(adapter);

        if (activeId > 0) {
            int pos = adapter.positionOf(activeId);
            // Position 0 is skipped, since a freshly attached list already starts at the top.
            if (pos > 0) {
                recyclerView.scrollToPosition(pos);
            }
        }

        // Swiping depends on a listener being known by now, through onAttach or an attached child
        // fragment.
        if (listener != null && listener.isSwipeEnabled()) {
            itemTouchHelper = new ItemTouchHelper(swipeCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1034: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // 获取最后激活的成语id
                    int lastId = data.getIntExtra("last_id", -1);

                    // A missing extra gives -1, so only a positive returned id moves the
                    // highlight.
                    if (lastId > 0) {
                        // 更新激活
                        activeId = lastId;

                        int pos = adapter.positionOf(activeId);
                        if (pos >= 0) {
                            recyclerView.scrollToPosition(pos);
                        }

                        // Every row is rebound because the previously highlighted row's position
                        // is not tracked here.
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.w("IdiomFragment", "onAttach");
        // The host activity becomes the listener only when none is set yet. Rebinding lets
        // existing cards use it for timestamps.
        if (listener == null) {
            if (context instanceof Listener) {
                listener = (Listener) context;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        Log.w("IdiomFragment", "onAttachFragment");
        if (listener == null) {
            Fragment fragment = childFragment;
            // The walk starts at the attached child fragment and moves up through its parents. The
            // first one implementing Listener wins, and only if no listener is set yet.
            while (fragment != null) {
                if (fragment instanceof Listener) {
                    listener = (Listener) fragment;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }

                fragment = fragment.getParentFragment();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_idiom, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Clears the app helper's listener each time the fragment stops.
        App.getHelper().setListener(null);
        super.onStop();
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int previousState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // The keyboard is hidden only when a drag starts from rest. previousState is
                // needed because the callback also reports settling and returns to idle.
                if (previousState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }

                previousState = newState;
            }

            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // Over-scroll is on when arguments exist and lack the key or set it true. With no
        // arguments at all it stays off.
        if (getArguments() != null && getArguments().getBoolean("overScroll", true)) {
            OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        }
    }
}
