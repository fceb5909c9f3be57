/*
 * Checks for, downloads and installs app upgrades. checkUpgrade fetches the server's version
 * record, keeps it in memory and in the version file, and stamps the check time. hasUpdate,
 * getLevel and onUpgradeClick read that record back through getCurrentVersionInfo. onUpgradeClick
 * tries an installed store app first, then a verified APK already on disk, and only then a
 * DownloadManager job. The job id lives in the field and in Setting, and a broadcast receiver
 * installs or removes the job once it ends.
 */
package com.prirerix.dict.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.utils.AppUtils;
import app.utils.CalendarUtils;
import app.utils.JsonUtils;
import com.prirerix.dict.utils.Md5Utils;
import app.utils.NetworkUtils;

import com.calvera.cidian.App;
import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.server.ServerConfig;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.setting.Setting;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpgradeManager
{
    private static UpgradeManager instance;

    private UpgradeManager()
    {
    }

    public static final UpgradeManager getInstance()
    {
        if (instance == null)
            instance = new UpgradeManager();

        return instance;
    }

    /**
     * These fields are read once, when the single instance is created, so later setting changes do
     * not alter baseUrl; downloadId starts from the id saved in Setting.
     */
    Context     context = App.getInstance();
    String      baseUrl = ServerConfig.getBaseUrl();

    long        downloadId = Setting.instance().getDownloadId();

    /**
     * Null while no completion listener is registered; the receiver clears it itself once the
     * tracked job ends.
     */
    BroadcastReceiver receiver;

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every completion broadcast triggers the check, but the receiver unregisters only
            // when the tracked job has reached a final state.
            if (removeFailedDownload()) {
                UpgradeManager.this.context.unregisterReceiver(this);
                receiver = null;
            }
        }
    }

    /**
     * Returns true once the tracked job is finished with: a successful job goes to
     * installDownloaded and a failed one is removed. Paused, pending, running, unknown statuses or
     * no matching row return false, so listening continues; a null cursor counts as done.
     */
    private boolean removeFailedDownload()
    {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        boolean done = true;

        Cursor c = dm.query(query);
        if (c == null)  return done;

        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    done = false;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    installDownloaded(downloadId);
                    break;
                case DownloadManager.STATUS_FAILED:
                    removeDownload(downloadId);
                    break;
                default:
                    done = false;
                    break;
            }
        } else {
            done = false;
        }

        c.close();
        return done;
    }

    VersionInfo latestInfo;

    /**
     * Serves the in-memory record, otherwise loads it from the version file; returns null when
     * neither exists.
     */
    public VersionInfo getCurrentVersionInfo()
    {
        if (latestInfo != null)
            return latestInfo;

        File file = AppContext.getVersionFile();
        if (file.exists()) {
            latestInfo = JsonUtils.readJsonFromFile(file, VersionInfo.class);
        }
        return latestInfo;
    }

    /**
     * Returns the DownloadManager status for the id, or -1 when the query gives no cursor or no
     * row.
     */
    int getDownloadStatus(long downloadId)
    {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = dm.query(query);
        if (c == null)  return -1;

        if (c.getCount() == 0) {
            c.close();
            return -1;
        }

        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            c.close();
            return status;
        }
        c.close();
        return -1;
    }

    // 保存升级包到本地
    long enqueueDownload(VersionInfo info)
    {
        // An empty uri means there is nothing to fetch, so -1 comes back and no job is enqueued.
        String uriPath = info.uri;
        if (TextUtils.isEmpty(uriPath))
            return -1;

        final String url = baseUrl + uriPath;
        Log.w("AA", "upgrade url = " + url);

        //创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //设置下载文件的MIME类型
        request.setMimeType("application/vnd.android.package-archive");
        //设置支持wifi和移动网络
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //设置是否允许漫游
        request.setAllowedOverRoaming(false);
        //设置通知栏提示是否可见
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //在系统下载管理界面中显示
        request.setVisibleInDownloadsUi(true);
        //设置下载文件的保存路径
        request.setDestinationUri(Uri.fromFile(getApkFile(info)));
        // The destination from getApkFile is the same path that handleExistingFile and
        // installDownloaded check later; the title uses the app name when name is empty.
        String title = info.name;
        title = (TextUtils.isEmpty(title) ? context.getString(com.calvera.cidian.R.string.app_name) : title) + "「版本" + info.version + "」";
        request.setTitle(title);
        request.setDescription(null);

        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        //获得下载id, 后续可以根据downloadId查找download
        long downloadId = downloadManager.enqueue(request);
        Log.w("AA","download id = "+downloadId);
        return downloadId;
    }

    /**
     * Returns null, not an Observable, when a non-forced check is skipped, so callers must test
     * for null before subscribing.
     */
    public Observable<VersionInfo> checkUpgrade(boolean mustCheck)
    {
        // 不是强制检测的情况下, 在以下情况，不检测
        // 1. 网络不可用或者非Wifi
        // 2. 本日已检测过
        if (!mustCheck) {
            // daysBetween returning 0 means the stored last-check time falls on the same day as
            // now.
            if (!NetworkUtils.isNetworkAvailable(context) ||
                    !NetworkUtils.isWifiConnected(context) ||
                    CalendarUtils.daysBetween(Setting.instance().getDailyUpgrade(), System.currentTimeMillis()) == 0)
                return null;
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        Retrofit retrofit = builder.build();
        VersionApi api = retrofit.create(VersionApi.class);
        return api.getVersion().flatMap(
                new Function<VersionInfo, ObservableSource<VersionInfo>>() {
                    @Override
                    public ObservableSource<VersionInfo> apply(VersionInfo info) {
                        // Runs for each fetched record: it replaces the cached record and the
                        // version file and stamps the check time, so the next unforced call that
                        // day is skipped.
                        latestInfo = info;

                        JsonUtils.writeJsonToFile(info, AppContext.getVersionFile());
                        Setting.instance().setDailyUpgrade(System.currentTimeMillis());
                        Setting.instance().save();

                        int versionCode = AppUtils.getVersionCode(context);
                        Log.w("AA", info.name + " 当前版本：" + versionCode + "，最新版本：" + info.code);

                        return Observable.just(info);
                    }
                }
        );
    }

    /**
     * The order matters: an installed store app wins, then a verified file on disk, and only then
     * a new job. If a job is already running or pending, no job is added but the snackbar still
     * shows. An empty uri returns before the snackbar.
     */
    public void onUpgradeClick(View view)
    {
        final VersionInfo info = getCurrentVersionInfo();
        if (info == null)   return;

        if (hasInstalledMarket(info)) return;
        if (handleExistingFile(info))   return;

        if (!isDownloading())
        {
            // 同时只能开启一个下载
            if (downloadId > 0)    {
                removeDownload(downloadId);
            }

            final long downloadId = enqueueDownload(info);
            if (downloadId < 0)    return;
            this.downloadId = downloadId;
            // Persisting the id lets a later launch find the same job through Setting.
            Setting.instance().setDownloadId(this.downloadId);
            Setting.instance().save();

            // Unregistering first keeps exactly one receiver tied to the newest job.
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }

            receiver = new DownloadCompleteReceiver();
            context.registerReceiver(
                    receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            );
        }

        Snackbar snackbar = Snackbar.make(
                view,
                "开始下载新版本，请在通知栏查看进度。",
                Snackbar.LENGTH_LONG
        );

        // Raises the snackbar's z so it draws above views with lower elevation.
        snackbar.getView().setTranslationZ(1000);
        snackbar.show();
    }

    public boolean hasUpdate()
    {
        VersionInfo info = getCurrentVersionInfo();
        if (info == null)   return false;

        int versionCode = AppUtils.getVersionCode(context);
        return versionCode < info.code;
    }

    public int getLevelColor()
    {
        // Level 0 maps to white, 1 to blue, 2 to yellow and 3 to a fixed ARGB value; any other
        // level, including 4 and above or a negative one, maps to red.
        int level = getLevel();
        switch (level)
        {
            case 0:
                return Color.WHITE;
            case 1:
                return Color.BLUE;
            case 2:
                return Color.YELLOW;
            case 3:
                return 0xfff98b01;
        }
        return Color.RED;
    }

    void installDownloaded(long downloadId)
    {
        // Locates the file from the cached version record and installs it only when its MD5
        // matches the record's, ignoring case.
        VersionInfo info = getCurrentVersionInfo();
        File file = getApkFile(info);
        if (file.exists()) {
            String md5 = Md5Utils.fileMd5(file);
            if (md5 != null && md5.equalsIgnoreCase(info.md5)) {
                AppUtils.installApk(context, file);
            }
        }
    }

    /**
     * Tries each listed package in order, and the first one that is installed and opens returns
     * true; a null or empty list returns false.
     */
    boolean hasInstalledMarket(VersionInfo info)
    {
        String[] list = info.market;
        if (list == null || list.length == 0)   return false;

        for (String value : list)
        {
            if (!AppUtils.isAppInstalled(context, value)) continue;

            boolean opened = AppUtils.openMarketWithStore(context, value);
            if (opened) return true;
        }

        return false;
    }

    /**
     * Returns 0 with no record; otherwise it returns the server's level, raised by 1 to 4 when the
     * weighted days reach 5, 8, 13 or 21. An unparsable yyyyMMdd date leaves the server level
     * unchanged.
     */
    int getLevel()
    {
        VersionInfo info = getCurrentVersionInfo();
        if (info == null)   return 0;

        int level = info.level;
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            date = format.parse(info.date);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            int releaseGap = Math.max(CalendarUtils.daysBetween(Setting.instance().getRelease(context), date.getTime()), 0);
            int versionAge = Math.max(CalendarUtils.daysBetween(date.getTime(), System.currentTimeMillis()), 0);
            // Weights the gap from Setting's release time to the version date by 0.3 and the
            // version's age by 0.7, then truncates. Example: gap 10 and age 20 give 3 + 14 = 17
            // days, which adds 3, so level 1 becomes 4 and isUrgent returns true.
            int days = (int) (0.3f * releaseGap + 0.7f * versionAge);

            if (days >= 21) {
                level += 4;
            }
            else if (days >= 13) {
                level += 3;
            }
            else if (days >= 8) {
                level += 2;
            }
            else if (days >= 5) {
                level += 1;
            }
        }

        return level;
    }

    /**
     * Builds "<name>_<version>.apk" in the download directory, with the app name standing in for
     * an empty name; e.g. "Dict" and "2.1" give Dict_2.1.apk.
     */
    File getApkFile(VersionInfo info)
    {
        File dir = AppContext.getDownloadDir();
        String title = info.name;
        title = (TextUtils.isEmpty(title) ? context.getString(com.calvera.cidian.R.string.app_name) : title) + "_";
        String version = title + info.version;
        String fileName = version + ".apk";
        return new File(dir, fileName);
    }

    void removeDownload(long downloadId)
    {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // An IllegalArgumentException from remove is logged and swallowed, so the caller
            // continues.
            dm.remove(downloadId);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a file with a matching MD5 exists and its install has started. In
     * every other case it may clear the saved job so that onUpgradeClick enqueues a new one, and
     * it returns false.
     */
    boolean handleExistingFile(VersionInfo info)
    {
        final File existedFile = getApkFile(info);
        if (existedFile.exists())
        {
            String md5 = Md5Utils.fileMd5(existedFile);
            if (md5 != null && md5.equalsIgnoreCase(info.md5))
            {
                AppUtils.installApk(context, existedFile);
                return true;
            }
            // 文件校验失败: 若下载任务不在进行中, 删除下载任务记录
            else {
                // With a mismatched file, a running or pending job is left in place; a paused,
                // finished, failed or vanished (-1) job is removed and its id reset.
                if (downloadId <= 0)    return false;

                int status = getDownloadStatus(downloadId);
                if (status != -1) {
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_SUCCESSFUL:
                        case DownloadManager.STATUS_FAILED:
                            break;
                        default:
                            return false;
                    }
                }

                removeDownload(downloadId);

                downloadId = 0;
                Setting.instance().setDownloadId(downloadId);
                Setting.instance().save();
                return false;
            }
        }

        // With no file on disk, a saved job that is not running or pending is removed and its id
        // reset to 0 in the field and in Setting.
        if (downloadId <= 0 || isDownloading())    return false;

        removeDownload(downloadId);
        downloadId = 0;
        Setting.instance().setDownloadId(downloadId);
        Setting.instance().save();
        return false;
    }

    /**
     * Only RUNNING and PENDING count, so a paused job does not block a new download.
     */
    boolean isDownloading()
    {
        if (downloadId > 0) {
            int status = getDownloadStatus(downloadId);
            return status == DownloadManager.STATUS_RUNNING ||
                    status == DownloadManager.STATUS_PENDING;
        }
        return false;
    }

    // 紧急程度很高
    public boolean isUrgent()
    {
        // True at level 4 or more, the same point at which getLevelColor turns red.
        return getLevel() >= 4;
    }
}
