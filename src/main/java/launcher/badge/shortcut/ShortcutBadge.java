package launcher.badge.shortcut;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The count on the launcher icon; 0 removes it. Launchers without badges ignore it.
 */
public final class ShortcutBadge {
    private ShortcutBadge() {
    }

    public static void apply(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
