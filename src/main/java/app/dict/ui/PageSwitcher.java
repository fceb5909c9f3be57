/*
 * Switches between the panels of one activity inside a ViewAnimator. The constructor creates each
 * panel once with a stub id and a root id. Most show methods load data into their panel, record it
 * as currentPage, set the in and out animations, and display the child at the panel's pageKey.
 * currentPage receives forwarded activity results and pause calls. Static helpers choose the
 * question to practise, build card text, add the daily question and format a question's title from
 * ProgressStore and QuestionList.
 */
package app.dict.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ViewAnimator;

import app.data.ProgressStore;
import app.data.QuestionList;
import app.utils.AppUtils;
import app.util.device.PrefStore;

import com.calvera.cidian.App;
import com.calvera.cidian.R;

import java.util.List;

public class PageSwitcher {
    /**
     * Count of words finished with a full score; CharacterPage increments it when a word scores
     * 100 or more.
     */
    int streak;

    Activity activity;
    ViewAnimator pageContainer;
    CharacterPage lookupPage;
    HistoryListPanel recognizePage;
    QuizPage reviewPage;
    WordListPanel resultPage;
    SentencePanel historyPage;
    QuestionListPage practicePage;
    HintPanel hintPage;
    /**
     * showPractice sets reviewing; loaded decides whether CharacterPage shows its hint icon.
     */
    boolean reviewing;
    boolean loaded;
    /**
     * Panel currently displayed; stays null until the first show call.
     */
    BasePanel currentPage;

    public PageSwitcher(Activity activity) {
        this.activity = activity;
        pageContainer = activity.findViewById(R.id.pageContainer);
        lookupPage = new CharacterPage(this, R.id.lookupPageStub,
                R.id.lookupPageRoot);
        recognizePage = new HistoryListPanel(this, R.id.recognizePageStub,
                R.id.recognizePageRoot);
        reviewPage = new QuizPage(this, R.id.reviewPageStub,
                R.id.reviewPageRoot);
        resultPage = new WordListPanel(this, R.id.resultPageStub,
                R.id.resultPageRoot);
        historyPage = new SentencePanel(this, R.id.historyPageStub,
                R.id.historyPageRoot);
        practicePage = new QuestionListPage(this, R.id.practicePageStub,
                R.id.practicePageRoot);
        hintPage = new HintPanel(this, R.id.hintPageStub,
                R.id.hintPageRoot);
        reviewing = false;
        loaded = false;
        streak = 0;
    }

    /**
     * @param context Activity context
     * @param wordId  Word id to use. Non-positive value means no specified word.
     * @return One word id in the questions
     */
    public static final int pickWordIndex(Context context, int wordId) {
        QuestionList allWords = App.getAppComponent().getQuestionList();
        ProgressStore progressStore = App.getAppComponent().getProgressStore();

        // The id is chosen in this order: a given positive id that exists; the last id, while its
        // stored score is below 100 and the question still exists; the id after the last one; or a
        // random stored id when nextAfter returns the same id.
        if (wordId > 0 && allWords.findById(wordId) != null) {
            return wordId;
        }

        int lastId = progressStore.getLastId();
        ProgressStore.ProgressRecord r = progressStore.findRecord(lastId);
        if (r != null && r.getScore() < 100 && allWords.findById(lastId) != null) {
            return lastId;
        }

        int nextId = progressStore.nextAfter(lastId);
        if (nextId == lastId) {
            nextId = progressStore.randomId();
        }
        return nextId;
    }

    /**
     * build word text for display
     *
     * @param context  context
     * @param question question
     * @param maxChars maximum character count to display
     * @return a char sequence
     */
    public static final CharSequence buildDisplayText(Context context, QuestionList.Question question, int maxChars) {
        if (question == null) {
            return "";
        }

        String emptyBlank = context.getString(R.string.hwr_underline_expand_blank);
        String separator = context.getString(R.string.hwr_card_text_separator);
        String dotDotDot = context.getString(R.string.dot_dot_dot);
        StringBuilder s = new StringBuilder();

        final int N = question.getWordCount();
        // When all words fit, every word is listed. Otherwise the first maxChars - 1 words, an
        // ellipsis and the last word are kept; for example, maxChars 3 with five words gives word
        // 0, word 1, the ellipsis and word 4.
        if (N <= maxChars) {
            // put all words to card
            for (int i = 0; i < N; i++) {
                String word = question.getWord(i);
                String text = QuestionList.firstFour(word);
                int blankIndex = QuestionList.choiceIndex(word);

                // Each word adds its first-four text with the character at choiceIndex swapped for
                // the blank string, followed by a separator.
                s.append(text.substring(0, blankIndex));
                s.append(emptyBlank);
                s.append(text.substring(blankIndex + 1));
                s.append(separator);
            }
        } else {
            // put some words to card with last word.
            for (int i = 0; i < N; i++) {
                if ((i >= maxChars - 1) && (i != N - 1)) {
                    continue;
                }

                String word = question.getWord(i);
                String text = QuestionList.firstFour(word);
                int blankIndex = QuestionList.choiceIndex(word);

                s.append(text.substring(0, blankIndex));
                s.append(emptyBlank);
                s.append(text.substring(blankIndex + 1));
                s.append(separator);

                if (i == maxChars - 2) {
                    s.append(dotDotDot);
                    s.append(separator);
                }
            }
        }
        // Drops the final character, which ends the trailing separator.
        if (s.length() > 0) {
            s.deleteCharAt(s.length() - 1);
        }
        return s;
    }

    public static void checkExpiry(Context context) {
        long lastTime = PrefStore.getDailyBlankIdiom(context);
        // A stored time later than now returns without any change.
        if (System.currentTimeMillis() <= lastTime) {
            return;
        }

        // When no time is stored or the stored one is not today, a question from pickQuestion is
        // added and made the last id. The time is stored only when a question was found, so a null
        // pick is retried on the next call.
        if (lastTime <= 0 || !AppUtils.isToday(lastTime)) {

            ProgressStore progressStore = App.getAppComponent().getProgressStore();
            QuestionList.Question word = App.getAppComponent().getQuestionList()
                    .pickQuestion(progressStore);

            if (word != null) {
                progressStore.add(word.getId());
                progressStore.setLastId(word.getId());

                PrefStore.setDailyBlankIdiom(context, System.currentTimeMillis());

                App.getHelper().saveProgress(progressStore);
            }
        }
    }

    public static final String getWordTitle(Context context, int wordId) {
        ProgressStore progressStore = App.getAppComponent().getProgressStore();
        // Positions are 1-based, and an id not in the store gets size + 1; for example, a store of
        // 4 ids yields 5.
        int p = progressStore.indexOfId(wordId);
        if (p < 0) {
            p = progressStore.size();
        }

        p++;
        return context.getString(R.string.enter_question_index, p);
    }

    /**
     * Looks up the primary id, then falls back to the secondary; returns that view's child index
     * in the container, or -1 when neither is found.
     */
    int indexOfView(int primaryRes, int secondaryRes) {
        View v = pageContainer.findViewById(primaryRes);
        if (v == null) {
            v = pageContainer.findViewById(secondaryRes);
        }

        return v != null ? pageContainer.indexOfChild(v) : -1;
    }

    /**
     * Shows the lookup page without reloading its word.
     */
    void showLookupPage() {
        currentPage = lookupPage;
        pageContainer.setInAnimation(activity, R.anim.push_left_in);
        pageContainer.setOutAnimation(activity, R.anim.push_right_out);
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }

    public void showLookup(int wordId) {
        // Releases the panels first, then loads the word and displays the page.
        pauseAll();
        lookupPage.loadWord(wordId);
        currentPage = lookupPage;
        pageContainer.setInAnimation(activity, R.anim.push_left_in);
        pageContainer.setOutAnimation(activity, R.anim.push_right_out);
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    void showResult(int wordId, List<WordItem> characters) {
        resultPage.showWords(wordId, characters);
        currentPage = resultPage;
        pageContainer.setInAnimation(activity, R.anim.fade_in);
        pageContainer.setOutAnimation(activity, R.anim.push_left_in);
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }

    void showRecognize(int wordId, List<WordItem> characters, int matchedExceptLast, int lastCharMatched) {
        recognizePage.load(wordId, characters, matchedExceptLast, lastCharMatched);
        currentPage = recognizePage;
        pageContainer.setInAnimation(activity, R.anim.enter_from_right);
        pageContainer.setOutAnimation(activity, R.anim.push_left_in);
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }

    /**
     * The transition is set after finish; push picks the fade-out exit, otherwise the push-right
     * exit is used.
     */
    void finishWithAnimation(boolean push) {
        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_in,
                push ? R.anim.fade_out : R.anim.push_right_out);
    }

    /**
     * While the stub is still in the tree it is inflated, which replaces it, and later calls find
     * the inflated root by the secondary id. The primary id must name a ViewStub.
     */
    View inflateOrFind(int primaryRes, int secondaryRes) {
        View v = pageContainer.findViewById(primaryRes);
        return v != null ? ((ViewStub) v).inflate() : pageContainer
                .findViewById(secondaryRes);
    }

    void showReviewPage() {
        currentPage = reviewPage;
        pageContainer.setInAnimation(activity, R.anim.push_left_in);
        pageContainer.setOutAnimation(activity, R.anim.push_right_out);
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }

    void showHintPage(int wordId) {
        hintPage.show(wordId, 2);
        currentPage = hintPage;
        pageContainer.setInAnimation(activity, R.anim.fade_in);
        pageContainer.setOutAnimation(activity, R.anim.push_left_in);
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }

    void showPractice(int wordId, List<WordItem> characters, int matchedExceptLast, int lastCharMatched) {
        reviewing = true;
        reviewPage.showScore(wordId, characters, matchedExceptLast, lastCharMatched);
        currentPage = reviewPage;
        pageContainer.setInAnimation(activity, R.anim.enter_from_right);
        pageContainer.setOutAnimation(activity, R.anim.push_left_in);
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }

    void showWordPage(int wordId) {
        practicePage.showList(wordId);
        currentPage = practicePage;
        pageContainer.setInAnimation(activity, R.anim.fade_in);
        pageContainer.setOutAnimation(activity, R.anim.push_left_in);
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }

    void showSettings(int primaryRes, int secondaryRes) {
        historyPage.show(primaryRes, secondaryRes);
        currentPage = historyPage;
        pageContainer.setInAnimation(activity, R.anim.push_left_in);
        pageContainer.setOutAnimation(activity, R.anim.push_right_out);
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }

    /**
     * Forwards pause to the displayed panel's dismiss.
     */
    public void onPause() {
        if (currentPage != null) {
            currentPage.dismiss();
        }
    }

    void pauseAll() {
        lookupPage.release();
        reviewPage.release();
        practicePage.release();
        historyPage.release();
        recognizePage.release();
    }

    /**
     * Shows the list with -1. No animations are set here, so the ones set last apply.
     */
    public void showHome() {
        practicePage.showList(-1);
        currentPage = practicePage;
        pageContainer.setDisplayedChild(currentPage.pageKey);
    }
}
