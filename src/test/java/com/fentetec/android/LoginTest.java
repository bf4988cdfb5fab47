/*
 * Exercises the login screen against the test server. A member with a valid ticket reaches the
 * main screen with profile and ticket data cached, while local validation, server refusals and a
 * missing connection each end in their own toast. Each attempt builds a new LoginActivity, fills
 * email and password and taps login, and toastAfterLogin returns only the toast of that attempt.
 * Tickets are granted on the server with giveTicket, so order matters in
 * serverErrorCodesGiveTheirMessages: the first attempt has no ticket, and each later one sees the
 * ticket set just before it.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.view.activity.login.LoginActivity;
import com.fentetec.android.view.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Reset after setup, so any toast shown while the screen starts does not count.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private String toastAfterLogin(String email, String password) {
        login(email, password);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void paidMemberLogsInAndOpensTheMainScreen() {
        // Ticket type 1 with an end time far in the future.
        server.giveTicket(ANN, 1, "2026-01-01T00:00:00", "2099-12-31T23:59:59");
        LoginActivity activity = login(ANN, ANN_PASSWORD);
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The token is stored under a plain string key, not a CachedData constant.
        assertFalse(CachedData.getString("token", "").isEmpty());
        assertEquals("Ann Lee", CachedData.getString(CachedData.name, ""));
        assertEquals(1, CachedData.getInt(CachedData.ticketType, 0));
        // The end time is cached exactly as the server sent it.
        assertEquals("2099-12-31T23:59:59", CachedData.getString(CachedData.ticketEndTime, ""));
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        assertEquals(str(R.string.error_invalid_email), toastAfterLogin("ann@", ANN_PASSWORD));
        assertEquals(str(R.string.error_invalid_password), toastAfterLogin(ANN, "x"));
        // The server received nothing at all, so both checks run before any request.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void serverErrorCodesGiveTheirMessages() {
        // No ticket has been granted yet in this test, so the server answers "not paid".
        assertEquals(str(R.string.error_login_not_paid), toastAfterLogin(ANN, ANN_PASSWORD));
        assertEquals(str(R.string.error_login_invalid_email_password), toastAfterLogin(ANN, "wrong"));
        assertEquals(str(R.string.error_login_invalid_email_password), toastAfterLogin("nobody@example.com", "secret"));
        // This second account is refused as deactivated on the server.
        assertEquals(str(R.string.error_login_account_deactivated), toastAfterLogin("bob@example.com", "secret2"));

        // A ticket whose whole period lies in the past counts as expired.
        server.giveTicket(ANN, 0, "2025-01-01T00:00:00", "2025-12-31T23:59:59");
        assertEquals(str(R.string.error_your_payment_is_expired), toastAfterLogin(ANN, ANN_PASSWORD));

        // Ann's card allows one device: another device is refused while this one holds it.
        server.giveTicket(ANN, 0, "2026-01-01T00:00:00", "2099-12-31T23:59:59");
        // The first login from this device succeeds and takes the single device slot; waiting for
        // it to finish ensures the server has recorded the device before the UUID changes.
        waitFor(login(ANN, ANN_PASSWORD)::isFinishing);
        // Changing the cached UUID makes the next login look like it comes from a second device.
        CachedData.setString(CachedData.kDeviceUUID, "another-device");
        assertEquals(str(R.string.error_login_account_fully_used), toastAfterLogin(ANN, ANN_PASSWORD));

        // An empty UUID is refused with its own message.
        CachedData.setString(CachedData.kDeviceUUID, "");
        assertEquals(str(R.string.error_login_no_device_uuid), toastAfterLogin(ANN, ANN_PASSWORD));
    }

    @Test
    public void offlineLoginAsksForAConnection() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app reports no connection, and no request is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(str(R.string.error_check_internet), toastAfterLogin(ANN, ANN_PASSWORD));
        assertTrue(server.received().isEmpty());
    }
}
