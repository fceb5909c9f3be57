package com.prirerix.pudding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvera.cidian.R;
import com.prirerix.pudding.compose.ComposeFragment;

import dict.buffer.IntBuffer;

/**
 * The idiom reader: pages through the ids in the shared IntBuffer, starting at the given id, and
 * returns RESULT_OK with the int extra "last_id" (the idiom shown last).
 */
public class ComposeActivity extends AppCompatActivity {

    /** Opens at id over the ids the caller put in the IntBuffer. */
    public static void start(Activity activity, int requestCode, int id) {
        // Passes no ids, so the IntBuffer keeps whatever ids were put in it last.
        activity.startActivityForResult(intent(activity, id, null), requestCode);
    }

    /**
     * Same as start(Activity, int, int).
     */
    public static void startForResult(Activity activity, int requestCode, int id) {
        start(activity, requestCode, id);
    }

    public static void startForResult(Fragment fragment, int requestCode, int id) {
        fragment.startActivityForResult(intent(fragment.getActivity(), id, null), requestCode);
    }

    /** Opens at id over the given ids (just id when there are none). */
    public static void start(Activity activity, int id, int[] ids) {
        // Starts without a result. A null ids array becomes just {id}, so the buffer never keeps
        // earlier ids.
        activity.startActivity(intent(activity, id, ids == null ? new int[] {id} : ids));
    }

    public static void start(Fragment fragment, int requestCode, int id, int[] ids) {
        // Null ids keep the buffer's current contents.
        fragment.startActivityForResult(intent(fragment.getActivity(), id, ids), requestCode);
    }

    /** From outside an activity's task (newTask), with optional enter and exit animations (-1: none). */
    public static void start(Context context, int id, boolean newTask, int[] ids, int enterAnim, int exitAnim) {
        Intent intent = intent(context, id, ids);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The transition applies only when the context is an activity and both animations are
        // given; -1 in either skips it.
        if (context instanceof Activity && enterAnim != -1 && exitAnim != -1) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    private static Intent intent(Context context, int id, int[] ids) {
        if (ids != null) {
            IntBuffer buffer = IntBuffer.getInstance();
            // The buffer is one shared instance, so this replaces the ids for every reader of it.
            buffer.clear();
            buffer.addAll(ids);
            // An id missing from ids gives a negative index, which is clamped to position 0.
            buffer.setPosition(Math.max(0, buffer.indexOf(id)));
        }
        return new Intent(context, ComposeActivity.class).putExtra("id", id);
    }

    ComposeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);
        fragment = (ComposeFragment) getSupportFragmentManager().findFragmentById(R.id.compose_container);
        // After recreation the fragment manager restores the fragment, so a new one is made and
        // given its selection only on first creation.
        if (fragment == null) {
            fragment = new ComposeFragment();
            fragment.setSelection(getIntent().getIntExtra("id", -1), IntBuffer.getInstance());
            // commitNow adds the fragment at once, so it is attached before any back press reaches
            // it.
            getSupportFragmentManager().beginTransaction().add(R.id.compose_container, fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press that closes the bottom sheet stays on the screen; "last_id" is set only
        // when leaving.
        if (fragment.hideBottomSheet()) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("last_id", fragment.getCurrentId()));
        super.onBackPressed();
    }
}
