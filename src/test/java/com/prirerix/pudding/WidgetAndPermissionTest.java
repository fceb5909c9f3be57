package com.prirerix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prirerix.pudding.permission.PermissionHelper;
import com.prirerix.pudding.widget.FormatTitleBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The format title bar, and a runtime permission request with its rationale and settings paths.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAndPermissionTest {

    @Test
    public void titleBarSwitchesToEditingAndReportsItsButtons() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormatTitleBar bar = new FormatTitleBar(activity);
        final List<Integer> codes = new ArrayList<>();
        bar.setOnButtonClickListener((view, code) -> codes.add(code));
        bar.setTitle("字体");
        assertEquals("字体", ((TextView) bar.findViewById(com.calvera.cidian.R.id.title)).getText().toString());
        assertFalse(bar.isEditMode());

        bar.findViewById(com.calvera.cidian.R.id.revise).performClick();
        assertTrue(bar.isEditMode());
        bar.findViewById(com.calvera.cidian.R.id.cancel).performClick();
        assertFalse(bar.isEditMode());
        bar.findViewById(com.calvera.cidian.R.id.back).performClick();
        assertEquals(java.util.Arrays.asList(3, 4, 5), codes);
    }

    /** Checks that the system was asked, then gives its answer. */
    private static void answer(AppCompatActivity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        RxPermissions.RequestFragment fragment = (RxPermissions.RequestFragment)
                activity.getFragmentManager().findFragmentByTag("RxPermissionsStub");
        fragment.onRequestPermissionsResult(42, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestsThePermissionAndExplainsARefusal() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> granted = new ArrayList<>();
        PermissionHelper helper = new PermissionHelper(activity, "save")
                .setCallback((permissions, extra) -> granted.add(extra));

        // Refused once: the rationale offers to ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        helper.requestPermission();
        answer(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Granted on the second request.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(java.util.Collections.singletonList("save"), granted);

        // Refused for good: the settings screen is offered.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        helper.requestPermission();
        answer(activity, PackageManager.PERMISSION_DENIED);
        // A stock device: only the system's app details screen exists.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "AppDetails";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, info);
        shadowOf(activity.getApplication()).checkActivities(true);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((AlertDialog) settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals(1, granted.size());
    }
}
