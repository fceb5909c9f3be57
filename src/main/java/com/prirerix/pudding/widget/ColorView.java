/*
 * Swatch that shows a color as its background and marks itself checked by showing an icon from
 * view_color_item. The icon's visibility is the only record of the checked state, so isChecked,
 * setChecked and toggle all read or write it.
 */
package com.prirerix.pudding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirerix.pudding.R;

public class ColorView extends FrameLayout implements Checkable {

    ImageView icon;
    int color;

    public ColorView(@NonNull Context context) {
        this(context, null);
    }

    public ColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_color_item, this, true);

        icon = findViewById(R.id.icon);
        // Starts unchecked.
        icon.setVisibility(View.INVISIBLE);

        setClickable(true);
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean isChecked() {
        // There is no separate field, so anything else that changes the icon's visibility also
        // changes the checked state.
        return icon.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setChecked(boolean checked) {
        if(this.isChecked() == checked){
            return;
        }

        icon.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public void setColor(int color){
        this.color = color;

       // Only the background changes; the icon keeps its own look.
       this.setBackgroundColor(color);
    }

    @Override
    public void toggle() {
        this.setChecked(this.isChecked() ? false : true);
    }
}
