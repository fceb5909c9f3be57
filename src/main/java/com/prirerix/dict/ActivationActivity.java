/*
 * Screen where the user pastes an activation code, which is checked after every edit and again
 * when the button is pressed. The text between BEGIN/END markers is hex-decoded, AES-decrypted
 * with AppLinks.getAppUrl as the key, and parsed into an ActivationCode. Which result dialog
 * appears depends on the "permanent" extra and on whether the app is already activated. On
 * success, the extracted code and the current time are saved to Setting. Leaving the screen always
 * reports RESULT_OK through onBackPressed.
 */
package com.prirerix.dict;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.utils.AesUtils;
import app.utils.DialogUtils;
import app.utils.HexUtils;
import app.utils.KeyboardUtils;

import com.prirerix.dict.activation.ActivationCode;
import com.prirerix.dict.license.ActivationCheck;
import com.prirerix.pudding.util.AppLinks;
import com.prirerix.pudding.setting.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;

//
// 软件激活页
//
public class ActivationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The permanent flag travels under the "permanent" key, and onCreate reads it back with a
     * default of false.
     */
    public static final void startForResult(Fragment fragment, int requestCode, boolean permanent) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, ActivationActivity.class);
        intent.putExtra("permanent", permanent);
        fragment.startActivityForResult(intent, requestCode);
    }

    Toolbar toolbar;
    EditText codeInput;
    View activateButton;

    // 是否要求永久激活码
    boolean permanent;

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit is checked with dialog=false, so incomplete input fails silently and only
            // a complete, decryptable code opens a dialog.
            checkCode(s, false);
        }
    };

    /**
     * 截取激活码
     *
     * @param text 用户输入内容
     */
    String extractCode(String text) {
        // The forms that include a newline are tried first so the newline beside the marker is
        // left out. For example, "x---BEGIN---\nAB\n---END---" gives a start just after "\n", an
        // end at "\n---END---", and the result "AB".
        String[] startTags = new String[]{"---BEGIN---\n", "---BEGIN---"};
        String[] endTags = new String[]{"\n---END---", "---END---"};

        int start = -1;
        for (String tag : startTags) {
            int index = text.indexOf(tag);
            if (index >= 0) {
                start = index + tag.length();
                break;
            }
        }

        int end = -1;
        for (String tag : endTags) {
            // The end uses the last END marker, while the start uses the first BEGIN marker.
            end = text.lastIndexOf(tag);
            if (end >= 0) {
                break;
            }
        }

        // Returns null if either marker is missing or END comes before BEGIN. Markers with only
        // whitespace between them give "", which activate treats the same as null.
        return start >= 0 && end >= 0 && start < end //
                ? text.substring(start, end).trim()
                : null;
    }

    /**
     * 检查激活码
     */
    void checkCode(Editable editable, boolean dialog) {
        if (editable == null || editable.length() == 0) {
            return;
        }

        // Input that is only whitespace is ignored, just like empty input.
        String text = editable.toString().trim();
        if (text.length() == 0) {
            return;
        }

        activate(text, dialog);
    }

    /**
     * 激活逻辑
     */
    void activate(String text, boolean dialog) {
        String code = extractCode(text);
        if (TextUtils.isEmpty(code)) {
            if (dialog) {
                DialogUtils.showMessageDialog(this, "没有找到激活码，请重新输入！");
            }
            return;
        }

        ActivationCode ac = null;
        try {
            // Any exception from hex parsing, decryption or UTF-8 decoding is caught here, so ac
            // stays null and is reported as an invalid code.
            byte[] buffer = AesUtils.decrypt(HexUtils.hexToBytes(code), AppLinks.getAppUrl(this));
            ac = ActivationCode.create(new String(buffer, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ac == null) {
            if (dialog) {
                DialogUtils.showMessageDialog(this, "无效的激活码，请重新输入！");
            }
            return;
        }

        KeyboardUtils.hideKeyboard(this);

        // The stricter permanent-only check applies only when a permanent code was requested and
        // the app is not yet activated. Otherwise the normal result dialog decides.
        boolean success = //
                (permanent && !ActivationCheck.isActivated(this)) //
                        ? showPermanentResult(ac) //
                        : showActivateResult(ac);
        // What gets stored is the extracted hex code, not the whole pasted text.
        if (success) {
            Setting setting = Setting.instance();
            setting.setActivateTime(System.currentTimeMillis());
            setting.setActivateCode(code);
            setting.save();
        }
    }

    boolean showActivateResult(ActivationCode ac) {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackPressed();
            }
        };

        String message;
        if (ac.isPermanent()) {
            message = "激活成功！\n永久去除所有广告！";
        } else if (ac.isExpire()) {
            message = "激活码已过期！\n请获取新的激活码！";
        } else {
            // The end date counts from now, not from any time stored in the code. For example,
            // getDay()=30 adds 30×86,400,000 = 2,592,000,000 ms. The 24L makes the multiplication
            // use long arithmetic.
            long end = System.currentTimeMillis() + ac.getDay() * 24L * 60L * 60L * 1000L;
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            message = "激活成功！\n有效期到" + format.format(new Date(end)) + "。";
        }

        // The dialog cannot be cancelled, so its button is the only way out, and that button
        // closes the screen.
        Dialog dialog = DialogUtils.showMessageDialogWithListener(this, message, listener);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        // An expired time-limited code returns false, so nothing is saved.
        return ac.isPermanent() || !ac.isExpire();
    }

    boolean showPermanentResult(ActivationCode ac) {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackPressed();
            }
        };

        // In permanent mode, any time-limited code is rejected, whether or not it has expired.
        String message = ac.isPermanent() ? "激活成功！\n永久去除所有广告！" : "激活码无效！\n请获取永久激活码！";

        Dialog dialog = DialogUtils.showMessageDialogWithListener(this, message, listener);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }

        return ac.isPermanent();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set whether or not activation succeeded, so the caller has to check the
        // activation state itself.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == activateButton) {
            checkCode(codeInput.getText(), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        permanent = getIntent().getBooleanExtra("permanent", false);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_inverse);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        codeInput = findViewById(R.id.code_input);
        codeInput.addTextChangedListener(codeWatcher);

        activateButton = findViewById(R.id.activate_button);
        activateButton.setOnClickListener(this);
    }
}
