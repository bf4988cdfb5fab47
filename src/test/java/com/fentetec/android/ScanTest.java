/*
 * Drives the scan screen under Robolectric: each test signs in, opens ScanFragment from the main
 * activity, then feeds a Base64 QR payload straight into the fragment's private barcode callback
 * in place of the camera. The result is read from the activity the fragment starts next, from the
 * scan log in DBManager, or from the latest toast, whose view the ToastWithView shadow supplies.
 * scanner() sets the activity field, and scan() reads from it, so scanner() must run first.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.db.DBManager;
import com.fentetec.android.model.ScanLog;
import com.fentetec.android.view.activity.barcode.ScanFailActivity;
import com.fentetec.android.view.activity.barcode.ScanSuccessActivity;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.fragment.ActionFragment;
import com.fentetec.android.view.fragment.ScanFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers the toast shadow below for every test in this class, so the app's toasts come with a
 * view the red-toast test can inspect.
 */
@Config(shadows = ScanTest.ToastWithView.class)
public class ScanTest extends AppTestBase {
    /**
     * Seven pipe-separated fields, which the assertions tie to action id 11, uuid a11, action
     * name, company name, price 2500, discount 28 and new price 1800.
     */
    private static final String PIZZA = "11|a11|Pizza for two|Punda Pizza|2500|28|1800";

    /** On a device at target 29 a text toast has a view with android.R.id.message; Robolectric's has none. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, int resId, int duration) {
            // Resolves the string resource and delegates, so toasts made from an id get the same
            // view as those made from text.
            return makeText(context, context.getString(resId), duration);
        }

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = new Toast(context);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            FrameLayout view = new FrameLayout(context);
            view.addView(message);
            toast.setView(view);
            // The text is set twice: on the toast, where ShadowToast keeps it for
            // getTextOfLatestToast, and on the TextView that a device would show.
            toast.setText(text);
            message.setText(text);
            toast.setDuration(duration);
            return toast;
        }
    }

    private MainActivity activity;

    private ScanFragment scanner() throws Exception {
        // The grant comes before the fragment opens; the refused-camera test opens it without this
        // grant and answers the request itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn(0);
        activity = startMain();
        return open(activity, R.id.action_scan, ScanFragment.class);
    }

    /** Hands a decoded QR code to the fragment's scanner callback, as the camera's decoder does. */
    private Intent scan(ScanFragment fragment, String payload) throws Exception {
        // Reads the private field named callback by reflection, so renaming that field in
        // ScanFragment breaks every test here at getDeclaredField.
        Field callback = ScanFragment.class.getDeclaredField("callback");
        callback.setAccessible(true);
        // The payload is Base64 of its UTF-8 bytes with no line breaks, the form the fragment must
        // decode for the asserted fields to come out.
        String qr = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        ((BarcodeCallback) callback.get(fragment)).barcodeResult(new BarcodeResult(new Result(qr, null, null, BarcodeFormat.QR_CODE), null));
        // Returns and consumes the next started activity, or null when the scan started none, as
        // with an invalid code.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aGoodCodeIsLoggedAndOpensTheSuccessScreenOncePerDay() throws Exception {
        ScanFragment fragment = scanner();
        Intent success = scan(fragment, PIZZA);
        assertEquals(ScanSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("Pizza for two", success.getStringExtra("actionName"));
        assertEquals("Punda Pizza", success.getStringExtra("companyName"));
        // Price and new price are read as long extras and discount as an int; getLongExtra on an
        // int extra would give the default 0 and fail here.
        assertEquals(2500, success.getLongExtra("price", 0));
        assertEquals(1800, success.getLongExtra("newPrice", 0));
        assertEquals(28, success.getIntExtra("discount", 0));
        assertTrue(DBManager.getInstance().getLastLog(11).is_success);

        // Same fragment, same day: the second scan of action 11 is refused with reason 2 and
        // logged as a failure, so the last log turns false.
        Intent again = scan(fragment, PIZZA);
        assertEquals(ScanFailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("reason", 0));
        assertEquals(false, DBManager.getInstance().getLastLog(11).is_success);
    }

    @Test
    public void aScanFromMoreThanADayAgoDoesNotBlockTheDeal() throws Exception {
        ScanFragment fragment = scanner();
        ScanLog yesterday = new ScanLog(11, "a11", true);
        // Moves the log back 25 × 60 × 60 = 90000 units, which is 25 hours if timestamp counts
        // seconds, past the one-day window.
        yesterday.timestamp -= 25 * 60 * 60;
        DBManager.getInstance().addLog(yesterday);
        assertEquals(ScanSuccessActivity.class.getName(), scan(fragment, PIZZA).getComponent().getClassName());
    }

    @Test
    public void anEndedTicketFailsWithReasonOne() throws Exception {
        ScanFragment fragment = scanner();
        // An end time in the past makes the scan fail with reason 1.
        CachedData.setString(CachedData.ticketEndTime, "2020-01-01T00:00:00");
        Intent fail = scan(fragment, PIZZA);
        assertEquals(ScanFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals(1, fail.getIntExtra("reason", 0));
    }

    @Test
    public void aCodeWithoutSevenFieldsGivesARedToast() throws Exception {
        ScanFragment fragment = scanner();
        // Only three fields, so no activity starts and scan() returns null.
        assertNull(scan(fragment, "11|a11|Pizza for two"));
        assertEquals(str(R.string.msg_error_invalid_qr), ShadowToast.getTextOfLatestToast());
        int red = ContextCompat.getColor(activity, R.color.colorRed);
        // The red is checked on the background of the view the shadow built.
        assertEquals(red, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
        assertNull(DBManager.getInstance().getLastLog(11));
    }

    @Test
    public void aRefusedCameraOffersTheSettingsAndCancelGoesBackToDeals() throws Exception {
        signIn(0);
        activity = startMain();
        ScanFragment fragment = open(activity, R.id.action_scan, ScanFragment.class);
        // Answers a permission request with code 101 by denying the camera, as the system does
        // after the user refuses.
        fragment.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Presses the dialog's negative button, the cancel of the test's name.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits until the shown fragment is ActionFragment, then checks that the bottom navigation
        // moved to the deals item too.
        waitFor(() -> shown(activity) instanceof ActionFragment);
        assertEquals(R.id.action_action, activity.navigation.getSelectedItemId());
    }
}
