package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import androidx.fragment.app.Fragment;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.controller.api.ApiClient;
import com.fentetec.android.model.LoginData;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.server.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs each test against a freshly loaded API server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String ANN = "ann@example.com";
    protected static final String ANN_PASSWORD = "secret1";

    protected ApiServer server;

    static {
        // Retrofit hands its callbacks to the main thread only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    /** A screen's load that is still running would hand its answer to the next test: let it end. */
    @After
    public void letLoadsEnd() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The part of the text that a StrikethroughSpan covers. */
    protected static String struck(CharSequence text) {
        Spanned spanned = (Spanned) text;
        StrikethroughSpan[] spans = spanned.getSpans(0, spanned.length(), StrikethroughSpan.class);
        assertEquals(1, spans.length);
        return spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString();
    }

    /** Gives Ann a paid ticket and logs in through the app's own login call, caching as LoginActivity does. */
    protected void signIn(int ticketType) throws Exception {
        server.giveTicket(ANN, ticketType, "2026-01-01T00:00:00", "2099-12-31T23:59:59");
        JSONObject body = new JSONObject().put("email", ANN).put("password", ANN_PASSWORD)
                .put("device_uuid", CachedData.getString(CachedData.kDeviceUUID, ""));
        LoginData data = ApiClient.getApiNoneAuthService().login(RequestBody.create(ApiClient.MEDIA_TYPE, body.toString())).execute().body();
        CachedData.setString("token", data.token);
        CachedData.setLoginData(data);
    }

    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(activity) != null);
        return activity;
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer);
    }

    /** Selects a bottom navigation tab and waits until its fragment is shown. */
    protected static <T extends Fragment> T open(MainActivity activity, int tab, Class<T> type) {
        activity.navigation.setSelectedItemId(tab);
        waitFor(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null);
        return type.cast(shown(activity));
    }
}
