/*
 * Shows a scan-success receipt built from intent extras: an action name, a company name, the
 * discounted price, and the struck-through original price with its discount percentage.
 * initVariable must run before initUI because initUI reads the fields it fills. The activity then
 * beeps, vibrates and closes itself after five seconds, ignoring Back in the meantime.
 */
package com.fentetec.android.view.activity.barcode;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentetec.android.R;
import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.utils.CurrencyHelper;
import com.fentetec.android.common.utils.TimeHelper;
import com.fentetec.android.view.activity.base.BaseActivity;

public class ScanSuccessActivity extends BaseActivity {
    private static final String TAG = "ScanSuccessActivity";

    /**
     * Filled only by initVariable; the strings are null and the numbers 0 when an extra is absent.
     */
    private String actionName, companyName;
    private long price, newPrice;
    private int discount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_success);

        initVariable();
        initUI();

        initBeepSound();
        playBeepSoundAndVibrate();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    private void initVariable() {
        actionName = getIntent().getStringExtra("actionName");
        companyName = getIntent().getStringExtra("companyName");
        price = getIntent().getLongExtra("price", 0);
        newPrice = getIntent().getLongExtra("newPrice", 0);
        discount = getIntent().getIntExtra("discount", 0);
    }

    private void initUI() {
        TextView txtGroup = findViewById(R.id.txt_group);
        TextView txtToday = findViewById(R.id.txt_today);
        TextView txtActionName = findViewById(R.id.txt_action_name);
        TextView txtCompanyName = findViewById(R.id.txt_company_name);
        TextView txtNewPrice = findViewById(R.id.txt_new_price);
        TextView txtDiscount = findViewById(R.id.txt_discount);

        // The group label appears only for cached ticket type 2; a missing value reads as 0 and
        // hides it.
        int ticketType = CachedData.getInt("ticket_type", 0);
        if (ticketType == 2) {
            txtGroup.setVisibility(View.VISIBLE);
        } else {
            txtGroup.setVisibility(View.GONE);
        }

        txtToday.setText(TimeHelper.getToday());
        txtActionName.setText(actionName);
        txtCompanyName.setText(companyName);
        txtNewPrice.setText(CurrencyHelper.getCurrencyString(newPrice));
        // For a discount of 20 this builds "(" + struck original price + ", -20%)".
        // TextUtils.concat keeps any spans the strike text carries, which plain String
        // concatenation would drop.
        txtDiscount.setText(TextUtils.concat("(", CurrencyHelper.getCurrencyStrike(price), ", -" + discount + "%)"));
    }

    /**
     * Back does nothing, so the screen ends only when the five-second timer fires.
     */
    @Override
    public void onBackPressed() {
    }

}
