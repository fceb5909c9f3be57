package testutil;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next: this drops a lazily created
 * singleton so that the next call loads it again from the files of the current test.
 */
public final class Singletons {
    private Singletons() {
    }

    public static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // For a static field the receiver argument is ignored. A static final field makes set
            // throw IllegalAccessException even after setAccessible, and that surfaces as an
            // AssertionError.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Empties a static cache map (such as FileProvider's roots, which hold an earlier test's folders). */
    public static void clearMap(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
