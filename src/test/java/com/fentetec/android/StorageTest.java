/*
 * Checks CachedData and DBManager directly, without any screen. It covers cached lists and
 * strings, the login fields that setLoginData spreads over separate keys and which of them the
 * clear calls remove, and scan logs with their sync flag. Each test writes through the public
 * calls and reads the values back.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.db.DBManager;
import com.fentetec.android.model.Device;
import com.fentetec.android.model.LoginData;
import com.fentetec.android.model.ScanLog;
import com.fentetec.android.model.Ticket;
import com.fentetec.android.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Test
    public void cachedArraysRoundTripAndReadBadValuesAsFarAsTheyGo() {
        assertEquals(Collections.emptyList(), CachedData.getArray("missing"));
        CachedData.setArray("names", Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "b"), CachedData.getArray("names"));
        CachedData.setDoubleArray("values", Arrays.asList(1.5, 2.0));
        assertEquals(Arrays.asList(1.5, 2.0), CachedData.getDoubleArray("values"));
        // Reading booleans stops at the first element that is not a boolean: [true, false, "x",
        // true] gives [true, false], and the last true is dropped.
        CachedData.setString("flags", "[true, false, \"x\", true]");
        assertEquals(Arrays.asList(true, false), CachedData.getBooleanArray("flags"));
        // A stored null reads back as an empty string, not as the default passed in.
        CachedData.setString("nothing", null);
        assertEquals("", CachedData.getString("nothing", "default"));
    }

    @Test
    public void loginDataIsCachedAndClearedWithoutTouchingTheToken() {
        LoginData data = new LoginData();
        data.devices = 2;
        data.user = new User();
        data.user.id = 7;
        data.user.first_name = "Ann";
        data.user.last_name = "Lee";
        data.user.email = "ann@example.com";
        data.device = new Device();
        data.device.id = 9;
        data.ticket = new Ticket();
        data.ticket.type = 2;
        data.ticket.end_time = "2099-12-31T23:59:59";
        CachedData.setString(CachedData.token, "token");
        CachedData.setLoginData(data);
        assertEquals(7, CachedData.getInt(CachedData.userId, 0));
        // The name is the first and last names joined by one space.
        assertEquals("Ann Lee", CachedData.getString(CachedData.name, ""));
        assertEquals(9, CachedData.getInt(CachedData.deviceId, 0));
        assertEquals(2, CachedData.getInt(CachedData.ticketType, 0));
        assertEquals(2, CachedData.getInt(CachedData.devicesCount, 0));

        CachedData.clearLoginData();
        // After clearLoginData the user id reads 0 even with a default of -1, so the key is set to
        // 0 rather than removed, while the token survives until clearAll.
        assertEquals(0, CachedData.getInt(CachedData.userId, -1));
        assertEquals("", CachedData.getString(CachedData.ticketEndTime, "x"));
        assertEquals("token", CachedData.getString(CachedData.token, ""));
        CachedData.clearAll();
        assertEquals("none", CachedData.getString(CachedData.token, "none"));
    }

    @Test
    public void scanLogsRoundTripAndOnlyUnsyncedOnesAreListed() {
        // These are set first because each new log copies the cached user and device ids, as the
        // asserts on the last log show.
        CachedData.setInt(CachedData.userId, 7);
        CachedData.setInt(CachedData.deviceId, 9);
        DBManager db = DBManager.getInstance();
        assertNull(db.getLastLog(11));
        assertTrue(db.addLog(new ScanLog(11, "a11", true)));
        assertTrue(db.addLog(new ScanLog(11, "a11", false)));
        assertTrue(db.addLog(new ScanLog(12, "a12", true)));

        ScanLog last = db.getLastLog(11);
        // Ids count up from 1 in insertion order, so the later of the two logs for action 11 has
        // id 2.
        assertEquals(2, last.id);
        assertFalse(last.is_success);
        assertEquals(7, last.user_id);
        assertEquals(9, last.device_id);
        assertEquals(CachedData.getString(CachedData.kDeviceUUID, ""), last.device_uuid);
        assertEquals("a11", last.action_uuid);

        List<ScanLog> logs = new ArrayList<>();
        db.getSyncLogs(logs);
        assertEquals(3, logs.size());
        assertTrue(db.setLogSynced(1));
        // The same list is passed again and ends with 2 entries, not 3 + 2 = 5, so getSyncLogs
        // replaces its contents; id 1 is gone once synced.
        db.getSyncLogs(logs);
        assertEquals(2, logs.size());
        assertEquals(2, logs.get(0).id);
    }
}
