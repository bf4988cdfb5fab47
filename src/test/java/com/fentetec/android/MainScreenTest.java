/*
 * Covers the main screen. It checks the bottom navigation tabs and their action bar titles, the
 * More subpages with an Up arrow that leads back to More, and that each page survives the activity
 * being recreated. It also checks the session check run at start and the return to login when the
 * server does not know the token. Page changes happen asynchronously, so each step waits on
 * shown(activity) before asserting, and where the next line reads the page's view it also waits
 * for that view to exist.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.view.activity.login.LoginActivity;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.fragment.ActionFragment;
import com.fentetec.android.view.fragment.MessageFragment;
import com.fentetec.android.view.fragment.MoreFragment;
import com.fentetec.android.view.fragment.NewsFragment;
import com.fentetec.android.view.fragment.ScanFragment;
import com.fentetec.android.view.fragment.more.EmergencyFragment;
import com.fentetec.android.view.fragment.more.FAQFragment;
import com.fentetec.android.view.fragment.more.MyAccountFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {
    private static boolean upShown(MainActivity activity) {
        // The Up arrow is shown exactly when DISPLAY_HOME_AS_UP is set in the action bar's display
        // options.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void bottomNavigationShowsEachTabWithItsTitle() throws Exception {
        signIn(0);
        MainActivity activity = startMain();
        // After start the deals page is shown first.
        assertTrue(shown(activity) instanceof ActionFragment);
        assertEquals(str(R.string.deals), activity.getSupportActionBar().getTitle());
        open(activity, R.id.action_news, NewsFragment.class);
        assertEquals(str(R.string.news), activity.getSupportActionBar().getTitle());
        open(activity, R.id.action_scan, ScanFragment.class);
        assertEquals(str(R.string.scan), activity.getSupportActionBar().getTitle());
        open(activity, R.id.action_message, MessageFragment.class);
        assertEquals(str(R.string.message), activity.getSupportActionBar().getTitle());
        MoreFragment more = open(activity, R.id.action_more, MoreFragment.class);
        assertEquals(str(R.string.more), activity.getSupportActionBar().getTitle());
        // Top-level tabs show no Up arrow; only the More subpages do.
        assertFalse(upShown(activity));

        ListView rows = more.getView().findViewById(R.id.lst_more);
        // Row 0 of More opens My Account.
        rows.performItemClick(null, 0, 0);
        waitFor(() -> shown(activity) instanceof MyAccountFragment);
        assertEquals(str(R.string.my_account), activity.getSupportActionBar().getTitle());
        assertTrue(upShown(activity));
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof MoreFragment && shown(activity).getView() != null);

        ((ListView) shown(activity).getView().findViewById(R.id.lst_more)).performItemClick(null, 1, 1);
        waitFor(() -> shown(activity) instanceof FAQFragment);
        assertTrue(upShown(activity));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The Up button in a Toolbar is an ImageButton child, so clicking every ImageButton child
        // reaches it without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        waitFor(() -> shown(activity) instanceof MoreFragment);
        assertFalse(upShown(activity));
    }

    /** Recreates the activity while the page shows: the restored page sets itself up and loads. */
    private static void recreateWhileShown(ActivityController<MainActivity> controller, Class<?> page) {
        MainActivity activity = controller.get();
        // Waits for the page and its view so that recreation hits a fully created page.
        waitFor(() -> page.isInstance(shown(activity)) && shown(activity).getView() != null);
        controller.recreate();
        // Advances 500 ms on the main looper so delayed work posted by the restored pages can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Passes only once the recreated activity shows the deals page with its category list
        // visible.
        waitFor(() -> shown(controller.get()) instanceof ActionFragment && controller.get().findViewById(R.id.rc_category).getVisibility() == View.VISIBLE);
    }

    @Test
    public void everyPageSurvivesTheActivityBeingRecreated() throws Exception {
        signIn(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // tabs and pages are parallel: index i pairs a menu id with the page it must show.
        int[] tabs = {R.id.action_action, R.id.action_news, R.id.action_scan, R.id.action_message, R.id.action_more};
        Class<?>[] pages = {ActionFragment.class, NewsFragment.class, ScanFragment.class, MessageFragment.class, MoreFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            controller.get().navigation.setSelectedItemId(tabs[i]);
            recreateWhileShown(controller, pages[i]);
        }
        // Rows 1 and 2 of More open FAQ and Emergency, each recreated in turn.
        for (int row = 1; row <= 2; row++) {
            ((ListView) open(controller.get(), R.id.action_more, MoreFragment.class).getView().findViewById(R.id.lst_more)).performItemClick(null, row, row);
            recreateWhileShown(controller, row == 1 ? FAQFragment.class : EmergencyFragment.class);
        }
    }

    @Test
    public void sessionCheckCachesTheFcmTokenAndRefreshesTheLoginData() throws Exception {
        signIn(0);
        // Blanking the cached name means the wait below can only end when the session check writes
        // it again.
        CachedData.setString(CachedData.name, "");
        startMain();
        waitFor(() -> !CachedData.getString(CachedData.name, "").isEmpty());
        String fcmToken = CachedData.getString(CachedData.kFCMToken, "");
        assertFalse(fcmToken.isEmpty());
        assertTrue(CachedData.getBoolean(CachedData.kFCMSubscribed, false));
        assertEquals("Ann Lee", CachedData.getString(CachedData.name, ""));
        // The server stores the FCM token under ANN and this device's UUID, and it must match the
        // cached token.
        assertEquals(fcmToken, server.deviceFcmToken(ANN, CachedData.getString(CachedData.kDeviceUUID, "")));
    }

    @Test
    public void anExpiredSessionReturnsToLogin() throws Exception {
        signIn(0);
        // The server does not know this token, so the session check fails.
        CachedData.setString("token", "unknown-token");
        MainActivity activity = startMain();
        waitFor(activity::isFinishing);
        assertEquals(str(R.string.error_session_expired), ShadowToast.getTextOfLatestToast());
        // The default "x" tells an emptied value apart from a missing key: the token is set to
        // empty, not removed.
        assertEquals("", CachedData.getString("token", "x"));
        // The default -1 likewise shows that the user id was set to 0.
        assertEquals(0, CachedData.getInt(CachedData.userId, -1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
