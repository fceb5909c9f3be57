/*
 * Holds Gson-mapped pairs of language code and text, and picks the text for one language.
 */
package com.prirerix.pudding.font;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LocalizedTexts {

    @SerializedName("list")
    public ArrayList<LocalizedText> texts;

    public static class LocalizedText {

        @SerializedName("lang")
        public int lang;

        @SerializedName("text")
        public String text;
    }

    /**
     * With no matching language it returns the first entry, so the list must be non-null and
     * non-empty.
     */
    public LocalizedText getText(int lang) {
        for(LocalizedText text: texts) {
            if (text.lang == lang) {
                return text;
            }
        }
        return texts.get(0);
    }
}
