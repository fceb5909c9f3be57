/*
 * Looks up six views of a DebugActivity inside a given root view and writes them into its fields,
 * then clears those fields on unbind. Utils.findRequiredView fails when an id is missing, so the
 * layout must contain all six ids.
 */
package com.prirerix.dict;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DebugActivity_ViewBinding implements Unbinder {
  private DebugActivity target;

  @UiThread
  public DebugActivity_ViewBinding(DebugActivity target, View source) {
    this.target = target;

    target.mClearActivationBtn = Utils.findRequiredView(source, R.id.clear_activation, "field 'mClearActivationBtn'");
    target.mClearAdvertBtn = Utils.findRequiredView(source, R.id.clear_advertisement, "field 'mClearAdvertBtn'");
    target.mClearUpgradeBtn = Utils.findRequiredView(source, R.id.clear_upgrade, "field 'mClearUpgradeBtn'");
    target.mAddressBtn = Utils.findRequiredView(source, R.id.apix_ghost, "field 'mAddressBtn'");
    target.mRestartBtn = Utils.findRequiredView(source, R.id.restart, "field 'mRestartBtn'");
    // Only the server view is checked and cast to TextView; the five buttons are stored as plain
    // View.
    target.mServerView = Utils.findRequiredViewAsType(source, R.id.server, "field 'mServerView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DebugActivity target = this.target;
    // unbind works once per binding: the first call nulls target, so a second call throws instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClearActivationBtn = null;
    target.mClearAdvertBtn = null;
    target.mClearUpgradeBtn = null;
    target.mAddressBtn = null;
    target.mRestartBtn = null;
    target.mServerView = null;
  }
}
