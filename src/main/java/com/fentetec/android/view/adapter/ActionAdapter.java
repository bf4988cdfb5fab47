/*
 * Binds each deal in the given list to a card: Glide loads the picture into the image, and the
 * name and company fill the two text views. A tap starts ActionDetailActivity with that deal under
 * the "action" extra. The list is held by reference, not copied, so the adapter always reads the
 * list's current contents.
 */
package com.fentetec.android.view.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fentetec.android.R;
import com.fentetec.android.common.utils.StringHelper;
import com.fentetec.android.model.Action;
import com.fentetec.android.view.activity.action.ActionDetailActivity;
import com.fentetec.android.view.activity.main.MainActivity;

import java.util.List;

/**
 * A deal card: picture, name and company. A tap opens the deal's detail screen.
 */
public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {
    private final MainActivity activity;
    /**
     * Read on every count and bind; positions index straight into it.
     */
    private final List<Action> actions;

    public ActionAdapter(MainActivity activity, List<Action> actions) {
        this.activity = activity;
        this.actions = actions;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Action action = actions.get(position);
        // With no picture the image view is not touched, and Glide is not called.
        if (!StringHelper.isEmpty(action.picture)) {
            // The same URL as the detail screen: the part after "media/" (or a path without it, whole)
            // on the picture host.
            String[] split = action.picture.split("media/");
            String url = System.getProperty("media.base.url", "https://static.cardcdn.example/") + (split.length > 1 ? split[1] : action.picture);
            Glide.with(activity).load(url).centerCrop().into(holder.imgAction);
        }
        holder.txtName.setText(action.name);
        holder.txtCompany.setText(action.company);
        // A new listener is set on each bind and captures this position's deal, so a recycled card
        // opens the deal it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActionDetailActivity.class);
                intent.putExtra("action", action);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    /**
     * Looks each of the three views up once per inflated card, so a bind does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgAction;
        final TextView txtName;
        final TextView txtCompany;

        ViewHolder(View view) {
            super(view);
            imgAction = view.findViewById(R.id.img_action);
            txtName = view.findViewById(R.id.txt_name);
            txtCompany = view.findViewById(R.id.txt_company);
        }
    }
}
