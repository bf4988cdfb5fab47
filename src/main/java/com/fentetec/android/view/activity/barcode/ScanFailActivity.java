/*
 * Shows a scan-failure screen. It picks one of two messages from the integer "reason" extra, plays
 * the inherited beep and vibration, and closes itself after three seconds.
 */
package com.fentetec.android.view.activity.barcode;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.fentetec.android.R;
import com.fentetec.android.view.activity.base.BaseActivity;

public class ScanFailActivity extends BaseActivity {
    private static final String TAG = "ScanFailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_fail);

        // A missing extra reads as 0, so any value other than 1 gets the one-QR-per-day message.
        int reason = getIntent().getIntExtra("reason", 0);
        TextView txtReason = findViewById(R.id.txt_reason);

        // reason 1: payment expired
        if (reason == 1) {
            txtReason.setText(R.string.error_your_payment_is_expired);
        } else {
            txtReason.setText(R.string.error_scan_one_qr_per_day);
        }

        // The player must be prepared before playing; without it the next call only vibrates.
        initBeepSound();
        playBeepSoundAndVibrate();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    /**
     * Back is ignored, so the screen leaves only through the timed finish.
     */
    @Override
    public void onBackPressed() {
    }

}
