/*
 * Owns the three stages laid over one ViewAnimator and tracks which stage is current. The
 * activity's back, resume, pause, destroy and result callbacks go only to that stage and are
 * ignored until one is shown. Stages hand control to each other through the package methods here:
 * a round's end calls showListStage, submit calls showReview, and the review's back calls showGame
 * or restartGame. Each method sets current and flips the animator to that stage's index.
 * findOrInflate and findViewIndex let each stage inflate its ViewStub on first use.
 */
package com.gardetec.dict.guessplay;

import com.calvera.cidian.R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ViewAnimator;

import app.data.IdiomRepository;

import java.util.List;

public class GuessController {

    Activity activity;
    ViewAnimator flipper;
    GameStage gameStage;
    GuessPlayPage listStage;
    ResultStage reviewStage;
    GuessPlayBase current;

    public GuessController(Activity activity) {
        this.activity = activity;
        flipper = activity.findViewById(R.id.view_flipper);
        gameStage = new GameStage(this, R.id.view_game, R.id.view_game_base);
        listStage = new GuessPlayPage(this, R.id.view_stage, R.id.view_stage_base);
        reviewStage = new ResultStage(this, R.id.view_review, R.id.view_review_base);
    }

    public void onBack() {
        if(current != null) {
            current.onBack();
        }
    }

    public void onResume() {
        if(current != null) {
            current.onResume();
        }
    }

    public void onPause() {
        if(current != null) {
            current.onPause();
        }
    }

    public void onDestroy() {
        if(current != null) {
            current.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Mode 2 makes the review's back and button return to the paused round.
     */
    void showReview(int level) {
        reviewStage.showResult(level, 2);
        current = reviewStage;
        flipper.setInAnimation(activity, R.anim.slide_in_left);
        flipper.setOutAnimation(activity, R.anim.fade_in);
        flipper.setDisplayedChild(current.viewIndex);
    }

    /**
     * Always starts level -1. loadEntries replays the same idioms when the last round also ran at
     * -1 with a full list, and draws new ones otherwise.
     */
    void restartGame(final int currentLevel) {
        releaseStages();

        gameStage.startLevel(-1);
        current = gameStage;
        flipper.setInAnimation(activity, R.anim.fade_in);
        flipper.setOutAnimation(activity, R.anim.slide_out_left);
        flipper.setDisplayedChild(current.viewIndex);
    }

    void showGame() {
        gameStage.resumeFromDialog();
        current = gameStage;
        flipper.setInAnimation(activity, R.anim.fade_in);
        flipper.setOutAnimation(activity, R.anim.slide_out_left);
        flipper.setDisplayedChild(current.viewIndex);
    }

    void showListStage(int level, int elapsedSeconds, List<IdiomRepository.Idiom> entries) {
        listStage.bind(level, elapsedSeconds, entries);
        current = listStage;
        flipper.setInAnimation(activity, R.anim.stage_enter);
        flipper.setOutAnimation(activity, R.anim.fade_in);
        flipper.setDisplayedChild(current.viewIndex);
    }

    /** Back to the running round; with show, its help menu opens. */
    void showHint(boolean show) {
        showGame();
        if (show) {
            gameStage.showHintMenu();
        }
    }

    /** A new round at the given level (the list stage's retry and next). */
    void startLevel(int level) {
        releaseStages();
        gameStage.startLevel(level);
        current = gameStage;
        flipper.setInAnimation(activity, R.anim.fade_in);
        flipper.setOutAnimation(activity, R.anim.slide_out_left);
        flipper.setDisplayedChild(current.viewIndex);
    }

    /**
     * Like restartGame but without releasing stages or setting animations, so the flip uses
     * whatever animations were set last.
     */
    public void resetToGame() {
        gameStage.startLevel(-1);
        current = gameStage;
        flipper.setDisplayedChild(current.viewIndex);
    }


    /**
     * The transition override follows finish, as the platform expects for a closing activity.
     */
    void closeActivity(boolean animate) {
        activity.finish();
        if(animate) {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);
        } else {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out_left);
        }
    }

    /**
     * While viewId is still found it is a ViewStub, and inflate replaces it in the animator. After
     * that, only fallbackViewId is looked up.
     */
    View findOrInflate(int viewId, int fallbackViewId) {
        View view = flipper.findViewById(viewId);
        if(view != null) {
            return ((ViewStub) view).inflate();
        }

        return flipper.findViewById(fallbackViewId);
    }

    /**
     * Each stage's constructor calls this before inflation. An inflated stub takes the stub's
     * place in its parent, so the index stays valid. Returns -1 when neither id is found.
     */
    int findViewIndex(int viewId, int fallbackViewId) {
        View view = flipper.findViewById(viewId);
        if(view != null) {
            return flipper.indexOfChild(view);
        }

        view = flipper.findViewById(fallbackViewId);
        return view != null ? flipper.indexOfChild(view) : -1;
    }

    void releaseStages() {
        gameStage.onRelease();
        listStage.onRelease();
    }

}
