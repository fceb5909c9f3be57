/*
 * Builds the explanation text of an entry as a SpanTextBuilder subclass. The factories fix which
 * section codes are rendered, and the overridden append hooks decide what each section writes into
 * the shared SpannableStringBuilder. Each section ends with a blank line, and the source section
 * reads its text from the IdList story of the current entry.
 */
package com.prirerix.pudding.span;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.calvera.cidian.App;

import com.prirerix.pudding.text.favorite.FavoriteStore;

import app.data.IdList;

import java.util.ArrayList;
import java.util.List;

public class ExplanationBuilder extends SpanTextBuilder {

    protected ExplanationBuilder(Activity context, List<Integer> sectionTypes) {
        super(context, sectionTypes);
    }

    /**
     * Copies the raw section codes, in the given order, into the list the base builder renders.
     */
    public static SpanTextBuilder ofTypes(Activity context, int[] types) {
        List<Integer> list = new ArrayList<>();
        for (int sect : types) {
            list.add(sect);
        }
        return new ExplanationBuilder(context, list);
    }

    /**
     * Uses the stored favorite section codes; the flag reaches listCodes as hideDisabled, so true
     * leaves out sections the user made invisible.
     */
    public static ExplanationBuilder ofSections(Activity context, boolean asc) {
        List<Integer> list = FavoriteStore.getInstance().listCodes(asc);
        return new ExplanationBuilder(context, list);
    }

    @Override
    CharSequence joinLines(String[] lines, boolean autoNumber, boolean autoNumberMulti, String separator) {
        StringBuilder text = new StringBuilder();
        int len = lines.length;
        if (len > 1) {
            for (int i = 0; i < lines.length; i++) {
                if (autoNumberMulti) {
                    text.append(numerals.charAt(i));
                    text.append(' ');
                }
                text.append(lines[i]);
                text.append('\n');
            }
            if (text.length() > 0) {
                text.deleteCharAt(text.length() - 1);
            }
        } else {
            if (autoNumber) {
                text.append(numerals.charAt(0));
                text.append(' ');
            }
            text.append(lines[0]);
        }
        return text;
    }

    @Override
    void appendPronunciation(SpannableStringBuilder builder, int section, int index, int start) {
        appendTitle(builder, section);
        builder.append(pronunciation.getPinyin());
        builder.append('\n');
        builder.append('\n');
    }

    @Override
    void appendIdioms(final SpannableStringBuilder builder, int section, String[] idioms) {
        super.appendList(builder, section, idioms, true, true, null);
    }

    @Override
    int[] appendList(SpannableStringBuilder builder, int section, String[] items, boolean append1, boolean appendN, String divider) {
        return super.appendList(builder, section, items, append1, appendN, divider);
    }

    @Override
    void appendEntryHeader(SpannableStringBuilder builder, int section) {
        builder.append(entry.getTitle());
        builder.append('\n');
        builder.append('\n');
    }

    @Override
    void appendSource(SpannableStringBuilder builder, int section, String name) {
        // Returns without writing anything, not even the title, when no story exists for the entry
        // or its text is empty.
        IdList.Story story = App.getAppComponent().getIdList().loadStory(entry.getId());
        if (null == story) {
            return;
        }
        String text = story.getStory();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (sectionTypes.size() > 2) {
            appendTitle(builder, section);
        }
        builder.append(text);
        builder.append('\n');
        builder.append('\n');
    }

}
