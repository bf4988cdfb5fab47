package com.fentetec.android.model;

public class MoreItem {
    public String title;
    public int iconRes;

    /**
     * img is stored as iconRes; this class is not Serializable, unlike the others.
     */
    public MoreItem(String title, int img) {
        this.title = title;
        this.iconRes = img;
    }
}
