package testutil;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors that RxJava hands to its plugin handler while a block runs. Under Robolectric such an
 * error (which ends the app on a device) is only printed, so a test collects and checks them.
 */
public final class RxErrors {
    private RxErrors() {
    }

    public static List<Throwable> during(Runnable block) {
        List<Throwable> errors = new ArrayList<>();
        // This replaces any handler already set. reset() in finally clears every RxJava plugin
        // even when the block throws, so later code no longer adds to this list.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            block.run();
        } finally {
            RxJavaPlugins.reset();
        }
        return errors;
    }
}
