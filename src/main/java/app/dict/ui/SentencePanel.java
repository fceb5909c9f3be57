/*
 * Shows the example sentences of a question as a read-only list, with one character of each
 * sentence replaced by the expression label. show stores the list id for going back, sets the
 * title and the mistake-book review count, and builds the sentences from QuestionList for
 * SentenceAdapter. The review button returns to host.showWordPage with that list id, and the help
 * button opens a dialog.
 */
package app.dict.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;

import app.dialog.PaymentDialog;
import app.data.QuestionList;

import java.util.ArrayList;
import java.util.List;

public class SentencePanel extends BasePanel implements View.OnClickListener {

    class SentenceAdapter extends BaseAdapter {

        // items
        ArrayList<String> sentences = new ArrayList<>();

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list
         * don't reach the adapter.
         */
        void setSentences(List<String> items) {
            sentences.clear();
            sentences.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled, this makes every row non-clickable and non-selectable in
            // the ListView.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return sentences.size();
        }

        @Override
        public String getItem(int position) {
            return sentences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates the row layout only when there is no recycled view; a reused view is
            // rebound below.
            if (view == null) {
                int layout = R.layout.fragment_relation_sentence;
                view = host.activity.getLayoutInflater().inflate(layout, parent, false);
            }
            TextView sentenceView = view.findViewById(R.id.sentence_text);
            sentenceView.setText(getItem(position));
            View divider = view.findViewById(R.id.divider);
            sentenceView.setVisibility(View.VISIBLE);

            // show divider line only on the last item
            int visibility = (position + 1 != getCount()) ? View.GONE : View.VISIBLE;
            divider.setVisibility(visibility);
            return view;
        }
    }

    TextView titleView;
    View reviewButton;
    TextView countView;
    ListView listView;
    SentenceAdapter adapter;
    View helpButton;
    int sourceId; // list id of source

    public SentencePanel(PageSwitcher host, int pageType, int pageNumber) {
        super(host, pageType, pageNumber);
    }

    List<String> buildSentences(int wordId) {
        ArrayList<String> list = new ArrayList<>();
        QuestionList.Question entry = App.getAppComponent().getQuestionList().findById(wordId);
        // An unknown question id yields an empty list, so the panel then shows no rows.
        if (entry == null) {
            return list;
        }

        // Fill sentence
        Context context = host.activity;
        String expLabel = context.getString(R.string.expression);

        StringBuilder sb = new StringBuilder(11);
        int max = entry.getWordCount();
        for (int i = 0; i < max; ++i) {
            // The builder is emptied on each pass and reused for every word.
            sb.delete(0, sb.length());
            String text = entry.getWord(i);

            // Each word is cut by firstFour, and the character at choiceIndex is swapped for the
            // expression label: for "abcd" with k = 2 the row reads "ab" + label + "d".
            String s = QuestionList.firstFour(text);
            int k = QuestionList.choiceIndex(text);
            sb.append(s.substring(0, k));
            sb.append(expLabel);
            sb.append(s.substring(k + 1));
            list.add(sb.toString());
        }

        return list;
    }

    @Override
    void inflate() {
        if (rootView != null) return;
        super.inflate();

        titleView = rootView.findViewById(R.id.title);
        reviewButton = rootView.findViewById(R.id.skip);
        reviewButton.setOnClickListener(this);

        countView = rootView.findViewById(R.id.review_count);

        listView = rootView.findViewById(R.id.list_panel);

        adapter = new SentenceAdapter();
        listView.setAdapter(adapter);

        helpButton = rootView.findViewById(R.id.unfinished);
        helpButton.setOnClickListener(this);
    }

    void show(int wordId, int listId) {
        inflate();
        // sourceId is the list id that dismiss later passes to host.showWordPage.
        this.sourceId = listId;
        String titleName = PageSwitcher.getWordTitle(host.activity, wordId);
        titleView.setText(titleName);

        int count = App.getAppComponent().getMistakeBook().reviewCount();
        countView.setText(String.valueOf(count));
        // With no reviews pending, the count is hidden but keeps its layout space.
        countView.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);

        List<String> sentences = buildSentences(wordId);
        adapter.setSentences(sentences);
        // Puts the list back at its first row for the newly shown word.
        this.listView.setSelection(0);
    }

    @Override
    void dismiss() {
        host.showWordPage(sourceId);
    }

    void showHelp() {
        Context context = host.activity;
        PaymentDialog.createDialog(context,
                context.getString(R.string.help_title),
                context.getString(R.string.help_detail),
                "OK", false);
    }

    @Override
    public void onClick(View v) {
        // The review button returns to the word page and the help button opens the help dialog;
        // any other view is ignored.
        if (v == reviewButton) {
            dismiss();
            return;
        }

        if (v == helpButton) {
            showHelp();
            return;
        }
    }
}
