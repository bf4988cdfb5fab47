/*
 * main starts the API server, then runs FirstScreen through JUnitCore, because Robolectric builds
 * its Android environment only inside its own test runner. It prints each failure's trace and
 * exits 0 on success or 1 on failure. The test finds the launcher activity in the package manager,
 * builds it with setup, drains the main looper, and then prints the application class, the device
 * id, the API URL and a depth-first walk of the visible views.
 */
package com.fentetec.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.server.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the API server replacement on 127.0.0.1, starts the app in Robolectric from its
 * manifest (the Application class, then the launcher activity) and prints what the first screen
 * shows.
 */
public class AppStart {
    public static void main(String[] args) throws Exception {
        // Started before the test runs, so the app's first requests find the server.
        ApiServer.start();
        Result result = new JUnitCore().run(FirstScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status lets a script tell whether the first screen came up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {
        @Test
        public void show() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // The launch intent comes from the manifest's launcher entry, so no activity class is
            // named in the code.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup drives create, start, post-create, resume and visible, in that order, as a
            // real launch would.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs the work posted to the main thread, such as request callbacks, so the printed
            // views already show it.
            ShadowLooper.idleMainLooper();

            System.out.println("Application: " + app.getClass().getName()
                    + " (device id " + CachedData.getString(CachedData.kDeviceUUID, "") + ")");
            System.out.println("API server: " + System.getProperty(ApiServer.API_URL));
            System.out.println("First screen: " + launcher.getSimpleName());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // A view that is not visible is skipped together with all its children.
            if (view.getVisibility() != View.VISIBLE) return;
            // Checked before TextView because EditText is a TextView; it prints the hint and the
            // text in brackets even when the text is empty.
            if (view instanceof EditText) {
                System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                // Clickable text is wrapped in parentheses; a clickable "Send" prints as "
                // (Send)", and plain text just indented.
                System.out.println((view.isClickable() ? "  (" : "  ") + ((TextView) view).getText() + (view.isClickable() ? ")" : ""));
            }
            // Children are walked in index order, so the output follows the layout from top to
            // bottom.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
