/*
 * Shows a list of idioms, identified by int ids, one per ViewPager page, with an auto-play mode
 * that moves one page forward every 3140 ms through a Handler message chain. The id list comes
 * from the intent's "array" extra, else a saved shuffled list keyed by the "name" extra, else a
 * fresh reshuffle. On pause the list and the current id are saved back under that name. Auto-play
 * runs only while the activity is resumed, play is on and no finger is down, and updateAutoPlay
 * starts or cancels the tick chain when that combined condition changes. During play a two-child
 * ViewAnimator is made visible and flips between its children, each rebound to the current page,
 * while the top and bottom bars are hidden in full screen.
 */
package com.calvera.cidian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prirerix.pudding.ComposeActivity;

import dict.buffer.IntBuffer;
import app.data.FavoriteList;
import app.data.IdiomRepository;
import app.data.ShuffledIds;
import app.utils.AppUtils;
import view.idiom.IdiomGridView;

import java.util.ArrayList;

public class SlideActivity extends BaseActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {

    /**
     * Message code for the auto-play tick; it is the only what value the handler acts on.
     */
    private static final int MSG_TICK = 2;
    /**
     * Request code passed to ComposeActivity; onActivityResult matches results against it.
     */
    private static final int REQUEST_CODE_COMPOSE = 1007;

    ViewPager viewPager;
    ViewAnimator animator;
    /**
     * Replaced by initPager and reloadPages; its ids array decides which idiom each pager position
     * shows.
     */
    SlidePagerAdapter adapter;

    /**
     * Value of the "name" extra; when non-empty it keys the shuffled list loaded in initPager and
     * saved in onPause, and when null or empty nothing is saved.
     */
    String pageSetName;

    View topBar, favoriteButton, shareButton, nextButton;
    ImageView favoriteIcon, playIcon;
    View bottomBar;
    View backButton;

    /**
     * Moves the pager one page forward without animation, rebinds the animator child that is not
     * shown, then flips to it so the flip reveals the new page. On the last page it stops playback
     * instead: with 10 ids and current item 9, nextPos is 10, which equals the count.
     */
    private synchronized void advancePage(long tickAt) {

        int nextPos = viewPager.getCurrentItem() + 1;
        if (nextPos == adapter.getCount()) {
            stopPlayback(true);
            return;
        }

        viewPager.setCurrentItem(nextPos, false);
        int index = animator.getDisplayedChild();
        // With two children this picks the other one: 0 becomes 1 and anything else becomes 0.
        index = (index != 0) ? 0 : 1;

        bindPage((IdiomGridView) animator.getChildAt(index), viewPager.getCurrentItem());
        animator.showNext();
    }

    /**
     * Read from the "override" extra in onCreate, defaulting to true; when set, back navigation
     * uses the custom exit animation.
     */
    private boolean overrideTransition;

    /**
     * Opens the "common_slide" page set with right-to-left transitions; no id array is passed, so
     * initPager falls back to the saved or reshuffled list.
     */
    public static void start(final Activity activity) {
        int transitionIn = R.anim.in_right_left, transitionOut = R.anim.out_right_left;
        startWithAnimation(activity, "common_slide", transitionIn, transitionOut);
    }

    public static void startWithAnimation(final Activity host, final String pageSetName, final int in, final int out) {
        Intent i = new Intent(host, SlideActivity.class);
        i.putExtra("name", pageSetName);
        host.startActivity(i);
        // The pending transition is overridden right after startActivity so it applies to this
        // launch.
        host.overridePendingTransition(in, out);
    }

    // 上下滑动并淡入淡出
    private Animation createSlideAnimation(boolean topOrBottom, boolean slideIn, int duration) {

        Animation animation;
        // A non-positive duration, such as the -1 most callers pass, falls back to 300 ms.
        if (duration <= 0) {
            duration = 300;
        }

        // True means the top bar, which moves between -1 (one own height up) and 0; false means
        // the bottom bar, which moves between +1 (one height down) and 0. Sliding in goes from
        // offscreen to 0, sliding out from 0 to offscreen.
        if (topOrBottom) {
            if (slideIn) {
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else {
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
            }
        } else {
            if (slideIn) {
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else {
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
            }
        }

        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());

        // false keeps each child's own interpolator; the translation and the fade run together for
        // the same duration.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);

        AlphaAnimation aa = slideIn ?
                new AlphaAnimation(0.0f, 1.0f)
                : new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(duration);
        aa.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(aa);

        return animationSet;
    }

    /**
     * Mirrors whether a MSG_TICK chain is scheduled; only updateAutoPlay and startPlayback assign
     * it.
     */
    private boolean autoPlayActive;

    /**
     * These three flags are combined by updateAutoPlay: playing is the play/pause state, resumed
     * follows the lifecycle, and touching is set while a finger is down during play.
     */
    private boolean playing;
    private boolean resumed;
    private boolean touching;

    /**
     * Runs the auto-play loop: each MSG_TICK advances a page and posts the next tick 3140 ms
     * later, so the chain goes on until autoPlayActive is false or the message is removed.
     */
    private Handler autoPlayHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    // If play was switched off, no new tick is posted and the chain ends here.
                    if (autoPlayActive) {
                        // on tick
                        advancePage(SystemClock.elapsedRealtime());
                        tick();

                        // This re-post happens even when advancePage has just stopped playback at
                        // the last page; the next tick then finds autoPlayActive false and ends
                        // the chain.
                        Message next = Message.obtain(this, MSG_TICK);
                        sendMessageDelayed(next, 3140);
                    }
                    break;
            }
        }
    };

    /**
     * Acts only when the combined condition changes. Becoming active calls tick and schedules the
     * first MSG_TICK 3140 ms out, and becoming inactive removes pending ticks. A call with no
     * change does nothing, so callers set the flags first and then call it.
     */
    private void updateAutoPlay() {
        boolean active = resumed && playing && !touching;

        if (active != autoPlayActive) {
            if (active) {

                tick();
                Message msg = Message.obtain(autoPlayHandler, MSG_TICK);
                autoPlayHandler.sendMessageDelayed(msg, 3140);

            } else {
                autoPlayHandler.removeMessages(MSG_TICK);
            }
            autoPlayActive = active;
        }
    }


    /**
     * Looks up the idiom for the id at this pager position and fills the grid with its text and
     * its pinyin split on single spaces. An id that is not found falls back to findByLengths(4).
     * index must be within adapter.ids.
     */
    void bindPage(IdiomGridView gridView, int index) {

        IdiomRepository idiomRepository = App.getAppComponent().getIdiomRepository();
        IdiomRepository.Idiom idiom = idiomRepository.findById(adapter.ids[index]);
        if (idiom == null) {
            idiom = idiomRepository.findByLengths(4);
        }

        String pinyinText = idiom.pinyin;
        String[] pinyinArray = pinyinText.split(" ");
        gridView.setIdiom(index, idiom.calvera, pinyinArray);
    }

    /**
     * Clears both playing and touching before updateAutoPlay, so the condition turns false and
     * pending ticks are removed. It then shows the bars again and fades the animator out; animate
     * false shows the bars without the slide.
     */
    void stopPlayback(boolean animate) {
        viewPager.setKeepScreenOn(false);

        touching = false;
        playing = false;
        updateAutoPlay();

        updatePlayIcon();

        if (isPanelHidden()) {
            togglePanels(false, animate, -1);
        }

        if (animator.getVisibility() == View.VISIBLE) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(
                    this, R.anim.slide_fade_out);

            animator.startAnimation(fadeOutAnimation);
            // Setting INVISIBLE after startAnimation lets the fade-out play before the view
            // disappears.
            animator.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Down position of the current gesture in view coordinates, compared with later moves to
     * detect a drag.
     */
    private int touchDownX, touchDownY;
    private boolean moved;

    /**
     * Scaled system touch slop set in initPager; a move beyond it on either axis makes the gesture
     * a drag.
     */
    private int touchSlop;
    /**
     * Registered on every pager page to classify each gesture as a tap or a drag and to pause or
     * resume auto-play around it. Returning false lets the page and the pager still handle the
     * event, so swiping keeps working.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                moved = false;

                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();

                onTouchDown();
                break;

            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();

                int dx = (touchDownX - x);
                int dy = (touchDownY - y);

                if (!moved) {
                    // Once set, moved stays true for the rest of the gesture: with a slop of 8, a
                    // move of 10 px followed by a return to the start still counts as a drag.
                    moved = Math.abs(dx) > touchSlop
                            || Math.abs(dy) > touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:

                if (!moved) {
                    // Yes, it's just tap
                    onTap();
                }
                // Called on every up, tap or not, so touching is cleared even if the pager never
                // goes idle.
                onScrollSettled();
                break;
        }

        return false;
    }

    /**
     * 隐藏或者显示上下两栏
     */
    void setPanelsVisible(boolean visible, boolean animate, int duration) {
        // Visibility is set first in both branches; with animate true the slide plays over the new
        // state, and with false the change is immediate.
        if (visible) {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);

            if (!animate) return;
        } else {
            topBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);

            if (!animate) return;
        }

        topBar.startAnimation(createSlideAnimation(true, visible, duration));
        bottomBar.startAnimation(createSlideAnimation(false, visible, duration));
    }

    void tick() {
        // noop
    }

    /**
     * Goes on only when the requested state differs from the current one: the XOR is true exactly
     * when hidden differs from hide, so hiding bars that are already hidden returns early. Hiding
     * also enters full screen, and showing leaves it.
     */
    void togglePanels(boolean hide, boolean animate, int duration) {

        if (!(isPanelHidden() ^ hide)) {
            return;
        }

        if (hide) {
            AppUtils.setFullScreen(this);
        } else {
            AppUtils.clearFullScreen(this);
        }
        setPanelsVisible(!hide, animate, duration);
    }

    // 我收藏这个词语了吗
    boolean isFavorite(int id) {

        // Any non-null record for the id counts as a favorite.
        FavoriteList favorites = App.getAppComponent().getFavoriteList();
        Object record = favorites.getById(id);
        return (record != null);
    }

    /**
     * Picks the id list and starting position: the intent array, else the saved list for
     * pageSetName, else a fresh reshuffle that starts at its first id. The position is the index
     * of lastId in the list, or 0 if it is absent.
     */
    void initPager() {

        moved = false;
        touchDownX = touchDownY = 0;
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        Intent intent = getIntent();
        pageSetName = intent.getStringExtra("name");
        int[] ids = intent.getIntArrayExtra("array");
        int lastId = intent.getIntExtra("last_id", -1);
        if (ids == null || ids.length == 0) {
            if (!TextUtils.isEmpty(pageSetName)) {
                ShuffledIds shuffledIds = App.getHelper().loadShuffled(pageSetName);
                if (shuffledIds != null) {
                    ids = shuffledIds.getIds();
                    lastId = shuffledIds.getLastId();
                }
            }
        }

        // 没有可用的列表时重新打乱
        if (ids == null || ids.length == 0) {
            App.getAppComponent().getShuffledIds().reshuffle();
            ids = App.getAppComponent().getShuffledIds().getIds();
            lastId = ids[0];
        }

        // A negative lastId, such as the -1 default, becomes 0 and matches only if 0 is in the
        // list; otherwise position stays 0. For example, ids {5,9,2} with lastId 9 give position
        // 1.
        lastId = (lastId < 0) ? 0 : lastId;
        int position = 0;
        for(int i=0, N=ids.length; i<N; ++i) {
            if (ids[i] == lastId) {
                position = i;
                break;
            }
        }
        adapter = new SlidePagerAdapter(this, ids);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position, false);
        // Explicit refresh so the icon and the next button match the starting page without relying
        // on a page-change callback.
        updateFavoriteIcon(position);
        updateNextButton();
    }

    /**
     * Shows the active drawable when the id at that position has a favorite record.
     */
    void updateFavoriteIcon(int position) {
        int favoriteId = adapter.ids[position];
        int resId = isFavorite(favoriteId) ?
                R.drawable.idiom_detail_favorite_active
                : R.drawable.idiom_detail_favorite;
        favoriteIcon.setImageResource(resId);
    }

    /**
     * Only the top bar is checked, because setPanelsVisible always shows and hides both bars
     * together.
     */
    boolean isPanelHidden() {
        return topBar.getVisibility() != View.VISIBLE;
    }

    /**
     * Pauses auto-play while a finger is down during play, but keeps playing true so
     * onScrollSettled can resume; the animator is hidden at once, with no animation.
     */
    void onTouchDown() {
        if (!playing) {
            return;
        }

        touching = true;
        updateAutoPlay();

        updatePlayIcon();

        if (animator.getVisibility() == View.VISIBLE) {
            animator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts a new round: stops play, shuffles the current ids, installs a new adapter at position
     * 0 and fades the animator out. The animator is made visible just before the fade so the
     * fade-out plays even though stopPlayback may already have hidden it.
     */
    void reloadPages() {
        stopPlayback(false);
        // Binds the page being left into the shown animator child so the fade-out below shows that
        // page.
        bindPage((IdiomGridView) animator.getCurrentView(), viewPager.getCurrentItem());

        int[] ids = adapter.ids;
        // The shuffle works in place on the array the old adapter held, and the new adapter
        // receives that same reordered array.
        ShuffledIds.shuffle(ids);
        adapter = new SlidePagerAdapter(this, ids);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, false);
        updateFavoriteIcon(0);
        updateNextButton();

        // reset
        animator.setVisibility(View.VISIBLE);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(
                this, R.anim.slide_fade_out);

        animator.startAnimation(fadeOutAnimation);
        animator.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds one IdiomGridView page per id. Views come from a pool filled with seven at
     * construction, go back to it on destroy and are rebound on each instantiate, so a reused view
     * shows its new position.
     */
    private class SlidePagerAdapter extends PagerAdapter implements View.OnClickListener {

        Context context;

        int[] ids;

        ArrayList<IdiomGridView> viewPool;

        public SlidePagerAdapter(Context context, int[] ids) {
            this.context = context;
            this.ids = ids;

            this.viewPool = new ArrayList<>();

            for (int i = 0; i < 7; ++i) {
                IdiomGridView view = createView();
                viewPool.add(view);
            }
        }

        IdiomGridView createView() {

            IdiomGridView gridView = new IdiomGridView(context);
            // Sound effects are off so tapping a page makes no click. Clickable makes the view
            // accept ACTION_DOWN, so the MOVE and UP events of the gesture also reach onTouch.
            gridView.setSoundEffectsEnabled(false);

            gridView.setOnTouchListener(SlideActivity.this);
            gridView.setClickable(true);

            return gridView;
        }

        IdiomGridView obtainView() {
            if (viewPool.isEmpty()) {
                return createView();
            }
            // Takes views from the front of the pool; an empty pool falls back to creating a new
            // view.
            return viewPool.remove(0);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Destroyed pages return to the pool for reuse by instantiateItem.
            viewPool.add((IdiomGridView) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            return ids.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            IdiomGridView gridView = obtainView();
            // The page is bound before addView, so it is filled when it is attached.
            bindPage(gridView, position);

            container.addView(gridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return gridView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the view itself as the page key.
            return view == object;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }
    }

    /**
     * Runs on every finger up and whenever the pager goes idle, and does nothing with play off.
     * During play it clears touching so auto-play resumes and stops any animator animation still
     * running, such as an unfinished flip. It then shows the animator and binds the current page
     * into its shown child.
     */
    void onScrollSettled() {
        if (!playing) {
            return;
        }

        touching = false;
        updateAutoPlay();
        updatePlayIcon();

        animator.clearAnimation();
        animator.getChildAt(0).clearAnimation();
        animator.getChildAt(1).clearAnimation();
        animator.setVisibility(View.VISIBLE);

        bindPage((IdiomGridView) animator.getCurrentView(), viewPager.getCurrentItem());
    }

    /**
     * Copies the current id list into the shared IntBuffer, sets the buffer position to the
     * current id's first index, then opens the composer for a result. For example, with ids
     * {4,7,4} and current item 2, indexOf(4) gives 0, so the position and the id passed both come
     * from index 0.
     */
    void openEditor() {

        // 刷新IntBuffer
        IntBuffer intBuffer = IntBuffer.getInstance();
        intBuffer.clear();

        int[] ids = this.adapter.ids;
        for (int id : ids) {
            intBuffer.add(id);
        }
        int position = viewPager.getCurrentItem();

        int currentId = ids[position];
        position = intBuffer.indexOf(currentId);
        position = (position >= 0) ? position : 0;

        intBuffer.setPosition(position);

        ComposeActivity.startForResult(this, REQUEST_CODE_COMPOSE, ids[position]);
    }

    /**
     * Resets all play flags and forces autoPlayActive false, so the updateAutoPlay call that
     * follows sees a change and starts a fresh tick chain. It also hides the bars with animation
     * and shows the animator bound to the current page. Setting resumed here is what lets the
     * first onResume skip its stop.
     */
    void startPlayback() {

        // prepare auto play
        viewPager.setKeepScreenOn(true);

        playing = true;
        touching = false;
        resumed = true;
        autoPlayActive = false;
        // A tick left queued by the last stop would run beside the new chain.
        autoPlayHandler.removeMessages(MSG_TICK);
        updateAutoPlay();
        updatePlayIcon();

        if (!isPanelHidden()) {
            togglePanels(true, true, -1);
        }

        animator.clearAnimation();
        animator.setVisibility(View.VISIBLE);

        bindPage((IdiomGridView) animator.getCurrentView(), viewPager.getCurrentItem());
    }

    /**
     * Flips the bars: visible bars are hidden with full screen, and hidden bars are shown.
     */
    void onTap() {
        boolean hide = !isPanelHidden();
        togglePanels(hide, true, -1);
    }

    /**
     * Adds or removes the current id, saves the whole list, then sets the icon from the new state
     * without a second lookup.
     */
    void toggleFavorite() {
        int currentItem = viewPager.getCurrentItem();
        int id = this.adapter.ids[currentItem];
        boolean isFavorite = !isFavorite(id);

        FavoriteList favorites = App.getAppComponent().getFavoriteList();
        if (isFavorite) {
            favorites.add(id, "");
        } else {
            favorites.remove(id);
        }
        App.getHelper().saveFavorites(favorites);

        int resId = isFavorite ?
                R.drawable.idiom_detail_favorite_active
                : R.drawable.idiom_detail_favorite;
        favoriteIcon.setImageResource(resId);
    }

    /**
     * Chooses between two drawables by the playing flag alone.
     */
    void updatePlayIcon() {
        int resId = playing ?
                R.drawable.animation_play_pause
                : R.drawable.animation_pause_play;
        playIcon.setImageResource(resId);
    }

    /**
     * Shows the next button only on the last page, for example item 9 of 10; on other pages it is
     * GONE.
     */
    void updateNextButton() {
        boolean endOfSlide = (viewPager.getCurrentItem() + 1) == adapter.getCount();
        nextButton.setVisibility(endOfSlide ? View.VISIBLE : View.GONE);
    }

    // 编辑界面时用到
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the composer returns OK with a positive "last_id", the pager jumps without
        // animation to that id's first position. Missing data, a non-positive id or an id not in
        // the list leaves the page unchanged.
        switch (requestCode) {
            case REQUEST_CODE_COMPOSE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    int lastId = data.getIntExtra("last_id", -1);
                    if (lastId <= 0) {
                        return;
                    }

                    int position = -1;
                    int[] ids = adapter.ids;
                    for(int i=0, N=ids.length; i<N; ++i) {
                        if (ids[i] == lastId) {
                            position = i;
                            break;
                        }
                    }

                    if (position >= 0) {
                        viewPager.setCurrentItem(position, false);
                    }
                }
                break;
        }
    }

    /**
     * Dispatches by the identity of the clicked view; the play icon switches between startPlayback
     * and stopPlayback.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == favoriteButton) {
            toggleFavorite();
        } else if (v == shareButton) {
            openEditor();
        } else if (v == playIcon) {
            if (playing) {
                stopPlayback(true);
            } else {
                startPlayback();
            }
        } else if (v == nextButton) {
            reloadPages();
        }
    }

    /**
     * The exit transition is overridden after super so it applies to this finish; launches with
     * "override" false keep the default.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (overrideTransition) {
            int slideIn = R.anim.out_right_left;
            int slideOut = R.anim.out_left_right;
            overridePendingTransition(slideIn, slideOut);
        }
    }

    /**
     * The no-title request and the window flags come before setContentView, because window
     * features must be requested first. Setup ends by building the pager, hiding the bars and
     * starting playback, so the screen opens already playing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_idiom_slide);

        Intent intent = getIntent();
        overrideTransition = intent.getBooleanExtra("override", true);

        viewPager = findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(this);
        viewPager.setOnClickListener(this);

        // 使用两个页面足以，因为每个滑动页面都需要重设
        animator = findViewById(R.id.animator);
        // advancePage alternates between exactly these two children.
        for (int i = 0; i < 2; ++i) {
            IdiomGridView idiomGridView = new IdiomGridView(this);
            animator.addView(idiomGridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // 上下两栏
        topBar = findViewById(R.id.app_header);

        nextButton = findViewById(R.id.btn_next_page);
        nextButton.setOnClickListener(this);


        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        bottomBar = findViewById(R.id.bottom_bar);

        favoriteButton = findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(this);

        favoriteIcon = findViewById(R.id.iv_favorite);

        playIcon = findViewById(R.id.iv_play);
        playIcon.setOnClickListener(this);

        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        // 顶部留有状态栏位置，需要撑开
        int paddingTop = topBar.getPaddingTop();
        int paddingBottom = topBar.getPaddingBottom();
        int paddingLeft = topBar.getPaddingLeft();
        int paddingRight = topBar.getPaddingRight();
        paddingTop += AppUtils.getStatusBarHeight(this);

        topBar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // go!
        initPager();
        // Hiding without animation leaves the 100 ms unused; startPlayback then finds the bars
        // hidden and skips its animated toggle.
        togglePanels(true, false, 100);
        startPlayback();
    }

    /**
     * Only the idle state acts: a settled pager resumes auto-play through onScrollSettled.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                onScrollSettled();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the favorite icon and the next button in step with each page change, including changes
     * made by auto-play.
     */
    @Override
    public void onPageSelected(int position) {
        updateFavoriteIcon(position);
        updateNextButton();
    }

    /**
     * Clearing resumed stops the tick chain. The list and the current id are saved under
     * pageSetName so the next initPager can resume at the same idiom.
     */
    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;
        updateAutoPlay();

        viewPager.setKeepScreenOn(false);

        if (!TextUtils.isEmpty(pageSetName)) {
            int[] ids = adapter.ids;
            int lastId = ids[viewPager.getCurrentItem()];

            ShuffledIds shuffledIds = new ShuffledIds(lastId, ids);
            App.getHelper().saveShuffled(shuffledIds, pageSetName);
        }

    }

    /**
     * resumed is false only after onPause, so a return to the screen lands stopped with the bars
     * shown; the first resume after onCreate skips this.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!resumed) {
            resumed = true;
            stopPlayback(false);
        }
    }
}
