/*
 * Shows each news item as its title and its creation time through TimeHelper.getCreatedAt; the
 * body is not shown in the row.
 */
package com.fentetec.android.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentetec.android.R;
import com.fentetec.android.common.utils.TimeHelper;
import com.fentetec.android.model.News;

import java.util.List;

public class NewsAdapter extends ItemListAdapter<News> {
    public NewsAdapter(Context context, List<News> news) {
        super(context, news, R.layout.item_news);
    }

    @Override
    protected void bind(View view, News item) {
        ((TextView) view.findViewById(R.id.txt_title)).setText(item.title);
        ((TextView) view.findViewById(R.id.txt_date)).setText(TimeHelper.getCreatedAt(item.created_at));
    }
}
