/*
 * Shows a list of emergency entries fetched through ApiClient. After the view is built, a 200 ms
 * delayed task starts getEmergency. getEmergency shows the activity's progress dialog and loads
 * entries on a background thread, with up to two attempts. Back on the UI thread it hides the
 * dialog and swaps the results into the list the adapter already holds.
 */
package com.fentetec.android.view.fragment.more;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fentetec.android.R;
import com.fentetec.android.controller.api.ApiClient;
import com.fentetec.android.model.Emergency;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.adapter.EmergencyAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmergencyFragment extends Fragment {
    public static final String TAG = "EmergencyFragment";
    private MainActivity activity;

    private ListView lstEmergency;
    /**
     * Shared with mAdapter, so its contents are replaced in place and the field itself is never
     * reassigned after initVariable.
     */
    private List<Emergency> mEmergency;
    private EmergencyAdapter mAdapter;

    public EmergencyFragment() {
    }

    public EmergencyFragment(MainActivity activity) {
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
        View view = inflater.inflate(R.layout.fragment_emergency, container, false);
        // Takes the hosting activity from the fragment, replacing any constructor value; the
        // adapter, progress dialog and runOnUiThread calls all need it.
        activity = (MainActivity) requireActivity();
        initVariable();
        initUI(view);

        // The Handler uses the main thread's looper because onCreateView runs there, so
        // getEmergency starts 200 ms after the view has been returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getEmergency();
            }
        }, 200);

        return view;
    }

    private void initVariable() {
        mEmergency = new ArrayList<>();
        mAdapter = new EmergencyAdapter(activity, mEmergency);
    }

    private void initUI(View view) {
        lstEmergency = view.findViewById(R.id.lst_emergency);
        lstEmergency.setAdapter(mAdapter);
    }

    private void getEmergency() {
        Log.e(TAG, "getEmergency");
        activity.showProgressDialog(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Emergency> emergencies = new ArrayList<>();
                // A second call is made only when the first returns false; if both fail, the list
                // shows whatever the calls left in emergencies, possibly nothing.
                for (int i = 0; i < 2; i++) {
                    if (ApiClient.getEmergencies(emergencies)) {
                        break;
                    }
                }
                // The progress dialog and the adapter's data are touched only on the UI thread, so
                // the update is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showProgressDialog(false);
                        mEmergency.clear();
                        mEmergency.addAll(emergencies);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
