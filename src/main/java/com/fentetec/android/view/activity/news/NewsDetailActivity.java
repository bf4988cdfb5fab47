/*
 * Reads the News from its intent, sets the toolbar up as the action bar with an up arrow and the
 * news title string, and fills the layout's title, formatted creation date and body from that one
 * item.
 */
package com.fentetec.android.view.activity.news;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fentetec.android.R;
import com.fentetec.android.common.utils.TimeHelper;
import com.fentetec.android.model.News;
import com.fentetec.android.view.activity.base.BaseActivity;

/**
 * Shows one news item, passed under the "news" extra. The up arrow closes the screen.
 */
public class NewsDetailActivity extends BaseActivity {
    private static final String TAG = "NewsDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // The caller puts a serialized News under this key; every text view below is filled from
        // it.
        News news = (News) getIntent().getSerializableExtra("news");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // If the action bar setup throws, the exception is swallowed, so the screen still opens
        // and shows the news, only without the up arrow or the title.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.news);
        } catch (Exception e) {
        }
        // The toolbar's navigation icon is the up arrow enabled above, so its click ends this
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.txt_title)).setText(news.title);
        ((TextView) findViewById(R.id.txt_date)).setText(TimeHelper.getCreatedAt(news.created_at));
        ((TextView) findViewById(R.id.txt_body)).setText(news.body);
    }
}
