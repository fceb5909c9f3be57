package app.util.device;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads files bundled in the app's assets.
 */
public final class AssetReader {
    private AssetReader() {
    }

    /**
     * @return the asset's bytes, or null when it is missing or unreadable.
     */
    public static byte[] readAssetBytes(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end; with a non-empty buffer it never returns 0 before then.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A missing asset and a read failure both give null, which callers can't tell apart.
            return null;
        }
    }

    /**
     * @return the asset as text in the charset, trimmed when asked, or null when it can't be read.
     */
    public static String readAssetString(Context context, String name, String charset, boolean trim) {
        byte[] bytes = readAssetBytes(context, name);
        if (bytes == null) {
            return null;
        }
        try {
            // An unknown charset name gives null, the same as a missing asset.
            String text = new String(bytes, charset);
            return trim ? text.trim() : text;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
