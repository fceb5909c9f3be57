package com.prirerix.dict.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.cidian.R;
import com.prirerix.dict.upgrade.UpgradeManager;

public class TestFragmentActivity extends AppCompatActivity
{
    void applyConfig()
    {
        UpgradeManager.getInstance().checkUpgrade(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fragment);

        applyConfig();
    }
}
