/*
 * Loads messages each time the view is created and shows them in a ListView. onCreateView builds
 * an adapter over mMessage, then posts getMessages 200 ms later. getMessages fetches into a local
 * list on a worker thread with up to two attempts. Back on the UI thread it hides the progress
 * dialog, replaces the contents of mMessage with the result and notifies the adapter.
 */
package com.fentetec.android.view.fragment;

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
import com.fentetec.android.model.Message;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {

    public static final String TAG = "MessageFragment";

    private MainActivity activity;
    private ListView lstMessage;

    private MessageAdapter mAdapter;
    private List<Message> mMessage;

    public MessageFragment() {}

    /**
     * activity is used for the progress dialog and for posting results to the UI thread.
     * onCreateView takes it from the host too, as a fragment that the system recreates comes
     * through the empty constructor.
     */
    public MessageFragment(MainActivity activity) {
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
        // Logged at error level every time the view is created.
        Log.e(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Throws ClassCastException if the host is not MainActivity.
        activity = (MainActivity) requireActivity();

        initVariable();
        initUI(view);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMessages();
            }
        }, 200);

        return view;
    }

    private void initVariable() {
        // mMessage is the adapter's backing list, so later results are copied into it and it is
        // never replaced.
        mMessage = new ArrayList<>();
        mAdapter = new MessageAdapter(getContext(), mMessage);
    }

    private void initUI(View view) {
        lstMessage = view.findViewById(R.id.lst_message);
        lstMessage.setAdapter(mAdapter);
    }

    private void getMessages() {
        Log.e(TAG, "getMessages");
        activity.showProgressDialog(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filling a local list keeps mMessage, which the adapter reads, from being changed
                // off the UI thread.
                final List<Message> messages = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    // Stops at the first true return. After two failures the list holds whatever
                    // the calls added, possibly nothing, and that is shown.
                    if (ApiClient.getMessages(messages)) {
                        break;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showProgressDialog(false);
                        // Clearing first means a reload replaces the old messages instead of
                        // appending to them.
                        mMessage.clear();
                        mMessage.addAll(messages);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
