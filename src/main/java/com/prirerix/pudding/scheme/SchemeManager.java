/*
 * Gives the app its display schemes from one shared instance. The list is loaded once from a JSON
 * asset and cached, and a lookup with an empty or unknown id falls back to a built-in default
 * scheme. When a found scheme has no font, its preferred style is applied by matching the style's
 * font name against installed fonts. This changes the cached scheme, so later lookups see the
 * result.
 */
package com.prirerix.pudding.scheme;

import android.text.TextUtils;

import app.utils.JsonUtils;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.font.FontEntry;
import com.prirerix.pudding.font.FontManager;

import java.util.List;

public class SchemeManager {

    private static SchemeManager instance;

    public static final SchemeManager getInstance() {
        if (instance == null) {
            instance = new SchemeManager();
        }
        return instance;
    }

    SchemeList schemes;

    Scheme defaultScheme;

    public SchemeList getSchemes() {
        if (this.schemes != null) {
            return this.schemes;
        }

        SchemeList schemes = JsonUtils.readJsonFromAssets(App.getInstance(), "scheme/schemes.json", SchemeList.class);
        // A null read is replaced by an empty list, which is cached as well, so the asset is not
        // read again.
        if (schemes == null) {
            schemes = new SchemeList();
        }

        this.schemes = schemes;
        return this.schemes;
    }

    public Scheme getScheme(String schemeId) {
        if (TextUtils.isEmpty(schemeId)) {
            return getDefaultScheme();
        }

        Scheme scheme = getSchemes().findById(schemeId);
        if (scheme == null) {
            scheme = getDefaultScheme();
        }
        else if (TextUtils.isEmpty(scheme.getFont())) {
            applyStyle(scheme);
        }

        return scheme;
    }

    public void applyStyle(Scheme scheme) {
        if (!TextUtils.isEmpty(scheme.font)) {
            return;
        }

        Scheme.Style style = scheme.getPreferStyle();
        if (style == null) {
            return;
        }

        String styleName = style.fontName;
        if (TextUtils.isEmpty(styleName)) {
            return;
        }

        String fontPath = findFontPath(styleName);
        // Without a matching installed font nothing is copied, and the scheme keeps its own
        // values.
        if (TextUtils.isEmpty(fontPath)) {
            return;
        }

        scheme.font = fontPath;
        // All style values are copied as they are; the getters later map a zero text size or
        // multiplier to defaults, while padding is used as stored.
        scheme.textSize = style.textSize;
        scheme.paddingLeft = style.paddingLeft;
        scheme.paddingRight = style.paddingRight;
        scheme.paddingTop = style.paddingTop;
        scheme.paddingBottom = style.paddingBottom;
        scheme.lineMultiplier = style.lineMultiplier;
        scheme.letterMultiplier = style.letterMultiplier;
    }

    public Scheme getDefaultScheme() {
        if (this.defaultScheme != null) {
            return this.defaultScheme;
        }

        Scheme scheme = new Scheme("");
        String title = App.getInstance().getString(R.string.mw_scheme_nva);
        String text = App.getInstance().getString(R.string.mw_scheme_nva_description);
        scheme.setTitle(title);
        scheme.setText(text);
        // With no preferred style, applyStyle never changes the default scheme.
        scheme.preferStyle = null;

        this.defaultScheme = scheme;
        return this.defaultScheme;
    }

    String findFontPath(String fontName) {
        FontEntry font = null;
        List<FontEntry> fontFiles = FontManager.getInstance().getAllFonts();
        for (FontEntry candidate : fontFiles) {
            int i = candidate.getBaseName().indexOf(fontName);
            if (i < 0)
                continue;

            // Among fonts whose base name contains the name, the shortest base name wins and ties
            // keep the earlier font: for the name Sans, SansBold beats SansSerifBold.
            if (font == null || font.getBaseName().length() > candidate.getBaseName().length()) {
                font = candidate;
            }
        }

        if (font == null) {
            return null;
        }

        // The font's id is returned and stored as the scheme's font path.
        return font.getId();
    }
}
