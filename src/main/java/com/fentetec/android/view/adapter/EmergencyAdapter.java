/*
 * Fills each row's phone text through the shared row adapter, and sets a click that hands that
 * number to the dialer as a tel: URI.
 */
package com.fentetec.android.view.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fentetec.android.R;
import com.fentetec.android.model.Emergency;
import com.fentetec.android.view.activity.main.MainActivity;

import java.util.List;

/**
 * Lists the emergency numbers; tapping one opens the dialer with it.
 */
public class EmergencyAdapter extends ItemListAdapter<Emergency> {
    public EmergencyAdapter(MainActivity activity, List<Emergency> emergencies) {
        super(activity, emergencies, R.layout.item_emergency);
    }

    @Override
    protected void bind(View view, final Emergency item) {
        ((TextView) view.findViewById(R.id.txt_phone)).setText(item.phone);
        // Set again on every bind, so a reused row dials the number it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call;
                // a phone of "112" becomes "tel:112".
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phone)));
            }
        });
    }
}
