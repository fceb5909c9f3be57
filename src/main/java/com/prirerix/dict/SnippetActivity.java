/*
 * Lists saved compose entries as cards that can be swiped away, and opens the editor on a tapped
 * one. onCreate loads the summary list from ComposeManager, and the adapter reads it by position.
 * Rows whose summary id is positive are drawn as entry cards; all other rows use a placeholder
 * layout. Full entities are fetched only when needed through resolveItem and kept in itemCache by
 * id, which both binding and swipe-to-delete use. A tap fills the shared IntBuffer with the
 * positive ids in list order and points it at the tapped entry before the editor starts; on return
 * the summaries are reloaded and the cache is cleared.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerix.dict.compose.dataset.ComposeEntity;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.compose.dataset.ComposeSummary;
import com.prirerix.dict.license.ActivationCheck;
import com.prirerix.pudding.ComposeActivity;
import com.prirerix.pudding.collection.IdiomList;
import com.prirerix.pudding.format.TimeFormatter;
import com.prirerix.pudding.span.SpanTextBuilder;

import dict.buffer.IntBuffer;

import java.util.List;

public class SnippetActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;

    SnippetAdapter adapter;
    ItemTouchHelper itemTouchHelper;
    /**
     * Summaries in display order. The adapter, the swipe handler and openCompose all index into
     * this list, so a removal must be paired with a matching adapter notify call.
     */
    List<ComposeSummary> items;
    /**
     * Entities keyed by summary id and filled on demand by resolveItem; onActivityResult clears it
     * with the reload so that old entities are not shown again.
     */
    SparseArray<ComposeEntity> itemCache;
    /**
     * Only left swipes on entry rows are allowed. Placeholder rows get no movement flags, and
     * dragging is off because onMove returns false.
     */
    ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            if (!(viewHolder instanceof ItemHolder)) {
                return;
            }
            // The position is read before anything is removed. The entry is deleted from storage
            // first, then from items, and notifyItemRemoved keeps the RecyclerView in step with
            // the shorter list.
            int index = viewHolder.getAdapterPosition();
            ComposeSummary summary = items.get(index);
            ComposeEntity entity = resolveItem(summary);
            ComposeManager.getInstance().deleteEntry(entity);
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            boolean editable = viewHolder instanceof ItemHolder;
            return makeMovementFlags(0, editable ? ItemTouchHelper.LEFT : 0);
        }
    };

    /**
     * Checks the cache first and falls back to ComposeManager.getEntry. A null result is not
     * cached, so a missing entry is looked up again on each call.
     */
    ComposeEntity resolveItem(ComposeSummary summary) {
        ComposeEntity entity = itemCache.get(summary.getId());
        if (entity != null) {
            return entity;
        }
        entity = ComposeManager.getInstance().getEntry(summary.getId());
        if (entity != null) {
            itemCache.put(entity.getId(), entity);
        }
        return entity;
    }

    void checkEmpty() {
        if (!ActivationCheck.shouldShowAd(this)) {
            return;
        }
        if (items != null && items.isEmpty()) {

        }
    }

    /**
     * Holds one entry card and keeps the bound entity in item, so a tap can open it by id.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ComposeEntity item;
        TextView headwordView, timeView, contentView;
        CardView cardView;

        public ItemHolder(View itemView) {
            super(itemView);

            headwordView = itemView.findViewById(R.id.headword);
            // The modified-time label uses the view with id pinyin in the snippet_item layout.
            timeView = itemView.findViewById(R.id.pinyin);
            contentView = itemView.findViewById(R.id.content);

            cardView = itemView.findViewById(R.id.card);
            cardView.setOnClickListener(this);
        }

        /**
         * Wraps the entry text in a SpannableString and passes the text and the entry name to
         * SpanTextBuilder.markBold, which styles the span.
         */
        CharSequence highlight(ComposeEntity item) {
            SpannableString span = new SpannableString(item.getText());
            SpanTextBuilder.markBold(span, item.getText(), item.getName());
            return span;
        }

        void bind(int idx, ComposeEntity item) {
            this.item = item;
            View panel = this.itemView;
            // A null entity, meaning no stored entry exists for the summary, hides the whole row
            // instead of showing empty fields.
            if (item == null) {
                panel.setVisibility(View.GONE);
                return;
            }
            panel.setVisibility(View.VISIBLE);
            headwordView.setText(item.getName());
            timeView.setText(TimeFormatter.format(item.getModified()));
            contentView.setText(highlight(item));
        }

        @Override
        public void onClick(View v) {
            // item is null when the row was bound to a missing entry, so such a tap is ignored.
            if (v == cardView && this.item != null) {
                openCompose(item.getId());
            }
        }
    }

    /**
     * Row for summaries whose id is zero or less, inflated from view_ad_placeholder.
     */
    private class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }

        void bindPlaceholder(int index, int type) {

        }
    }

    private class SnippetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Linear scan for the row with this summary id. It returns -1 when none matches, for
         * example when the entry was deleted in the editor.
         */
        int findPosition(int id) {
            for (int i = 0, s = items.size(); i < s; ++i) {
                ComposeSummary e = items.get(i);
                if (e.getId() == id) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Type 0 is used for positive ids (entry cards) and 1 for everything else (placeholders).
         * For example, id 7 gives 0 and id 0 gives 1. onCreateViewHolder and onBindViewHolder
         * depend on exactly these two values.
         */
        @Override
        public int getItemViewType(int position) {
            ComposeSummary item = items.get(position);
            if (item.getId() > 0) {
                return 0;
            }
            return 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // getItemViewType yields only 0 or 1, so one of the two cases below always assigns
            // holder.
            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = getLayoutInflater();
            switch (viewType) {
                case 0:
                    View view = inflater.inflate(R.layout.snippet_item, parent, false);
                    holder = new ItemHolder(view);
                    break;

                case 1:
                    view = inflater.inflate(R.layout.view_ad_placeholder, parent, false);
                    holder = new PlaceholderHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The holder type decides the binding, so an entry card is never handed a placeholder
            // summary.
            if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;
                ComposeSummary summary = items.get(position);
                ComposeEntity entity = resolveItem(summary);
                itemHolder.bind(position, entity);
                return;
            }
            if (holder instanceof PlaceholderHolder) {
                PlaceholderHolder placeholder = (PlaceholderHolder) holder;
                ComposeSummary summary = items.get(position);
                placeholder.bindPlaceholder(position, summary.getId());
            }
        }
    }

    public static final void start(Activity activity) {
        Intent intent = new Intent(activity, SnippetActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Publishes the browse order to the shared IntBuffer before the editor starts. The buffer is
     * cleared, refilled with every positive id in list order, and positioned at the tapped id. For
     * ids [5, 0, 9] and a tap on 9, the buffer holds [5, 9] with position 1; an id that is not
     * found falls back to position 0.
     */
    void openCompose(int id) {
        IntBuffer buffer = IntBuffer.getInstance();
        buffer.clear();
        int s = items.size();
        IdiomList list = new IdiomList(s);
        for (int i = 0; i < s; i++) {
            ComposeSummary item = items.get(i);
            int itemId = item.getId();
            if (itemId > 0) {
                list.add(itemId);
            }
        }
        buffer.addAll(list.toArray());
        int index = buffer.indexOf(id);
        if (index < 0) {
            index = 0;
        }
        buffer.setPosition(index);
        ComposeActivity.startForResult(this, 1034, id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1034 must match the request code passed in openCompose. The editor may have changed or
        // deleted any entry, so the list is reloaded and redrawn, not only the returned row.
        if (requestCode == 1034 && resultCode == Activity.RESULT_OK && data != null) {
            items = ComposeManager.getInstance().listSummaries();
            itemCache.clear();
            // last_id is the entry the editor ended on. When it is positive, the list scrolls to
            // that row if it still exists and is redrawn from the reloaded items.
            int lastId = data.getIntExtra("last_id", -1);
            if (lastId > 0) {
                int index = adapter.findPosition(lastId);
                if (index >= 0) {
                    recyclerView.scrollToPosition(index);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.snippet);

        items = ComposeManager.getInstance().listSummaries();
        // Capacity is the summary count plus some slack. The list is reloaded when the reader
        // returns.
        itemCache = new SparseArray<>(items.size() + 11);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.up_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recycle_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SnippetAdapter();
        recyclerView.setAdapter(adapter);

        // The helper routes swipe gestures on this list to swipeCallback, which deletes entries
        // and updates the adapter.
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        checkEmpty();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
