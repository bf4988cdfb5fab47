/*
 * Shows each entry as the icon given by its drawable resource id and its title, through the shared
 * row adapter. No click listener is set here.
 */
package com.fentetec.android.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetec.android.R;
import com.fentetec.android.model.MoreItem;
import com.fentetec.android.view.activity.main.MainActivity;

import java.util.List;

public class MoreAdapter extends ItemListAdapter<MoreItem> {
    public MoreAdapter(MainActivity activity, List<MoreItem> items) {
        super(activity, items, R.layout.item_more);
    }

    @Override
    protected void bind(View view, MoreItem item) {
        ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(item.iconRes);
        ((TextView) view.findViewById(R.id.txt_title)).setText(item.title);
    }
}
