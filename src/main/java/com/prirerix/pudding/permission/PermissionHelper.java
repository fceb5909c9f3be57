/*
 * Requests one runtime permission through RxPermissions and, when the user refuses it, shows a
 * dialog that either asks again or sends the user to a settings screen. A helper is built for an
 * Activity with write-storage defaults, adjusted through chained setters, and then
 * requestPermission is called. On a grant, the callback receives the helper and the extra string
 * given to the constructor. The static methods work on their own: they check a permission, turn
 * permission names into a prompt text, and open the app's permission settings by trying two
 * vendor-specific screens before the standard app-details screen.
 */
package com.prirerix.pudding.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calvera.cidian.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求工具</br>
 * 权限请求时的提示信息：{@link #setRationaleMessage(int)}/{@link #setSettingsMessage(int)}
 */
public class PermissionHelper {

    /**
     * 授权成功后的权限请求回调接口，{@link #setCallback(PermissionHelper.PermissionCallback)}
     */
    public interface PermissionCallback {
        /**
         * Called once the permission is granted, with this helper and the extra value passed to
         * the constructor, so one callback can tell several requests apart by that value.
         */
        void onGranted(PermissionHelper permissions, String extra);
    }

    /**
     * The permission that requestPermission asks for; it starts as write external storage and is
     * replaced through setPermission.
     */
    String permission;
    String extra;
    Activity activity;
    PermissionCallback callback;
    /**
     * String resource ids for the dialog shown after a refusal: the rationale message when the
     * system will still ask again, and the settings message after a permanent refusal.
     */
    int rationaleMessageId;
    int settingsMessageId;

    public PermissionHelper(Activity activity, String extra) {
        this.activity = activity;
        this.extra = extra;
        this.permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        this.rationaleMessageId = R.string.mw_prompt_request_write_storage;
        this.settingsMessageId = R.string.mw_prompt_request_write_storage_settings;
    }

    /**
     * 获取指定权限的描述信息
     */
    static CharSequence describePermission(Context context, String permission) {
        // Zero means no description is known, so an unknown permission yields an empty string,
        // which buildDescription then skips.
        int resId = 0;
        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            resId = R.string.pudding_prompt_permission_phone_state;
        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            resId = R.string.pudding_prompt_permission_write_storage;
        }
        return (resId == 0 ? "" : context.getString(resId));
    }

    /**
     * 取得需要说明的权限列表（当前为空）
     */
    public static final List<String> getPermissionList(Context context) {
        // Returns a new empty list on each call, which makes describeMissing return an empty
        // string.
        return new ArrayList<>();
    }

    /**
     * 生成权限描述信息
     */
    public static CharSequence buildDescription(Context context, String permissions[]) {
        if (permissions == null || permissions.length == 0)
            return ("");
        StringBuilder sb = new StringBuilder();
        for (String p : permissions) {
            CharSequence cs = describePermission(context, p);
            if (!TextUtils.isEmpty(cs)) {
                sb.append(cs).append('\n');
            }
        }
        // The reason header is put in front only when at least one permission had a description,
        // so input with no known permissions returns an empty text. Example: described permissions
        // A and B give header, newline, A, newline, B, newline before the trim below.
        if (sb.length() != 0) {
            sb.insert(0, '\n');
            sb.insert(0, context.getString(R.string.pudding_prompt_permission_reason));
        }

        // Drops the trailing newline left by the last appended line, so the example above ends as
        // header, A and B on three lines.
        if (sb.length() != 0)
            sb.deleteCharAt(sb.length() - 1);
        return (sb);
    }

    /**
     * 取得所需权限的描述<br/>
     */
    public static CharSequence describeMissing(Context context) {
        List<String> permissions = getPermissionList(context);
        if (permissions == null || permissions.isEmpty())
            return ("");
        String[] perms = permissions.toArray(new String[permissions.size()]);
        return (buildDescription(context, perms));
    }

    /**
     * 判断是否有指定权限</br>
     */
    public static boolean hasPermission(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        // Any result other than PERMISSION_GRANTED counts as not having the permission.
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system screen with this app's details and returns whether an activity could be
     * started.
     */
    static boolean openAppDetails(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the call work when the context is not an Activity, such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the public app-details settings action is used with a package URI; the older
        // branch names the settings app's details activity directly by class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        // An exception from startActivity, such as no matching activity, is printed and turned
        // into a false result.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens a vendor security app's permission screen through its custom action; without a
     * matching activity startActivity throws, and the method returns false.
     */
    static boolean openMeizuPermissionManager(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", "com.calvera.cidian");
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tries two activity class names of a vendor security center in order and returns true at the
     * first that starts; exceptions are swallowed, so the next attempt or the false result
     * follows.
     */
    static boolean openMiuiPermissionEditor(Context context) {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Tries the first vendor screen, then the second, then the standard app-details screen, and
     * stops at the first that starts; the result of the last step is ignored.
     */
    public static void openPermissionSettings(Context context) {
        if (openMiuiPermissionEditor(context)) {
            return;
        }
        if (openMeizuPermissionManager(context)) {
            return;
        }
        openAppDetails(context);
    }

    /**
     * 权限请求时的提示信息</br>
     * 
     * <pre>
     * NOTE: 系统允许弹出权限请求对话框时
     * </pre>
     */
    public PermissionHelper setRationaleMessage(int resId) {
        this.rationaleMessageId = resId;
        // Returns this so the setters can be chained before requestPermission.
        return this;
    }

    /**
     * 权限请求时的提示信息</br>
     *
     * <pre>
     * NOTE: 用户拒绝权限后，转至应用程序权限管理界面
     * </pre>
     * 
     * @param resId 提示信息资源ID
     */
    public PermissionHelper setSettingsMessage(int resId) {
        this.settingsMessageId = resId;
        return this;
    }

    /**
     * 授权成功后的权限请求回调</br>
     */
    public PermissionHelper setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 设置要请求的权限</br>
     */
    public PermissionHelper setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    public void requestPermission() {
        // A new RxPermissions is made on each call, including the repeat request from the
        // rationale dialog.
        RxPermissions rxPermissions = new RxPermissions(activity);
        // requestEach emits a Permission result for the requested permission, carrying the granted
        // and shouldShowRequestPermissionRationale flags used below.
        rxPermissions.requestEach(this.permission)
            .subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission result) {
                    if (result.granted) {
                        // 授权成功
                        if (callback != null)
                            callback.onGranted(PermissionHelper.this, extra);
                    } else {
                        DialogInterface.OnClickListener cancelListener;
                        AlertDialog.Builder builder;
                        // The rationale flag is true when the user refused but the system will
                        // still show its dialog, and false after a refusal marked as not to ask
                        // again, where only the settings screen can grant the permission.
                        if (result.shouldShowRequestPermissionRationale) {
                            // 拒绝授权，再次请求
                            cancelListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons share this listener, so the positive-button
                                    // check makes Cancel a plain dismissal. Asking again starts a
                                    // fresh request, so another refusal leads back here.
                                    if (which == Dialog.BUTTON_POSITIVE) {
                                        // 再次请求授权
                                        requestPermission();
                                    }
                                }
                            };
                            builder = new AlertDialog.Builder(PermissionHelper.this.activity);
                            builder.setMessage(rationaleMessageId);
                            builder.setPositiveButton(R.string.pudding_label_button_ok, cancelListener);
                        } else {
                            // 拒绝授权，且不再询问
                            cancelListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button opens settings; the outcome there
                                    // is not observed, so returning to the app does not trigger
                                    // the callback.
                                    if (which == Dialog.BUTTON_POSITIVE) {
                                        // 打开权限配置界面
                                        openPermissionSettings(activity);
                                    }
                                }
                            };
                            builder = new AlertDialog.Builder(PermissionHelper.this.activity);
                            builder.setMessage(settingsMessageId);
                            builder.setPositiveButton(R.string.pudding_label_button_setting, cancelListener);
                        }

                        // The negative button reuses the listener of whichever branch ran, and its
                        // positive-only check makes it do nothing beyond closing the dialog.
                        builder.setNegativeButton(R.string.pudding_label_button_cancel, cancelListener);
                        Dialog dialog = builder.create();
                        // Keeps the dialog open when the user touches outside it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            });

    }
}
