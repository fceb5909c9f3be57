/*
 * Checks the share card built for idiom 7 and the actions of its share sheet. A content provider
 * is registered under the media store authority, so gallery saves end up as real files. Setup
 * mounts storage, opens the reader, calls share() and launches ShareActivity from the intent that
 * call started. choose() runs one sheet action and blocks until background work sets the card's
 * imageFile, and later assertions depend on that order. The last test also leaves the screen while
 * an image is still being made, and checks that nothing is started and no Rx error is raised.
 */
package com.prirerix.pudding.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.calvera.cidian.App;
import com.calvera.cidian.R;
import com.prirerix.pudding.AuthorActivity;
import com.prirerix.pudding.ShareActivity;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.setting.Setting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import testutil.Singletons;
import testutil.Await;
import testutil.RxErrors;

/**
 * The share card of an idiom and its share sheet, from the reader's share action.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {
    ActivityController<ShareActivity> controller;
    ShareActivity screen;
    ShareImageFragment card;

    /**
     * The device's media store as a share card meets it from Android 10 on: an entry may not name
     * its file (_data); the store writes the entry's stream under its RELATIVE_PATH.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each insert takes the next number, starting at 1, so each entry gets a distinct uri.
         */
        int entries;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A caller that sets the file path directly fails here, so only the RELATIVE_PATH and
            // DISPLAY_NAME route can store an image.
            if (values.containsKey(MediaStore.MediaColumns.DATA)) {
                throw new IllegalArgumentException("Mutation of _data is not allowed.");
            }
            // The file is the entry's display name inside the public folder named by
            // RELATIVE_PATH; because setup makes the public directory the storage root, this
            // matches the gallery file the test later reads.
            File file = new File(Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            Uri entry = ContentUris.withAppendedId(uri, ++entries);
            // The file and its folders are created only when something opens an output stream on
            // the entry; a failure to open becomes an AssertionError, so the test fails rather
            // than the write being dropped.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(entry, () -> {
                file.getParentFile().mkdirs();
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return entry;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The share flow needs insert only, so the other operations return nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openFromTheReader() {
        // The provider is registered before the reader opens, so every media store insert made
        // from the share screen reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Singletons.clear(Setting.class, "sInstance");
        Singletons.clearMap(androidx.core.content.FileProvider.class, "sCache");
        Singletons.clear(com.prirerix.pudding.record.page.PageCache.class, "instance");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the public folders (Pictures) lie in the storage's root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ComposeFragment page = (ComposeFragment) ReaderTest.open(7, 7).get()
                .getSupportFragmentManager().findFragmentById(R.id.compose_container);
        page.share();
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        // visible() attaches the window and lays the card out, which the footer position check
        // depends on.
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible();
        screen = controller.get();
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
        // Await polls until the card's image exists; the idle after it runs whatever the finished
        // render posted to the main thread.
        Await.until(() -> card.imageFile != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCardShowsTheEntryWithAuthorAndNumber() {
        assertTrue(text(R.id.idiom_content).startsWith("狐假虎威"));
        assertEquals("佚名", text(R.id.author));
        assertEquals("NO.001", text(R.id.badgeText));
        // The footer stands below the text.
        assertTrue(card.cardView.getTop() >= screen.findViewById(R.id.idiom_content).getBottom());

        screen.findViewById(R.id.author).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, request).setup().get();
        ((EditText) author.findViewById(R.id.author_name)).setText("韩非");
        author.onBackPressed();
        // The author screen's result does not come back on its own here, so it is passed to the
        // card directly; the new name must appear on the card and be stored in Setting.
        card.onActivityResult(4097, Activity.RESULT_OK, null);
        assertEquals("韩非", text(R.id.author));
        assertEquals("韩非", Setting.instance().getAuthor());
    }

    @Test
    public void theSheetCopiesTheTextSavesTheImageOrSendsItToAnApp() throws Exception {
        choose(770, null);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first choice only copies text: the clip begins with the idiom's title followed by a
        // newline.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("狐假虎威\n"));

        // Storage permission is granted before the save is chosen.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(769, null);
        // The image file name contains the id padded with zeros, so 7 gives Idiom_00007.jpg in the
        // share directory, and the same name is used inside the gallery's Pictures subfolder.
        File shared = new File(AppContext.getShareDirectory(), "Idiom_00007.jpg");
        assertTrue(shared.length() > 0);
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "com.calvera.cidian/Idiom_00007.jpg");
        // The image was made by the first choice, so choose() does not wait for this save: wait here.
        Await.until(() -> gallery.length() == shared.length());
        assertEquals(shared.length(), gallery.length());
        // The notice's action opens the saved card.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());

        // The resolve info of an app that does not exist is enough, since the card only reads the
        // package and class to address the send intent.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.Share";
        choose(-1, app);
        Intent send = shadowOf(screen).getNextStartedActivity();
        // Other starts may be queued ahead of the send, so anything that is not ACTION_SEND is
        // skipped.
        while (send != null && !Intent.ACTION_SEND.equals(send.getAction())) {
            send = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(send);
        assertEquals("com.example.chat", send.getComponent().getPackageName());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content uri from the app's FileProvider authority, not a file path.
        assertEquals("com.calvera.cidian.fileprovider", stream.getAuthority());

        // Left while the image is still being made: nothing is sent once it is done, and nothing
        // fails (an error would end the app).
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        assertEquals(new ArrayList<Throwable>(), RxErrors.during(() -> {
            // Clearing imageFile makes the wait below wait for a new render, and the screen is
            // destroyed before that render finishes.
            card.imageFile = null;
            card.onShareAppSelected(null, app);
            controller.pause().stop().destroy();
            Await.until(() -> card.imageFile != null);
            shadowOf(Looper.getMainLooper()).idle();
        }));
        // After destruction the finished render starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
