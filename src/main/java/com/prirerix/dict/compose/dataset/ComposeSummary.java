/*
 * Holds the id and creation time of one compose row, filled by ComposeDaoImpl.listSummaries from a
 * query sorted by modification time.
 */
package com.prirerix.dict.compose.dataset;

import androidx.room.ColumnInfo;

/**
 * 作文摘要
 */
public class ComposeSummary {
    @ColumnInfo(name = "id")
    int id;

    @ColumnInfo(name = "created")
    long created;

    public ComposeSummary(int id){
        this.id = id;
        this.created = 0L;
    }

    public int getId(){
        return id;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setModified(long modified) {
    }
}
