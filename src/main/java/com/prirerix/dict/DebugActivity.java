/*
 * Debug screen whose buttons reset stored Setting values, switch the server address and restart
 * the app. ButterKnife binds the views in onCreate. All buttons share one onClick, which
 * identifies the button by reference. Each branch saves Setting and sets a message that is shown
 * as a Snackbar.
 */
package com.prirerix.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.utils.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.prirerix.dict.server.ServerConfig;
import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.setting.Setting;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 调试页面。
 */
public class DebugActivity extends AppCompatActivity implements View.OnClickListener {

    public static final void start(Activity activity) {
        Intent intent = new Intent(activity, DebugActivity.class);
        activity.startActivity(intent);
    }

    Toolbar toolbar;

    // 清除激活
    @BindView(R.id.clear_activation)
    View mClearActivationBtn;
    // 清除每日广告
    @BindView(R.id.clear_daily_advert)
    View mClearAdvertBtn;
    // 清除每日更新
    @BindView(R.id.clear_daily_upgrade)
    View mClearUpgradeBtn;
    // 切换服务器地址
    @BindView(R.id.change_server_address)
    View mAddressBtn;
    // 重新启动
    @BindView(R.id.restart)
    View mRestartBtn;
    // 显示服务器地址
    @BindView(R.id.server_address)
    TextView mServerView;

    void showMessage(CharSequence message) {
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar.make(mServerView, message, 0).show();
    }

    @Override
    public void onClick(View v) {
        CharSequence message = null;
        if (v == mClearActivationBtn) {
            Setting setting = Setting.instance();
            // This resets both values that ActivationActivity writes on a successful activation.
            setting.setActivateTime(0);
            setting.setActivateCode("");
            setting.save();
            message = "激活码清除完毕！";
        } else if (v == mClearAdvertBtn) {
            Setting setting = Setting.instance();
            setting.setDailyAdvert(0);
            setting.save();
            message = "每日广告清除完毕！";
        } else if (v == mClearUpgradeBtn) {
            Setting setting = Setting.instance();
            setting.setDailyUpgrade(0);
            setting.save();
            try {
                // A failed delete is only printed, and the success message is still shown.
                FileUtils.deleteDirectory(AppContext.getUpgradeDir());
            } catch (IOException e) {
                e.printStackTrace();
            }
            message = "每日更新清除完毕！";
        } else if (v == mAddressBtn) {
            Setting setting = Setting.instance();
            // Toggles between 0 and 1; any stored value other than 1 becomes 1.
            int address = setting.getServerAddress() == 1 ? 0 : 1;
            setting.setServerAddress(address);
            setting.save();
            String url = ServerConfig.getBaseUrl();
            mServerView.setText(url);
            message = "服务器地址切换成功，需要重新启动！\n" + url;
        } else if (v == mRestartBtn) {
            // Restarting sets no message, so no Snackbar appears.
            AppUtils.restartApp(this, SplashActivity.class);
        }

        if (message != null) {
            showMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // Binding has to come after setContentView so the annotated views exist in the layout.
        ButterKnife.bind(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_inverse);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mClearActivationBtn.setOnClickListener(this);
        mClearAdvertBtn.setOnClickListener(this);
        mClearUpgradeBtn.setOnClickListener(this);
        mAddressBtn.setOnClickListener(this);
        mRestartBtn.setOnClickListener(this);

        mServerView.setText(ServerConfig.getBaseUrl());
    }
}
