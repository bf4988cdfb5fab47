/*
 * Checks what starting the app leaves behind: the application class in use, a non-empty device
 * UUID in the cache, a ready DBManager and LoginActivity as the launcher screen.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.db.DBManager;
import com.fentetec.android.view.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
    @Test
    public void applicationPreparesTheInstallAndLaunchesTheEntryScreen() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(FenteTecApplication.class, app.getClass());
        assertFalse(CachedData.getString(CachedData.kDeviceUUID, "").isEmpty());
        assertNotNull(DBManager.getInstance());
        // The launch intent comes from the manifest's launcher entry, so moving that entry to
        // another activity fails here.
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
    }
}
