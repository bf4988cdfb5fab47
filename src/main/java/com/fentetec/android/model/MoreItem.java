package com.fentetec.android.model;

public class MoreItem {
    public String title;
    public int iconRes;

    /**
     * This class is not Serializable, unlike the others.
     */
    public MoreItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
