/*
 * Holds a catalogue's update time and its items, with fields keyed for Gson by the SerializedName
 * names. Every list method goes through getItems, which puts an empty list in place of a null one
 * (as JSON "items": null would leave), so callers never meet a null list.
 */
package com.prirerix.pudding.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON catalogue of items ({"update_time": ms, "items": [...]}).
 */
public class ItemList<T extends Item> {

    @SerializedName("update_time")
    protected long updateTime;

    @SerializedName("items")
    protected List<T> items = new ArrayList<>();

    public ItemList() {
    }

    public List<T> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /** The first item with that id, or null. */
    public T findById(String id) {
        for (T item : getItems()) {
            // TextUtils.equals also matches two nulls, so findById(null) returns the first item
            // without an id. With duplicate ids, the earliest one wins.
            if (TextUtils.equals(item.getId(), id)) {
                return item;
            }
        }
        return null;
    }

    public void addItem(T item) {
        getItems().add(item);
    }

    public void insertItem(int index, T item) {
        // The index must lie in 0..size(), else the list throws IndexOutOfBoundsException.
        getItems().add(index, item);
    }

    public boolean removeItem(T item) {
        return getItems().remove(item);
    }

    public T getItem(int index) {
        return getItems().get(index);
    }

    public int size() {
        return getItems().size();
    }

    public boolean isEmpty() {
        return getItems().isEmpty();
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
