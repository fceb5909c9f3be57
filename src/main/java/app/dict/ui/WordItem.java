/*
 * Wraps one question word for the list panels. The constructor derives the shortened display text
 * and the marked character. getHit and getEntry look up the idiom and its record in
 * IdiomRepository on first use and cache them. One selected flag backs both setHighlighted and
 * isFound.
 */
package app.dict.ui;

import com.calvera.cidian.App;

import app.data.IdiomRepository;
import app.data.Item;
import app.data.QuestionList;

public class WordItem implements dict.ui.WordItem {

    String rawText;
    // Normalized text used for display and match.
    String normalizedText;
    boolean emphasized;
    char separatorChar;
    int separatorIndex;
    boolean hasText;
    Boolean expanded;
    IdiomRepository.Idiom cachedEntry;
    Item cachedRecord;
    boolean selected;
    Character cachedChar;

    public WordItem(String theText, boolean isEmphasis) {
        this.rawText = theText;
        this.normalizedText = theText;
        this.emphasized = isEmphasis;
        this.separatorChar = ' ';
        this.separatorIndex = -1;
        // For null text the defaults remain: display text null, separatorIndex -1 and hasText
        // false.
        this.hasText = theText != null;
        if (theText != null) {
            String text = QuestionList.firstFour(theText);
            int index = QuestionList.choiceIndex(theText);
            this.normalizedText = text;
            this.separatorChar = text.charAt(index);
            this.separatorIndex = index;
            this.expanded = null;
        }
        this.selected = false;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        selected = highlighted;
    }

    @Override
    public boolean isFound() {
        return selected;
    }

    @Override
    public Item getEntry() {
        if (cachedRecord != null) {
            return cachedRecord;
        }
        IdiomRepository.Idiom entry = getHit();
        // Without a hit nothing is looked up, and null is returned.
        if (entry == null) {
            return cachedRecord;
        }
        cachedRecord = App.getAppComponent().getIdiomRepository().lookupWord(entry.id);
        return cachedRecord;
    }

    public void setExpanded(boolean expand) {
        expanded = expand;
    }

    @Override
    public IdiomRepository.Idiom getHit() {
        // Only a found idiom is cached; a null lookup is tried again on the next call.
        if (cachedEntry != null) {
            return cachedEntry;
        }
        cachedEntry = App.getAppComponent().getIdiomRepository().findByCalvera(normalizedText);
        return cachedEntry;
    }

    public CharSequence getDisplayText() {
        return normalizedText;
    }

    public boolean isExpanded() {
        // expanded stays null until setExpanded is called, and null counts as not expanded.
        return expanded != null && expanded;
    }
}
