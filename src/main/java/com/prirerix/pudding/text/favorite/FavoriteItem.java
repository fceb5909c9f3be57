/*
 * Gson-mapped description of one favorite section: an id inherited from Item, plus a display name
 * and visible, editable and draggable flags. The copy constructor gives FavoriteStore and
 * FavoriteList separate items to edit.
 */
package com.prirerix.pudding.text.favorite;

import com.google.gson.annotations.SerializedName;

import com.prirerix.pudding.model.Item;

public class FavoriteItem extends Item {

    @SerializedName("name")
    String name;

    @SerializedName("visible")
    boolean visible;

    @SerializedName("editable")
    boolean editable;

    @SerializedName("draggable")
    boolean draggable;

    public FavoriteItem(FavoriteItem source) {
        super(source.id);
        this.name = source.name;
        this.visible = source.visible;
        this.editable = source.editable;
        this.draggable = source.draggable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object other) {
            // Equality looks only at the id and the visible flag, so two items that differ only in
            // name, editable or draggable compare equal; the XOR is true when exactly one side is
            // visible.
            if (!(other instanceof FavoriteItem)) {
                return false;
            }
            FavoriteItem different = (FavoriteItem) other;
            if (!different.id.equals(id)) {
                return false;
            }
            if (different.visible ^ visible) {
                return false;
            }
            return true;
        }

}
