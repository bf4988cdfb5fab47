package com.fentetec.android.common;

public class Constant {
    public static final String ROOT_URL = "https://service.example/";

    public static final int REQUEST_PERMISSION_SETTING = 100;
    public static final int REQUEST_CAMERA_PERMISSION = 101;

    /**
     * Kept clear of the permission request codes 100 and 101.
     */
    public static final int REQUEST_SCAN_RESULT = 1000;
}
