/*
 * Title bar with two layers from view_format_title_bar. The top bar has back, edit and help
 * buttons; the edit bar has confirm, cancel and help. Taps are mapped to numeric button ids and
 * passed to one listener. The edit button shows the edit bar, and cancel shows the top bar again,
 * before the tap is reported. Both bars carry the same title text.
 */
package com.prirerix.pudding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirerix.pudding.R;

public class FormatTitleBar extends FrameLayout implements View.OnClickListener {

    View topBar;
    View backButton;
    View editButton;
    TextView titleView;

    View editBar;
    TextView editTitleView;

    OnButtonClickListener listener;

    public FormatTitleBar(@NonNull Context context) {
        this(context, null);
    }

    public FormatTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormatTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FormatTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Being clickable makes the frame consume taps that fall between buttons, and with haptics
        // and sounds off those taps give no feedback.
        this.setClickable(true);
        this.setHapticFeedbackEnabled(false);
        this.setSoundEffectsEnabled(false);

        LayoutInflater.from(context).inflate(R.layout.view_format_title_bar, this, true);

        topBar = findViewById(R.id.top_bar);
        // Lookups go through each bar because both bars contain views with the ids help and title.
        topBar.findViewById(R.id.back).setOnClickListener(this);
        topBar.findViewById(R.id.revise).setOnClickListener(this);
        topBar.findViewById(R.id.help).setOnClickListener(this);

        backButton = topBar.findViewById(R.id.back);
        editButton = topBar.findViewById(R.id.revise);
        titleView = topBar.findViewById(R.id.title);

        editBar = findViewById(R.id.edit_bar);
        editBar.findViewById(R.id.confirm).setOnClickListener(this);
        editBar.findViewById(R.id.cancel).setOnClickListener(this);
        editBar.findViewById(R.id.help).setOnClickListener(this);

        editTitleView = editBar.findViewById(R.id.title);
    }

    public boolean isEditMode(){
        // Edit mode is read from the edit bar's visibility, not stored separately.
        return editBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {

        // The ids are help 1, confirm 2, edit 3, cancel 4 and back 5. Any other view gives -1,
        // which is not reported.
        int buttonId = -1;
        switch (v.getId()){
            case R.id.back:
                buttonId = 5;
                break;

            case R.id.help:
                buttonId = 1;
                break;

            case R.id.revise:
                topBar.setVisibility(View.INVISIBLE);
                editBar.setVisibility(View.VISIBLE);

                buttonId = 3;
                break;

            case R.id.cancel:
                topBar.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.INVISIBLE);

                buttonId = 4;
                break;

            case R.id.confirm:
                // Confirm does not switch bars; setEdit(false) is what returns to the top bar.
                buttonId = 2;
                break;
        }

        if(listener != null && buttonId > 0){
            listener.onButtonClick(this, buttonId);
        }
    }

    public void setBackable(boolean backable) {
        // GONE frees the button's space, and disabling it stops clicks.
        backButton.setVisibility(backable ? View.VISIBLE : View.GONE);
        backButton.setEnabled(backable);
    }

    /**
     * Switches bars without notifying the listener.
     */
    public void setEdit(boolean edit){
        if(edit){
            topBar.setVisibility(View.INVISIBLE);
            editBar.setVisibility(View.VISIBLE);
        }else{
            topBar.setVisibility(View.VISIBLE);
            editBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 不可编辑时隐藏编辑按钮
     */
    public void setEditable(boolean editable){
        editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Also disabled, so it cannot be clicked while hidden.
        editButton.setEnabled(editable);
    }

    public void setOnButtonClickListener(OnButtonClickListener l){
        this.listener = l;
    }

    public void setTitle(int resId){
        // Both bars get the title, so it stays the same when the bars switch.
        titleView.setText(resId);

        editTitleView.setText(resId);
    }

    public void setTitle(CharSequence title){
        titleView.setText(title);

        editTitleView.setText(title);
    }

    public interface OnButtonClickListener{
        void onButtonClick(FormatTitleBar view, int buttonId);
    }
}
