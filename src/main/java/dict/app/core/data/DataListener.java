package dict.app.core.data;

/**
 * Listener that screens register on the data repository while they show its data.
 */
public interface DataListener {
}
