/*
 * Binds TextFormatFragment's title bar and list fields to views found by id in the given source
 * view, failing if either view is missing or of the wrong type. unbind clears both fields.
 */
package com.prirerix.pudding.compose;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirerix.pudding.R;
import com.prirerix.pudding.widget.FormatTitleBar;

public class TextFormatFragment_ViewBinding implements Unbinder {
  private TextFormatFragment fragment;

  @UiThread
  public TextFormatFragment_ViewBinding(TextFormatFragment target, View source) {
    this.fragment = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.fmt_title, "field 'mTitleBar'", FormatTitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fmt_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextFormatFragment target = fragment;
    // The fragment reference is nulled on the first unbind, so a second call throws instead of
    // silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    fragment = null;

    target.mTitleBar = null;
    target.mRecyclerView = null;
  }
}
