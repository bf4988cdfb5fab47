/*
 * The base for the ListView adapters: count and items come straight from the shared list, getView
 * reuses a recycled row or inflates the given layout, and a subclass supplies only bind.
 */
package com.fentetec.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A ListView adapter over a list that its fragment fills in place; each row is one layout that
 * bind fills from its item.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * Held by reference, so changes made to it show after notifyDataSetChanged.
     */
    private final List<T> items;
    private final int layout;

    ItemListAdapter(Context context, List<T> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a row slot rather than an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever its last item set, so each bind has to set every view and
        // listener it uses.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        bind(view, getItem(position));
        return view;
    }

    protected abstract void bind(View view, T item);
}
