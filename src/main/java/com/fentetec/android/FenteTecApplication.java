package com.fentetec.android;

import android.app.Application;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.db.DBManager;
import com.fentetec.android.common.utils.StringHelper;

import java.util.UUID;

/**
 * Opens the cache and the scan log database before any screen, and gives the install the device
 * id that login, logout, the session check and the scan log send.
 */
public class FenteTecApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CachedData.init(this);
        DBManager.init(this);

        if (StringHelper.isEmpty(CachedData.getString(CachedData.kDeviceUUID, ""))) {
            CachedData.setString(CachedData.kDeviceUUID, UUID.randomUUID().toString());
        }
    }
}
