package testutil;

import java.io.File;

import stubserver.StubServers;

/**
 * The server stand-ins, started once for the whole test run on port 80 (stubs/hosts points the
 * app's host names at this machine).
 */
public final class Servers {
    private static StubServers servers;

    private Servers() {
    }

    /**
     * Synchronized so that port 80 is bound only once per run, however many tests ask at the same
     * time.
     */
    public static synchronized StubServers get() {
        if (servers == null) {
            try {
                servers = StubServers.start(80, new File("stubs/server/upgrade"));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return servers;
    }
}
