/*
 * Shows a titled word list with every item kept and none preselected, and opens a picked word in
 * ComposeActivity. showWords copies the words with their highlights cleared. onItemSelected
 * records history, fills the IntBuffer instance with the rows' ids and starts request 1034;
 * onActivityResult then moves the highlight to the returned id. Row clicks toggle one highlighted
 * item, and both dismiss and the collect button go to host.showReviewPage.
 */
package app.dict.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.ComposeActivity;

import dict.buffer.IntBuffer;
import app.data.IdiomRepository;
import dict.ui.ItemListener;
import dict.ui.WordPopup;

import java.util.ArrayList;
import java.util.List;

public class WordListPanel extends BasePanel
        implements ItemListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Keeps every word, expanded or not, and clears each word's highlight; the new list holds the
     * same objects, so the caller's items change too.
     */
    List<WordItem> copyAndDeselect(List<WordItem> words) {
        ArrayList<WordItem> list = new ArrayList<>(words.size());
        for (WordItem word : words) {
            word.setHighlighted(false);
            list.add(word);
        }
        return list;
    }

    class WordAdapter extends BaseAdapter {

        List<WordItem> items = null;

        /**
         * Scans rows in order for a matching hit id and returns -1 when none matches;
         * onActivityResult skips that case.
         */
        int positionOf(int id) {
            int i = 0;
            for (WordItem word : items) {
                if (word.getHit().id == id) {
                    return i;
                }
                ++i;
            }
            return -1;
        }

        /**
         * isFound reads the same selected flag that setHighlighted writes, so this returns the
         * first highlighted row or null.
         */
        WordItem findSelected() {
            for (WordItem word : items) {
                if (word.isFound()) {
                    return word;
                }
            }
            return null;
        }

        /**
         * Marks only the character at separatorIndex: bold and underlined always, and red while
         * not expanded. For separatorIndex 0, each span covers [0, 1).
         */
        CharSequence highlightText(WordItem entry) {
            String text = entry.normalizedText;
            Object span;
            SpannableString content = new SpannableString(text);

            int i = entry.separatorIndex;
            span = new StyleSpan(Typeface.BOLD);
            content.setSpan(span, i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            span = new UnderlineSpan();
            content.setSpan(span, i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (! entry.isExpanded()) {
                span = new ForegroundColorSpan(Color.RED);
                content.setSpan(span, i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return content;
        }

        void setSelectedAt(int position, boolean selected) {
            // When selecting, all other rows are cleared first, leaving one highlighted row;
            // deselecting changes only the given row.
            if (selected) {
                for (WordItem other : items) {
                    other.setHighlighted(false);
                }
            }
            WordItem word = items.get(position);
            word.setHighlighted(selected);
        }

        void setItems(List<WordItem> newItems) {
            items = newItems;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero rows until showWords has supplied a list.
            return items == null ? 0 : items.size();
        }

        @Override
        public WordItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordPopup popup = null;
            View view = convertView;

            // Reuses the WordPopup kept in a recycled row's tag, and builds one only if the tag
            // holds none.
            if (view != null) {
                popup = (WordPopup) view.getTag();
            }

            if (popup == null) {
                popup = new WordPopup(host.activity, WordListPanel.this);
            }

            // Customize view
            WordItem item = getItem(position);
            popup.show(item, highlightText(item), item.isFound());
            // The popup is highlighted for the row whose hit id equals lastId, apart from the
            // selected state passed to show.
            popup.setHighlighted(item.getHit().id == lastId);
            return popup.getRoot();
        }
    }

    ListView listView;
    WordAdapter adapter;
    TextView titleView;

    View collectButton;
    View emptyView;
    int lastId;

    public WordListPanel(PageSwitcher host, int pageType, int pageNumber) {
        super(host, pageType, pageNumber);
    }

    @Override
    void inflate() {
        if (rootView != null) return;
        super.inflate();

        titleView = rootView.findViewById(R.id.title);
        emptyView = rootView.findViewById(R.id.empty);

        listView = rootView.findViewById(R.id.list_panel);
        listView.setOnItemClickListener(this);

        adapter = new WordAdapter();
        listView.setAdapter(adapter);

        collectButton = rootView.findViewById(R.id.question);
        collectButton.setOnClickListener(this);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful result for request 1034, the code used in onItemSelected, and
        // only when it has data.
        if (requestCode != 1034
                || resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }

        int lastId = data.getIntExtra("last_id", -1);
        // A missing last_id reads as -1 and is ignored, as is 0; an id with no matching row
        // changes nothing.
        if (lastId > 0) {
            int position = adapter.positionOf(lastId);
            if (position >= 0) {
                this.lastId = lastId;
                adapter.setSelectedAt(position, true);
                adapter.notifyDataSetChanged();
                WordPopup.scrollToItem(listView, position, null);
            }
        }
    }

    // Display the given words
    void showWords(int titleResId, List<WordItem> words) {
        // lastId stays -1 after copyAndDeselect, so no row is drawn highlighted until a click or a
        // returned result sets it.
        this.lastId = -1;
        inflate();

        // The empty view shows only after host.loaded is true, and is otherwise invisible but
        // still takes space.
        int visibility = host.loaded ? View.VISIBLE : View.INVISIBLE;
        emptyView.setVisibility(visibility);

        String titleName = PageSwitcher.getWordTitle(host.activity, titleResId);
        titleView.setText(titleName);

        List<WordItem> dataList = copyAndDeselect(words);
        adapter.setItems(dataList);
        this.listView.setSelection(0);
    }

    @Override
    public void onItemSelected(IdiomRepository.Idiom entry) {
        if (entry == null) return;

        // Records the pick in history, then clears the IntBuffer instance and adds each row's hit
        // id in row order, skipping rows without a hit.
        App.getAppComponent().getHistoryList().add(entry.id, entry.calvera);
        IntBuffer buffer = IntBuffer.getInstance();
        buffer.clear();

        for (WordItem word : adapter.items) {
            IdiomRepository.Idiom hit = word.getHit();
            if (hit != null) buffer.add(hit.id);
        }

        int idx = buffer.indexOf(entry.id);
        // An entry id missing from the rows puts the buffer position at 0.
        buffer.setPosition(idx < 0 ? 0 : idx);
        lastId = entry.id;

        ComposeActivity.start(host.activity, 1034, lastId);
    }

    @Override
    void dismiss() {
        // Going back and the collect button both lead to the same review page.
        host.showReviewPage();
    }

    @Override
    public void onClick(View v) {
        if (v == collectButton) {
            host.showReviewPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dict.ui.WordItem item = (dict.ui.WordItem) parent.getItemAtPosition(position);
        if (item == null) return;

        dict.ui.WordItem selected = adapter.findSelected();
        // Flips the clicked row. When it ends up on, the previously selected other row is turned
        // off; clicking the already selected row just turns it off, since findSelected returned
        // it.
        item.setHighlighted(! item.isFound());

        if (item.isFound() && selected != null) {
            selected.setHighlighted(false);
        }

        // lastId tracks the last clicked row regardless of its new state.
        lastId = item.getHit().id;
        adapter.notifyDataSetChanged();
        WordPopup.scrollToItem(listView, position, null);
    }

}
