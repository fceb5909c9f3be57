/*
 * Drives the membership screen under Robolectric. A plain host activity launches AdvertActivity
 * through its start method, and the recorded intent is replayed to build the real screen, whose
 * fragments and dialogs the tests then inspect. One test follows the activate button into
 * ActivationActivity. It checks that text without a code block, and a code block that fails
 * validation, are each refused with a dialog while nothing is stored in Setting. The other
 * switches to the tips tab, checks the permission request it fires and the dialog shown when one
 * permission is denied, then grants both and checks that a refresh stops.
 */
package com.prirerix.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.setting.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Singletons;

/**
 * The membership page with its tabs, and activation by code; no valid code exists here.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    @Before
    public void freshSettings() {
        // Runs before each test so that the Setting singleton read by the asserts is built anew,
        // and no code or expiry from an earlier test leaks in.
        Singletons.clear(Setting.class, "sInstance");
    }

    /**
     * Going through AdvertActivity.start rather than building the activity directly means the
     * screen sees exactly the extras that start puts on the intent.
     */
    private static AdvertActivity openMembership() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdvertActivity.start(home);
        // Robolectric records started activities instead of launching them; the recorded intent is
        // what builds the membership screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AdvertActivity.class, intent).setup().get();
    }

    private static String latestDialogMessage() {
        // Takes the newest dialog Robolectric has recorded, so it must be called right after the
        // action that opened it, or an older dialog would be read.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withNoCodeStoredThePageOffersActivationAndRefusesBadCodes() {
        AdvertActivity page = openMembership();
        // The screen keeps its current tab under the tag content; with no activation code stored
        // it shows the activation fragment and keeps the expiry text hidden.
        Fragment shown = page.getSupportFragmentManager().findFragmentByTag("content");
        assertTrue(shown instanceof ActivationFragment);
        View activate = page.findViewById(R.id.activate_button);
        assertEquals(View.VISIBLE, activate.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.exp_time).getVisibility());

        activate.performClick();
        // The button starts the activation screen for a result, and the permanent flag on that
        // request is expected to be true here.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(request.getBooleanExtra("permanent", false));
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, request).setup().get();
        EditText input = activation.findViewById(R.id.code_input);
        View button = activation.findViewById(R.id.activate_button);

        // Text without the begin and end markers is refused with one message; a marked block whose
        // content does not verify gets a different one below.
        input.setText("没有激活码的文字");
        button.performClick();
        assertEquals("没有找到激活码，请重新输入！", latestDialogMessage());

        input.setText("---BEGIN---\n00112233445566778899aabbccddeeff\n---END---");
        button.performClick();
        assertEquals("无效的激活码，请重新输入！", latestDialogMessage());
        // After both refusals nothing has been stored: the code stays null and the expiry time
        // reads zero.
        assertNull(Setting.instance().getActivateCode());
        assertEquals(0, Setting.instance().getActivateExpireTime(App.getInstance()));
    }

    @Test
    public void theTipsTabAsksForPermissionsAndOffersSettingsWhenRefused() {
        AdvertActivity page = openMembership();
        // Checking the radio button only queues the fragment switch; idling the main looper lets
        // it run before the fragment is looked up.
        page.<android.widget.RadioGroup>findViewById(R.id.group).check(R.id.tab_tip);
        shadowOf(Looper.getMainLooper()).idle();
        TipFragment tips = (TipFragment) page.getSupportFragmentManager().findFragmentByTag("content");
        assertEquals("使用提示\n授予权限后即可使用全部功能", tips.getTipTitle().toString());

        // Robolectric reports a runtime permission request as a started activity with the
        // platform's request-permissions action, with the names in this extra in the order they
        // were asked.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);

        // Calls the callback directly, as the system would after the prompt, with the first
        // permission denied and the second granted; one denial is enough to bring up the dialog.
        tips.onRequestPermissionsResult(1024, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button closes the dialog and starts another activity, which the next assert
        // only checks is not null.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(page).getNextStartedActivity() != null);

        // Once both are granted, a pull to refresh ends.
        shadowOf(page.getApplication()).grantPermissions(asked);
        // With both permissions now granted on the shadow application, onRefresh is expected to
        // clear the refreshing state set just before.
        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_view);
        refresh.setRefreshing(true);
        tips.onRefresh();
        assertFalse(refresh.isRefreshing());
    }
}
