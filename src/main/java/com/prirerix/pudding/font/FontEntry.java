/*
 * Describes one font (a built-in family, a user import or a file found on storage) that Gson
 * stores and reads through the serialized field names. The transient fields (cached base name,
 * priority and selection) are left out of JSON, so after a read they start as null, 0 and false
 * until callers set them. The validity check and the CJK-name size rule decide whether a font is
 * read from its file at all.
 */
package com.prirerix.pudding.font;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import app.utils.UuidUtils;

import com.prirerix.pudding.model.Item;

public class FontEntry extends Item {

    @SerializedName("name")
    String name;

    /**
     * Stored under the JSON key "uri". A built-in entry holds a generic family name or an empty
     * string, a scanned entry holds the file name, and a user import holds the name of its copied
     * file.
     */
    @SerializedName("uri")
    String family;

    @SerializedName("source")
    String path;

    @SerializedName("md5")
    String checksum;

    @SerializedName("lang")
    int lang;

    @SerializedName("size")
    long size;

    /**
     * Filled on the first call to getBaseName and never reset, which holds because name has no
     * setter.
     */
    transient String cachedBaseName;

    // 选择的时候的优先级
    transient int priority;

    // 是否选中
    transient boolean selected;

    public FontEntry(@NonNull String name, @NonNull String family, @NonNull String path, int lang, long size) {
        // Gets a new random id and an empty checksum; the import task computes the checksum when
        // it finds it empty.
        this(UuidUtils.randomUuid(), name, family, path, "", lang, size);
    }

    public FontEntry(@NonNull String id, @NonNull String name, @NonNull String family, @NonNull String path, @NonNull String checksum, int lang, long size) {
        super(id);
        this.name = name;
        this.family = family;
        this.path = path;
        this.checksum = checksum;
        this.lang = lang;
        this.size = size;
    }

    public int getLang() {
        return lang;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }


    public String getPath() {
        return path;
    }

    public String getFamily() {
        return family;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getPriority() {
        return priority;
    }

    @NonNull
    public String getBaseName() {
        if (cachedBaseName != null) {
            return cachedBaseName;
        }
        if (TextUtils.isEmpty(name)) {
            cachedBaseName = "";
            return cachedBaseName;
        }

        String result = name;
        // Cuts at the last underscore only when it is not the first character: "Song_Bold" gives
        // "Song", while "_x" stays "_x".
        int pos = result.lastIndexOf('_');
        if (pos > 0) {
            result = result.substring(0, pos);
        }

        cachedBaseName = result;
        return cachedBaseName;
    }



    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 文件是否有效
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Zero-size entries, such as the built-in families, are never valid.
        if (size <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 大于 1M，或者非中文名字
     */
    public boolean isLargeOrNonCjk() {
        // Name must be non-null, so callers check isValid first. Example: a CJK name at 500 KB
        // gives false, and the same name at 2 MB gives true.
        return !hasChinese(name) || size > 1048576;
    }

    boolean hasChinese(String str) {
        final int n = str.length();
        for (int i = 0; i < n; i++) {
            if (isCJK(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    boolean isCJK(char ch) {
        // Tests one UTF-16 code unit against U+4E00 to U+9FA5, so surrogate halves never count.
        return ch >= 0x4e00 && ch <= 0x9fa5;
    }


}
