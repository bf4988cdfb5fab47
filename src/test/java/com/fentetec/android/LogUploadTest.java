/*
 * Checks that scan logs stored on the device and not yet synced are sent to the server by a timer
 * the main screen starts. The test waits for the main screen's user detail request and confirms no
 * upload has happened yet. It then adds one log, advances the main looper by thirty seconds, and
 * expects the local unsynced list to empty and the server to hold exactly that log with its action
 * id, success flag and user id.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentetec.android.common.db.DBManager;
import com.fentetec.android.model.ScanLog;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LogUploadTest extends AppTestBase {
    /**
     * getSyncLogs fills the list it is given instead of returning a new one.
     */
    private static List<ScanLog> unsynced() {
        List<ScanLog> logs = new ArrayList<>();
        DBManager.getInstance().getSyncLogs(logs);
        return logs;
    }

    @Test
    public void unsyncedLogsAreUploadedEveryThirtySeconds() throws Exception {
        signIn(0);
        startMain();
        waitFor(() -> server.received().contains("/api/v1/user/detail"));
        assertFalse(server.received().contains("/api/v1/base/log/upload"));

        DBManager.getInstance().addLog(new ScanLog(11, "a11", true));
        // Only the simulated clock of the main looper moves here; no real thirty seconds pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // An empty unsynced list means the upload was answered and the log was marked as synced.
        waitFor(() -> unsynced().isEmpty());
        assertEquals(1, server.logs().size());
        JsonObject log = server.logs().get(0).getAsJsonObject();
        assertEquals(11, log.get("action_id").getAsInt());
        assertTrue(log.get("is_success").getAsBoolean());
        // User id 1 belongs to the account that signIn(0) signs in.
        assertEquals(1, log.get("user_id").getAsInt());
    }
}
