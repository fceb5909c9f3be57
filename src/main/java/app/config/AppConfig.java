/*
 * Holds a mutable static channel string and an empty nested callback interface.
 */
package app.config;

public final class AppConfig {

    public static String channel;

    public interface ConfigCallback {
    }
}
