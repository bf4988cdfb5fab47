/*
 * Shows a list of FAQ entries that expand and collapse when tapped. After the view is built, a 200
 * ms delayed task runs getFAQs. getFAQs shows the activity's progress dialog and fetches entries
 * on a background thread, with up to two attempts. It then hides the dialog on the UI thread and
 * copies the results into mFAQ, the list the adapter renders. A tap flips an entry's isExpanded
 * flag and redraws the list.
 */
package com.fentetec.android.view.fragment.more;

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
import com.fentetec.android.model.FAQ;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.adapter.FAQAdapter;

import java.util.ArrayList;
import java.util.List;

public class FAQFragment extends Fragment {
    public static final String TAG = "FAQFragment";
    private MainActivity activity;

    private ListView lstFAQ;
    /**
     * Passed to mAdapter in initVariable, so it is changed in place, and each change is followed
     * by notifyDataSetChanged.
     */
    private List<FAQ> mFAQ;
    private FAQAdapter mAdapter;

    public FAQFragment() {
    }

    public FAQFragment(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        // Takes the activity from the fragment itself, replacing any constructor value, before
        // initVariable hands it to the adapter.
        activity = (MainActivity) requireActivity();
        initVariable();
        initUI(view);

        // Posted to the main looper, so the fetch starts 200 ms after the view is returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getFAQs();
            }
        }, 200);

        return view;
    }

    private void initVariable() {
        mFAQ = new ArrayList<>();
        mAdapter = new FAQAdapter(activity, mFAQ);
    }

    private void initUI(View view) {
        lstFAQ = view.findViewById(R.id.lst_faq);
        lstFAQ.setAdapter(mAdapter);
        lstFAQ.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes mFAQ, the list given to the adapter. The flag is toggled,
                // so a second tap on the same row collapses it again.
                mFAQ.get(i).isExpanded = !mFAQ.get(i).isExpanded;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getFAQs() {
        Log.e(TAG, "getFAQs");
        activity.showProgressDialog(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FAQ> faqs = new ArrayList<>();
                // ApiClient.getFAQs fills faqs and reports success; the loop stops at the first
                // true, so at most two requests are made.
                for (int i = 0; i < 2; i++) {
                    if (ApiClient.getFAQs(faqs)) {
                        break;
                    }
                }
                // The progress dialog and the adapter are UI objects, so the update is posted back
                // to the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showProgressDialog(false);
                        mFAQ.clear();
                        mFAQ.addAll(faqs);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
