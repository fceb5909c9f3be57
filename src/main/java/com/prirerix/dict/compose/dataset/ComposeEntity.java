/*
 * Room entity for the compose table, indexed on name, holding an id, a name, a text, a validity
 * flag, creation and modification times and four spare extension columns. Instances come from the
 * DAO's findById or from ComposeManager.saveEntry, and getTextLines breaks the text into trimmed,
 * non-blank lines.
 */
package com.prirerix.dict.compose.dataset;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

/**
 * 作文实体
 */
@Entity(tableName = "compose", indices = @Index(value = "name"))
public class ComposeEntity {
    @PrimaryKey
    @ColumnInfo(name = "id")
    int id;
    @ColumnInfo(name = "name")
    String name;
    @ColumnInfo(name = "text")
    String text;
    /**
     * Stored as 0 or 1; ComposeManager sets it to whether text contains name.
     */
    @ColumnInfo(name = "valid")
    boolean valid;

    /**
     * Times are in milliseconds from System.currentTimeMillis.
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
     * Both timestamps start equal at the current time; the DAO then overwrites them with stored
     * values.
     */
    ComposeEntity(int id, String name, String text){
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

    public void setValid(boolean valid) {
        this.valid = valid;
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

    public boolean isValid() {
        return valid;
    }

    /**
     * Returns null for null, empty or whitespace-only text. Example: "  a \n\n b\r\n" trims to "a
     * \n\n b", splits into "a ", "" and " b", and yields ["a", "b"]; trim also drops the carriage
     * return of Windows-style line ends.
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
