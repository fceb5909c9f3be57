/*
 * Combines three checks into the decision to show ads: a fixed package must be absent, the
 * activation state stored in Setting must pass, and the feature flag must hold.
 */
package com.prirerix.dict.license;

import android.content.Context;

import app.utils.AppUtils;
import app.utils.CalendarUtils;

import com.prirerix.pudding.setting.Setting;

public class ActivationCheck {

    public static final boolean isWhatsNoteInstalled(Context context) {
        return AppUtils.isAppInstalled(context, "app.example.whatsnote");
    }

    public static final boolean shouldShowAd(Context context) {
        return !isWhatsNoteInstalled(context)
                && isActivated(context)
                && isFeatureEnabled(context);
    }

    public static final boolean isActivated(Context context) {
        long expire = Setting.instance().getActivateExpireTime(context);
        // An expiry of 0 counts as activated and a negative value as not activated. Any other
        // value gives false once CalendarUtils.daysBetween from now to the expiry is zero or
        // positive.
        if (expire == 0L) {
            return true;
        } else if (expire < 0L) {
            return false;
        } else if (CalendarUtils.daysBetween(System.currentTimeMillis(), expire) >= 0){
            return false;
        }

        return true;
    }

    public static final boolean isFeatureEnabled(Context context) {
        return true;
    }

}
