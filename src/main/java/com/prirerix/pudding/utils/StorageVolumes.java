/*
 * Lists the root paths of mounted shared-storage volumes, the primary volume first when it is
 * mounted. The other roots come from the app's per-volume files folders, by cutting each path at
 * "/Android/data/". A root already listed is not added again.
 */
package com.prirerix.pudding.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The roots of the mounted shared-storage volumes.
 */
public final class StorageVolumes {
    private StorageVolumes() {
    }

    public static List<String> getMountedVolumes(Context context) {
        List<String> result = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            result.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        // The app's folders on the other volumes give those volumes' roots.
        File[] dirs = context.getExternalFilesDirs(null);
        // Entry 0 of getExternalFilesDirs is on the primary volume, already covered above, so the
        // loop starts at 1. Entries can be null for a volume that is not available.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int pos = path.indexOf("/Android/data/");
            // For example, "/storage/sd/Android/data/pkg/files" gives "/storage/sd". When the
            // marker is missing or at position 0, the whole path is kept.
            String root = pos > 0 ? path.substring(0, pos) : path;
            if (!result.contains(root)) {
                result.add(root);
            }
        }
        return result;
    }
}
