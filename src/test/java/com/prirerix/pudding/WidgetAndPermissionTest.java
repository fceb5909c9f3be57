/*
 * Drives three widgets and one permission flow inside bare activities: the title bar's edit toggle
 * and the codes it reports, a colour-list fragment's checked swatch after its view is rebuilt, a
 * colour plate's handling of a slightly moving tap, and a PermissionHelper request that runs
 * through RxPermissions. The permission test runs in stages that build on each other. Each
 * requestPermission call is followed by answer(), which consumes the system request and plays back
 * a result. The rationale or settings dialog is then read as the latest dialog shown, and the
 * granted list carries over from stage to stage.
 */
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
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prirerix.pudding.compose.ForegroundColorFragment;
import com.prirerix.pudding.widget.ColorPlateView;
import com.prirerix.pudding.widget.ColorView;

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
        // The bar is built with this activity as its context but never attached, so each
        // performClick goes straight to the view found inside the bar.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormatTitleBar bar = new FormatTitleBar(activity);
        final List<Integer> codes = new ArrayList<>();
        // Every reported code is collected here, and the final assertion expects exactly one code
        // for each of the three clicks below; setTitle and the mode checks add none.
        bar.setOnButtonClickListener((view, code) -> codes.add(code));
        bar.setTitle("字体");
        assertEquals("字体", ((TextView) bar.findViewById(com.calvera.cidian.R.id.title)).getText().toString());
        // A new bar starts outside edit mode: revise switches it on and cancel switches it off
        // again.
        assertFalse(bar.isEditMode());

        bar.findViewById(com.calvera.cidian.R.id.revise).performClick();
        assertTrue(bar.isEditMode());
        bar.findViewById(com.calvera.cidian.R.id.cancel).performClick();
        assertFalse(bar.isEditMode());
        bar.findViewById(com.calvera.cidian.R.id.back).performClick();
        // Codes arrive in click order: revise 3, cancel 4, back 5.
        assertEquals(java.util.Arrays.asList(3, 4, 5), codes);
    }

    @Test
    public void colourPickersCheckTheirColourWhenShownAgainAndTakeATapThatShifts() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForegroundColorFragment colours = new ForegroundColorFragment();
        // The colour is set before the fragment has a view, so the swatch's checked state later
        // has to be built from this stored value.
        colours.setColor(0xFF0D47A1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, colours).commitNow();
        // Replacing the fragment and putting the replacement on the back stack tears down the
        // colour fragment's view, and popping rebuilds it; that rebuilt view is what the
        // assertions read.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        // commit() only schedules the transaction, so it is executed here first; otherwise the pop
        // would find an empty back stack.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        ViewGroup rows = colours.getView().findViewById(com.calvera.cidian.R.id.fcu_color_rows_container);
        // Third row, first swatch: the cell expected to hold the preset colour and to show it as
        // checked.
        ColorView swatch = (ColorView) rows.getChildAt(2).<ViewGroup>findViewById(com.calvera.cidian.R.id.container).getChildAt(0);
        assertEquals(0xFF0D47A1, swatch.getColor());
        assertTrue(swatch.isChecked());

        // A finger moves a pixel or so between down and up: still a tap on that cell.
        ColorPlateView plate = new ColorPlateView(activity);
        // An explicit 400 by 400 size gives the plate a real area to hit, and idling runs the
        // layout pass before any touch arrives.
        activity.setContentView(plate, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> picked = new ArrayList<>();
        plate.setOnColorPlateListener((view, color) -> picked.add(color));
        // Down at (20, 20), then move and up at (21, 20): a one-pixel shift that must still count
        // as exactly one pick, of a colour the plate itself holds.
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 21, 20, 0));
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 21, 20, 0));
        assertEquals(1, picked.size());
        assertTrue(plate.containsColor(picked.get(0)));
    }

    /** Checks that the system was asked, then gives its answer. */
    private static void answer(AppCompatActivity activity, int result) {
        // Reading the next started activity also removes it from the queue, so each call matches
        // one request and a second call sees the following request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // RxPermissions keeps its request fragment in the framework fragment manager under this
        // tag; calling onRequestPermissionsResult on it directly stands in for the system dialog's
        // answer.
        RxPermissions.RequestFragment fragment = (RxPermissions.RequestFragment)
                activity.getFragmentManager().findFragmentByTag("RxPermissionsStub");
        fragment.onRequestPermissionsResult(42, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {result});
        // Idling lets the work posted from the result run, such as showing a dialog or invoking
        // the callback, before the caller asserts.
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
        // With the rationale flag set and the first request denied, the helper shows this dialog;
        // its positive button starts a second system request, which the next answer() consumes.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Granted on the second request.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // The callback fired once, with the extra given to the helper, and only on the grant.
        assertEquals(java.util.Collections.singletonList("save"), granted);

        // Refused for good: the settings screen is offered.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        helper.requestPermission();
        // With the rationale flag now false, this denial leads to the settings dialog instead.
        answer(activity, PackageManager.PERMISSION_DENIED);
        // A stock device: only the system's app details screen exists.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "AppDetails";
        // Only the app-details intent gets a resolver, and checkActivities(true) makes starting an
        // unresolvable intent fail, so the settings button can only succeed by opening this
        // screen.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, info);
        shadowOf(activity.getApplication()).checkActivities(true);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((AlertDialog) settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The final denial did not call the callback; only the earlier grant is recorded.
        assertEquals(1, granted.size());
    }
}
