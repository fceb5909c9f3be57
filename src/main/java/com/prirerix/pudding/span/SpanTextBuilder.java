/*
 * Turns one dictionary entry into styled text, appending one section per type code in the order of
 * the list given at construction. build and buildFiltered store the entry's first body, its sense
 * and its first pronunciation in fields, then call appendSection for each code. hasSection skips
 * codes with no content, and each append method adds a title, the section text and a blank line to
 * the shared builder. WordSpan marks tappable words, book titles and the speaker icon, and
 * LineDrawableSpan backs composed text and memos. Trailing newlines are trimmed at the end.
 */
package com.prirerix.pudding.span;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.calvera.cidian.App;
import com.prirerix.pudding.R;
import com.prirerix.dict.compose.dataset.ComposeEntity;
import com.prirerix.dict.compose.dataset.ComposeManager;
import com.prirerix.dict.compose.dataset.MemoEntity;
import com.prirerix.dict.compose.dataset.MemoRepository;
import com.prirerix.pudding.text.favorite.FavoriteStore;
import app.data.IdList;
import app.data.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanTextBuilder {

    Activity activity;
    /**
     * Section codes in display order. appendList and appendSource also read its size to decide
     * whether to print a title.
     */
    List<Integer> sectionTypes;

    /**
     * Replaced by each build call and shared by the append methods; the returned text is this same
     * object.
     */
    SpannableStringBuilder builder;
    /**
     * Set by build or buildFiltered before any append method runs. The append methods read these
     * fields instead of taking them as parameters.
     */
    Item entry;
    Item.Body sense;
    Item.Sense details;
    Item.Pronunciation pronunciation;

    /**
     * Scratch list, cleared and refilled by findBookTitles for each line in linkWords.
     */
    ArrayList<Point> bookTitleRanges;
    Pattern bookTitlePattern;
    /**
     * Characters used as item numbers, indexed by position, so a list may have no more items than
     * this string has characters.
     */
    String numerals;


    protected SpanTextBuilder(Activity activity, List<Integer> sectionTypes) {
        this.activity = activity;
        this.sectionTypes = sectionTypes;
        this.numerals = activity.getString(R.string.section_numerals);
        this.bookTitleRanges = new ArrayList<>();
        // Non-greedy, so each 《…》 pair matches on its own, and group 1 is the text between the
        // marks.
        this.bookTitlePattern = Pattern.compile("《(.*?)》");
    }


    /**
     * Sets a bold span on each non-overlapping occurrence of data in text, scanning left to right.
     * text must be the string ss was built from, so the offsets line up. Example: text 一石二鸟一石 with
     * data 一石 marks 0..2 and 4..6.
     */
    public static SpannableString markBold(SpannableString ss, String text, String data) {
        if (TextUtils.isEmpty(data)) {
            return ss;
        }
        if (text.indexOf(data) < 0) {
            return ss;
        }

        int offset = 0;
        while (true) {
            offset = text.indexOf(data, offset);
            if (offset < 0) {
                break;
            }

            // Moves past the match so the next search starts after it; the span covers the range
            // just passed.
            offset += data.length();
            StyleSpan span = new StyleSpan(Typeface.BOLD);
            ss.setSpan(span, offset - data.length(), offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }


    public static SpanTextBuilder ofSections(Activity activity, boolean forBrowse) {
        FavoriteStore sectionStore = FavoriteStore.getInstance();
        // Codes come from FavoriteStore, in its order for the browse view or the other view.
        List<Integer> sectionTypes = sectionStore.listCodes(forBrowse);
        return new SpanTextBuilder(activity, sectionTypes);
    }

    public static SpanTextBuilder ofTypes(Activity activity, int[] sectionTypes) {
        List<Integer> types = new ArrayList<>();
        for(int type : sectionTypes) {
            types.add(type);
        }
        return new SpanTextBuilder(activity, types);
    }

    /**
     * Breaks line at each comma character into separate lines, puts a tab before each when indent
     * is set, and drops the final newline. If the comma is absent or appears only at index 0, the
     * line stays whole. Example: a，b with indent gives tab a, newline, tab b.
     */
    static String indentLines(String line, char comma, boolean indent) {
        if (line.indexOf(comma) <= 0) {
            if (indent) {
                return new StringBuilder().append('\t').append(line).toString();
            }
            return line;
        }

        // split drops trailing empty parts, so a line with one trailing comma yields one part and
        // is returned whole.
        String[] lines = line.split(String.valueOf(comma));
        if (lines == null || lines.length <= 1) {
            if (indent) {
                return new StringBuilder().append('\t').append(line).toString();
            }
            return line;
        }

        StringBuilder builder = new StringBuilder();
        for (String text : lines) {
            if (indent) {
                builder.append('\t');
            }
            builder.append(text).append('\n');
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }


    /**
     * Keeps the length and order of defs; every element must be non-null.
     */
    static String[] extractNames(Item.Definition[] defs) {
        String[] names = new String[defs.length];
        for (int index = 0; index < defs.length; index++) {
            names[index] = defs[index].getDefinition();
        }
        return names;
    }


    /**
     * 判断词条是否有该Section的内容；未列出的Section默认存在
     */
    public static boolean hasSection(Item entry, int code) {
        if (entry == null) {
            return false;
        }

        // Both arrays are indexed at 0, so the entry needs at least one body with at least one
        // pronunciation.
        Item.Body sense = entry.getBodies()[0];
        Item.Sense details = sense.getSense();
        Item.Pronunciation pron = sense.getPronunciations()[0];

        switch (code) {
            case 13:
                // Codes 13 to 23 count as present only when the matching array is non-null and
                // non-empty.
                return !(details == null || details.getDef() == null || details.getDef().length <= 0);
            case 14:
                return !(details == null || details.getDiscr() == null || details.getDiscr().length <= 0);
            case 15:
                return !(details == null || details.getSrc() == null || details.getSrc().length <= 0);
            case 16:
                return !(details == null || details.getUsage() == null || details.getUsage().length <= 0);
            case 17:
                return !(details == null || details.getConj() == null || details.getConj().length <= 0);
            case 18:
                return !(details == null || details.getNote() == null || details.getNote().length <= 0);
            case 19:
                return !(details == null || details.getExample() == null || details.getExample().length <= 0);
            case 20:
                return !(details == null || details.getSame() == null || details.getSame().length <= 0);
            case 21:
                return !(details == null || details.getSyn() == null || details.getSyn().length <= 0);
            case 22:
                return !(details == null || details.getAnt() == null || details.getAnt().length <= 0);
            case 23:
                return !(details == null || details.getAlso() == null || details.getAlso().length <= 0);
            case 24:
                return !(details != null || TextUtils.isEmpty(entry.getEquivalent()));
            case 25: {
                // Present when the entry id is in the app's IdList; appendSource may still add
                // nothing if no story text loads.
                return App.getAppComponent().getIdList().indexOf(entry.getId()) >= 0;
            }
            case 26: {
                ComposeManager composeManager = ComposeManager.getInstance();
                ComposeEntity entity = composeManager.getEntry(entry.getId());
                if (entity == null) {
                    return false;
                }
                String text = entity.getText();
                // Whitespace-only text counts as absent, here and for memos below.
                return !(TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()));
            }
            case 27: {
                MemoRepository repository = MemoRepository.getInstance();
                MemoEntity entity = repository.getMemo(entry.getId());
                if (entity == null) {
                    return false;
                }
                String text = entity.getText();
                return !(TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()));
            }
            default:
                return true;
        }
    }


    /**
     * Passes mode 0 to every section, so the pronunciation gets the speaker icon, as in
     * buildFiltered with mode 0.
     */
    public CharSequence build(Item entry) {
        builder = new SpannableStringBuilder();
        this.entry = entry;
        // An entry without a body or a pronunciation throws here.
        sense = this.entry.getBodies()[0];
        details = sense.getSense();
        pronunciation = sense.getPronunciations()[0];

        for (Integer typeCode : sectionTypes) {
            int code = typeCode.intValue();
            appendSection(code, entry.getId(), 0);
        }

        // 去掉尾部的换行符
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.delete(builder.length() - 1, builder.length());
        }

        return builder;
    }


    /**
     * @param mode 为0时，读音后附加朗读图标
     */
    public CharSequence buildFiltered(Item entry, int mode) {
        // Follows the same steps as build. mode reaches appendPronunciation, where any value other
        // than 0 leaves out the icon.
        builder = new SpannableStringBuilder();
        this.entry = entry;
        sense = this.entry.getBodies()[0];
        details = sense.getSense();
        pronunciation = sense.getPronunciations()[0];

        for (Integer typeCode : sectionTypes) {
            int code = typeCode.intValue();
            appendSection(code, entry.getId(), mode);
        }

        // 去掉尾部的换行符
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.delete(builder.length() - 1, builder.length());
        }

        return builder;
    }


    /**
     * 链接粗体用法
     */
    CharSequence linkWords(String line, String word) {
        // Without a word, nothing is marked, book titles included, and the plain string comes
        // back.
        if (TextUtils.isEmpty(word)) {
            return line;
        }
        SpannableString ss = new SpannableString(line);

        bookTitleRanges.clear();
        findBookTitles(bookTitleRanges, line);
        for (Point p : bookTitleRanges) {
            int start = p.x;
            int end = p.y;
            // Empty ranges, such as those from adjacent middle dots, get no link.
            if (start == end) {
                continue;
            }

            // Each range becomes an underlined, non-bold browse link that carries its own text.
            String title = line.substring(start, end);
            WordSpan span = new WordSpan("browse", title);
            span.setBold(false);
            span.setUnderline(true);
            ss.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Bolding runs after the links, on the same SpannableString.
        return markBold(ss, line, word);
    }


    /**
     * With several lines, each goes on its own line: its numeral when placeIndex is set, then a
     * tab and the linked text, with the last newline removed. A single line gets the first numeral
     * only when drawIndex is set. lines must not be empty. Example: with drawIndex false and
     * placeIndex true, two lines get numerals and one line gets only a tab.
     */
    CharSequence joinLines(String[] lines, boolean drawIndex, boolean placeIndex, String title) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (lines.length > 1) {
            for (int idx = 0; idx < lines.length; idx++) {
                if (placeIndex) {
                    ssb.append(numerals.charAt(idx));
                }
                ssb.append('\t').append(linkWords(lines[idx], title)).append('\n');
            }
            if (ssb.length() > 0) {
                ssb.delete(ssb.length() - 1, ssb.length());
            }
        } else {
            if (drawIndex) {
                ssb.append(numerals.charAt(0));
            }
            ssb.append('\t').append(linkWords(lines[0], title));
        }
        return ssb;
    }

    /**
     * Codes 12 to 27 have titles; any other code, including 11, gives an empty string.
     */
    String sectionTitle(int code) {
        int resId = 0;
        switch (code) {
            case 12:
                resId = R.string.section_pinyin;
                break;
            case 13:
                resId = R.string.section_def;
                break;
            case 14:
                resId = R.string.section_discr;
                break;
            case 15:
                resId = R.string.section_src;
                break;
            case 16:
                resId = R.string.section_usage;
                break;
            case 17:
                resId = R.string.section_conj;
                break;
            case 18:
                resId = R.string.section_note;
                break;
            case 19:
                resId = R.string.section_example;
                break;
            case 20:
                resId = R.string.section_same;
                break;
            case 21:
                resId = R.string.section_syn;
                break;
            case 22:
                resId = R.string.section_ant;
                break;
            case 23:
                resId = R.string.section_also;
                break;
            case 24:
                resId = R.string.section_ref;
                break;
            case 25:
                resId = R.string.section_story;
                break;
            case 26:
                resId = R.string.section_compose;
                break;
            case 27:
                resId = R.string.section_memo;
                break;
            default:
                break;
        }

        if (resId == 0) {
            return "";
        }
        return activity.getString(resId);
    }


    /**
     * Codes 11 and 12 fall to hasSection's default and always append. Codes 13 to 19 pass their
     * arrays to appendList, and codes 20 to 24 become tappable names through appendIdioms.
     */
    void appendSection(int code, int id, int mode) {
        if (!hasSection(entry, code)) {
            return;
        }

        switch (code) {
            case 11:
                appendEntryHeader(builder, code);
                break;
            case 12:
                appendPronunciation(builder, code, id, mode);
                break;
            case 13: {
                String[] lines = details.getDef();
                // No title is passed, so linkWords returns these lines without links or bold.
                appendList(builder, code, lines, false, true, null);
                break;
            }
            case 14: {
                String[] lines = details.getDiscr();
                // Passing the entry title bolds it in each line and links book titles.
                appendList(builder, code, lines, false, true, entry.getTitle());
                break;
            }
            case 15: {
                String[] lines = details.getSrc();
                appendList(builder, code, lines, false, true, entry.getTitle());
                break;
            }
            case 16: {
                String[] lines = details.getUsage();
                appendList(builder, code, lines, false, true, null);
                break;
            }
            case 17: {
                String[] lines = details.getConj();
                appendList(builder, code, lines, false, true, null);
                break;
            }
            case 18: {
                String[] lines = details.getNote();
                appendList(builder, code, lines, false, true, null);
                break;
            }
            case 19: {
                String[] lines = details.getExample();
                appendList(builder, code, lines, false, true, entry.getTitle());
                break;
            }
            case 20: {
                // Definition objects are reduced to their text first.
                String[] lines = extractNames(details.getSame());
                appendIdioms(builder, code, lines);
                break;
            }
            case 21: {
                String[] lines = extractNames(details.getSyn());
                appendIdioms(builder, code, lines);
                break;
            }
            case 22: {
                String[] lines = extractNames(details.getAnt());
                appendIdioms(builder, code, lines);
                break;
            }
            case 23: {
                String[] lines = details.getAlso();
                appendIdioms(builder, code, lines);
                break;
            }
            case 24: {
                String[] lines = new String[1];
                // The single equivalent text becomes a one-item list and is shown as one tappable
                // name.
                lines[0] = entry.getEquivalent();
                appendIdioms(builder, code, lines);
                break;
            }
            case 25:
                appendSource(builder, code, entry.getTitle());
                break;
            case 26:
                appendCompose(builder, code, entry.getTitle());
                break;
            case 27:
                appendMemo(builder, code, entry.getTitle());
                break;
            default:
                break;
        }
    }

    /**
     * 段落标题
     */
    void appendTitle(SpannableStringBuilder builder, int code) {
        String title = sectionTitle(code);
        // The title goes through the format resource and is followed by a newline, so the section
        // text starts on the next line.
        builder.append(activity.getString(R.string.section_title_format, title)).append('\n');
    }

    /**
     * 读音部分
     */
    void appendPronunciation(SpannableStringBuilder builder, int code, int id, int mode) {
        appendTitle(builder, code);

        String line = pronunciation.getPinyin();
        // For titles of nine or more characters, the pinyin is split at each full-width comma into
        // tab-indented lines; shorter titles keep a single tab-indented line.
        if (entry.getTitle().length() >= 9) {
            line = indentLines(line, '，', true);
        } else {
            line = "\t" + line;
        }

        ImageSpan span = new ImageSpan(activity, R.drawable.ic_speaker, ImageSpan.ALIGN_BASELINE);
        SpannableString lineSS = new SpannableString(line);
        if (mode == 0) {
            // The speaker image covers the three placeholder characters after the space. Example:
            // a line of length 3 gives an image span of 4..7, and the speaker WordSpan covers 0..7
            // with the entry id as its text.
            lineSS = new SpannableString(line + " 123");
            int offset = line.length();
            lineSS.setSpan(span, offset + 1, offset + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String data = "" + id;
            WordSpan wordSpan = new WordSpan("speaker", data, false, false);
            lineSS.setSpan(wordSpan, 0, offset + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Two newlines leave a blank line before the next section.
        builder.append(lineSS).append('\n').append('\n');
    }

    void appendCompose(SpannableStringBuilder builder, int code, String title) {
        ComposeManager manager = ComposeManager.getInstance();
        ComposeEntity compose = manager.getEntry(entry.getId());
        // hasSection has already confirmed that a compose entry with non-blank text exists for
        // this id.
        String[] lines = compose.getTextLines();
        // No numerals are drawn; the returned range covers only the text, not the title or the
        // blank line.
        int[] interval = appendList(builder, code, lines, false, false, title);

        LineDrawableSpan blockSpan = new LineDrawableSpan();
        blockSpan.setTag("compose");
        Drawable drawable = activity.getDrawable(R.drawable.bg_text_block);
        blockSpan.setDrawable(drawable);
        // With EXCLUSIVE_INCLUSIVE, text inserted at the end grows the span. The span draws
        // nothing until a TextView is set on it.
        builder.setSpan(blockSpan, interval[0], interval[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }


    void appendIdioms(SpannableStringBuilder builder, int code, String[] lines) {
        appendTitle(builder, code);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int idx = 0; idx < lines.length; idx++) {
            // Each item takes the numeral at its position, so lines may not outnumber the
            // numerals.
            sb.append(numerals.charAt(idx));
            sb.append('\t');
            SpannableString ss = new SpannableString(lines[idx]);
            // The two-argument WordSpan draws the text bold and underlined.
            WordSpan span = new WordSpan("idiom", lines[idx]);
            ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(ss);
            sb.append('\n');
        }

        // 删除多余的换行符
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }

        builder.append(sb).append('\n').append('\n');
    }


    /**
     * For each 《…》 in text, adds ranges to container: the title split at each middle dot into
     * parts, and the name of up to five characters before the opening mark, reaching back to the
     * previous middle dot or the line start. Example: 唐·李白《静夜思》 yields 5..8 for the title and 2..4
     * for 李白.
     */
    void findBookTitles(ArrayList<Point> container, String text) {
        Matcher matcher = bookTitlePattern.matcher(text);
        while (matcher.find()) {
            // 书名中的间隔号：中间点
            int start = matcher.start(1);
            int end = matcher.end(1);

            Point p;
            int offset = start;
            while (true) {
                int index = text.indexOf('·', offset);
                // A dot past end lies outside this title, so the last part runs to end.
                if (index < 0 || index > end) {
                    p = new Point(offset, end);
                    break;
                }

                // Adds the part before the dot; an empty part is kept here and skipped later by
                // linkWords.
                container.add(new Point(offset, index));
                offset = index + 1;
            }
            container.add(p);

            // 向左，取书名号前至多5个字的名称
            int left = text.lastIndexOf('·', start - 1) + 1;
            int len = start - 1 - left;
            // A name that is empty or longer than five characters is not added.
            if (len > 0 && len <= 5) {
                p = new Point(left, start - 1);
                container.add(p);
            }
        }
    }


    /**
     * Returns the builder offsets where the joined lines start and end, so callers can span
     * exactly the section body.
     */
    int[] appendList(SpannableStringBuilder builder, int code, String[] lines, boolean drawIndex, boolean placeIndex, String title) {
        // For composed text with an empty section list, a blank line stands in for the title.
        if (code == 26 && sectionTypes.size() <= 0) {
            // Section列表为空时，省略Section的标题
            builder.append('\n');
        } else {
            appendTitle(builder, code);
        }

        int[] interval = new int[2];
        CharSequence cs = joinLines(lines, drawIndex, placeIndex, title);
        interval[0] = builder.length();
        builder.append(cs);
        interval[1] = builder.length();
        builder.append('\n').append('\n');
        return interval;
    }


    void appendEntryHeader(SpannableStringBuilder builder, int sectionType) {
        final Item entry = this.entry;
        String title = entry.getTitle();
        // Long titles are broken at each full-width comma into lines without indent.
        if(title.length() >= 9) {
            title = indentLines(title, '，', false);
        }
        SpannableString ss = new SpannableString(title);
        int length = ss.length();
        RelativeSizeSpan span = new RelativeSizeSpan(1.2f);
        ss.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The link carries the unsplit title, even when the shown text has line breaks.
        WordSpan wordSpan = new WordSpan("browse", entry.getTitle(), false, false);
        ss.setSpan(wordSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(ss).append('\n');

        Drawable drawable = activity.getDrawable(R.drawable.divider_title);
        // ImageSpan sizes the image from these bounds, which are twice the drawable's minimum
        // width.
        drawable.setBounds(0, 0, 2 * drawable.getMinimumWidth(), drawable.getMinimumHeight());

        int start = builder.length();
        // The ImageSpan draws over this object replacement character, centred on its own line.
        builder.append("\uFFFC");
        builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append('\n');
    }

    void appendMemo(SpannableStringBuilder builder, int code, String title) {
        MemoRepository repository = MemoRepository.getInstance();
        MemoEntity memo = repository.getMemo(entry.getId());
        // hasSection has already confirmed that a memo with non-blank text exists for this id.
        String[] lines = memo.getTextLines();

        int[] interval = appendList(builder, code, lines, false, false, title);
        LineDrawableSpan blockSpan = new LineDrawableSpan();
        blockSpan.setTag("memo");
        Drawable drawable = activity.getDrawable(R.drawable.bg_text_block);
        blockSpan.setDrawable(drawable);
        builder.setSpan(blockSpan, interval[0], interval[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    void appendSource(SpannableStringBuilder builder, int code, String title) {
        IdList idList = App.getAppComponent().getIdList();
        // A missing story or empty story text adds nothing, not even the title.
        IdList.Story story = idList.loadStory(entry.getId());
        if (story == null) {
            return;
        }
        String source = story.getStory();
        if (TextUtils.isEmpty(source)) {
            return;
        }

        // With two or fewer section types, only a newline precedes the story.
        if (sectionTypes.size() > 2) {
            appendTitle(builder, code);
        } else {
            builder.append('\n');
        }

        if(TextUtils.isEmpty(title)) {
            builder.append(source);
        } else {
            SpannableString ss = new SpannableString(source);
            // Bolds each occurrence of the entry title in the story.
            markBold(ss, source, title);
            builder.append(ss);
        }
        builder.append('\n').append('\n');
    }

}
