/*
 * Signs the user in. checkValidation checks the email and password format, then doLogin posts them
 * with the cached device UUID to the unauthenticated login endpoint. A reply that carries a user
 * has its token and full login data stored in CachedData, and MainActivity then replaces the whole
 * task. Otherwise the server's numeric error code picks a toast. The forgot button opens
 * ForgotPwdActivity on top of this screen.
 */
package com.fentetec.android.view.activity.login;

import android.content.Intent;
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
import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.utils.DeviceUtil;
import com.fentetec.android.common.utils.StringHelper;
import com.fentetec.android.controller.api.ApiClient;
import com.fentetec.android.model.LoginData;
import com.fentetec.android.view.activity.base.BaseActivity;
import com.fentetec.android.view.activity.main.MainActivity;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    private EditText edtEmail;
    private EditText edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window changes are made before setContentView, as window features cannot be requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        initVariable();
        initUI();
    }

    private void initVariable() {
    }

    private void initUI() {
        edtEmail = findViewById(R.id.edt_email);
        edtPassword = findViewById(R.id.edt_password);

        MaterialButton btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        MaterialButton btnGoForgot = findViewById(R.id.btn_go_forgot);
        btnGoForgot.setOnClickListener(this);

        // Press-to-reveal: touching within the right drawable's width of the field's right edge
        // shows the password while held and masks it on release. Returning false keeps normal
        // focus and typing.
        edtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getRawX() >= (edtPassword.getRight() - edtPassword.getCompoundDrawables()[2].getBounds().width())) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons route through this shared handler by view id.
        switch (v.getId()) {
            case R.id.btn_login:
                checkValidation();
                break;
            case R.id.btn_go_forgot:
                // Started without flags, so finishing the reset screen returns here.
                startActivity(new Intent(LoginActivity.this, ForgotPwdActivity.class));
                break;
        }
    }

    private void checkValidation() {
        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();

        // Email is checked before password, and the first failure stops with its toast.
        if (!StringHelper.isValidEmail(email)) {
            Toast.makeText(this, R.string.error_invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringHelper.isValidPassword(password)) {
            Toast.makeText(this, R.string.error_invalid_password, Toast.LENGTH_SHORT).show();
            return;
        }

        doLogin(email, password);
    }

    private void doLogin(String email, String password) {
        // Checked before the overlay appears, so an early return leaves nothing showing.
        if (!DeviceUtil.isOnline(this)) {
            Toast.makeText(this, R.string.error_check_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        // Sent even when no UUID is cached, using the default.
        String deviceUuid = CachedData.getString("device_uuid", "");

        JSONObject obj = new JSONObject();
        try {
            obj.put("email", email);
            obj.put("password", password);
            obj.put("device_uuid", deviceUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both callbacks below hide this overlay before doing anything else.
        showProgressDialog(true);
        RequestBody body = RequestBody.create(ApiClient.MEDIA_TYPE, obj.toString());
        ApiClient.getApiNoneAuthService().login(body).enqueue(new Callback<LoginData>() {
            @Override
            public void onResponse(Call<LoginData> call, Response<LoginData> response) {
                showProgressDialog(false);

                LoginData result = response.body();
                // Success needs an HTTP 2xx status, a parsed body and a non-null user. A 2xx
                // without a user falls to the else branch, where there is no error body, so the
                // generic message shows.
                if (response.isSuccessful() && result != null && result.user != null) {
                    // The token is cached under its own key as well as inside the saved login
                    // data, both before navigation starts.
                    CachedData.setString("token", result.token);
                    CachedData.setLoginData(result);

                    gotoMainActivity();
                } else {
                    // Stays 0 when there is no error body or reading it throws, which selects the
                    // default message.
                    int errorCode = 0;
                    try {
                        if (response.errorBody() != null) {
                            errorCode = ApiClient.getErrorCode(response.errorBody().string());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Codes 101 and 103 share the invalid email/password message; 105 reuses the
                    // expired-payment text that the scan-failure screen also shows.
                    switch (errorCode) {
                        case 100:
                            Toast.makeText(LoginActivity.this, R.string.error_login_no_device_uuid, Toast.LENGTH_SHORT).show();
                            break;
                        case 101:
                            Toast.makeText(LoginActivity.this, R.string.error_login_invalid_email_password, Toast.LENGTH_SHORT).show();
                            break;
                        case 102:
                            Toast.makeText(LoginActivity.this, R.string.error_login_account_deactivated, Toast.LENGTH_SHORT).show();
                            break;
                        case 103:
                            Toast.makeText(LoginActivity.this, R.string.error_login_invalid_email_password, Toast.LENGTH_SHORT).show();
                            break;
                        case 104:
                            Toast.makeText(LoginActivity.this, R.string.error_login_not_paid, Toast.LENGTH_SHORT).show();
                            break;
                        case 105:
                            Toast.makeText(LoginActivity.this, R.string.error_your_payment_is_expired, Toast.LENGTH_SHORT).show();
                            break;
                        case 106:
                            Toast.makeText(LoginActivity.this, R.string.error_login_account_fully_used, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(LoginActivity.this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginData> call, Throwable t) {
                showProgressDialog(false);
                // The failed call is cancelled before the generic toast is shown.
                call.cancel();
                Toast.makeText(LoginActivity.this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The three flags clear the existing task so MainActivity starts as its root and Back cannot
     * reach the login screen; finish also ends this instance.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
