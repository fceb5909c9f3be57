/*
 * Copies a JPEG file into the shared Pictures/<package name> folder and registers it in the media
 * store. On Android 10 (Q) and later it inserts a row with RELATIVE_PATH and streams the file into
 * the uri the resolver returns. Before Q it copies the file into the public folder itself and
 * inserts a row that points at it through DATA. Both paths return the File at the expected
 * location, and return null when no uri or stream is given or an IOException is thrown.
 */
package com.prirerix.pudding.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Puts a JPEG into the device's gallery (Pictures/<app>).
 */
public final class ImageSaver {
    private ImageSaver() {
    }

    /** @return the gallery copy, or null when it could not be written. */
    public static File saveToGallery(Activity activity, String title, int width, int height, File source) {
        String folder = Environment.DIRECTORY_PICTURES + File.separator + activity.getPackageName();
        // Keeps the source's file name. On Q and later this File is only returned, and the media
        // store decides where the bytes actually go.
        File target = new File(Environment.getExternalStoragePublicDirectory(folder), source.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, source.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        // Records the time of saving as the time the picture was taken.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        ContentResolver resolver = activity.getContentResolver();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store places the file itself (under RELATIVE_PATH) and takes no _data.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                // try-with-resources closes the media store stream even when the copy throws.
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) {
                        return null;
                    }
                    Files.copy(source.toPath(), out);
                }
                return target;
            }
            // Before Q the folder may not exist yet. REPLACE_EXISTING lets a later save under the
            // same file name overwrite the earlier copy.
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            values.put(MediaStore.Images.Media.DATA, target.getAbsolutePath());
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return target;
        } catch (IOException e) {
            return null;
        }
    }
}
