/*
 * Serializable pair of a numeric id and a phone string.
 */
package com.fentetec.android.model;

import java.io.Serializable;

public class Emergency implements Serializable {
    public int id;
    public String phone;
}
