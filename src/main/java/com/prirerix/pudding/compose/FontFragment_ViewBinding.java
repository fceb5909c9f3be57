/*
 * Fills `FontFragment`'s title bar and recycler view fields from the source view by id, and the
 * lookup fails when a view is missing or of another type. `unbind` clears both fields again and
 * may run only once.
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

public class FontFragment_ViewBinding implements Unbinder {
  private FontFragment target;

  @UiThread
  public FontFragment_ViewBinding(FontFragment target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.fft_title_bar, "field 'mTitleBar'", FormatTitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fft_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FontFragment target = this.target;
    // A second `unbind` throws, because the first one set `target` to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mRecyclerView = null;
  }
}
