/*
 * Keeps the user's ordered choice of dictionary sections and maps each section id to a numeric
 * section code. A lazily created singleton holds the id-to-code table, the bundled default hints
 * read from assets and the user list read from sections.json in the data directory. getFavorites
 * merges the two lists, listCodes turns the result into codes for renderers, and save writes the
 * user list back. The hints are cached on first read, and the user list is cached once it is
 * loaded or set.
 */
package com.prirerix.pudding.text.favorite;

import android.text.TextUtils;
import android.util.Pair;

import app.utils.JsonUtils;

import com.calvera.cidian.App;

import com.prirerix.pudding.model.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoriteStore {

    private static FavoriteStore instance;

    File favoritesFile;

    /**
     * Static but filled only by the constructor, so codeOf and nameOf need getInstance to have run
     * first.
     */
    static ArrayList<Pair<String, Integer>> fieldCodes;

    FavoriteList favorites, hints;

    /**
     * Matches the item's id key, as isVisible does, ignoring case. Returns -1 when the key is
     * unknown, and callers skip codes of 0 or below.
     */
    static int codeOf(FavoriteItem info) {
        String name = info.getId();
        for (Pair<String, Integer> pair : fieldCodes) {
            if (pair.first.equalsIgnoreCase(name)) {
                return  pair.second;
            }
        }
        return -1;
    }

    static String nameOf(int code) {
        // Returns the first id registered for the code, or an empty string, which isVisible reads
        // as hidden.
        for (Pair<String, Integer> pair : fieldCodes) {
            if (pair.second == code) {
                return pair.first;
            }
        }
        return "";
    }

    private FavoriteStore() {
        fieldCodes = new ArrayList<>();
        fieldCodes.add(new Pair<String, Integer>("name", 11));
        fieldCodes.add(new Pair<String, Integer>("pinyin", 12));
        fieldCodes.add(new Pair<String, Integer>("def", 13));
        fieldCodes.add(new Pair<String, Integer>("disrc", 14));
        fieldCodes.add(new Pair<String, Integer>("usage", 16));
        fieldCodes.add(new Pair<String, Integer>("conj", 17));
        fieldCodes.add(new Pair<String, Integer>("example", 19));
        fieldCodes.add(new Pair<String, Integer>("src", 15));
        fieldCodes.add(new Pair<String, Integer>("same", 20));
        fieldCodes.add(new Pair<String, Integer>("syn", 21));
        fieldCodes.add(new Pair<String, Integer>("ant", 22));
        fieldCodes.add(new Pair<String, Integer>("also", 23));
        fieldCodes.add(new Pair<String, Integer>("ref", 24));
        fieldCodes.add(new Pair<String, Integer>("story", 25));
        fieldCodes.add(new Pair<String, Integer>("compose", 26));
        fieldCodes.add(new Pair<String, Integer>("memo", 27));

        favoritesFile = new File(AppContext.getDataDir(), "sections.json");
    }

    public static final FavoriteStore getInstance() {
        if (null == instance) {
            instance = new FavoriteStore();
        }
        return instance;
    }

    FavoriteList loadHints() {
        // Read once from the bundled asset and then reused.
        if (null != hints) {
            return hints;
        }
        App app = App.getInstance();
        hints = JsonUtils.readJsonFromAssets(app, "idiom/hint_ds.json", FavoriteList.class);
        return hints;
    }

    public List<Integer> listCodes(boolean hideDisabled) {
        // Follows the list's own order. For example, with the items name (visible), pinyin
        // (hidden) and an unknown id, true yields [11] and false yields [11, 12]; unknown ids are
        // always dropped.
        ArrayList<Integer> listCodes = new ArrayList<>();
        List<FavoriteItem> infoList = getFavorites().getItems();
        for (FavoriteItem info : infoList) {
            // 跳过不可见项目
            if (hideDisabled && !info.isVisible()) {
                continue;
            }
            int code = codeOf(info);
            if (code <= 0) {
                continue;
            }
            listCodes.add(code);
        }
        return listCodes;
    }

    public void setFavorites(FavoriteList other) {
        // A null list is ignored, so the cached one is kept.
        if (null == other) {
            return;
        }
        favorites = other;
    }

    public boolean isVisible(int code) {
        String name = nameOf(code);
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        FavoriteList sections = getFavorites();
        FavoriteItem info = sections.findById(name);
        if (null == info) {
            return false;
        }
        return info.isVisible();
    }

    public FavoriteList getFavorites() {
        if (null != favorites) {
            return favorites;
        }
        FavoriteList hints = loadHints();
        // Without a user file the hints are returned but not cached in favorites, so save writes
        // nothing until setFavorites supplies a list.
        if (favoritesFile.exists()) {
            favorites = JsonUtils.readJsonFromFile(favoritesFile, FavoriteList.class);
            // 同步词条信息
            List<FavoriteItem> infoList = favorites.getItems();
            // For ids also found in the hints, the display name and the editable and draggable
            // flags come from the hints, so only visibility and order are taken from the user's
            // file.
            for (FavoriteItem info : infoList) {
                FavoriteItem value = hints.findById(info.getId());
                if (null == value) {
                    continue;
                }
                info.editable = value.editable;
                info.draggable = value.draggable;
                info.name = value.name;
            }
            // 添加遗漏的
            List<FavoriteItem> itemList = hints.getItems();
            for (FavoriteItem info : itemList) {
                FavoriteItem value = favorites.findById(info.getId());
                if (null != value) {
                    continue;
                }
                // Sections the hints know but the file lacks are added as copies: compose goes to
                // position 2 and every other one goes at the end.
                if (info.getId().equals("compose")) {
                    favorites.insertItem(2, new FavoriteItem(info));
                } else {
                    favorites.addItem(new FavoriteItem(info));
                }
            }

        } else {
            return hints;
        }
        return favorites;
    }

    public void save() {
        // Nothing is written until favorites has been loaded from the file or set.
        if (null == favorites) {
            return;
        }
        JsonUtils.writeJsonToFile(favorites, favoritesFile);
    }

}
