/*
 * Drives the forgot-password screen through its two-step flow against the test server. The first
 * submit sends only an email and reveals the code and new-password fields; the second submit sends
 * the code and the new password twice and finishes the activity. Each test reaches the screen the
 * way a user does, by tapping the link on the login screen and starting the intent that link
 * fires. Errors are read from the toast each submit leaves behind, and whether a reset was
 * requested is read from the server's list of received paths.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fentetec.android.view.activity.login.ForgotPwdActivity;
import com.fentetec.android.view.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTestBase {
    /**
     * Set by openFromLogin, which each test must call before touching any field.
     */
    private ForgotPwdActivity activity;

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String toastAfterSubmit() {
        // Clearing earlier toasts means the wait below can only end on a toast from this submit; a
        // toast left over from an earlier step would otherwise satisfy it at once.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_forgot_password).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void openFromLogin() {
        // Starting from login, rather than building ForgotPwdActivity directly, means the test
        // uses whatever extras the login screen puts on its intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_go_forgot).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        activity = Robolectric.buildActivity(ForgotPwdActivity.class, next).setup().get();
    }

    @Test
    public void resetsThePasswordInTwoSteps() {
        openFromLogin();
        // The hidden code field marks step one, before any email has been accepted.
        assertEquals(View.GONE, activity.findViewById(R.id.edt_code).getVisibility());
        fill(R.id.edt_email, ANN);
        activity.findViewById(R.id.btn_forgot_password).performClick();
        // The code field turning visible is the sign that the server accepted the email and step
        // two has begun.
        waitFor(() -> activity.findViewById(R.id.edt_code).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_password_again).getVisibility());

        // The code is taken from the server's own record for ANN, so the test needs no fixed code.
        fill(R.id.edt_code, server.resetCode(ANN));
        fill(R.id.edt_password, "newpass");
        fill(R.id.edt_password_again, "newpass");
        activity.findViewById(R.id.btn_forgot_password).performClick();
        // Finishing is the on-screen sign of success; the path check below confirms that the reset
        // call was really made.
        waitFor(activity::isFinishing);
        assertTrue(server.received().contains("/api/v1/password/reset"));
    }

    @Test
    public void errorsOfBothStepsGiveTheirMessages() {
        openFromLogin();
        fill(R.id.edt_email, "nobody@example.com");
        assertEquals(str(R.string.error_invalid_email), toastAfterSubmit());

        fill(R.id.edt_email, ANN);
        activity.findViewById(R.id.btn_forgot_password).performClick();
        waitFor(() -> activity.findViewById(R.id.edt_code).getVisibility() == View.VISIBLE);
        // Picks whichever of two six-digit codes differs from the issued one, so the code is
        // certain to be wrong even if the server issued 000000.
        fill(R.id.edt_code, "000000".equals(server.resetCode(ANN)) ? "111111" : "000000");
        fill(R.id.edt_password, "newpass");
        fill(R.id.edt_password_again, "newpass");
        assertEquals(str(R.string.error_invalid_email_code), toastAfterSubmit());

        // Back in step two, an unknown email still gives the email error, so the email is checked
        // again during step two and not only the code.
        fill(R.id.edt_email, "nobody@example.com");
        assertEquals(str(R.string.error_invalid_email), toastAfterSubmit());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mismatchedPasswordsNeverReachTheServer() {
        openFromLogin();
        fill(R.id.edt_email, ANN);
        activity.findViewById(R.id.btn_forgot_password).performClick();
        waitFor(() -> activity.findViewById(R.id.edt_code).getVisibility() == View.VISIBLE);
        fill(R.id.edt_code, server.resetCode(ANN));
        fill(R.id.edt_password, "newpass");
        // The two passwords differ, which must be caught on the device.
        fill(R.id.edt_password_again, "other");
        assertEquals(str(R.string.error_invalid_password), toastAfterSubmit());
        // No reset path was received, so the mismatch stopped the request before it was sent.
        assertFalse(server.received().contains("/api/v1/password/reset"));
    }
}
