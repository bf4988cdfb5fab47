/*
 * Runs a two-step password reset on one screen, with isSentCode selecting the step. While the flag
 * is false, only the email field shows and the button requests a reset code. After the server
 * answers "success", the flag flips, updateView reveals the code field and both password fields,
 * and the same button submits the new password. Clicks pass through checkValidation to
 * sendResetCode or sendResetPassword. Each of these posts JSON to the unauthenticated API, shows
 * the overlay while waiting, and maps server error codes to toasts. A successful reset closes the
 * screen.
 */
package com.fentetec.android.view.activity.login;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.fentetec.android.R;
import com.fentetec.android.common.utils.DeviceUtil;
import com.fentetec.android.common.utils.StringHelper;
import com.fentetec.android.controller.api.ApiClient;
import com.fentetec.android.view.activity.base.BaseActivity;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPwdActivity extends BaseActivity {
    private static final String TAG = "ForgotPwdActivity";

    private EditText edtEmail;
    private EditText edtCode;
    private EditText edtPassword;
    private EditText edtPasswordAgain;

    private MaterialButton btnForgotPassword;

    /**
     * Set false at start and true only by a successful code request; nothing shown resets it
     * afterwards.
     */
    private boolean isSentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes happen before setContentView, since a window feature cannot be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot_pwd);

        // initVariable must run first because initUI ends with updateView, which reads isSentCode.
        initVariable();
        initUI();
    }

    private void initVariable() {
        // Every new instance starts on the code-request step.
        isSentCode = false;
    }

    private void initUI() {
        edtEmail = findViewById(R.id.edt_email);
        edtCode = findViewById(R.id.edt_code);
        edtPassword = findViewById(R.id.edt_password);
        edtPasswordAgain = findViewById(R.id.edt_password_again);

        // Kept as a field because updateView relabels it for each step.
        btnForgotPassword = findViewById(R.id.btn_forgot_password);
        btnForgotPassword.setOnClickListener(this);
        MaterialButton btnGoLogin = findViewById(R.id.btn_go_login);
        btnGoLogin.setOnClickListener(this);

        // Press-to-reveal: a touch whose raw x lies within the right drawable's width of the
        // field's right edge shows the text on finger down and masks it on finger up. For example,
        // with right 1000 and drawable width 60, x ≥ 940 counts. Returning false lets the field
        // still take focus and typing.
        edtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getRawX() >= (edtPassword.getRight() - edtPassword.getCompoundDrawables()[2].getBounds().width())) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                }
                return false;
            }
        });

        // The same press-to-reveal handling for the confirmation field.
        edtPasswordAgain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getRawX() >= (edtPasswordAgain.getRight() - edtPasswordAgain.getCompoundDrawables()[2].getBounds().width())) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        edtPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        edtPasswordAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                }
                return false;
            }
        });

        // Applies the initial step's layout and button label.
        updateView();
    }

    /**
     * Only visibility and the button label change; the email field stays visible in both steps,
     * and its value is sent again with the reset.
     */
    private void updateView() {
        if (isSentCode) {
            edtCode.setVisibility(View.VISIBLE);
            edtPassword.setVisibility(View.VISIBLE);
            edtPasswordAgain.setVisibility(View.VISIBLE);

            // The same button now submits the reset instead of requesting a code.
            btnForgotPassword.setText(R.string.change_password);
        } else {
            edtCode.setVisibility(View.GONE);
            edtPassword.setVisibility(View.GONE);
            edtPasswordAgain.setVisibility(View.GONE);

            btnForgotPassword.setText(R.string.send_reset_code);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, told apart by view id.
        switch (v.getId()) {
            case R.id.btn_go_login:
                finish();
                break;
            case R.id.btn_forgot_password:
                checkValidation();
                break;
        }
    }

    private void checkValidation() {
        String email = edtEmail.getText().toString();
        String code = edtCode.getText().toString();
        String password = edtPassword.getText().toString();
        String confirmPassword = edtPasswordAgain.getText().toString();

        // Step two checks email, code, both passwords and then their equality, stopping at the
        // first failure with a toast.
        if (isSentCode) {
            if (!StringHelper.isValidEmail(email)) {
                Toast.makeText(this, R.string.error_invalid_email, Toast.LENGTH_SHORT).show();
                return;
            }

            // The code is checked with isValidPassword, so it must pass the same rule as a
            // password.
            if (!StringHelper.isValidPassword(code)) {
                Toast.makeText(this, R.string.error_invalid_code, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!StringHelper.isValidPassword(password)) {
                Toast.makeText(this, R.string.error_invalid_password, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!StringHelper.isValidPassword(confirmPassword)) {
                Toast.makeText(this, R.string.error_invalid_password, Toast.LENGTH_SHORT).show();
                return;
            }

            // A mismatch reuses the invalid-password message rather than a distinct one.
            if (!password.equals(confirmPassword)) {
                Toast.makeText(this, R.string.error_invalid_password, Toast.LENGTH_SHORT).show();
                return;
            }

            // Only reached when every check above has passed.
            sendResetPassword(email, code, password);

        } else {
            // Step one needs only a well-formed email.
            if (!StringHelper.isValidEmail(email)) {
                Toast.makeText(this, R.string.error_invalid_email, Toast.LENGTH_SHORT).show();
                return;
            }

            sendResetCode(email);
        }
    }

    private void sendResetCode(String email) {
        // Checked before the overlay is shown, so an offline return leaves no dialog up.
        if (!DeviceUtil.isOnline(this)) {
            Toast.makeText(this, R.string.error_check_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject obj = new JSONObject();
        // With a literal key and a String value, put has nothing to reject; the catch only
        // satisfies the checked JSONException.
        try {
            obj.put("email", email);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown before enqueue; both callbacks hide it first thing.
        showProgressDialog(true);
        // The JSON text is sent as the body using ApiClient's shared media type.
        RequestBody body = RequestBody.create(ApiClient.MEDIA_TYPE, obj.toString());
        ApiClient.getApiNoneAuthService().forgot(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                showProgressDialog(false);

                String result = response.body();
                // Success needs an HTTP 2xx status and a body exactly equal to "success". A 2xx
                // with other text lands in the else branch with no error body, so it shows the
                // generic message.
                if (response.isSuccessful() && !StringHelper.isEmpty(result) && result.equals("success")) {
                    isSentCode = true;
                    updateView();
                } else {
                    // Stays 0 when there is no error body or reading it throws, which leads to the
                    // generic message.
                    int errorCode = 0;
                    try {
                        if (response.errorBody() != null) {
                            errorCode = ApiClient.getErrorCode(response.errorBody().string());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    switch (errorCode) {
                        // For the code request, both 100 and 101 are reported as an invalid email.
                        case 100:
                        case 101:
                            Toast.makeText(ForgotPwdActivity.this, R.string.error_invalid_email, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(ForgotPwdActivity.this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showProgressDialog(false);
                // The failed call is cancelled before the generic toast is shown.
                call.cancel();
                Toast.makeText(ForgotPwdActivity.this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends email, code and new password together in one request; the email comes from the same
     * field used in step one.
     */
    private void sendResetPassword(String email, String code, String password) {
        if (!DeviceUtil.isOnline(this)) {
            Toast.makeText(this, R.string.error_check_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("email", email);
            obj.put("code", code);
            obj.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showProgressDialog(true);
        // Same body construction as the code request, now with three keys.
        RequestBody body = RequestBody.create(ApiClient.MEDIA_TYPE, obj.toString());
        ApiClient.getApiNoneAuthService().reset(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                showProgressDialog(false);

                String result = response.body();
                // A confirmed reset simply finishes, returning to the previous screen without
                // logging in.
                if (response.isSuccessful() && !StringHelper.isEmpty(result) && result.equals("success")) {
                    finish();
                } else {
                    int errorCode = 0;
                    try {
                        if (response.errorBody() != null) {
                            errorCode = ApiClient.getErrorCode(response.errorBody().string());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The codes mean different things per endpoint. Here 100 and 103 mean invalid
                    // email, 101 maps to the email-code message and 102 to the invalid-code
                    // message, while the code request shows invalid email for 101.
                    switch (errorCode) {
                        case 100:
                        case 103:
                            Toast.makeText(ForgotPwdActivity.this, R.string.error_invalid_email, Toast.LENGTH_SHORT).show();
                            break;

                        case 101:
                            Toast.makeText(ForgotPwdActivity.this, R.string.error_invalid_email_code, Toast.LENGTH_SHORT).show();
                            break;

                        case 102:
                            Toast.makeText(ForgotPwdActivity.this, R.string.error_invalid_code, Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(ForgotPwdActivity.this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Hides the overlay so a network failure does not leave the non-cancellable HUD
                // blocking the screen.
                showProgressDialog(false);
                call.cancel();
                Toast.makeText(ForgotPwdActivity.this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
