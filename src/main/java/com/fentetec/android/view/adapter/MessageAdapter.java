/*
 * Fills each message row with its title, its creation time formatted by TimeHelper.getCreatedAt
 * and its content. It works through the shared row adapter, which inflates item_message and reuses
 * rows.
 */
package com.fentetec.android.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentetec.android.R;
import com.fentetec.android.common.utils.TimeHelper;
import com.fentetec.android.model.Message;

import java.util.List;

public class MessageAdapter extends ItemListAdapter<Message> {
    /**
     * Takes any Context, while some other adapters here take a MainActivity.
     */
    public MessageAdapter(Context context, List<Message> messages) {
        super(context, messages, R.layout.item_message);
    }

    @Override
    protected void bind(View view, Message item) {
        ((TextView) view.findViewById(R.id.txt_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.txt_date)).setText(TimeHelper.getCreatedAt(item.created_at));
        ((TextView) view.findViewById(R.id.txt_content)).setText(item.content);
    }
}
