/*
 * Inflates the fixed privacy-policy layout and adds no behaviour of its own. The second
 * constructor stores a MainActivity, and onCreate asks to receive options-menu callbacks.
 */
package com.fentetec.android.view.fragment.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fentetec.android.R;
import com.fentetec.android.view.activity.main.MainActivity;

public class PrivacyPolicyFragment extends Fragment {
    private static final String TAG = "PrivacyPolicyFragment";

    private MainActivity activity;

    /**
     * The framework uses this no-argument constructor when it recreates the fragment, and then
     * activity is null.
     */
    public PrivacyPolicyFragment() {
    }

    public PrivacyPolicyFragment(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the host to send options-menu callbacks to this fragment as well.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    }
}
