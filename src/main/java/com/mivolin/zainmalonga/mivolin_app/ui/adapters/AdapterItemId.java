/*
 * Lists ItemId entries, each row from the adapter_item_id layout showing String.valueOf of the
 * entry's id. onCreateViewHolder builds a static ViewHolder per row. onBindViewHolder fills the
 * name view and routes a tap on the row's root view to the listener. The listener is optional:
 * when none is set, a tap does nothing.
 */
package com.mivolin.zainmalonga.mivolin_app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.ItemId;

import java.util.ArrayList;
import java.util.List;

public class AdapterItemId extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemClickListener mItemClickListener;
    /**
     * Keeps the caller's list by reference, so the rows reflect its current contents.
     */
    private List<ItemId> items = new ArrayList<>();
    private Context ctx;

    public interface ItemClickListener {
        void itemClicked(ItemId obj);
    }

    public void setOnItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public AdapterItemId(Context context, List<ItemId> items) {
        this.ctx = context;
        this.items = items;
    }

    /**
     * Static, so it holds no reference to the enclosing adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View lyt_parent;
        public ImageView image;
        public TextView name;

        public ViewHolder(View v) {
            super(v);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_id, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder view = (ViewHolder) holder;
            final ItemId p = items.get(position);
            // A new listener is set on each bind so that it captures the entry now at this
            // position rather than the row's previous one.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets the adapter be used before or without a call to
                    // setOnItemClickListener.
                    if (mItemClickListener != null) {
                        mItemClickListener.itemClicked(p);
                    }
                }
            });
            // The id is converted to text with String.valueOf before it goes into the name view.
            view.name.setText(String.valueOf(p.getId()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
