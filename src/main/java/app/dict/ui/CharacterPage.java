/*
 * Runs a handwriting quiz for one question. Each word of the question becomes a row in a scrolling
 * list with one character blanked, and the user writes that character on a HandWriteView. loadWord
 * builds the rows and resets the controls. A recognition result fills the current blank and posts
 * a delayed verdict to DelayHandler, which calls recordAnswer to mark the row and move index on.
 * After the last row, finishWord scores the rows, stores progress and mistakes, and 500 ms later
 * hands the rows and match counts to the PageSwitcher host. Writing, clearing or skipping cancels
 * any verdict still pending.
 */
package app.dict.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.MistakeBook;
import app.data.ProgressStore;
import app.data.QuestionList;
import app.dialog.ConfirmDialog;
import app.dialog.popup.OptionsDialog;
import app.utils.AppUtils;
import app.util.device.BrowserUtil;

import com.calvera.cidian.App;
import com.calvera.cidian.R;

import java.util.ArrayList;
import java.util.List;

public class CharacterPage extends BasePanel implements View.OnClickListener,
        HandWriteView.HwrListener {

    /**
     * Message codes for messageHandler: finishWord posts PAGE_COMPLETE, onCharsRecognized posts
     * the other two, and cancelTimers removes all three.
     */
    private static final int MSG_PAGE_COMPLETE = 1;
    private static final int MSG_CHAR_CHECKED = 2;
    private static final int MSG_CHAR_WRONG = 3;

    /**
     * Values compared with HandWriteView.getError(): the account error sends a recognize tap to
     * the upgrade dialog, and the offline error makes updateVisibility hide the recognition
     * controls.
     */
    private static final int HWR_ERROR_ACCOUNT = 1;
    private static final int HWR_ERROR_OFFLINE = 2;

    /**
     * Question being filled in. loadWord sets it only when the id is found, and its id is read
     * when scoring, saving and opening the hint page.
     */
    QuestionList.Question currentWord;
    /**
     * items of the current question, one per word to fill in
     */
    List<WordItem> characters;
    /**
     * the index of last character which is waiting for check
     */
    int index;
    /**
     * Character expected at the current row, copied from that row's separatorChar by loadWord and
     * showCharacter; onCharsRecognized prefers it among the candidates.
     */
    char targetChar;
    /**
     * Candidate chosen from the latest recognition, or null when nothing came back.
     */
    Character matchedChar;

    TextView titleView;
    View hintView;
    View submitButton;
    View menuButton;
    ListView candidateList;
    TextView promptView;
    RelativeLayout writingContainer;
    View recognizeButton;
    View offlineHint;
    View hintsPanel;
    HandWriteView handwritingView;
    View clearButton;
    View nextButton;
    /**
     * Wraps characters with one placeholder row before and one after, so the list position of a
     * row is index + 1.
     */
    ItemAdapter candidateAdapter;
    /**
     * First characters of two string resources: blankChar shows an empty slot, and markChar shows
     * the slot the user is writing into.
     */
    final char blankChar;
    final char markChar;
    /**
     * DelayHandler bound to this page; it runs the delayed verdict and page-complete steps on the
     * thread that built the page.
     */
    Handler messageHandler;
    Context context;

    CharacterPage(PageSwitcher pageSwitcher, int pageId, int layoutId) {
        super(pageSwitcher, pageId, layoutId);

        blankChar = pageSwitcher.activity.getString(R.string.hwr_ununderline_blank).charAt(0);
        markChar = pageSwitcher.activity.getString(R.string.hwr_underline_blank).charAt(0);
        messageHandler = new DelayHandler(this);
        context = pageSwitcher.activity;
    }

    /**
     * Creates one WordItem per word, in order, each starting with the blank character. The second
     * constructor argument is true only for the last word, e.g. false, false, true for three
     * words.
     */
    List<WordItem> buildCharacters(QuestionList.Question word) {
        ArrayList<WordItem> list = new ArrayList<WordItem>();
        int count = word.getWordCount();
        for (int i = 0; i < count; i++) {
            String s = word.getWord(i);
            WordItem item = new WordItem(s, i + 1 == count);
            item.cachedChar = blankChar;
            list.add(item);
        }
        return list;
    }

    @Override
    void inflate() {
        // Views and listeners are created only once; later calls reuse them.
        if (rootView != null) {
            return;
        }
        super.inflate();
        View root = rootView;
        titleView = root.findViewById(R.id.titleView);
        hintView = root.findViewById(R.id.hintIcon);
        submitButton = root.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        menuButton = root.findViewById(R.id.moreMenuButton);
        menuButton.setOnClickListener(this);
        AppUtils.setBackgroundKeepPadding(root.findViewById(R.id.mi).findViewById(R.id.word_container),
                R.drawable.background_idiom_detail);
        candidateList = root.findViewById(R.id.candidate_list);
        candidateList.setEnabled(false);
        candidateAdapter = new ItemAdapter();
        candidateList.setAdapter(candidateAdapter);
        promptView = root.findViewById(R.id.prompt);
        promptView.setText(buildHintText());
        writingContainer = root.findViewById(R.id.ll_wirte_board);
        // The writing surface is created in code and fills the board container.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        handwritingView = new HandWriteView(host.activity);
        handwritingView.setLayoutParams(lp);
        writingContainer.addView(handwritingView);
        handwritingView.setOnHwrListener(this);
        recognizeButton = root.findViewById(R.id.recognizeButton);
        recognizeButton.setOnClickListener(this);
        offlineHint = root.findViewById(R.id.offline_hint);
        hintsPanel = root.findViewById(R.id.hint_panel);
        clearButton = root.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this);
        nextButton = root.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
    }

    void showCharacter(final int index) {
        this.index = index;
        // getView sizes rows at a third of the list height, so scrolling by a third brings the
        // next row into the same place.
        candidateList.smoothScrollBy(candidateList.getHeight() / 3, 200);
        targetChar = characters.get(this.index).separatorChar;
        handwritingView.clearIfVisible(false);
    }

    /**
     * record the answer to the board and auto move to next
     *
     * @param correct true represents the answer is correct, false means
     *                incorrect and null means canceled.
     */
    void recordAnswer(Boolean correct) {
        // A skipped answer (null) is stored as false, so it counts as unmatched in scoring and is
        // written to the mistake book.
        characters.get(index).setExpanded(
                correct != null && correct);
        candidateAdapter.notifyDataSetChanged();

        // Moving past the last row ends the word; otherwise the next row becomes current.
        index = index + 1;
        if (index == characters.size()) {
            // finish word
            finishWord();
        } else {
            showCharacter(index);
        }
    }

    @Override
    public void onWriteStart(HandWriteView view) {
        // Once every row is answered, index equals the size and strokes no longer change any row.
        if (index < characters.size()) {
            // A new stroke supersedes a verdict still in the queue. For example, a wrong guess is
            // not recorded if the user starts rewriting within its 3000 ms delay.
            cancelTimers();
            WordItem item = characters.get(index);
            // Redraws the list only when the slot was not already shown as being written.
            if (item.cachedChar != markChar) {
                item.cachedChar = markChar;
                candidateAdapter.notifyDataSetChanged();
            }
        }
    }

    void cancelTimers() {
        messageHandler.removeMessages(MSG_PAGE_COMPLETE);
        messageHandler.removeMessages(MSG_CHAR_WRONG);
        messageHandler.removeMessages(MSG_CHAR_CHECKED);
    }

    @Override
    public void onWriteEnd(HandWriteView view) {

    }

    @Override
    void dismiss() {
        // Back on the writing page; the menu is only offered while a word is still in
        // progress, since finishWord disables this button.
        if (menuButton.isEnabled()) {
            showMoreMenu();
        }
    }

    void loadWord(int wordId) {
        // Makes sure the views exist before they are touched; inflate does nothing after its first
        // call.
        inflate();
        QuestionList allWords = App.getAppComponent().getQuestionList();
        QuestionList.Question w = allWords.findById(wordId);
        // An unknown id leaves the page as it was.
        if (w == null) {
            return;
        }

        currentWord = w;
        hintView.setVisibility(host.loaded ? View.VISIBLE : View.INVISIBLE);
        titleView.setText(PageSwitcher.getWordTitle(host.activity, wordId));
        // Re-enables everything finishWord turned off and restores the listener that the
        // page-complete step clears, so a page that finished one word can take another.
        menuButton.setEnabled(true);

        handwritingView.setOnHwrListener(this);
        handwritingView.clearIfVisible(false);
        handwritingView.setEnabled(true);
        clearButton.setEnabled(true);
        nextButton.setEnabled(true);

        // The question needs at least one word, since row 0 is read right after.
        List<WordItem> list = buildCharacters(w);
        candidateAdapter.setCandidates(list);
        candidateList.setSelection(0);
        characters = list;
        index = 0;
        targetChar = characters.get(index).separatorChar;
        handwritingView.clearIfVisible(false);

        updateVisibility();
    }

    /**
     * Returns 1 if the last row was answered correctly, else 0; an empty list gives 0.
     */
    int lastCharMatched() {
        if (characters.size() == 0) {
            return 0;
        }
        return characters.get(characters.size() - 1).isExpanded() ? 1 : 0;
    }

    /**
     * Counts the correct rows among all but the last; with an empty list the bound is -1 and the
     * loop does not run.
     */
    int countMatchedExceptLast() {
        int matched = 0;
        for (int i = 0, m = characters.size() - 1; i < m; i++) {
            if (characters.get(i).isExpanded()) {
                matched++;
            }
        }
        return matched;
    }

    /**
     * Replaces the first '$' in the prompt string with the writing icon; a prompt without '$' is
     * returned as a plain string.
     */
    CharSequence buildHintText() {
        String hint = context.getString(R.string.hwr_prompt);
        SpannableString text = new SpannableString(hint);
        ImageSpan span = new ImageSpan(context, R.drawable.bui_icon_writing, ImageSpan.ALIGN_BASELINE);
        int p = hint.indexOf('$');

        if (p < 0) {
            return hint;
        }

        text.setSpan(span, p, p + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * calculate the score of a word
     *
     * @return 9 points for each matched item except the last one, plus 10 if the last one matched
     */
    int calcScore() {
        // Example: five rows, all correct, give 4 * 9 + 1 * 10 = 46. finishWord counts a streak
        // only when the result reaches 100.
        return countMatchedExceptLast() * 9 + lastCharMatched() * 10;
    }

    void submitResult() {
        int wordId = currentWord.getId();
        int matchedExceptLast = countMatchedExceptLast();
        int lastCharMatched = lastCharMatched();
        // When every row is correct the host shows the score page, otherwise the recognize page;
        // both receive the same rows and counts.
        if (matchedExceptLast + lastCharMatched == characters.size()) {
            host.showPractice(wordId, characters, matchedExceptLast, lastCharMatched);
        } else {
            host.showRecognize(wordId, characters, matchedExceptLast, lastCharMatched);
        }
    }

    void finishWord() {
        // Locks the page so no more answers or menu actions arrive while the result is saved and
        // the delayed hand-off waits.
        menuButton.setEnabled(false);
        handwritingView.setEnabled(false);
        clearButton.setEnabled(false);
        nextButton.setEnabled(false);

        saveUnknownCharacters();
        int score = calcScore();
        ProgressStore progressStore = App.getAppComponent().getProgressStore();
        progressStore.update(currentWord.getId(), score);
        // When no question is left unmastered after this update, another one from pickQuestion is
        // added to the store before saving, if one is found.
        if (progressStore.countNotMastered() == 0) {
            QuestionList.Question word = App.getAppComponent().getQuestionList().pickQuestion(progressStore);
            if (word != null) {
                progressStore.add(word.getId());
            }
        }
        App.getHelper().saveProgress(progressStore);
        // Only a full score of 100 or more extends the host's streak.
        if (score >= 100) {
            host.streak = host.streak + 1;
        }
        // Drops any earlier page-complete message so the hand-off runs once, 500 ms after the last
        // row was recorded.
        messageHandler.removeMessages(MSG_PAGE_COMPLETE);
        messageHandler.sendEmptyMessageDelayed(MSG_PAGE_COMPLETE, 500);
    }

    /**
     * Every row not marked correct, skipped ones included, adds its raw text to the mistake book.
     */
    void saveUnknownCharacters() {
        MistakeBook book = App.getAppComponent().getMistakeBook();
        for (WordItem item : characters) {
            if (item.isExpanded()) {
                continue;
            }
            book.addMistake(item.rawText);
        }
    }

    /**
     * Opens the score page with the current counts, whether or not every row was answered.
     */
    void saveAndGoBack() {
        int wordId = currentWord.getId();
        int matchedExceptLast = countMatchedExceptLast();
        int lastCharMatched = lastCharMatched();
        host.showPractice(wordId, characters, matchedExceptLast, lastCharMatched);
    }

    void onSaveClick() {
        saveAndGoBack();
    }

    void goBackToHome() {
        host.finishWithAnimation(true);
    }

    /**
     * Switches the recognition mode. When the writing view is showing and there is no network or
     * the recognizer reports the account error, a dialog opens instead, and its positive button
     * opens the browser. Otherwise a showing view switches to non-local recognition and shows the
     * offline hint. A view that is not showing gets local recognition and the hint is hidden. The
     * board is cleared in every case.
     */
    void onRecognizeClick() {
        if (handwritingView.isShowing()) {
            if (!HandWriteView.isNetworkAvailable(context)
                    || HandWriteView.getError() == HWR_ERROR_ACCOUNT) {
                final String hint = context
                        .getString(R.string.hwr_want_upgrade_hint);
                final String off = context.getString(R.string.geography_map_offline);
                final String on = context
                        .getString(R.string.tip_apply_for_key);

                ConfirmDialog.createDialog(context,
                        null, hint, on, off,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    BrowserUtil.open(context);
                                }
                            }
                        }
                );
            } else {
                handwritingView.setLocal(false);
                offlineHint.setVisibility(View.VISIBLE);
            }
        } else {
            handwritingView.setLocal(true);
            offlineHint.setVisibility(View.INVISIBLE);
        }
        handwritingView.clearIfVisible(false);
    }

    /**
     * With the offline error, the recognize button, hint panel and prompt are removed from layout;
     * otherwise they are shown and the offline hint follows the writing view.
     */
    void updateVisibility() {
        if (HandWriteView.getError() == HWR_ERROR_OFFLINE) {
            recognizeButton.setVisibility(View.GONE);
            hintsPanel.setVisibility(View.GONE);
            promptView.setVisibility(View.GONE);
        } else {
            recognizeButton.setVisibility(View.VISIBLE);
            hintsPanel.setVisibility(View.VISIBLE);
            promptView.setVisibility(View.VISIBLE);
            offlineHint.setVisibility(handwritingView.isShowing()
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Offers two options: code 1001 saves and shows the score, and code 1002 leaves the activity.
     */
    void showMoreMenu() {
        Context activity = host.activity;

        String title = activity.getString(R.string.word_title);
        final OptionsDialog dialog = OptionsDialog.create(activity);
        ArrayList<OptionsDialog.Item> items = new ArrayList<OptionsDialog.Item>();
        items.add(new OptionsDialog.Item(1001,
                activity.getString(R.string.add_to_history_list)));
        items.add(new OptionsDialog.Item(1002,
                activity.getString(R.string.back_to_words_list)));
        dialog.setTitle(activity.getString(R.string.more));
        dialog.setItems(title, "", items, new OptionsDialog.OptionListener() {
            @Override
            public void onSelect(OptionsDialog.Item item) {
                int code = item.code;
                if (code == 1001) {
                    onSaveClick();
                } else if (code == 1002) {
                    goBackToHome();
                } else if (code == 1003) {
                    int wordId = -1;
                    if (currentWord != null) {
                        wordId = currentWord.getId();
                    }
                    host.showHintPage(wordId);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    public void onCharsRecognized(HandWriteView view, Character[] result) {
        // A null or empty result puts the slot back to blank.
        if (result == null || result.length == 0) {
            matchedChar = null;
        } else {
            // find the one same as targetChar
            Character target = null;
            // Example: candidates [x, t, y] with targetChar t pick t; without t, the first
            // candidate x is used.
            for (Character s : result) {
                if (s == targetChar) {
                    target = targetChar;
                    break;
                }
            }
            if (target == null) {
                target = result[0];
            }
            matchedChar = target;
        }

        // After the word is finished, index is past the end and results are ignored.
        if (index < characters.size()) {
            cancelTimers();

            WordItem item = characters.get(index);
            if (matchedChar == null) {
                item.cachedChar = blankChar;
                candidateAdapter.notifyDataSetChanged();
            } else {
                item.cachedChar = matchedChar;
                candidateAdapter.notifyDataSetChanged();
                // A correct character is confirmed after 300 ms. A wrong one is recorded only
                // after 3000 ms, which leaves time to clear or rewrite; either action cancels it.
                if (matchedChar == item.separatorChar) {
                    messageHandler.sendEmptyMessageDelayed(
                            MSG_CHAR_CHECKED, 300);
                } else {
                    messageHandler.sendEmptyMessageDelayed(
                            MSG_CHAR_WRONG, 3000);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The submit button opens the hint page, passing -1 when no question is loaded.
        if (v == submitButton) {
            int wordId = -1;
            if (currentWord != null) {
                wordId = currentWord.getId();
            }
            host.showHintPage(wordId);
        } else if (v == menuButton) {
            showMoreMenu();
        } else if (v == recognizeButton) {
            onRecognizeClick();
        } else if (v == clearButton) {
            // Clear wipes the strokes, cancels any pending verdict and puts the current slot back
            // to blank.
            handwritingView.clearIfVisible(true);
            if (index < characters.size()) {
                cancelTimers();
                WordItem item = characters.get(index);
                item.cachedChar = blankChar;
                candidateAdapter.notifyDataSetChanged();
            }
        } else if (v == nextButton) {
            // Next skips the current row: its slot shows blank, and recordAnswer(null) stores it
            // as unmatched and moves on.
            handwritingView.clearIfVisible(false);
            if (index < characters.size()) {
                cancelTimers();
                WordItem item = characters.get(index);
                item.cachedChar = blankChar;
                recordAnswer(null);
            }
        }
    }

    /**
     * Holds the rows shown by the list: items 0 and size - 1 are text-less placeholders around the
     * question's rows.
     */
    class ItemAdapter extends BaseAdapter {
        ArrayList<WordItem> items;

        public ItemAdapter() {
            items = new ArrayList<WordItem>(13);
            // first item and last item is placeholder
            items.add(new WordItem(null, false));
            items.add(new WordItem(null, false));
        }

        /**
         * Removes every row between the two placeholders, then inserts the new rows after the
         * first one. For example, 6 items (2 placeholders and 4 rows) need four removals of index
         * 1 to leave 2, and 3 new rows make 5. The list holds the caller's WordItem objects, so
         * changing their fields and calling notifyDataSetChanged updates the display.
         */
        public void setCandidates(List<WordItem> characters) {
            while (items.size() > 2) {
                items.remove(1);
            }
            items.addAll(1, characters);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public WordItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // A recycled row carries the holder that was set as its tag when the row was created.
            if (convertView != null) {
                holder = (ItemHolder) convertView.getTag();
            } else {
                holder = new ItemHolder(parent);
                holder.rootView.setTag(holder);
            }

            holder.bind(getItem(i));
            // Each row takes a third of the list height, so three rows fit; the placeholders let
            // the first and last question rows reach the middle position.
            int itemHeight = parent.getHeight() / 3;
            View root = holder.rootView;
            root.getLayoutParams().height = itemHeight;
            root.setLayoutParams(root.getLayoutParams());
            return root;
        }
    }

    /**
     * Caches the child views of one candidate_found_item row.
     */
    class ItemHolder {
        View rootView;
        View contentView;
        TextView charView;
        ImageView markIcon;
        View starView;
        Context context;

        ItemHolder(ViewGroup parent) {
            context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater)
                    parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.candidate_found_item,
                    parent, false);
            View root = rootView;
            contentView = root.findViewById(R.id.content_container);
            charView = root.findViewById(R.id.character);
            markIcon = root.findViewById(R.id.find_icon);
            starView = root.findViewById(R.id.starIcon);
            charView.setVisibility(View.VISIBLE);
        }

        void reset() {

        }

        /**
         * Copies the display text with the character at separatorIndex replaced by cachedChar; for
         * example, "ABCD" with separatorIndex 2 and cachedChar 'x' gives "ABxD". Once the row has
         * a verdict, that one character is coloured for right or wrong and set bold.
         */
        CharSequence buildText(WordItem item) {
            CharSequence text = item.getDisplayText();
            CharSequence s = new StringBuilder().append(text.subSequence(0, item.separatorIndex))
                    .append(item.cachedChar.charValue())
                    .append(text.subSequence(item.separatorIndex + 1, text.length()));
            if (item.expanded != null) {
                int p = item.separatorIndex;
                int end = p + 1;
                int color = context.getResources().getColor(
                        item.expanded.booleanValue() ? R.color.word_separator_true
                                : R.color.word_separator_error);
                SpannableString styled = new SpannableString(s);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                styled.setSpan(colorSpan, p, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                styled.setSpan(boldSpan, p, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                s = styled;
            }
            return s;
        }

        void bind(WordItem item) {
            reset();

            // Rows whose hasText is false, such as the placeholders, keep their height but hide
            // their content.
            if (!item.hasText) {
                contentView.setVisibility(View.INVISIBLE);
                return;
            } else {
                contentView.setVisibility(View.VISIBLE);
            }

            charView.setText(buildText(item));
            // The star follows emphasized, and the mark icon appears only after a verdict, with
            // the right or wrong image.
            starView.setVisibility(item.emphasized ? View.VISIBLE
                    : View.INVISIBLE);
            markIcon.setVisibility(item.expanded == null ? View.INVISIBLE
                    : View.VISIBLE);

            Boolean matched = item.expanded;
            if (matched != null) {
                int markImageRes;
                if (matched.booleanValue()) {
                    markImageRes = R.drawable.bui_icon_right;
                } else {
                    markImageRes = R.drawable.bui_icon_wrong;
                }
                markIcon.setImageResource(markImageRes);
            }
        }
    }

    private static class DelayHandler extends Handler {
        CharacterPage owner;

        DelayHandler(CharacterPage owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Detaches the page from recognition before the hand-off, so late results cannot
                // touch the finished rows, then submits the result.
                case MSG_PAGE_COMPLETE:
                    owner.handwritingView.setOnHwrListener(null);
                    owner.resetCharacters();
                    owner.submitResult();
                    break;
                case MSG_CHAR_WRONG:
                    owner.recordAnswer(Boolean.FALSE);
                    break;
                case MSG_CHAR_CHECKED:
                    owner.recordAnswer(Boolean.TRUE);
                    break;
            }
        }
    }

    void resetCharacters() {
        for (WordItem item : characters) {
            item.getHit();
            item.getEntry();
        }
    }
}
