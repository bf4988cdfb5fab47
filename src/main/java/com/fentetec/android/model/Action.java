/*
 * Plain serializable record of an offer, passed whole to the detail screen; price, discount and
 * new_price are whole numbers, while latitude and longitude are kept as text that the map screen
 * parses.
 */
package com.fentetec.android.model;

import java.io.Serializable;
import java.util.List;

public class Action implements Serializable {
    public int id;
    public String uuid;
    public String name;
    public String phone;
    public String email;
    public String website;
    public String address;
    public String latitude;
    public String longitude;
    public String message;
    public String category_list;
    public String company;
    public String picture;
    public int price;
    public int discount;
    public int new_price;
    public List<Integer> categories;
    public boolean is_active;
    public String created_at;
}
