/*
 * Keeps bundled data files in app storage up to date by comparing the version numbers in a bundled
 * asset named version.json with those saved in the data directory. The work is spread over calls
 * to advance, and each call performs at most one step. The first call loads both version maps, the
 * tenth refreshes idioms_detail.zip, the ninety-ninth saves the local versions, and the hundredth
 * marks the manager finished. The order matters because updateIdioms reads the maps that
 * loadVersions fills, and saveVersions writes what updateIdioms recorded.
 */
package app.data;

import com.calvera.cidian.App;

import app.util.device.AssetReader;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager {
    public static boolean fileExists(String name){
        File dir = App.getAppComponent().getStorage().getRootDir();
        File file = new File(dir, name);
        return file.exists();
    }

    /**
     * Copies an asset into the storage root directory, replacing any existing file; returns true
     * only when the whole copy finishes without an IOException.
     */
    public static boolean copyAsset(String src, String name) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        boolean flag = false;
        try {
            inputStream = App.getInstance().getAssets().open(src);

            if (inputStream != null) {
                File file = new File(App.getAppComponent().getStorage().getRootDir(), name);
                // Parent folders are created first so the output file can be created when its
                // folder does not exist yet.
                file.getParentFile().mkdirs();
                file.delete();
                file.createNewFile();
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];

                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = inputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, len);
                }
                flag = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 关闭资源读取流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
            // 关闭文件写入流
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return flag;
    }

    /**
     * The same name is used for the bundled asset and for the saved copy in the data directory.
     */
    static String versionFileName = "version.json";

    private boolean finished = false;
    private int step = 0;

    /**
     * Versions bundled with the app, keyed by data set name, such as "idioms".
     */
    private HashMap<String,Long> assetVersions = new HashMap<>();
    /**
     * Versions of the copies already in storage, as last saved; updateIdioms changes them and
     * saveVersions writes them out.
     */
    private HashMap<String,Long> localVersions = new HashMap<>();

    void updateIdioms() {
        // A missing entry on either side counts as -1.
        long assetVersion = assetVersions.get("idioms") == null ? -1 : assetVersions.get("idioms");
        long localVersion = localVersions.get("idioms") == null ? -1 : localVersions.get("idioms");

        // A missing file is always recopied, even if the recorded local version is current. A
        // failed copy records -1, so the partial file is copied again on the next run.
        if (!fileExists("idioms_detail.zip")) {
            localVersions.put("idioms", copyAsset("idioms_detail.zip", "idioms_detail.zip") ? assetVersion : -1L);
            return;
        }

        // Only a strictly newer asset version triggers a copy, for example asset 3 over local 2;
        // equal versions leave the file alone.
        if (assetVersion > localVersion) {
            localVersions.put("idioms", copyAsset("idioms_detail.zip", "idioms_detail.zip") ? assetVersion : -1L);
            return;
        }
    }

    void idleStep13() {
    }

    void idleStep17() {
    }

    void saveVersions() {
        JSONObject versions = new JSONObject();
        Set<String> set = localVersions.keySet();
        for (String key : set) {
            try {
                long val = localVersions.get(key);
                versions.put(key, val);
            } catch (JSONException ignore) {
            }
        }
        // Versions are saved in the data directory from App.getHelper, not in the storage root
        // where the files themselves are copied.
        File file = new File(App.getHelper().getDataDir(), versionFileName);
        try {
            JSONObject root = new JSONObject();
            root.put("versions", versions);

            byte[] bytes = root.toString().getBytes("utf-8");
            // Write failures are ignored, so the next run sees the old versions and may copy the
            // file again.
            FileUtils.writeByteArrayToFile(file, bytes);
        } catch (JSONException | IOException ignore) {
        }
    }

    public boolean isDone() {
        return finished;
    }

    /**
     * Either source may be absent or unreadable, and the matching map then stays empty; a value
     * that is not a number reads as 0.
     */
    void loadVersions() {
        {
            byte[] buffer = AssetReader.readAssetBytes(App.getInstance(), versionFileName);
            if (buffer != null) {
                try {
                    String text = new String(buffer, "utf-8");
                    JSONObject root = new JSONObject(text);
                    JSONObject versions = root.optJSONObject("versions");
                    if (versions != null) {
                        for (Iterator<String> it = versions.keys(); it.hasNext(); ) {
                            String key = it.next();
                            long ver = versions.optLong(key);
                            assetVersions.put(key, ver);
                        }
                    }
                } catch (UnsupportedEncodingException | JSONException ignore) {
                }
            }
        }
        {
            File file = new File(App.getHelper().getDataDir(), versionFileName);
            if (file.exists()) {
                try {
                    byte[] buffer = FileUtils.readFileToByteArray(file);
                    String text = new String(buffer, "utf-8");
                    JSONObject root = new JSONObject(text);
                    JSONObject versions = root.optJSONObject("versions");
                    if (versions != null) {
                        for (Iterator<String> it = versions.keys(); it.hasNext(); ) {
                            String key = it.next();
                            long ver = versions.optLong(key);
                            localVersions.put(key, ver);
                        }
                    }
                } catch (IOException | JSONException ignore) {
                }
            }
        }
    }

    public void advance() {
        if (finished) return;

        // Steps without a case do nothing, which is how the work is spread over a hundred calls.
        switch (step) {
            case 0:
                loadVersions();
                break;
            case 9:
                updateIdioms();
                break;
            case 13:
                idleStep13();
                break;
            case 17:
                idleStep17();
                break;
            case 98:
                saveVersions();
                break;
        }

        // After the call made at step 99, finished becomes true and later calls return at once.
        step += 1;
        if (step >= 100) finished = true;
    }

}
