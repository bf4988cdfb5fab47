/*
 * Shows a fixed menu of six entries and turns a tap into a view switch or a logout on the host
 * activity. onCreateView sets the activity, builds the item list, and attaches the adapter and
 * click listener. There is no network or background work. The order in which initVariable adds the
 * items is the same order gotoSubActivity uses to map a tapped position to an action, so the two
 * must be changed together.
 */
package com.fentetec.android.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fentetec.android.R;
import com.fentetec.android.model.MoreItem;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.adapter.MoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment {

    public static final String TAG = "MoreFragment";

    private MainActivity activity;
    private ListView lstMore;

    private MoreAdapter mAdapter;
    private List<MoreItem> mItems;

    public MoreFragment() {}

    /**
     * activity builds the adapter and performs the view switch or logout on tap. onCreateView
     * takes it from the host too, as a fragment that the system recreates comes through the
     * empty constructor.
     */
    public MoreFragment(MainActivity activity) {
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
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Set before initVariable, which passes activity to the adapter. Throws ClassCastException
        // if the host is not MainActivity.
        activity = (MainActivity) requireActivity();

        initVariable();
        initUI(view);

        return view;
    }

    private void initVariable() {
        mItems = new ArrayList<>();
        // Insertion order fixes each row's position, from 0 for my account through 5 for log out,
        // and gotoSubActivity relies on it.
        mItems.add(new MoreItem(getString(R.string.my_account), R.drawable.ic_menu_my_account));
        mItems.add(new MoreItem(getString(R.string.faq), R.drawable.ic_menu_faq));
        mItems.add(new MoreItem(getString(R.string.emergency), R.drawable.ic_menu_emergency));
        mItems.add(new MoreItem(getString(R.string.privacy_policy), R.drawable.ic_menu_privacy_policy));
        mItems.add(new MoreItem(getString(R.string.about_us), R.drawable.ic_menu_about_us));
        mItems.add(new MoreItem(getString(R.string.log_out), R.drawable.ic_menu_logout));
        mAdapter = new MoreAdapter(activity, mItems);
    }

    private void initUI(View view) {
        lstMore = view.findViewById(R.id.lst_more);
        lstMore.setAdapter(mAdapter);
        lstMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in mItems, as the adapter shows them in list order.
                gotoSubActivity(position);
            }
        });
    }

    // move to sub activity
    private void gotoSubActivity(int position) {
        // Example: a tap on the fourth row gives position 3 and opens the privacy policy view.
        // Adding or removing an item shifts every later case. A position outside 0 to 5 does
        // nothing.
        switch (position) {
            case 0:
                activity.replaceFragment(MainActivity.ACTIVE_VIEW.MYACCOUNT);
                break;
            case 1:
                activity.replaceFragment(MainActivity.ACTIVE_VIEW.FAQ);
                break;
            case 2:
                activity.replaceFragment(MainActivity.ACTIVE_VIEW.EMERGENCY);
                break;
            case 3:
                activity.replaceFragment(MainActivity.ACTIVE_VIEW.PRIVACYPOLICY);
                break;
            case 4:
                activity.replaceFragment(MainActivity.ACTIVE_VIEW.ABOUTUS);
                break;
            case 5:
                // The last row logs out instead of switching to another view.
                activity.logout();
                break;
        }
    }
}
