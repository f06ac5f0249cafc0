/*
 * Subclasses fill rows in convert, which receives each item as Object because data is a raw List.
 * onCreateViewHolder inflates layoutId and puts click and long-click handlers on the whole row.
 * The handlers report the holder's adapter position at the moment of the click. The listener
 * fields are read only when a click happens, so they can be set or changed after rows exist.
 */
package com.lorretec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A list adapter of one row layout; clicks and long presses on a row go to its listeners. */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    public interface OnItemChildClickListener {
        void onItemChildClick(RecyclerAdapter adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(RecyclerAdapter adapter, View view, int position);
    }

    public final int layoutId;
    /**
     * Must be non-null: getItemCount and onBindViewHolder call it without a check.
     */
    public List data;
    public Context context;
    public OnItemChildClickListener onItemChildClickListener;
    public OnItemChildLongClickListener onItemChildLongClickListener;

    public RecyclerAdapter(int layoutId, List data) {
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void convert(RecyclerViewHolder holder, Object obj);

    /**
     * Out-of-range positions give null, including -1, the position a holder reports once its row
     * has been removed.
     */
    public Object getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        RecyclerViewHolder holder = new RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        // The position is read at click time, not when the row was created, so it follows any
        // moves since.
        holder.itemView.setOnClickListener(v -> {
            if (onItemChildClickListener != null)
                onItemChildClickListener.onItemChildClick(this, v, holder.getAdapterPosition());
        });
        // Returns false without a listener, so the long press is left unconsumed.
        holder.itemView.setOnLongClickListener(v -> onItemChildLongClickListener != null
                && onItemChildLongClickListener.onItemChildLongClick(this, v, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
