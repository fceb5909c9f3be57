/*
 * Shows an options dialog for one idiom id and its list, both passed as intent extras, and routes
 * the choice to the composer or the slide screen. launch starts it in a new task that clears any
 * existing one. The activity sets no layout of its own. Dismissing the dialog finishes the
 * activity, and if it is stopped without finishing, the dialog is dismissed with its listeners
 * detached and the activity finishes.
 */
package com.calvera.cidian;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.prirerix.dict.LobbyActivity;
import com.prirerix.pudding.ComposeActivity;

import dict.buffer.IntBuffer;
import app.dialog.popup.OptionsDialog;

import java.util.ArrayList;

public class WallpaperActivity extends BaseActivity {

    /**
     * Option codes carried by dialog items and matched in onSelect.
     */
    private static final int SELECT_OPEN_COMPOSITION = 1001;
    private static final int SELECT_OPEN_SLIDE = 1002;
    private static final int SELECT_OPEN_LOBBY = 1003;

    /**
     * The dialog on screen, kept so onStop can dismiss it; it is cleared when the dialog is
     * dismissed.
     */
    OptionsDialog dialog;

    String title;
    int slideId;
    int[] ids;
    /**
     * Set to this in onCreate; the dismiss listener finishes the activity through it.
     */
    WallpaperActivity hostActivity;

    /**
     * The extras written here, "title", "id" and "array", are the ones onCreate reads.
     */
    public static void launch(Context context,
                              String word,
                              int slideId,
                              int[] wallpapers) {
        Intent intent = new Intent(context, WallpaperActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("title", word);
        intent.putExtra("id", slideId);
        intent.putExtra("array", wallpapers);
        context.startActivity(intent);
    }

    void openLobby() {
        final String packageName = getPackageName();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

        String className = LobbyActivity.class.getName();
        intent.setComponent(new ComponentName(packageName, className));
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the whole id list into the shared IntBuffer and sets the buffer position to slideId's
     * index, or to 0 if it is absent, before opening the composer on slideId. ids must be
     * non-null.
     */
    void openComposer() {

        // 刷新IntBuffer
        IntBuffer intBuffer = IntBuffer.getInstance();
        intBuffer.clear();

        for (int id : ids) {
            intBuffer.add(id);
        }
        int position = intBuffer.indexOf(slideId);
        position = (position >= 0) ? position : 0;
        intBuffer.setPosition(position);

        ComposeActivity.start(this, slideId, true, null, -1, -1);
    }

    void showOptionsDialog() {
        OptionsDialog dialog = OptionsDialog.create(this);

        ArrayList<OptionsDialog.Item> list = new ArrayList<>();
        list.add(new OptionsDialog.Item(SELECT_OPEN_COMPOSITION, getString(R.string.open_composition)));
        list.add(new OptionsDialog.Item(SELECT_OPEN_SLIDE, getString(R.string.open_slide)));

        dialog.setTitle(getString(R.string.app_name));
        dialog.setItems(title, "", list, new OptionsDialog.OptionListener() {
            @Override
            public void onSelect(OptionsDialog.Item item) {
                int code = item.code;
                if(code == SELECT_OPEN_COMPOSITION) {
                    openComposer();
                } else if(code == SELECT_OPEN_SLIDE) {
                    openSlide();
                } else if(code == SELECT_OPEN_LOBBY) {
                    openLobby();
                }
            }

            @Override
            public void onCancel() {
            }
        });

        // Any dismissal clears the field and finishes this activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WallpaperActivity.this.dialog = null;
                WallpaperActivity.this.hostActivity.finish();
            }
        });
        dialog.show();

        this.dialog = dialog;
    }

    /**
     * Passes the list and starting id as the "array" and "last_id" extras that SlideActivity reads
     * in initPager. "override" false keeps the default back transition there. With no "name"
     * extra, the slide screen saves nothing on pause.
     */
    void openSlide() {
        Intent intent = new Intent(this, SlideActivity.class);
        intent.setFlags(0);
        intent.putExtra("array", ids);
        intent.putExtra("last_id", slideId);
        intent.putExtra("override", false);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = this;
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // -1 when the "id" extra is absent.
        slideId = intent.getIntExtra("id", -1);
        ids = intent.getIntArrayExtra("array");

        showOptionsDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The listeners are removed before dismiss so the dismiss handler does not also call
        // finish; the activity finishes once, here.
        if (!isFinishing()) {
            if (dialog != null) {
                dialog.setOnDismissListener(null);
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                dialog = null;
            }

            finish();
        }
    }
}
