/*
 * Ordered list of favorite sections that Gson loads from JSON. The copy constructor builds a new
 * list of copied items, so editing the copy leaves the source untouched.
 */
package com.prirerix.pudding.text.favorite;

import com.prirerix.pudding.model.ItemList;

import java.util.ArrayList;
import java.util.List;

public class FavoriteList extends ItemList<FavoriteItem> {

    public FavoriteList(FavoriteList sections) {
        items = new ArrayList<>();
        List<FavoriteItem> dset = sections.getItems();
        int N = dset.size();
        this.items = new ArrayList<>(N);
        for (FavoriteItem info : dset) {
            this.items.add(new FavoriteItem(info));
        }

    }

    @Override
    public boolean equals(Object other) {
        // Two lists are equal only when they have the same size and equal items at each index, so
        // reordering sections makes them differ.
        if (!(other instanceof FavoriteList)) {
            return false;
        }
        FavoriteList different = (FavoriteList) other;
        if (different.size() != size()) {
            return false;
        }
        int n = different.size();
        for (int i = 0; i < n; i++) {
            FavoriteItem dItem = different.getItem(i);
            FavoriteItem thisItem = getItem(i);
            if (!dItem.equals(thisItem)) {
                return false;
            }
        }
        return true;
    }

}
