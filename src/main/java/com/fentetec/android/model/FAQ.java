/*
 * Serializable question-and-answer record with an id and mutable isExpanded flag.
 */
package com.fentetec.android.model;

import java.io.Serializable;

public class FAQ implements Serializable {
    public int id;
    public String question;
    public String answer;
    public boolean isExpanded;
}
