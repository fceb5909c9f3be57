package app.utils;

import java.util.UUID;

public final class UuidUtils {
    private UuidUtils() {
    }

    /** A random UUID without dashes. */
    public static String randomUuid() {
        // Always 32 lower-case hex characters, because the four dashes are dropped.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
