/*
 * Serializable record with id, uuid, start_time and end_time text, an is_upsell flag and an int
 * type.
 */
package com.fentetec.android.model;

import java.io.Serializable;

public class Ticket implements Serializable {
    public int id;
    public String uuid;
    public String start_time;
    public String end_time;
    public boolean is_upsell;
    public int type;
}
