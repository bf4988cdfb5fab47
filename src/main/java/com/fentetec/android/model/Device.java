/*
 * Serializable holder for a device's id, device_uuid and fcm_token.
 */
package com.fentetec.android.model;

import java.io.Serializable;

public class Device implements Serializable {
    public int id;
    public String device_uuid;
    public String fcm_token;
}
