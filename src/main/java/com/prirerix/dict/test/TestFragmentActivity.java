/*
 * On creation, starts a non-forced upgrade check and discards both its result and any error.
 */
package com.prirerix.dict.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calvera.cidian.R;
import com.prirerix.dict.upgrade.UpgradeManager;
import com.prirerix.dict.upgrade.VersionInfo;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class TestFragmentActivity extends AppCompatActivity
{
    void applyConfig()
    {
        // Null when no check is due today; the check itself stores what it finds.
        Observable<VersionInfo> check = UpgradeManager.getInstance().checkUpgrade(false);
        // subscribeOn moves the check onto the IO scheduler. The empty error consumer stops RxJava
        // from sending a failure to its global error handler.
        if (check != null) check.subscribeOn(Schedulers.io()).subscribe(info -> { }, error -> { });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fragment);

        applyConfig();
    }
}
