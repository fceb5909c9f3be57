/*
 * Runs one timed round of up to eleven four-character idioms, shown one at a time in the rows of a
 * ViewAnimator; the player marks the shown idiom correct, skips it, or swipes among those still
 * unanswered. answerCounts holds each unanswered id with how often it has been shown, so its size
 * is the score on screen, and rank 1 marks an Idiom answered. A Handler ticks each second only
 * while gameActive is true and dialogOpen is false, so syncTimer must follow any change to either
 * flag. finishLevel ends the round and, a second later, hands the entries to the controller's list
 * stage.
 */
package com.gardetec.dict.guessplay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calvera.cidian.App;
import com.calvera.cidian.R;

import app.data.IdiomRepository;
import app.data.ShuffledIds;
import app.dialog.PaymentDialog;
import app.dialog.popup.OptionsDialog;

import java.util.ArrayList;
import java.util.Locale;

public class GameStage extends GuessPlayBase implements View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Largest vertical travel, in pixels, for a swipe still to count as horizontal. It is static,
     * so every instance shares it.
     */
    static float  flingThreshold = 300;

    Activity activity;
    IdiomRepository.Idiom currentEntry;
    ViewAnimator flipper;
    Animation nextIn;
    Animation nextOut;
    Animation backIn;
    Animation backOut;
    /**
     * Seconds counted in the round. It starts at -1 so that the first updateTimer, which syncTimer
     * runs at once, lands on 0.
     */
    int elapsedSeconds;
    TextView timerText;
    ArrayList<IdiomRepository.Idiom> entries;
    /**
     * Maps each unanswered idiom id to its display count. markCorrect removes the id, so the size
     * is the number of idioms still to answer.
     */
    SparseIntArray answerCounts;
    int currentLevel;
    /**
     * Set by the first finishLevel call, so later calls do nothing, for example the timer expiring
     * while the hand-off is pending.
     */
    boolean finishing;
    View submitButton;
    View helpButton;
    Animation forwardOut;
    Animation forwardIn;
    GestureDetector gestureDetector;
    TextView  scoreText;
    View answerButton;
    View skipButton;
    WordRow[] cells;
    boolean gameActive;
    boolean dialogOpen;
    boolean timerRunning;
    /**
     * Each message with what 2 updates the timer and posts the next one a second later. A message
     * that arrives once timerRunning is false ends the chain.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(!timerRunning) {
                return;
            }
            updateTimer(SystemClock.elapsedRealtime());
            onTick();

            Message nextMsg = Message.obtain(this, 2);
            sendMessageDelayed(nextMsg, 1000);
        }
    };

    public GameStage(GuessController parent, int viewId, int fallbackViewId) {
        super(parent, viewId, fallbackViewId);
        activity = controller.activity;
        entries = new ArrayList<>(13);
        answerCounts = new SparseIntArray(13);
        currentLevel = 0;
    }

    /**
     * Fills entries with up to eleven idioms and makes the first one current. Level -1 is what the
     * controller's restart passes. On the first call currentLevel is 0, so the list is rebuilt and
     * currentLevel becomes -1; the next restart with -1 then reuses the same eleven.
     */
    void loadEntries(int forcedLevel) {
        int idiomCount = 11;

        // Same level with a full list replays the same idioms in the same order, only resetting
        // every answered mark and display count to 0.
        if(forcedLevel == currentLevel && entries.size() == idiomCount) {
            answerCounts.clear();
            for(IdiomRepository.Idiom entry : entries) {
                answerCounts.put(entry.id, 0);
                entry.rank = 0;
            }
        } else {
            entries.clear();
            answerCounts.clear();
            ShuffledIds shuffledIds = App.getAppComponent().getShuffledIds();
            // Otherwise the shared id order is reshuffled, and qualifying ids are taken in that
            // order until eleven are found or the ids run out.
            shuffledIds.reshuffle();

            IdiomRepository repo = App.getAppComponent().getIdiomRepository();
            int[] loadedIds = shuffledIds.getIds();
            for(int id : loadedIds) {
                IdiomRepository.Idiom entry = repo.findById(id);
                // An id with no idiom, or a word that isn't four characters long, is passed over,
                // as WordRow has exactly four letter cells.
                if(entry == null || entry.calvera.length() != 4) {
                    continue;
                }
                // skip uncompleted entries
                String[] parts = entry.pinyin.split(" ");
                // Four space-separated syllables are required too, so that bind can pair each
                // character with one syllable.
                if(parts.length != 4) {
                    continue;
                }
                answerCounts.put(entry.id, 0);
                entry.rank = 0;
                entries.add(entry);
                if(entries.size() == idiomCount) {
                    break;
                }
            }
        }

        // At least one idiom must qualify, because get(0) is read without a check.
        currentEntry = entries.get(0);
        currentLevel = forcedLevel;
    }

    @Override
    void inflateView() {
        if(view != null) {
            return;
        }

        super.inflateView();
        View root = view;
        // Integer division of the display height: a 1920-pixel-high screen gives 480.
        flingThreshold = activity.getResources().getDisplayMetrics().heightPixels / 4;

        submitButton = root.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        timerText = root.findViewById(R.id.timer);
        timerText.getPaint().setAntiAlias(true);
        timerText.setOnClickListener(this);

        helpButton = root.findViewById(R.id.help_button);
        helpButton.setOnClickListener(this);

        flipper = root.findViewById(R.id.view_animator);
        int childCount = flipper.getChildCount();
        // One WordRow per animator child. The current row shows the idiom, and another row is
        // filled before each flip.
        cells = new WordRow[childCount];
        for(int i = 0; i < childCount; i++) {
            cells[i] = new WordRow(flipper.getChildAt(i));
        }

        skipButton = root.findViewById(R.id.skip);
        skipButton.setOnClickListener(this);
        answerButton = root.findViewById(R.id.answer);
        answerButton.setOnClickListener(this);
        scoreText = root.findViewById(R.id.score);

        gestureDetector = new GestureDetector(activity, this);
        // All touches on the rows go to the GestureDetector, which calls onFling below.
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Seconds per round: 360 once App.isPrivacyAccepted() is true, otherwise 10.
     */
    int getTimeLimit() {
        if(!App.isPrivacyAccepted()) {
            return 10;
        } else {
            return 6 * 60;
        }
    }

    void startLevel(int level) {
        inflateView();
        int timeLimit = getTimeLimit();
        // Every flag is reset before loading, so the syncTimer call below sees a stopped timer
        // next to an active round and starts the tick chain.
        elapsedSeconds = -1;
        finishing = false;
        timerRunning = false;
        gameActive = false;
        dialogOpen = false;

        loadEntries(level);

        WordRow cell = getCurrentCell();
        cell.bind(currentEntry);
        showEntry(currentEntry, cell);

        // Undoes the color and blink that the last ten seconds of a previous round may have left.
        timerText.setTextColor(activity.getResources().getColor(R.color.level_list_1));
        timerText.clearAnimation();

        // elapsedSeconds is still -1 here, so with a 360-second limit this shows 06:01. syncTimer
        // then runs updateTimer at once and replaces it with 06:00.
        int remainSeconds = timeLimit - elapsedSeconds;
        int min = remainSeconds / 60;
        int sec = remainSeconds % 60;
        String timeText = String.format(Locale.getDefault(), "%1$02d:%2$02d", min, sec);
        timerText.setText(timeText);

        // Every loaded idiom is unanswered at the start, so this is the idiom count, at most
        // eleven.
        int score = answerCounts.size();
        scoreText.setText(String.valueOf(score));
        scoreText.setVisibility(View.VISIBLE);

        gameActive = true;
        dialogOpen = false;
        // Starts the tick chain, since gameActive is now true and no dialog is open.
        syncTimer();

        setButtonsEnabled(true);
    }

    @Override
    public void onBack() {
        showHintMenu();
    }

    void setButtonsEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        helpButton.setEnabled(enabled);
        answerButton.setEnabled(enabled);
        skipButton.setEnabled(enabled);
    }

    @Override
    void onResume() {
        super.onResume();
        // A round left by a pause stays active; its give-up dialog holds the timer until it is
        // dismissed.
        syncTimer();
    }

    void resumeFromDialog() {
        dialogOpen = false;
        syncTimer();
    }

    void onTick() {
    }

    @Override
    void onPause() {
        super.onPause();
        // Only when no dialog is already up, so a pause never stacks a give-up dialog over the
        // help menu or over an earlier one.
        if(gameActive && dialogOpen == false) {
            showGiveUpDialog();
        }
    }


    /**
     * Stops the clock while the dialog is up. Dismissing the dialog in any way resumes the round
     * through resumeFromDialog.
     */
    void showGiveUpDialog() {
        dialogOpen = true;
        syncTimer();
        PaymentDialog.createDialog(activity, activity.getString(R.string.title_on_give_up),
                null, activity.getString(R.string.give_up_exit))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resumeFromDialog();
            }
        });
    }

    void skip() {
        showNextEntry(false);
    }

    /**
     * Choosing item 1001 in the help menu ends the round as failed through this method, so the
     * list stage receives -1 seconds.
     */
    void onRetry() {
        finishLevel(false);
    }

    void exit() {
        controller.closeActivity(true);
    }

    boolean isSubmitEnabled() {
        return submitButton.isEnabled();
    }

    /**
     * The submit button opens the review in mode 2. The clock stays stopped until that screen's
     * back or button returns through controller.showGame, which calls resumeFromDialog.
     */
    void openLevelResult() {
        dialogOpen = true;
        syncTimer();
        controller.showReview(currentLevel);
    }

    /**
     * The clock stops while the menu is open. Item 1001 ends the round through onRetry, 1002
     * closes the activity, and a cancel reported by either listener resumes the round.
     */
    void showHintMenu() {
        dialogOpen = true;
        syncTimer();
        String title = activity.getString(R.string.popup_on_help_title);
        OptionsDialog dialog = OptionsDialog.create(activity);
        ArrayList<OptionsDialog.Item> optionItems = new ArrayList<>();
        optionItems.add(new OptionsDialog.Item(1001, activity.getString(R.string.popup_on_help_hint)));
        optionItems.add(new OptionsDialog.Item(1002, activity.getString(R.string.popup_on_help_exit)));
        dialog.setTitle(activity.getString(R.string.give_up_exit));
        dialog.setItems(title, "", optionItems, new OptionsDialog.OptionListener() {
            @Override
            public void onSelect(OptionsDialog.Item item) {
                if(item.code == 1001) {
                    onRetry();
                } else if(item.code == 1002) {
                    exit();
                }
            }

            @Override
            public void onCancel() {
                resumeFromDialog();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resumeFromDialog();
            }
        });
        dialog.show();
    }

    /**
     * Disabling the buttons also turns off onFling, and the clock is stopped before the delayed
     * hand-off.
     */
    void finishLevel(boolean levelSuccess) {
        if(finishing) {
            return;
        }
        finishing = true;
        setButtonsEnabled(false);
        gameActive = false;
        syncTimer();

        // Elapsed time is reported only on success. A timed-out or abandoned round reports -1.
        final int seconds = levelSuccess ? elapsedSeconds : -1;
        // The one-second delay keeps this stage on screen before the list stage replaces it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.showListStage(currentLevel, seconds, entries);
            }
        }, 1000);
    }

    /**
     * Marks the current idiom answered, colors its row and removes it from the score. It then
     * finishes the round with success when no idiom is left, or flips forward to the next
     * unanswered one.
     */
    void markCorrect() {
        currentEntry.rank = 1;

        boolean allMarked = true;
        for(IdiomRepository.Idiom entry : entries) {
            if(entry.rank == 0) {
                allMarked = false;
                break;
            }
        }
        WordRow cell = getCurrentCell();
        cell.setCellColor(activity.getResources().getColor(R.color.correct_result));
        // indexOfKey returns a negative number for an absent id, so a second mark of the same id
        // removes nothing.
        int removeIndex = answerCounts.indexOfKey(currentEntry.id);
        if(removeIndex >= 0) {
            answerCounts.removeAt(removeIndex);
        }
        int score = answerCounts.size();
        scoreText.setText(String.valueOf(score));
        // The score is hidden when it reaches zero; startLevel shows it again.
        if(score == 0) {
            scoreText.setVisibility(View.INVISIBLE);
        }
        if(allMarked) {
            finishLevel(true);
        } else {
            showNextEntry(true);
        }
    }

    /**
     * Smallest display count among unanswered idioms, floored at 0. On an empty map it returns
     * Integer.MAX_VALUE.
     */
    int minAnswerCount() {
        int size = answerCounts.size();
        int minCount = Integer.MAX_VALUE;
        for(int i=0; i<size; i++) {
            int count = answerCounts.valueAt(i);
            if(count < minCount) {
                minCount = count;
            }
        }
        if(minCount < 0) {
            minCount = 0;
        }
        return minCount;
    }

    /**
     * Adds one second, redraws the remaining time clamped at 00:00, and ends the round once the
     * limit is passed.
     */
    private synchronized void updateTimer(long systemTime) {
        ++elapsedSeconds;
        int timeLimit = getTimeLimit();
        int remainSeconds = timeLimit - elapsedSeconds;
        // With the 10-second limit, elapsed 0 to 10 shows 00:10 down to 00:00. At elapsed 11 the
        // remainder is -1, the display stays 00:00 and the round fails.
        int shownSeconds = timeLimit - elapsedSeconds < 0 ? 0 : timeLimit - elapsedSeconds;
        int min = shownSeconds / 60;
        int sec = shownSeconds % 60;
        String timeText = String.format(Locale.getDefault(), "%1$02d:%2$02d", min, sec);
        timerText.setText(timeText);
        // The color changes at exactly one minute left. From ten seconds down, every tick recolors
        // the text and restarts the blink.
        if(shownSeconds == 60) {
            timerText.setTextColor(activity.getResources().getColor(R.color.timer_stage_2));
        } else if(shownSeconds <= 10) {
            timerText.setTextColor(activity.getResources().getColor(R.color.timer_stage_3));
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.blink_repeat);
            timerText.startAnimation(anim);
        }
        if(remainSeconds < 0) {
            elapsedSeconds = timeLimit;
            finishLevel(false);
        }
    }

    /**
     * Brings the tick chain in line with gameActive and dialogOpen: it runs only for an active
     * round with no dialog open. Returning early when nothing changes keeps repeated calls from
     * posting a second chain.
     */
    private void syncTimer() {
        boolean needTimer = true;
        if(dialogOpen || !gameActive) {
            needTimer = false;
        }

        if(needTimer == timerRunning) {
            return;
        }
        // Each start counts a second at once, so opening and closing the help menu twice adds two
        // seconds to elapsedSeconds.
        if(needTimer) {
            updateTimer(SystemClock.elapsedRealtime());
            onTick();
            Message msg = Message.obtain(timerHandler, 2);
            timerHandler.sendMessageDelayed(msg, 1000);
        } else {
            // Drops the pending tick so the chain ends.
            timerHandler.removeMessages(2);
        }
        timerRunning = needTimer;
    }

    /**
     * Raises the idiom's display count to one more than the smallest count, then picks its colors
     * by parity. At the start every count is 0, so each idiom shown while any count is still 0
     * gets 1, which is odd: level_list_1 with puzzle_cell_2. Once all counts are 1, the next idiom
     * shown gets 2, which is even, so the style alternates with each pass through the list.
     */
    void showEntry(IdiomRepository.Idiom entry, WordRow row) {
        answerCounts.put(entry.id, minAnswerCount() + 1);

        int resId;
        if(answerCounts.get(entry.id, 0) % 2 == 0) {
            row.setCellColor(activity.getResources().getColor(R.color.level_list_2));
            resId = R.drawable.puzzle_cell_1;
        } else {
            row.setCellColor(activity.getResources().getColor(R.color.level_list_1));
            resId = R.drawable.puzzle_cell_2;
        }
        row.setBackground(resId);
    }

    /**
     * Walks backward from the current idiom, wrapping from index 0 to the last, and returns the
     * first unanswered one. The walk covers every index, with the current one last, so null means
     * every idiom is answered. With eleven idioms, starting from index 0 it checks 10, 9, down to
     * 1, then 0.
     */
    IdiomRepository.Idiom previousUnanswered() {
        int currIndex = entries.indexOf(currentEntry);
        int totalCount = entries.size();
        for(int i = 0; i < totalCount; i++) {
            int nextIndex = currIndex - 1;
            if(nextIndex < 0) {
                nextIndex = totalCount - 1;
            }
            IdiomRepository.Idiom entry = entries.get(nextIndex);
            if(entry.rank == 0) {
                return entry;
            }
            currIndex = nextIndex;
        }
        IdiomRepository.Idiom entry = currentEntry;
        if(entry.rank == 0) {
            return entry;
        }
        return null;
    }

    /**
     * Handler for a right swipe: fills a hidden row with the previous unanswered idiom and flips
     * to it. It does nothing when every idiom is answered.
     */
    void showPrevious() {
        IdiomRepository.Idiom entry = previousUnanswered();
        if(entry == null) {
            return;
        }
        currentEntry = entry;

        // The idiom is bound to the row not on screen before showNext brings that row in.
        WordRow cell = getNextCell();
        cell.bind(entry);
        showEntry(entry, cell);

        if(nextIn == null) {
            nextIn = AnimationUtils.loadAnimation(activity, R.anim.slide_left_in);
        }
        if(nextOut == null) {
            nextOut = AnimationUtils.loadAnimation(activity, R.anim.slide_right_out);
        }
        flipper.setInAnimation(nextIn);
        flipper.setOutAnimation(nextOut);
        flipper.showNext();
    }

    /**
     * The same walk run forward, wrapping by modulo: with eleven idioms, starting from index 10 it
     * checks 0, 1, up to 9, then 10.
     */
    IdiomRepository.Idiom nextUnanswered() {
        int currIndex = entries.indexOf(currentEntry);
        int totalCount = entries.size();
        for(int i = 0; i < totalCount; i++) {
            int nextIndex = currIndex + 1;
            nextIndex = nextIndex % totalCount;
            IdiomRepository.Idiom entry = entries.get(nextIndex);
            if(entry.rank == 0) {
                return entry;
            }
            currIndex = nextIndex;
        }
        IdiomRepository.Idiom entry = currentEntry;
        if(entry.rank == 0) {
            return entry;
        }
        return null;
    }

    /**
     * forward picks the upward slides used after a correct mark. Otherwise it uses the slide-down
     * and slide-from-right pair, which skip and a left swipe trigger.
     */
    void showNextEntry(boolean forward) {
        IdiomRepository.Idiom entry = nextUnanswered();
        if(entry == null) {
            return;
        }
        currentEntry = entry;

        WordRow cell = getNextCell();
        cell.bind(entry);
        showEntry(entry, cell);

        Animation outAnim;
        Animation inAnim;
        if(forward) {
            if(forwardOut == null) {
                forwardOut = AnimationUtils.loadAnimation(activity, R.anim.slide_up_out);
            }
            if(forwardIn == null) {
                forwardIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_up);
            }
            outAnim = forwardOut;
            inAnim = forwardIn;
        } else {
            if(backOut == null) {
                backOut = AnimationUtils.loadAnimation(activity, R.anim.slide_down_out);
            }
            if(backIn == null) {
                backIn = AnimationUtils.loadAnimation(activity, R.anim.slide_right_in);
            }
            outAnim = backOut;
            inAnim = backIn;
        }
        flipper.setOutAnimation(outAnim);
        flipper.setInAnimation(inAnim);
        flipper.showNext();
    }

    /**
     * Returns the row whose root is on screen, or null if no row matches.
     */
    WordRow getCurrentCell() {
        WordRow result = null;
        View currentView = flipper.getCurrentView();
        for(WordRow cell : cells) {
            if(cell.root == currentView) {
                result = cell;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first row not on screen. With two rows this is the row that showNext displays
     * next.
     */
    WordRow getNextCell() {
        WordRow result = null;
        View currentView = flipper.getCurrentView();
        for(WordRow cell : cells) {
            if(cell.root != currentView) {
                result = cell;
                break;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Tapping the timer also offers the give-up dialog.
        if(v == submitButton) {
            openLevelResult();
        } else if(v == timerText) {
            showGiveUpDialog();
        } else if(v == helpButton) {
            showHintMenu();
        } else if(v == skipButton) {
            skip();
        } else if(v == answerButton) {
            markCorrect();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Swipes work only while the buttons are enabled, that is, during an active round. The
     * vertical travel must stay within flingThreshold, and the horizontal travel must exceed 10
     * pixels at a horizontal speed over 10. A left swipe then shows the next unanswered idiom and
     * a right swipe the previous one; false is returned in every case.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(isSubmitEnabled() == false) {
            return false;
        }
        if(Math.abs(e1.getY() - e2.getY()) > flingThreshold) {
            return false;
        } else if(e1.getX() - e2.getX() > 10 && Math.abs(velocityX) > 10) {
            showNextEntry(false);
        } else if(e2.getX() - e1.getX() > 10 && Math.abs(velocityX) > 10) {
            showPrevious();
        }

        return false;
    }


    /**
     * One character cell: wordView holds a syllable and charView the matching character, and both
     * take the same color.
     */
    private class LetterCell {
        TextView wordView;
        TextView charView;

        LetterCell(View root) {
            wordView = root.findViewById(R.id.word);
            wordView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            charView = root.findViewById(R.id.char_hint);
            charView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        void setColor(int color) {
            wordView.setTextColor(color);
            charView.setTextColor(color);
        }

        void setLetter(String word, char c) {
            wordView.setText(word);
            charView.setText(String.valueOf(c));
        }
    }

    /**
     * One animator child. content is its first child, whose background follows the display count,
     * and the four LetterCells come from char1 to char4.
     */
    private class WordRow {

        View root;
        View content;
        ArrayList<LetterCell> cells;

        WordRow(View root) {
            this.root = root;
            ViewGroup viewGroup = (ViewGroup) root;
            content = viewGroup.getChildAt(0);
            int[] viewIds = {
                    R.id.char1, R.id.char2, R.id.char3, R.id.char4
            };
            cells = new ArrayList<>(5);
            for(int id : viewIds) {
                View cell = root.findViewById(id);
                cells.add(new LetterCell(cell));
            }
        }

        void setBackground(int resId) {
            content.setBackgroundResource(resId);
        }

        /**
         * Capitalizes each syllable that starts with a lowercase ASCII letter, so "ma" becomes
         * "Ma", and leaves any other syllable as it is. It then writes syllable i and character i
         * into cell i.
         */
        void bind(IdiomRepository.Idiom entry) {
            String[] words = entry.pinyin.split(" ");
            for(int i=0; i < words.length; i++) {
                if(TextUtils.isEmpty(words[i])) {
                    continue;
                }
                char first = words[i].charAt(0);
                if(first >= 'a' && first <= 'z') {
                    words[i] = words[i].substring(0, 1).toUpperCase(Locale.getDefault()) +
                            words[i].substring(1);
                }
            }
            String text = entry.calvera;
            // Capped at the four cells. It relies on there being at least as many syllables as
            // characters, which loadEntries ensures by requiring four of each.
            int len = text.length() > cells.size() ? cells.size() : text.length();
            for(int i = 0; i < len; i++) {
                cells.get(i).setLetter(words[i], text.charAt(i));
            }
        }

        void setCellColor(int color) {
            for(LetterCell letterCell : cells) {
                letterCell.setColor(color);
            }
        }

    }

}
