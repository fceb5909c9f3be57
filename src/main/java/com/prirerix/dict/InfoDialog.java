/*
 * A plain dialog whose content is the view_info layout, inflated with the constructor's context
 * when the dialog is first created; it does nothing beyond showing that layout.
 */
package com.prirerix.dict;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

public class InfoDialog extends Dialog {

    private Context context;

    public InfoDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = View.inflate(context, R.layout.view_info, null);
        setContentView(rootView);
    }
}
