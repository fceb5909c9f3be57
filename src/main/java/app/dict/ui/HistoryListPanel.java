/*
 * Lists the words of a practice round, hiding expanded ones, and lets the user open one in
 * ComposeActivity. load keeps its arguments, filters the words and preselects the first visible
 * one through lastId. dismiss and the refresh button hand those same arguments back to
 * host.showPractice. onItemSelected records history, fills the IntBuffer instance with the rows'
 * ids and starts request 1034; onActivityResult then moves the highlight to the id that comes
 * back. Row clicks toggle a single highlighted item.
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

public class HistoryListPanel extends BasePanel
        implements ItemListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    // Skips expanded words and preselects the first remaining one.
    List<WordItem> filterVisible(List<WordItem> words) {
        ArrayList<WordItem> list = new ArrayList<>(words.size());
        for (WordItem word : words) {
            if (word.isExpanded()) {
                continue;
            }
            // The new list holds the same WordItem objects, so clearing highlights here also
            // changes them in the caller's list, such as sourceWords.
            word.setHighlighted(false);
            list.add(word);
        }

        if (list.size() > 0) {
            list.get(0).setHighlighted(true);
            // getView compares rows against lastId, so the first row is drawn highlighted; for an
            // empty result lastId keeps its earlier value, which is -1 after load.
            lastId = list.get(0).getHit().id;
        }
        return list;
    }

    class HistoryAdapter extends BaseAdapter {

        List<WordItem> items = null;

        /**
         * Linear scan by hit id that returns -1 when no row matches; onActivityResult checks for
         * that before using the position.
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
         * Returns the first row whose selected flag is set, or null; onItemClick uses it to find
         * the row to turn off.
         */
        WordItem findSelected() {
            for (WordItem word : items) {
                if (word.selected) {
                    return word;
                }
            }
            return null;
        }

        /**
         * Marks the single character at separatorIndex: always bold and underlined, and red while
         * the item is not expanded. For separatorIndex 2, every span covers [2, 3).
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

        /**
         * Selecting first clears every row, so only the target stays highlighted; deselecting
         * touches only the target row.
         */
        void setSelectedAt(int position, boolean selected) {
            if (selected) {
                for (WordItem word : items) {
                    word.setHighlighted(false);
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
            // Reports zero rows until setItems has supplied a list.
            return items == null ? 0 : items.size();
        }

        @Override
        public WordItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordPopup popup = null;
            View view = convertView;

            // A recycled row carries its WordPopup in the view tag; a new popup is built only when
            // there is none.
            if (view != null) {
                popup = (WordPopup) view.getTag();
            }

            if (popup == null) {
                popup = new WordPopup(host.activity, HistoryListPanel.this);
            }

            // Customize view
            WordItem item = getItem(position);
            popup.show(item, highlightText(item), item.isFound());
            // The row whose hit id equals lastId gets the popup highlight, which is separate from
            // the selected flag passed to show.
            popup.setHighlighted(item.getHit().id == lastId);
            return popup.getRoot();
        }
    }

    ListView listView;
    HistoryAdapter adapter;
    TextView titleView;
    View emptyView;

    // source data
    int sourceTitleId;
    List<WordItem> sourceWords;
    int sourceMatchedExceptLast;
    int sourceLastCharMatched;

    View refreshButton;
    int lastId;

    public HistoryListPanel(PageSwitcher host, int pageType, int pageNumber) {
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

        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);

        refreshButton = rootView.findViewById(R.id.purchase);
        refreshButton.setOnClickListener(this);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 1034, the code onItemSelected passes to
        // ComposeActivity.start, is handled, and only when it carries data.
        if (requestCode != 1034
                || resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }

        int lastId = data.getIntExtra("last_id", -1);
        // The extra defaults to -1, so a missing last_id, and also 0, is ignored; an id that is
        // not in the list leaves the panel unchanged.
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

    void load(int wordId, List<WordItem> words, int matchedExceptLast, int lastCharMatched) {
        // lastId is reset before filterVisible, which sets it to the first visible item's id when
        // there is one.
        this.lastId = -1;
        inflate();

        // These are kept so that dismiss and the refresh button can reopen practice with the same
        // data.
        this.sourceTitleId = wordId;
        this.sourceMatchedExceptLast = matchedExceptLast;
        this.sourceLastCharMatched = lastCharMatched;
        this.sourceWords = words;

        // The empty view is visible only once host.loaded is true; before that it is invisible but
        // keeps its space.
        int visibility = host.loaded ? View.VISIBLE : View.INVISIBLE;
        emptyView.setVisibility(visibility);

        String titleName = PageSwitcher.getWordTitle(host.activity, wordId);
        titleView.setText(titleName);
        List<WordItem> dataList = filterVisible(words);
        adapter.setItems(dataList);
        this.listView.setSelection(0);
    }

    @Override
    public void onItemSelected(IdiomRepository.Idiom entry) {
        if (entry == null) return;

        // The picked entry goes into history; then the IntBuffer instance is cleared and refilled
        // with the hit id of every row that has one, in row order.
        App.getAppComponent().getHistoryList().add(entry.id, entry.calvera);
        IntBuffer buffer = IntBuffer.getInstance();
        buffer.clear();

        for (WordItem word : adapter.items) {
            IdiomRepository.Idiom hit = word.getHit();
            if (hit != null) buffer.add(hit.id);
        }

        int idx = buffer.indexOf(entry.id);
        // If the entry's id is not among the rows, the buffer position falls back to 0.
        buffer.setPosition(idx < 0 ? 0 : idx);
        lastId = entry.id;

        ComposeActivity.start(host.activity, 1034, lastId);
    }

    @Override
    void dismiss() {
        host.showPractice(
                sourceTitleId, sourceWords, sourceMatchedExceptLast, sourceLastCharMatched);
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            host.showPractice(
                    sourceTitleId, sourceWords, sourceMatchedExceptLast, sourceLastCharMatched);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WordItem item = (WordItem) parent.getItemAtPosition(position);
        if (item == null) return;

        WordItem selected = adapter.findSelected();
        // This inverts the clicked row's flag. If that turned it on, a different previously
        // selected row is turned off. Clicking the selected row itself only turns it off, because
        // findSelected returned that same row.
        item.setHighlighted(! item.isFound());

        if (item.isFound() && selected != null) {
            selected.setHighlighted(false);
        }

        // lastId follows the click whether the row ended up on or off.
        lastId = item.getHit().id;
        adapter.notifyDataSetChanged();
        WordPopup.scrollToItem(listView, position, null);
    }

}
