package com.calvera.cidian;

import app.data.Anchor;
import app.data.DataRepository;
import app.data.FavoriteList;
import app.data.HistoryList;
import app.data.IdList;
import app.data.IdiomGroups;
import app.data.IdiomRepository;
import app.data.MistakeBook;
import app.data.ProgressStore;
import app.data.QuestionList;
import app.data.ShuffledIds;

import java.util.EnumMap;

/**
 * Loads each data store once, on first use, and hands it out.
 */
public class AppComponent {
    private final DataRepository helper;

    private IdiomRepository idiomRepository;
    private final EnumMap<IdiomGroups.SortMode, IdiomGroups> groups = new EnumMap<>(IdiomGroups.SortMode.class);
    private IdList idList;
    private FavoriteList favoriteList;
    private HistoryList historyList;
    private QuestionList questionList;
    private ProgressStore progressStore;
    private MistakeBook mistakeBook;
    private Anchor anchor;
    private ShuffledIds shuffledIds;

    AppComponent(DataRepository helper) {
        this.helper = helper;
    }

    /**
     * Each getter is synchronized, so callers on two threads load a store only once. A load that
     * returns null is not kept and is tried again on the next call.
     */
    public synchronized IdiomRepository getIdiomRepository() {
        if (idiomRepository == null) {
            idiomRepository = helper.loadIdioms();
        }
        return idiomRepository;
    }

    /**
     * One IdiomGroups per sort mode, each loaded separately the first time that mode is asked for.
     */
    public synchronized IdiomGroups getIdiomGroups(IdiomGroups.SortMode mode) {
        IdiomGroups result = groups.get(mode);
        if (result == null) {
            result = helper.loadGroups(mode);
            groups.put(mode, result);
        }
        return result;
    }

    /** Ids of the idioms that have a story. */
    public synchronized IdList getIdList() {
        if (idList == null) {
            idList = helper.loadStoryIds();
        }
        return idList;
    }

    public synchronized FavoriteList getFavoriteList() {
        if (favoriteList == null) {
            favoriteList = helper.loadFavorites();
        }
        return favoriteList;
    }

    public synchronized HistoryList getHistoryList() {
        if (historyList == null) {
            historyList = helper.loadHistory();
        }
        return historyList;
    }

    public synchronized QuestionList getQuestionList() {
        if (questionList == null) {
            questionList = helper.loadQuestions();
        }
        return questionList;
    }

    public synchronized ProgressStore getProgressStore() {
        if (progressStore == null) {
            progressStore = helper.loadProgress();
        }
        return progressStore;
    }

    public synchronized MistakeBook getMistakeBook() {
        if (mistakeBook == null) {
            mistakeBook = helper.loadMistakes();
        }
        return mistakeBook;
    }

    public synchronized Anchor getAnchor() {
        if (anchor == null) {
            anchor = helper.loadAnchor();
        }
        return anchor;
    }

    /** Every idiom id in a random order, shared by the random list, the game and the slideshow. */
    public synchronized ShuffledIds getShuffledIds() {
        // Loads the idiom repository first if needed, under the same lock. After reset the order
        // is drawn anew.
        if (shuffledIds == null) {
            shuffledIds = ShuffledIds.of(getIdiomRepository());
        }
        return shuffledIds;
    }

    /**
     * A list screen has stopped: the list it showed (and may have changed) is saved and dropped,
     * and the given one (null: none) takes its place, so the next use reads what was saved.
     */
    public synchronized void setCurrentList(FavoriteList list) {
        // Passing the list already held saves it and keeps it. Passing null saves it and drops it,
        // so the next getFavoriteList reads the saved copy.
        if (favoriteList != null) {
            helper.saveFavorites(favoriteList);
        }
        favoriteList = list;
    }

    public synchronized void setCurrentList(HistoryList list) {
        if (historyList != null) {
            helper.saveHistory(historyList);
        }
        historyList = list;
    }

    /** Drops every loaded store (after a change of language), so each is loaded again on use. */
    public synchronized void reset() {
        // Nothing is saved here. A changed favourite or history list must go through
        // setCurrentList first, or its changes are lost.
        idiomRepository = null;
        groups.clear();
        idList = null;
        favoriteList = null;
        historyList = null;
        questionList = null;
        progressStore = null;
        mistakeBook = null;
        anchor = null;
        shuffledIds = null;
    }

    /**
     * getStorage and getItemSource return the same repository.
     */
    public DataRepository getStorage() {
        return helper;
    }

    public DataRepository getItemSource() {
        return helper;
    }
}
