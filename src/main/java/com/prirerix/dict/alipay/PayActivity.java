package com.prirerix.dict.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calvera.cidian.R;

/**
 * Payment result screen: PAYCODE is the pay response's error code, "0" when the payment went
 * through. It only shows the result.
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Only the exact string "0" counts as paid. A missing extra or any other code shows
        // failure.
        boolean paid = "0".equals(getIntent().getStringExtra("PAYCODE"));
        TextView result = findViewById(R.id.pay_result);
        result.setText(paid ? R.string.pay_success : R.string.pay_failed);
        findViewById(R.id.pay_close).setOnClickListener(v -> finish());
    }
}
