/*
 * Checks the More page: its six rows, the five pages the first rows open, the account page built
 * from cached data, and log out. Each test starts signed in on the main screen. tapRow opens More
 * and taps a row; the last row is log out and opens no page. A successful log out clears the
 * cached email and returns to login. A failed or offline log out shows an error toast and keeps
 * the session.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.view.activity.login.LoginActivity;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.fragment.MoreFragment;
import com.fentetec.android.view.fragment.more.AboutUsFragment;
import com.fentetec.android.view.fragment.more.EmergencyFragment;
import com.fentetec.android.view.fragment.more.FAQFragment;
import com.fentetec.android.view.fragment.more.MyAccountFragment;
import com.fentetec.android.view.fragment.more.PrivacyPolicyFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTestBase {
    private MainActivity activity;

    @Before
    public void signInAndStart() throws Exception {
        signIn(0);
        activity = startMain();
    }

    /**
     * For rows 0 to 4 it waits until a new page with a view is shown. Row 5 opens no page, so it
     * returns whatever is shown without waiting.
     */
    private Fragment tapRow(int row) {
        MoreFragment more = open(activity, R.id.action_more, MoreFragment.class);
        // Reset before the tap, so a test reading a toast sees only one produced by this tap.
        ShadowToast.reset();
        ((ListView) more.getView().findViewById(R.id.lst_more)).performItemClick(null, row, row);
        if (row < 5) waitFor(() -> !(shown(activity) instanceof MoreFragment) && shown(activity).getView() != null);
        return shown(activity);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void sixRowsAndTheFirstFiveOpenTheirPages() {
        ListView rows = open(activity, R.id.action_more, MoreFragment.class).getView().findViewById(R.id.lst_more);
        // Waits for all six rows to be laid out, because getChildAt(5) needs them.
        waitFor(() -> rows.getChildCount() == 6);
        assertEquals(str(R.string.log_out), ((TextView) rows.getChildAt(5).findViewById(R.id.txt_title)).getText().toString());
        // Index i of pages is the page that row i must open.
        Class<?>[] pages = {MyAccountFragment.class, FAQFragment.class, EmergencyFragment.class, PrivacyPolicyFragment.class, AboutUsFragment.class};
        for (int row = 0; row < pages.length; row++) {
            assertEquals(pages[row], tapRow(row).getClass());
        }
    }

    @Test
    public void myAccountShowsTheCachedMembership() {
        Fragment account = tapRow(0);
        assertEquals("Ann Lee", text(account, R.id.txt_name));
        assertEquals(ANN, text(account, R.id.txt_email));
        // Start and end dates come from the cached ticket times, shown day first.
        assertEquals("01/01/2026", text(account, R.id.txt_start_date));
        assertEquals("31/12/2099", text(account, R.id.txt_end_date));
        // The ticket type cached by signIn(0) is shown as the one-person label.
        assertEquals(str(R.string.one_person), text(account, R.id.txt_type));
    }

    @Test
    public void privacyPolicyAndAboutUsShowTheirPages() {
        assertEquals(str(R.string.privacy_policy_text), text(tapRow(3), R.id.txt_page));
        assertEquals(str(R.string.about_us_text), text(tapRow(4), R.id.txt_page));
    }

    @Test
    public void logOutClearsTheLoginDataAndOpensLogin() {
        tapRow(5);
        waitFor(activity::isFinishing);
        // The default "x" shows that the email was set to empty, not removed.
        assertEquals("", CachedData.getString(CachedData.email, "x"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedOrOfflineLogOutKeepsTheSession() {
        // With a token the server does not know, the log out request fails.
        CachedData.setString("token", "unknown-token");
        tapRow(5);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(str(R.string.error_something_went_wrong), ShadowToast.getTextOfLatestToast());
        // The email is still cached, so the failed log out kept the session.
        assertEquals(ANN, CachedData.getString(CachedData.email, ""));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tapRow(5);
        // This is read with no wait, so with no network the toast must be shown during the tap
        // itself.
        assertEquals(str(R.string.error_check_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
