/*
 * MainActivity shows one screen at a time in a single fragment container and switches between five
 * bottom-navigation tabs and five pages opened from the More tab. The field activeFragment is the
 * shared state behind this: getActiveView derives the current view from its type, and back
 * handling, replaceFragment and showActionBar all read it. At creation the activity makes sure a
 * messaging token is cached, subscribes to a topic and posts the device uuid and token to refresh
 * the cached login data, sending the user to login on a 401. While the activity is resumed, a
 * repeating timer uploads stored scan logs on background threads. logout posts the device uuid and
 * returns to the login screen when the server answers "success".
 */
package com.fentetec.android.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fentetec.android.R;
import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.db.DBManager;
import com.fentetec.android.common.utils.DeviceUtil;
import com.fentetec.android.common.utils.StringHelper;
import com.fentetec.android.controller.api.ApiClient;
import com.fentetec.android.model.LoginData;
import com.fentetec.android.model.ScanLog;
import com.fentetec.android.view.activity.base.BaseActivity;
import com.fentetec.android.view.activity.login.LoginActivity;
import com.fentetec.android.view.fragment.ActionFragment;
import com.fentetec.android.view.fragment.MessageFragment;
import com.fentetec.android.view.fragment.MoreFragment;
import com.fentetec.android.view.fragment.NewsFragment;
import com.fentetec.android.view.fragment.ScanFragment;
import com.fentetec.android.view.fragment.more.AboutUsFragment;
import com.fentetec.android.view.fragment.more.EmergencyFragment;
import com.fentetec.android.view.fragment.more.FAQFragment;
import com.fentetec.android.view.fragment.more.MyAccountFragment;
import com.fentetec.android.view.fragment.more.PrivacyPolicyFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * The fragment last placed in the container. It stays null until the first posted swap runs,
     * and getActiveView reads nothing else.
     */
    private Fragment activeFragment;

    /**
     * Assigned in initUI, so it is null until onCreate has called that method.
     */
    public BottomNavigationView navigation;
    /**
     * The upload timer is created in onResume and cancelled in onPause, so uploads run only while
     * the activity is in the foreground.
     */
    private CountDownTimer timer;

    /**
     * Maps each menu id to its view. Returning true lets the bottom bar mark the tapped item as
     * selected, while an unknown id returns false and the selection stays as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_action:
                    replaceFragment(ACTIVE_VIEW.ACTION);
                    return true;
                case R.id.action_news:
                    replaceFragment(ACTIVE_VIEW.NEWS);
                    return true;
                case R.id.action_scan:
                    replaceFragment(ACTIVE_VIEW.SCAN);
                    return true;
                case R.id.action_message:
                    replaceFragment(ACTIVE_VIEW.MESSAGE);
                    return true;
                case R.id.action_more:
                    replaceFragment(ACTIVE_VIEW.MORE);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initUI must run first because the next line uses navigation, which initUI assigns.
        initUI();

        // Selecting the item calls the listener, which calls replaceFragment(ACTION), so the deals
        // tab is the first screen shown.
        navigation.setSelectedItemId(R.id.action_action);
        checkMyStatus();
    }

    private void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null; the empty catch lets setup go on to the click
        // listener and navigation below.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("");
        }catch (Exception e){

        }
        // The toolbar's navigation icon goes through onBackPressed, so on a More sub-page it leads
        // back to More rather than closing the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    @Override
    public void onBackPressed() {
        // The five pages opened from More go back to More. Every other view, and a null view
        // before the first swap, uses the default back behaviour.
        if(getActiveView() == ACTIVE_VIEW.MYACCOUNT || getActiveView() == ACTIVE_VIEW.FAQ || getActiveView() == ACTIVE_VIEW.EMERGENCY || getActiveView() == ACTIVE_VIEW.PRIVACYPOLICY || getActiveView() == ACTIVE_VIEW.ABOUTUS)
            replaceFragment(ACTIVE_VIEW.MORE);
        else
            super.onBackPressed();
    }

    /**
     * Runs in two passes. With no cached token it asks Firebase for one, stores it and calls
     * itself again, then returns so the status request is never sent with an empty token. If the
     * token task fails, nothing more happens until the next launch.
     */
    private void checkMyStatus() {
        String fcm_token = CachedData.getString("fcm_token", "");
        if(StringHelper.isEmpty(fcm_token)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                CachedData.setString("fcm_token", task.getResult().getToken());
                                checkMyStatus();
                            }
                        }
                    });
            return;
        }
        // The subscription runs alongside the status request below; that request does not wait for
        // it.
        if(!CachedData.getBoolean("fcm_subscribed", false)) {
            FirebaseMessaging.getInstance().subscribeToTopic("all")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The flag is set when the task succeeds, so the subscribe call is
                            // made again until a subscription goes through.
                            if (task.isSuccessful()) CachedData.setBoolean("fcm_subscribed", true);
                        }
                    });
        }


        // An uncached uuid is sent as the default given here.
        String device_uuid = CachedData.getString("device_uuid", "");
        JSONObject post_object = new JSONObject();
        try {
            post_object.put("device_uuid", device_uuid);
            post_object.put("fcm_token", fcm_token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(ApiClient.MEDIA_TYPE, post_object.toString());
        Call<LoginData> call = ApiClient.getService().retrieveDetail(body);
        call.enqueue(new Callback<LoginData>() {
            @Override
            public void onResponse(Call<LoginData> call, Response<LoginData> response) {
                LoginData loginData = response.body();
                // Only a successful response whose body has a user replaces the cached login data.
                // Any other failing code except 401 leaves the cache as it was.
                if(response.isSuccessful() && loginData != null && loginData.user != null) {
                    CachedData.setLoginData(loginData);
                }else if(response.code() == 401) {
                    showProgressDialog(false);
                    CachedData.setString("token", "");
                    CachedData.clearLoginData();

                    Toast.makeText(MainActivity.this, R.string.error_session_expired, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LoginData> call, Throwable t) {
                // A network failure leaves the cached login data unchanged and shows nothing.
                call.cancel();
            }
        });
    }

    /**
     * The first five values are the bottom tabs and the last five are the pages that onBackPressed
     * sends back to MORE.
     */
    public enum ACTIVE_VIEW {
        SCAN,
        ACTION,
        NEWS,
        MESSAGE,
        MORE,
        MYACCOUNT,
        FAQ,
        EMERGENCY,
        PRIVACYPOLICY,
        ABOUTUS,
    }

    /**
     * Works out the view from the runtime type of activeFragment and returns null when no fragment
     * is set or its type is not listed.
     */
    private ACTIVE_VIEW getActiveView() {
        if(activeFragment instanceof ScanFragment) {
            return ACTIVE_VIEW.SCAN;
        }else if(activeFragment instanceof ActionFragment) {
            return ACTIVE_VIEW.ACTION;
        }else if(activeFragment instanceof NewsFragment) {
            return ACTIVE_VIEW.NEWS;
        }else if(activeFragment instanceof MessageFragment) {
            return ACTIVE_VIEW.MESSAGE;
        }else if(activeFragment instanceof MoreFragment) {
            return ACTIVE_VIEW.MORE;
        }else if(activeFragment instanceof MyAccountFragment) {
            return ACTIVE_VIEW.MYACCOUNT;
        }else if(activeFragment instanceof FAQFragment) {
            return ACTIVE_VIEW.FAQ;
        }else if(activeFragment instanceof EmergencyFragment) {
            return ACTIVE_VIEW.EMERGENCY;
        }else if(activeFragment instanceof PrivacyPolicyFragment) {
            return ACTIVE_VIEW.PRIVACYPOLICY;
        }else if(activeFragment instanceof AboutUsFragment) {
            return ACTIVE_VIEW.ABOUTUS;
        }else {
            return null;
        }
    }

    /**
     * Each call builds a fresh fragment, so a tab's state is not kept between visits. Selecting
     * the view already shown does nothing. Before the first swap getActiveView() is null, so
     * the first call always goes through.
     */
    public void replaceFragment(final ACTIVE_VIEW nActive) {
        // The check reads activeFragment before the posted swap runs, so two calls made before the
        // first swap lands both compare against the older view.
        if(getActiveView() == nActive)
            return;

        // The swap is posted to the calling thread's message queue, so it runs after the current
        // callback, such as the navigation listener, has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                switch(nActive) {
                    case SCAN:
                        activeFragment = new ScanFragment(MainActivity.this);
                        break;
                    case ACTION:
                        activeFragment = new ActionFragment(MainActivity.this);
                        break;
                    case NEWS:
                        activeFragment = new NewsFragment(MainActivity.this);
                        break;
                    case MESSAGE:
                        activeFragment = new MessageFragment(MainActivity.this);
                        break;
                    case MORE:
                        activeFragment = new MoreFragment(MainActivity.this);
                        break;
                    case MYACCOUNT:
                        activeFragment = new MyAccountFragment(MainActivity.this);
                        break;
                    case FAQ:
                        activeFragment = new FAQFragment(MainActivity.this);
                        break;
                    case EMERGENCY:
                        activeFragment = new EmergencyFragment(MainActivity.this);
                        break;
                    case PRIVACYPOLICY:
                        activeFragment = new PrivacyPolicyFragment(MainActivity.this);
                        break;
                    case ABOUTUS:
                        activeFragment = new AboutUsFragment(MainActivity.this);
                        break;
                    default:
                        break;
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.llFragmentContainer, activeFragment);
                // commitAllowingStateLoss commits even after the activity has saved its state
                // instead of throwing; such a change may not survive recreation.
                transaction.commitAllowingStateLoss();

                // Called after activeFragment is set so the title and up arrow match the new view.
                showActionBar();
            }
        });
    }

    /**
     * Tabs get their own title and no up arrow. Sub-pages get their title and an up arrow, for
     * example FAQ gives the faq title with the arrow shown. A null view keeps the deals title with
     * no arrow.
     */
    private void showActionBar() {
        String title = getString(R.string.deals);
        boolean visibleHomeAsUp = true;
        if(getActiveView() != null) {
            switch (getActiveView()) {
                case SCAN:
                    visibleHomeAsUp = false;
                    title = getString(R.string.scan);
                    break;
                case ACTION:
                    visibleHomeAsUp = false;
                    title = getString(R.string.deals);
                    break;
                case NEWS:
                    visibleHomeAsUp = false;
                    title = getString(R.string.news);
                    break;
                case MESSAGE:
                    visibleHomeAsUp = false;
                    title = getString(R.string.message);
                    break;
                case MORE:
                    visibleHomeAsUp = false;
                    title = getString(R.string.more);
                    break;
                case MYACCOUNT:
                    title = getString(R.string.my_account);
                    break;
                case FAQ:
                    title = getString(R.string.faq);
                    break;
                case EMERGENCY:
                    title = getString(R.string.emergency);
                    break;
                case PRIVACYPOLICY:
                    title = getString(R.string.privacy_policy);
                    break;
                case ABOUTUS:
                    title = getString(R.string.about_us);
                    break;
                default:
                    visibleHomeAsUp = false;
                    break;
            }
        } else {
            visibleHomeAsUp = false;
        }

            // The action bar may be null here as well; the catch keeps a missing bar from ending
            // the swap.
            try {
                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayHomeAsUpEnabled(visibleHomeAsUp);
                actionBar.setTitle(title);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cancels the timer from an earlier resume so two timers never run at once.
        if(timer != null)
            timer.cancel();
        // A 5-minute countdown that ticks every 30 seconds, about ten uploads per cycle. onFinish
        // starts the same timer again, so uploads continue every 30 seconds until onPause cancels
        // it.
        timer = new CountDownTimer(5 * 60 * 1000, 30 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // uploadLogs makes a blocking network call, so each tick runs it on its own
                // thread, never on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLogs();
                    }
                }).start();
            }

            @Override
            public void onFinish() {
                // Restarting this timer makes the countdown loop with no end of its own.
                timer.start();
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops further ticks. Upload threads that have already started still run to completion.
        if(timer != null)
            timer.cancel();
    }

    //upload logs
    private void uploadLogs() {
        // DBManager fills the list it is given; with no logs nothing is sent.
        List<ScanLog> logs = new ArrayList<>();
        DBManager.getInstance().getSyncLogs(logs);

        if(logs.size() == 0)
            return;

        JSONArray post_logs = new JSONArray();
        try {
            // Each log becomes an object with five fields. Its local id is not sent but is used
            // below to mark it synced.
            for (ScanLog log: logs) {
                JSONObject log_obj = new JSONObject();
                log_obj.put("user_id", log.user_id);
                log_obj.put("device_id", log.device_id);
                log_obj.put("action_id", log.action_id);
                log_obj.put("is_success", log.is_success);
                log_obj.put("timestamp", log.timestamp);
                post_logs.put(log_obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(ApiClient.MEDIA_TYPE, post_logs.toString());
        Call<String> call = ApiClient.getService().syncLogs(body);
        Response<String> response = null;
        try {
            // execute blocks this background thread until the reply arrives. An exception leaves
            // response null, which takes the failure branch.
            response = call.execute();
        } catch (Exception e) {
            call.cancel();
        }
        if(response!= null && response.isSuccessful()) {
            String sync = response.body();
            // Only a body equal to "success", in any letter case, marks each log by id, so logs
            // stay unsynced and are sent again on a later tick. A successful response with another
            // body logs nothing.
            if(!StringHelper.isEmpty(sync) && sync.equalsIgnoreCase("success")) {
                for (ScanLog log: logs) {
                    DBManager.getInstance().setLogSynced(log.id);
                }
                Log.i(TAG, "Upload logs successfully!!! " + logs.size());
            }
        }else {
            Log.i(TAG, "Upload logs failed!!! " + logs.size());
        }
    }

    /**
     * Shows a toast and sends nothing when the device is offline. Otherwise the progress dialog
     * shown here is hidden again in both callbacks.
     */
    public void logout() {
        if(!DeviceUtil.isOnline(this)) {
            Toast.makeText(this, R.string.error_check_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject post_object = new JSONObject();
        try {
            post_object.put("device_uuid", CachedData.getString("device_uuid", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressDialog(true);

        RequestBody body = RequestBody.create(ApiClient.MEDIA_TYPE, post_object.toString());
        Call<String> call = ApiClient.getService().logout(body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                showProgressDialog(false);

                String res = response.body();
                // The body must be exactly "success", case included. On success only the login
                // data is cleared, while the 401 path in checkMyStatus also clears the token.
                if(response.isSuccessful() && !StringHelper.isEmpty(res) && res.equals("success")) {
                    CachedData.clearLoginData();

                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(MainActivity.this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showProgressDialog(false);
                call.cancel();
                Toast.makeText(MainActivity.this, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
