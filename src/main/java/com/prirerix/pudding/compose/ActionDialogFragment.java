/*
 * Shows a full-screen, title-less dialog with three buttons and reports the choice to an optional
 * listener. The positive and negative buttons dismiss the dialog and then pass id 0x0301 or 0x0302
 * to the listener. Tapping the cancel button or the empty background only dismisses. Click
 * handlers are wired in onViewCreated, and the window is resized in onActivityCreated once the
 * dialog exists, so the root view covers the whole screen.
 */
package com.prirerix.pudding.compose;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.prirerix.pudding.R;

public class ActionDialogFragment extends AppCompatDialogFragment implements View.OnClickListener
{
    /**
     * 对话框事件监听
     */
    public interface OnDialogActionListener {
        /**
         * 返回事件
         * @param source 事件源
         * @param id 类型
         */
        void onAction(ActionDialogFragment source, int id);
    }

    /**
     * Optional; when it is null, a button click still dismisses the dialog but reports nothing.
     */
    OnDialogActionListener listener;

    /**
     * Looked up in onViewCreated and compared by identity in onClick to tell which button was
     * pressed.
     */
    View positiveButton;
    View negativeButton;
    View cancelButton;

    /**
     * 设置监听器
     * @param listener 监听器
     */
    public void setListener(OnDialogActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        // The window is resized only after super has run and the dialog is available; a full-size
        // window lets background taps reach the root view.
        Window window = dialog.getWindow();

        // 设置对话框背景色是全屏
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {

        // 点对话框背景或者取消按钮，都是取消操作
        if(v == getView() || v == cancelButton) {
            // The cancel path never calls the listener, so callers cannot tell a cancel from a
            // background tap.
            dismiss();
        }
        else if(v == positiveButton) {
            // Dismissal happens before the listener check, so the dialog closes even when no
            // listener is set.
            dismiss();

            if(listener == null)
                return;

            // The listener must compare against these same literals: 0x0301 for positive and
            // 0x0302 for negative.
            listener.onAction(this, 0x0301);
        }
        else if(v == negativeButton) {
            dismiss();

            if(listener == null)
                return;

            listener.onAction(this, 0x0302);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set in onCreate because the dialog is built from it afterwards.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.fmt_dilog_action, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        positiveButton = view.findViewById(R.id.action_positive);
        positiveButton.setOnClickListener(this);
        negativeButton = view.findViewById(R.id.action_negative);
        negativeButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.action_cancel);
        cancelButton.setOnClickListener(this);

        // Clicks that no child button consumes fall through to the root view, and onClick treats
        // them as a cancel.
        view.setOnClickListener(this);
    }

}
