/*
 * Keeps integer values in a child object named "anchor" inside a root JSON object, and creates
 * that child when it is absent. The child is stored in the root by reference, so changes made by
 * putInt show up in whatever getRoot returns.
 */
package app.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Anchor {
    JSONObject root;
    JSONObject anchor;

    Anchor() {
        root = new JSONObject();
        anchor = new JSONObject();
        try {
            root.put("anchor", anchor);
        } catch (JSONException ignore) {
        }
    }

    Anchor(JSONObject file) {
        root = file;
        anchor = file.optJSONObject("anchor");
        if (anchor == null) {
            anchor = new JSONObject();
            try {
                root.put("anchor", anchor);
            } catch (JSONException ignore) {
            }
        }
    }

    static Anchor wrap(JSONObject file) {
        if (file == null) {
            return new Anchor();
        }
        return new Anchor(file);
    }

    /**
     * Returns -1 when the key is absent or not numeric.
     */
    public int readInt(String key) {
        return anchor.optInt(key, -1);
    }

    JSONObject getRoot() {
        return root;
    }

    public void putInt(String key, int v) {
        try {
            anchor.put(key, v);
        } catch (JSONException ignore) {
        }
    }

}
