/*
 * Frame that inflates view_color into itself and exposes the LinearLayout with id container inside
 * it, so callers add children there rather than to the frame.
 */
package com.prirerix.pudding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirerix.pudding.R;

public class ColorLayout extends FrameLayout {

    LinearLayout container;

    public ColorLayout(@NonNull Context context) {
        this(context, null);
    }

    public ColorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    void initView(Context context){
        // attachToRoot true makes this frame the parent of the inflated views, so the findViewById
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_color, this, true);

        container = findViewById(R.id.container);
    }

    public void addToContainer(View child){
        // Children go into the inner LinearLayout, which arranges them, not into the frame itself.
        container.addView(child);
    }

    public LinearLayout getContainer(){
        return container;
    }
}
