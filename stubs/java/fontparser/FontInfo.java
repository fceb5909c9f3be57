package fontparser;

/**
 * Stand-in (see {@link FontParser}): a font's name and the Windows language id of that name.
 */
public class FontInfo {
    private final String name;
    private final int language;

    FontInfo(String name, int language) {
        this.name = name;
        this.language = language;
    }

    /** The Windows language id of the name, e.g. 0x0804 (2052) for simplified Chinese. */
    public int getLanguage() {
        return language;
    }

    /** The font's full name. */
    public String getName() {
        return name;
    }
}
