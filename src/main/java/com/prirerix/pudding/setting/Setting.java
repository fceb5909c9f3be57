/*
 * Holds the app's saved preferences and activation state as one shared object that Gson reads from
 * and writes to a JSON settings file. instance() loads it lazily on the first call and falls back
 * to an empty object when the reader returns null. Setters only change memory, so callers must
 * call save() to keep changes. The activation code is stored as text and turned into an
 * ActivationCode on demand; the parsed result is cached until a new code is set.
 */
package com.prirerix.pudding.setting;

import android.content.Context;
import android.text.TextUtils;

import app.utils.AesUtils;
import app.utils.HexUtils;
import app.utils.JsonUtils;

import com.google.gson.annotations.SerializedName;
import com.prirerix.dict.activation.ActivationCode;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.util.AppLinks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Setting {

    @SerializedName("activate_time")
    long mActivateTime = 0L;
    /**
     * Empty for codes loaded without a version. setActivateCode marks new codes "1", which selects
     * the decrypt path in getActivateCode.
     */
    @SerializedName("activate_version")
    String mActivateVersion;
    @SerializedName("activate_code")
    String mActivateCode = null;
    @SerializedName("download_id")
    long mDownloadId = 0L;
    @SerializedName("daily_advert")
    long mDailyAdvert;
    @SerializedName("daily_upgrade")
    long mDailyUpgrade;
    @SerializedName("recent_comment")
    long mRecentComment;          //最近评论
    @SerializedName("author")
    String mAuthor;
    @SerializedName("comment_market_list")
    List<String> mCommentMarkets;

    @SerializedName("debug")
    boolean mDebug = false;
    @SerializedName("server_address")
    int mServerAddress = 0;

    /**
     * Parsed form of mActivateCode. It is transient so Gson never writes it, and it is reset to
     * null whenever the code text changes.
     */
    transient ActivationCode mActivation = null;

    private static Setting sInstance;

    Setting(){}

    public static final Setting instance() {
        if (sInstance == null) {
            // Both null checks are needed: the first skips reloading once an instance exists, and
            // the second covers a null result from the reader.
            sInstance = JsonUtils.readJsonFromFile(AppContext.getSettingFile(), Setting.class);
        }
        if (sInstance == null) {
            sInstance = new Setting();
        }
        return sInstance;
    }

    public long getActivateTime() {
        return mActivateTime;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public long getDailyAdvert() {
        return mDailyAdvert;
    }

    public long getDailyUpgrade() {
        return mDailyUpgrade;
    }

    public long getRecentComment() {
        return mRecentComment;
    }

    public String getAuthor() {
        // Never returns null.
        return mAuthor==null ? "" : mAuthor;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public List<String> getCommentMarkets() {
        // May be null until addCommentMarket runs or the file held a list.
        return mCommentMarkets;
    }

    public String getActivateCode(){
        return mActivateCode;
    }

    /**
     * Returns the cached result when there is one. Empty text yields null without caching. A code
     * with no version goes to ActivationCode.createShenMaBiJi() without reading the text.
     * Otherwise the text is hex-decoded, decrypted by AesUtils with the app URL from AppLinks as
     * the key argument, and parsed as UTF-8. Any failure there is printed and leaves null; that
     * null is stored, so the next call tries again.
     */
    public ActivationCode getActivateCode(Context context){
        if(mActivation != null){
            return mActivation;
        }

        String text = getActivateCode();
        if(TextUtils.isEmpty(text)){
            return null;
        }

        ActivationCode code = null;
        if(TextUtils.isEmpty(mActivateVersion)){
           code  = ActivationCode.createShenMaBiJi();
        }else {
            try {
                byte[] data = AesUtils.decrypt(HexUtils.hexToBytes(text), AppLinks.getAppUrl(context));
                code = ActivationCode.create(new String(data, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mActivation = code;
        return code;
    }

    /**
     * Returns 0 when there is no code and -1 for a permanent one. Otherwise it returns the
     * activation time plus the code's days in milliseconds; for example, 30 days adds 30 ×
     * 86,400,000 = 2,592,000,000 ms.
     */
    public long getActivateExpireTime(Context context){
        ActivationCode code = getActivateCode(context);
        if(code == null){
            return 0;
        }
        if(code.isPermanent()){
            return -1;
        }else {
            // The long literals keep the product in long arithmetic.
            return getActivateTime() + code.getDay() * 24L * 60L * 60L * 1000L;
        }
    }

    /**
     * Reads the release date from the release.json asset as eight digits for year, month and day.
     * It returns midnight of that day in the device's default time zone as epoch milliseconds, or
     * 0 when the asset or date is absent or does not parse.
     */
    public long getRelease(Context context){
        Release release = JsonUtils.readJsonFromAssets(context, "release.json", Release.class);
        if(release == null || TextUtils.isEmpty(release.date)){
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date date = format.parse(release.date);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getServerAddress() {
        return mServerAddress;
    }

    public void setDownloadId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    public void setDailyAdvert(long time) {
        mDailyAdvert = time;
    }

    public void setDailyUpgrade(long time) {
        mDailyUpgrade = time;
    }

    public void setRecentComment(long time) {
        mRecentComment = time;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setServerAddress(int serverId) {
        mServerAddress = serverId;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setActivateTime(long activate) {
        mActivateTime = activate;
    }

    public void setActivateCode(String code) {
        // Marking the version makes getActivateCode decrypt this text, and clearing mActivation
        // forces the new text to be parsed on its next use.
        mActivateVersion = "1";
        mActivateCode = code;
        mActivation = null;
    }

    public void addCommentMarket(String market) {
        // The list is created on the first add, and duplicates are kept.
        if(mCommentMarkets == null){
            mCommentMarkets = new ArrayList<>();
        }
        mCommentMarkets.add(market);
    }

    public void save() {
        // Writes the shared instance rather than this object, and does nothing if instance() has
        // never run.
        if(sInstance == null){
            return;
        }

        JsonUtils.writeJsonToFile(sInstance, AppContext.getSettingFile());
    }

    private class Release{

        @SerializedName("date")
        String date;
    }
}
