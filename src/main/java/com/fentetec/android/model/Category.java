/*
 * A serializable category: the id that the category strip selects by and the name it shows.
 */
package com.fentetec.android.model;

import java.io.Serializable;

public class Category implements Serializable {
    public int id;
    public String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
