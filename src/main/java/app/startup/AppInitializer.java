/*
 * Static init and shutdown hooks taking a Context; both bodies are empty.
 */
package app.startup;

import android.content.Context;

public final class AppInitializer {
    public static final void init(Context context) {
    }

    public static final void shutdown(Context context) {
    }
}
