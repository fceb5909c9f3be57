package com.prirerix.pudding.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.AuthorActivity;
import com.prirerix.pudding.ShareActivity;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.setting.Setting;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import testutil.Singletons;
import testutil.Await;

/**
 * The share card of an idiom and its share sheet, from the reader's share action.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {
    ShareActivity screen;
    ShareImageFragment card;

    @Before
    public void openFromTheReader() {
        Singletons.clear(Setting.class, "sInstance");
        Singletons.clearMap(androidx.core.content.FileProvider.class, "sCache");
        Singletons.clear(com.prirerix.pudding.record.page.PageCache.class, "instance");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComposeFragment page = (ComposeFragment) ReaderTest.open(7, 7).get()
                .getSupportFragmentManager().findFragmentById(R.id.compose_container);
        page.share();
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        card = (ShareImageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.share_container);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs a share-sheet choice and waits for the card image to be written off the main thread. */
    private void choose(int code, ResolveInfo app) {
        if (app == null) {
            card.onShareItemSelected(null, code);
        } else {
            card.onShareAppSelected(null, app);
        }
        Await.until(() -> card.imageFile != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCardShowsTheEntryWithAuthorAndNumber() {
        assertTrue(text(R.id.idiom_content).startsWith("狐假虎威"));
        assertEquals("佚名", text(R.id.author));
        assertEquals("NO.001", text(R.id.badgeText));

        screen.findViewById(R.id.author).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, request).setup().get();
        ((EditText) author.findViewById(R.id.author_name)).setText("韩非");
        author.onBackPressed();
        card.onActivityResult(4097, Activity.RESULT_OK, null);
        assertEquals("韩非", text(R.id.author));
        assertEquals("韩非", Setting.instance().getAuthor());
    }

    @Test
    public void theSheetCopiesTheTextSavesTheImageOrSendsItToAnApp() throws Exception {
        choose(770, null);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("狐假虎威\n"));

        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(769, null);
        File shared = new File(AppContext.getShareDirectory(), "Idiom_00007.jpg");
        assertTrue(shared.length() > 0);
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "com.calvera.cidian/Idiom_00007.jpg");
        // The image was made by the first choice, so choose() does not wait for this save: wait here.
        Await.until(() -> gallery.length() == shared.length());
        assertEquals(shared.length(), gallery.length());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.Share";
        choose(-1, app);
        Intent send = shadowOf(screen).getNextStartedActivity();
        while (send != null && !Intent.ACTION_SEND.equals(send.getAction())) {
            send = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(send);
        assertEquals("com.example.chat", send.getComponent().getPackageName());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.calvera.cidian.fileprovider", stream.getAuthority());
    }
}
