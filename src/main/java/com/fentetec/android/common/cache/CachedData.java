/*
 * Keeps the app's settings and login session in one SharedPreferences file opened in private mode,
 * behind static methods. init must run first, because it sets the shared preferences field and
 * every other method dereferences that field, throwing NullPointerException if it is still null.
 * Every read and write takes the sLock monitor. Writes go through apply, so the in-memory value
 * changes at once while the disk write happens later. Lists are stored as JSON text under a single
 * string key, and setLoginData and clearLoginData write or reset the fixed group of session keys
 * declared further down.
 */
package com.fentetec.android.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentetec.android.model.LoginData;
import com.fentetec.android.model.Ticket;
import com.fentetec.android.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CachedData {
    /**
     * Null until init runs; all access to it is guarded by sLock.
     */
    private static SharedPreferences preferences;
    private static final Object sLock = new Object();
    private static final String PREF_NAME = "FenteTec";

    /**
     * Calling it again rebinds to another Context, but the same file name means the same stored
     * data is seen.
     */
    public synchronized static void init(Context context) {
        synchronized (sLock) {
            preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Removes every key, including token and the FCM keys, not only the session group that
     * clearLoginData resets.
     */
    public synchronized static void clearAll() {
        synchronized (sLock) {
            preferences.edit().clear().apply();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        synchronized (sLock) {
            return preferences.getBoolean(key, defaultValue);
        }
    }

    public static void setBoolean(String key, boolean value) {
        synchronized (sLock) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static String getString(String key, String defaultValue) {
        synchronized (sLock) {
            return preferences.getString(key, defaultValue);
        }
    }

    public static void setString(String key, String value) {
        // A null value is stored as an empty string, so a key written here never reads back as
        // null.
        if(value == null) value = "";
        synchronized (sLock) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static int getInt(String key, int defaultValue) {
        synchronized (sLock) {
            return preferences.getInt(key, defaultValue);
        }
    }

    public static void setInt(String key, int value) {
        synchronized (sLock) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public static long getLong(String key, long defaultValue) {
        synchronized (sLock) {
            return preferences.getLong(key, defaultValue);
        }
    }

    public static void setLong(String key, long value) {
        synchronized (sLock) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public static void setArray(String key, List<String> array) {
        // Stored as JSON text such as ["a","b"], which getArray parses back into a list.
        JSONArray jsonArray = new JSONArray(array);
        String value = jsonArray.toString();
        synchronized (sLock) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static List<String> getArray(String key) {
        String value = "";

        synchronized (sLock) {
            // An absent key yields "", which the JSONArray constructor rejects, so the empty catch
            // below turns a missing key into an empty list.
            value = preferences.getString(key, "");
        }
        List<String> array = new ArrayList<>();

        JSONArray jsonArray = null;
        // A parse failure in the constructor gives an empty list, while a failure inside the loop
        // keeps the elements already added.
        try {
            jsonArray = new JSONArray(value);
            for (int i = 0; i < jsonArray.length(); i ++) {
                array.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
        }
        return array;
    }

    public static void setDoubleArray(String key, List<Double> array) {
        JSONArray jsonArray = new JSONArray(array);
        String value = jsonArray.toString();
        synchronized (sLock) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static List<Double> getDoubleArray(String key) {
        String value = "";

        synchronized (sLock) {
            value = preferences.getString(key, "");
        }
        List<Double> array = new ArrayList<>();

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(value);
            for (int i = 0; i < jsonArray.length(); i ++) {
                // getDouble also converts numeric strings; for stored text [1.5,"x"] the second
                // element throws and the method returns [1.5].
                array.add(jsonArray.getDouble(i));
            }
        } catch (JSONException e) {
        }
        return array;
    }

    public static void setBooleanArray(String key, List<Boolean> array) {
        JSONArray jsonArray = new JSONArray(array);
        String value = jsonArray.toString();
        synchronized (sLock) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static List<Boolean> getBooleanArray(String key) {
        String value = "";

        synchronized (sLock) {
            value = preferences.getString(key, "");
        }
        List<Boolean> array = new ArrayList<>();

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(value);
            for (int i = 0; i < jsonArray.length(); i ++) {
                // getBoolean accepts true/false and their string forms; any other element stops
                // the loop and returns what was read so far.
                array.add(jsonArray.getBoolean(i));
            }
        } catch (JSONException e) {
        }
        return array;
    }

    /**
     * Key names for the session values written by setLoginData and reset by clearLoginData.
     */
    public static final String userId = "user_id";
    public static final String deviceId = "device_id";
    public static final String name = "name";
    public static final String email = "email";
    public static final String phone = "phone";
    public static final String ticketId = "ticket_id";
    public static final String ticketUUID = "ticket_uuid";
    public static final String ticketStartTime = "start_time";
    public static final String ticketEndTime = "end_time";
    public static final String ticketType = "ticket_type";
    public static final String ticketUpsell = "ticket_upsell";
    public static final String devicesCount = "device_count";

    /**
     * Each field is written by its own locked apply, so the group is not stored as one unit and
     * another thread can read between the calls; user, device and ticket are dereferenced and must
     * be non-null.
     */
    public static void setLoginData(LoginData data) {
        User user = data.user;
        setInt(userId, user.id);
        setString(name, user.getFullName());
        setString(email, user.email);
        setString(phone, user.phone);

        setInt(deviceId, data.device.id);

        Ticket ticket = data.ticket;
        setInt(ticketId, ticket.id);
        setString(ticketUUID, ticket.uuid);
        setString(ticketStartTime, ticket.start_time);
        setString(ticketEndTime, ticket.end_time);
        setInt(ticketType, ticket.type);
        setBoolean(ticketUpsell, ticket.is_upsell);

        setInt(devicesCount, data.devices);
    }

    /**
     * Overwrites the session keys with 0, "" and false instead of removing them, so a later
     * getInt(userId, -1) returns 0, not the -1 default.
     */
    public static void clearLoginData() {
        setInt(userId, 0);
        setString(name, "");
        setString(email, "");
        setString(phone, "");

        setInt(deviceId, 0);

        setInt(ticketId, 0);
        setString(ticketUUID, "");
        setString(ticketStartTime, "");
        setString(ticketEndTime, "");
        setInt(ticketType, 0);
        setBoolean(ticketUpsell, false);

        setInt(devicesCount, 0);
    }

    /**
     * Keys outside the session group: clearLoginData leaves them as they are, while clearAll
     * removes them.
     */
    public static final String token = "token";

    public static final String kFCMToken = "fcm_token";
    public static final String kDeviceUUID = "device_uuid";
    public static final String kFCMSubscribed = "fcm_subscribed";

    public static final String kReadGuideline = "skip_guide_line";
}
