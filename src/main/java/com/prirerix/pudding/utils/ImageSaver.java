package com.prirerix.pudding.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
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
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getPackageName());
        dir.mkdirs();
        File target = new File(dir, source.getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, source.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATA, target.getAbsolutePath());
        try {
            Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out != null) {
                        Files.copy(source.toPath(), out);
                    }
                } catch (IOException | RuntimeException ignore) {
                    // The file in Pictures is the copy; the media entry only indexes it.
                }
            }
            return target;
        } catch (IOException e) {
            return null;
        }
    }
}
