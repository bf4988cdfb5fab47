/*
 * Displays the account details kept in CachedData: name, email, start and end dates, and ticket
 * type. All of them are read once, when the view is created. Nothing is fetched or refreshed here,
 * so the screen shows what was cached at that moment.
 */
package com.fentetec.android.view.fragment.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentetec.android.R;
import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.utils.TimeHelper;
import com.fentetec.android.view.activity.main.MainActivity;

public class MyAccountFragment extends Fragment {
    private static final String TAG = "MyAccountFragment";

    private MainActivity activity;

    /**
     * Android recreates fragments through this no-argument constructor, so it has to stay public.
     */
    public MyAccountFragment() {
    }

    public MyAccountFragment(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        TextView txtName = view.findViewById(R.id.txt_name);
        TextView txtEmail = view.findViewById(R.id.txt_email);
        TextView txtStartDate = view.findViewById(R.id.txt_start_date);
        TextView txtEndDate = view.findViewById(R.id.txt_end_date);
        TextView txtType = view.findViewById(R.id.txt_type);

        txtName.setText(CachedData.getString("name", ""));
        txtEmail.setText(CachedData.getString("email", ""));

        // Times are cached as strings; TimeHelper.getTimestamp turns them into numbers and
        // getCreatedAt formats those numbers for display.
        long startTime = TimeHelper.getTimestamp(CachedData.getString("start_time", ""));
        long endTime = TimeHelper.getTimestamp(CachedData.getString("end_time", ""));
        txtStartDate.setText(TimeHelper.getCreatedAt(startTime));
        txtEndDate.setText(TimeHelper.getCreatedAt(endTime));
        // 0 is the default when nothing is cached, so a missing value shows R.string.one_person.
        int ticketType = CachedData.getInt("ticket_type", 0);
        // Values other than 0, 1 or 2 match no case and leave txtType with whatever text the
        // layout gives it.
        switch (ticketType) {
            case 0:
                txtType.setText(R.string.one_person);
                break;
            case 1:
                txtType.setText(R.string.one_student);
                break;
            case 2:
                txtType.setText(R.string.group);
                break;
        }
    }
}
