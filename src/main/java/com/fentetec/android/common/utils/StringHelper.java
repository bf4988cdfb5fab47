/*
 * Provides null-tolerant emptiness checks plus minimal email and password validation, with the
 * email check running the emptiness test first.
 */
package com.fentetec.android.common.utils;

import android.util.Patterns;

public class StringHelper {
    public static final String BLANK = "";

    public static boolean isEmpty(String value) {
        return value == null || BLANK.equals(value);
    }

    public static boolean isEmpty(CharSequence cs) {
        // Blank text such as " " is not empty here; only null or zero length counts.
        return cs == null || StringHelper.isEmpty(cs.toString());
    }

    public static boolean isValidEmail(CharSequence target) {
        if (StringHelper.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static boolean isValidPassword(String password) {
        // Only requires at least two characters; password must be non-null since length() is
        // called directly.
        return password.length() > 1;
    }
}
