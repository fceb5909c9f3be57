package d.e.b;

/**
 * Stand-in (see {@link a}): a font's name and the Windows language id of that name.
 */
public class b {
    private final String name;
    private final int language;

    b(String name, int language) {
        this.name = name;
        this.language = language;
    }

    /** The Windows language id of the name, e.g. 0x0804 (2052) for simplified Chinese. */
    public int a() {
        return language;
    }

    /** The font's full name. */
    public String b() {
        return name;
    }
}
