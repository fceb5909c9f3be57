package com.prirerix.pudding.utils;

import android.content.Context;

import com.calvera.cidian.R;

import java.io.File;
import java.util.List;

/**
 * Shows a file's path as the label of its storage volume followed by the path inside it.
 */
public final class StoragePaths {
    private StoragePaths() {
    }

    /**
     * @return the volume's label and the path from the volume's root, or the whole path alone when
     * it lies on no mounted volume.
     */
    public static String[] splitPathWithLabel(Context context, File file) {
        String path = file.getAbsolutePath();
        List<String> volumes = StorageVolumes.getMountedVolumes(context);
        for (int i = 0; i < volumes.size(); i++) {
            String root = volumes.get(i);
            // The separator keeps a root like /storage/emulated/0 from matching
            // /storage/emulated/01.
            if (path.startsWith(root + File.separator)) {
                // The first listed volume is labelled internal storage and any other one an SD
                // card.
                String label = context.getString(i == 0 ? R.string.label_internal_storage : R.string.label_sd_card);
                // The path keeps its leading separator, for example /Pictures/a.jpg.
                return new String[]{label, path.substring(root.length())};
            }
        }
        return new String[]{path};
    }
}
