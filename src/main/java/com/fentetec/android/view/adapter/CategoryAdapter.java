/*
 * Highlights the row whose category id equals the stored selected id. That id is changed only
 * through setId, which does not redraw anything, so a new highlight appears only after the rows
 * are bound again. A tap does not touch the stored id itself; it passes the category id to the
 * fragment.
 */
package com.fentetec.android.view.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentetec.android.R;
import com.fentetec.android.model.Category;
import com.fentetec.android.view.fragment.ActionFragment;

import java.util.List;

/**
 * The category strip. The selected category shows bold in the primary colour; a tap hands its id
 * to the fragment, which filters the deals.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private final ActionFragment fragment;
    private final List<Category> categories;
    /**
     * Starts at 0, so until setId is called the category with id 0 shows as selected, such as an
     * "All" entry with id 0.
     */
    private int selectedId;

    public CategoryAdapter(ActionFragment fragment, List<Category> categories) {
        this.fragment = fragment;
        this.categories = categories;
    }

    public void setId(int id) {
        selectedId = id;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Category category = categories.get(position);
        // Compared by id rather than by position, so the highlight stays with its category even if
        // the list order changes.
        boolean selected = category.id == selectedId;
        holder.txtName.setText(category.name);
        holder.txtName.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // An unselected row gets back the colour the layout gave it, taken from the holder, so a
        // recycled row that was selected does not keep the primary colour.
        holder.txtName.setTextColor(selected
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary)
                : holder.defaultColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fragment is told; the highlight moves once setId is called and the rows
                // are bound again.
                fragment.setSelectedId(category.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final int defaultColor;

        ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txt_name);
            // Read straight after inflation, before any bind has recoloured the text, so this
            // holds the layout's own colour.
            defaultColor = txtName.getCurrentTextColor();
        }
    }
}
