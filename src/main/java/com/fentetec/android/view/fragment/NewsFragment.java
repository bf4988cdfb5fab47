/*
 * Loads news items each time the view is created, shows them in a ListView, and opens a detail
 * screen for a tapped item. onCreateView builds an adapter over mNews, then posts getNews 200 ms
 * later. getNews fetches into a local list on a worker thread with up to two attempts. Back on the
 * UI thread it hides the progress dialog, replaces the contents of mNews and notifies the adapter.
 * A tap reads the item from the adapter and starts NewsDetailActivity with that item attached as
 * an extra.
 */
package com.fentetec.android.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fentetec.android.R;
import com.fentetec.android.controller.api.ApiClient;
import com.fentetec.android.model.News;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.activity.news.NewsDetailActivity;
import com.fentetec.android.view.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {

    public static final String TAG = "NewsFragment";

    private MainActivity activity;
    private ListView lstNews;

    private NewsAdapter mAdapter;
    private List<News> mNews;

    public NewsFragment() {}

    /**
     * activity is used for the detail intent, the progress dialog and the UI-thread hand-off.
     * onCreateView takes it from the host too, as a fragment that the system recreates comes
     * through the empty constructor.
     */
    public NewsFragment(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // Throws ClassCastException if the host is not MainActivity.
        activity = (MainActivity) requireActivity();

        initVariable();
        initUI(view);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNews();
            }
        }, 200);

        return view;
    }

    private void initVariable() {
        mNews = new ArrayList<>();
        // mNews is the adapter's backing list, so results are copied into it rather than replacing
        // it.
        mAdapter = new NewsAdapter(getContext(), mNews);
    }

    private void initUI(View view) {
        lstNews = view.findViewById(R.id.lst_news);
        lstNews.setAdapter(mAdapter);
        lstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the adapter by the tapped position, so it is the item shown in that
                // row.
                News newsItem = mAdapter.getItem(position);

                Intent intent = new Intent(activity, NewsDetailActivity.class);
                // The item travels under the key "news", and whatever reads the extra has to use
                // that same key.
                intent.putExtra("news", newsItem);
                startActivity(intent);
            }
        });
    }

    private void getNews() {
        Log.e(TAG, "getNews");
        activity.showProgressDialog(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled off the UI thread. mNews changes only in the UI-thread block below.
                final List<News> news = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    // Stops at the first true return. After two failures whatever the list holds,
                    // possibly nothing, is shown.
                    if (ApiClient.getNews(news)) {
                        break;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showProgressDialog(false);
                        // Clearing first means a reload replaces the old items instead of adding
                        // to them.
                        mNews.clear();
                        mNews.addAll(news);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
