/*
 * Image button that carries a checked flag and shows it through the state_checked drawable state,
 * so selectors can style it. It also reports that flag to accessibility services as a checkable
 * control. setChecked and toggle both go through one change path, which refreshes the drawables
 * and announces the change.
 */
package com.prirerix.pudding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import androidx.appcompat.R;

public class CheckableImageView extends AppCompatImageButton implements Checkable {

    /**
     * Added to the view's drawable state only while checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        // Uses the AppCompat image button style attribute as the default, so the view looks like a
        // plain image button unless a style overrides it.
        this(context, attrs, R.attr.imageButtonStyle);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this delegate, accessibility events and nodes would not say the button is
        // checkable or give its current state.
        ViewCompat.setAccessibilityDelegate(this,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityEvent(View v, final AccessibilityEvent event) {
                        super.onInitializeAccessibilityEvent(v, event);
                        event.setChecked(isChecked());
                    }

                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View v, final AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(v, info);
                        info.setCheckable(true);
                        info.setChecked(isChecked());
                    }
                });
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (checked) {
            // Asks for extra slots so the merge has room for the checked state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length);
            return ImageButton.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public void setChecked(boolean value) {
        // Skipping unchanged values avoids redundant redraws and accessibility events.
        if (checked != value) {
            checked = value;
            refreshDrawableState();
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
