package app.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// addresses of the app's files, through the FileProvider declared in the manifest.
 */
public final class FileProviderUtils {
    private FileProviderUtils() {
    }

    public static Uri getFileUri(Context context, File file) {
        // The authority must equal the provider's authorities entry in the manifest: the package
        // name plus ".fileprovider".
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
