/*
 * Runs a camera QR scanner inside the main activity and turns each decoded code into a deal check.
 * The scanner decodes continuously. On a hit, the callback pauses it and passes the text to
 * checkQRCode. That method Base64-decodes a seven-field, pipe-separated payload and tests it
 * against the cached end time and the last stored scan of that deal. It then logs the scan and
 * opens a success or failure screen. Camera permission is checked when the view is created and
 * again after returning from the app settings page, and the scanner pauses and resumes with the
 * fragment.
 */
package com.fentetec.android.view.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.fentetec.android.R;
import com.fentetec.android.common.Constant;
import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.db.DBManager;
import com.fentetec.android.common.utils.TimeHelper;
import com.fentetec.android.model.ScanLog;
import com.fentetec.android.view.activity.barcode.ScanFailActivity;
import com.fentetec.android.view.activity.barcode.ScanSuccessActivity;
import com.fentetec.android.view.activity.main.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ScanFragment extends Fragment {
    public static final String TAG = "ScanFragment";
    /**
     * Created in initUI; the other methods that use it assume onCreateView has already run.
     */
    private DecoratedBarcodeView barcodeView;
    /**
     * Replaced by requireActivity() in onCreateView, so the constructor argument only matters
     * before the view exists.
     */
    private MainActivity activity;

    /**
     * Android recreates fragments through the no-argument constructor, so this one has to stay
     * public.
     */
    public ScanFragment() {
    }

    public ScanFragment(MainActivity activity) {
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
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        activity = (MainActivity) requireActivity();
        initUI(view);

        // Runs after initUI because both outcomes use barcodeView: a granted permission resumes it
        // now, and a request resumes it later in onRequestPermissionsResult.
        checkCameraPermission();

        return view;
    }

    private void initUI(View view) {
        barcodeView = view.findViewById(R.id.barcode_scanner);

        // Restricting the decoder to QR codes keeps it from matching any other barcode type.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(activity.getIntent());
        barcodeView.setStatusText(getString(R.string.scan_qr_code));
        barcodeView.getStatusView().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Each decode is delivered to callback, and the view keeps decoding until it is paused.
        barcodeView.decodeContinuous(callback);

        CameraSettings settings = new CameraSettings();
        settings.setFocusMode(CameraSettings.FocusMode.MACRO);

        barcodeView.getBarcodeView().setCameraSettings(settings);
    }

    private void checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, Constant.REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera is requested, so exactly one result is expected; an empty array, as when
        // the request is cancelled, counts as denied.
        boolean permissionGranted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (requestCode == Constant.REQUEST_CAMERA_PERMISSION) {
            if (permissionGranted) {
                barcodeView.resume();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    barcodeView.resume();
                } else {
                    // Reached when permission is denied and no rationale should be shown, which
                    // the platform reports once the user has chosen not to be asked again; the
                    // user is sent to settings instead.
                    showOpenPermissionSetting();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showOpenPermissionSetting() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_denied)
                .setMessage(R.string.camera_permission_required)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                        // The result code is ignored; onActivityResult just re-checks the
                        // permission when the settings screen closes.
                        startActivityForResult(intent, Constant.REQUEST_PERMISSION_SETTING);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving without the camera selects the R.id.action_action item in the
                        // activity's navigation.
                        activity.navigation.setSelectedItemId(R.id.action_action);
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constant.REQUEST_PERMISSION_SETTING) {
            checkCameraPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from starting the camera is printed and swallowed, so the fragment still
        // finishes resuming.
        try {
            barcodeView.resume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {
            // Pausing first stops further callbacks for the same code while it is handled. Only
            // the bad-format path resumes here; the other paths rely on onResume after the result
            // screen closes.
            barcodeView.pause();
            checkQRCode(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private void checkQRCode(String qrCode) {
        String decodedData = "";
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught. decodedData then
            // stays empty, splits into a single element and is rejected below.
            byte[] decodedBytes = Base64.decode(qrCode, Base64.DEFAULT);
            decodedData = new String(decodedBytes, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.i(TAG, qrCode);
        Log.i(TAG, decodedData);

        // Payload: id|hash|actionName|companyName|price|discount|newPrice
        String[] data = decodedData.split("\\|");

        // The pipe is escaped because split takes a regex. Trailing empty fields are dropped, so
        // "1|h|a|c|100|10|" yields six parts and is rejected like any other count than seven.
        if (data.length != 7) {
            Toast toast = Toast.makeText(activity, R.string.msg_error_invalid_qr, Toast.LENGTH_SHORT);
            View toastView = toast.getView();
            toastView.setBackgroundResource(R.color.colorRed);
            TextView toastMessage = toastView.findViewById(android.R.id.message);
            toastMessage.setTextColor(Color.WHITE);
            toast.show();
            // Resumes the scanner so the next code can be read without leaving the fragment.
            barcodeView.resume();
            return;
        }

        // Fields 0, 4, 5 and 6 are parsed as numbers; a non-numeric value makes these calls throw
        // NumberFormatException.
        int dealID = Integer.parseInt(data[0]);
        String dealHash = data[1];
        String actionName = data[2];
        String companyName = data[3];
        long oldPrice = Long.parseLong(data[4]);
        int discountRate = Integer.parseInt(data[5]);
        long newPrice = Long.parseLong(data[6]);

        ScanLog lastScannedLog = DBManager.getInstance().getLastLog(dealID);

        boolean isQRValid = true;
        // 0 means no failure, 1 an end time already passed, and 2 a repeat scan of the same deal
        // on the same day. The repeat check runs last, so when both apply the reason is 2.
        int failReason = 0;

        if (TimeHelper.getTimestamp(CachedData.getString("end_time", "")) < TimeHelper.getCurrentTimestamp()) {
            isQRValid = false;
            failReason = 1;
        }

        if (lastScannedLog != null && !checkDayDifference(lastScannedLog.timestamp, TimeHelper.getCurrentTimestamp())) {
            isQRValid = false;
            failReason = 2;
        }

        // Every scan that passes the format check is stored together with its outcome, valid or
        // not.
        ScanLog scanLog = new ScanLog(dealID, dealHash, isQRValid);
        DBManager.getInstance().addLog(scanLog);

        if (isQRValid) {
            Intent intent = new Intent(activity, ScanSuccessActivity.class);
            intent.putExtra("actionName", actionName);
            intent.putExtra("companyName", companyName);
            intent.putExtra("price", oldPrice);
            intent.putExtra("newPrice", newPrice);
            intent.putExtra("discount", discountRate);
            // Both result screens use the same request code, and onActivityResult here does not
            // act on it.
            startActivityForResult(intent, Constant.REQUEST_SCAN_RESULT);
        } else {
            Intent intent = new Intent(activity, ScanFailActivity.class);
            intent.putExtra("reason", failReason);
            startActivityForResult(intent, Constant.REQUEST_SCAN_RESULT);
        }
    }

    /**
     * Takes timestamps in seconds and returns true only if t2 falls on a later calendar day than
     * t1 in the device time zone. For example, t1 at 23:00 and t2 at 01:00 the next day are 7200
     * seconds apart, and their day-of-month values differ, so it returns true; 10:00 and 18:00 on
     * one day return false.
     */
    private boolean checkDayDifference(long t1, long t2) {
        if (t2 <= t1) {
            return false;
        }

        // A gap of more than 86400 seconds is always a different day, so the calendar comparison
        // is skipped.
        if (t2 > t1 + 24 * 60 * 60) {
            return true;
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(t1 * 1000);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(t2 * 1000);

        // Comparing only the day of month is enough because t2 lies within 24 hours after t1,
        // where equal day numbers mean the same date.
        return cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH);
    }
}
