package com.fentetec.android.model;

import com.fentetec.android.common.utils.StringHelper;

import java.io.Serializable;

public class User implements Serializable {
    public int id;
    public String email;
    public String phone;
    public String last_name;
    public String first_name;

    /**
     * Returns "" when both names are empty and the other one when one is; otherwise joins them with
     * one space, e.g. "Ann" and "Lee" give "Ann Lee".
     */
    public String getFullName() {
        if (StringHelper.isEmpty(first_name) && StringHelper.isEmpty(last_name)) return "";
        if (StringHelper.isEmpty(last_name)) return first_name;
        if (StringHelper.isEmpty(first_name)) return last_name;
        return first_name + " " + last_name;
    }
}
