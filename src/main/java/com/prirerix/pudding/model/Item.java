package com.prirerix.pudding.model;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of a JSON catalogue, known by its id.
 */
public class Item {

    /**
     * Gson fills this from the "id" key. ItemList.findById matches items on it.
     */
    @SerializedName("id")
    protected String id;

    public Item(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
