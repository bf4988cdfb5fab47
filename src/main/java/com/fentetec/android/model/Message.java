/*
 * Serializable record of an id, created_at text, title and content.
 */
package com.fentetec.android.model;

import java.io.Serializable;

public class Message implements Serializable {
    public int id;
    public String created_at;
    public String title;
    public String content;
}
