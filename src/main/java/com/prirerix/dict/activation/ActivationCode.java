package com.prirerix.dict.activation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The terms of a decrypted activation code: {"day": days granted, "permanent": bool,
 * "expire": last moment (ms) the code may be used, 0 for none}.
 */
public class ActivationCode {
    private final int day;
    private final boolean permanent;
    private final long expire;

    ActivationCode(int day, boolean permanent, long expire) {
        this.day = day;
        this.permanent = permanent;
        this.expire = expire;
    }

    /** @return the code's terms, or null when the text is not a code. */
    public static ActivationCode create(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // The text needs "day" or "permanent". Another object, such as {"expire": 5}, is not a
            // code.
            if (!json.has("day") && !json.has("permanent")) {
                return null;
            }
            // A missing field defaults to 0 days, not permanent, and no expiry.
            return new ActivationCode(json.optInt("day", 0), json.optBoolean("permanent", false),
                    json.optLong("expire", 0));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A code stored before codes were versioned. Its terms are not kept with it, so it grants no
     * time.
     */
    public static ActivationCode createShenMaBiJi() {
        // All terms are empty: 0 days, not permanent, and it never expires.
        return new ActivationCode(0, false, 0);
    }

    public boolean isPermanent() {
        return permanent;
    }

    public int getDay() {
        return day;
    }

    public boolean isExpire() {
        // An expire of 0 never expires. Otherwise the code counts as expired only strictly after
        // that moment.
        return expire > 0 && System.currentTimeMillis() > expire;
    }
}
