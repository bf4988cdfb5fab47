/*
 * Serializable result that nests User, Ticket and Device beside success, devices and token fields.
 */
package com.fentetec.android.model;

import java.io.Serializable;

public class LoginData implements Serializable {
    public boolean success;
    public int devices;
    public String token;
    public User user;
    public Ticket ticket;
    public Device device;
}
