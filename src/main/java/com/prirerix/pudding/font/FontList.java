/*
 * Adds lookups by path and by family, both case-insensitive and returning the first match or null,
 * plus bulk setters for the transient priority and selection flags.
 */
package com.prirerix.pudding.font;

import com.prirerix.pudding.model.ItemList;

public class FontList extends ItemList<FontEntry> {

    public FontEntry findByPath(String path) {
        for(FontEntry entry: items) {
            // Each stored path must be non-null; a null argument matches nothing.
            if (entry.path.equalsIgnoreCase(path)) {
                return entry;
            }
        }
        return null;
    }

    public void setAllSelected(boolean selected) {
        for (FontEntry item: items) {
            item.setSelected(selected);
        }
    }

    public void setAllPriority(int priority) {
        for (FontEntry item: items) {
            item.setPriority(priority);
        }
    }

    public FontEntry findByFamily(String family) {
        for(FontEntry entry: items) {
            if (entry.family.equalsIgnoreCase(family)) {
                return entry;
            }
        }
        return null;
    }

}
