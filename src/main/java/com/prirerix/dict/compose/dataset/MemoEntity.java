/*
 * Room entity for the memo table, the one created by ComposeManager's version 1 to 2 migration: an
 * id, name and text with creation and modification times and four spare columns, two long and two
 * string. It matches the compose entity minus the valid flag and the name index, and getTextLines
 * splits the text into trimmed non-blank lines.
 */
package com.prirerix.dict.compose.dataset;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

/**
 * 实体
 * 1. 字段有4个扩展 (长整型/字符串)
 */
@Entity(tableName = "memo")
public class MemoEntity {
    @PrimaryKey
    @ColumnInfo(name = "id")
    int id;
    @ColumnInfo(name = "name")
    String name;
    @ColumnInfo(name = "text")
    String text;

    /**
     * Milliseconds from System.currentTimeMillis.
     */
    @ColumnInfo(name = "created")
    long created;
    @ColumnInfo(name = "modified")
    long modified;
    @ColumnInfo(name = "ext_long")
    long extLong;
    @ColumnInfo(name = "ext_long2")
    long extLong2;
    @ColumnInfo(name = "ext_str")
    String extStr;
    @ColumnInfo(name = "ext_str2")
    String extStr2;

    /**
     * Both timestamps start at the same current time.
     */
    MemoEntity(int id, String name, String text){
        this.id = id;
        this.name = name;
        this.text = text;
        this.created = System.currentTimeMillis();
        this.modified = created;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }

    public long getExtLong() {
        return extLong;
    }

    public void setExtLong(long extLong) {
        this.extLong = extLong;
    }

    public void setExtStr2(String extStr2) {
        this.extStr2 = extStr2;
    }

    public long getExtLong2() {
        return extLong2;
    }

    public void setExtLong2(long extLong2) {
        this.extLong2 = extLong2;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtStr() {
        return extStr;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExtStr2() {
        return extStr2;
    }

    public int getId() {
        return id;
    }

    public long getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /**
     * Null, empty or whitespace-only text yields null, not an empty array. Example: "x\r\n\n y "
     * gives ["x", "y"], as blank lines are dropped and trim strips spaces and carriage returns.
     */
    public String[] getTextLines(){
        if(TextUtils.isEmpty(text)){
            return null;
        }

        String content = text.trim();
        if(TextUtils.isEmpty(content)){
            return null;
        }

        ArrayList<String> lines = new ArrayList<>();
        for(String line : content.split("\\n")){
            line = line.trim();
           if (!TextUtils.isEmpty(line)){
               lines.add(line);
           }
        }

        return lines.toArray(new String[lines.size()]);
    }
}
