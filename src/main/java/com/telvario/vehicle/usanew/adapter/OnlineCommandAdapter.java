/*
 * Shows a flat list of online commands, split into section titles and clickable command entries,
 * in a RecyclerView. Each item's own type value picks the row layout through getItemViewType and
 * onCreateViewHolder, and onBindViewHolder fills either kind of holder with the item's display
 * name. A tap on a command's text reaches the listener as the row's adapter position, which the
 * caller turns back into an item with getItem.
 */
package com.telvario.vehicle.usanew.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.OnlineCommandItem;

import java.util.List;

public class OnlineCommandAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps the caller's list by reference, so later changes to that list show only
     * after the adapter is notified.
     */
    private List<OnlineCommandItem> mObjects;
    private OnItemClickListener mListener;

    public OnlineCommandAdapter(List<OnlineCommandItem> objects, OnItemClickListener listener) {
        mObjects = objects;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return mObjects.get(position).getItemType();
    }

    public OnlineCommandItem getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 2 is a command entry, anything else is a section title
        return viewType == 2 ?
                new CommandViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.view_online_command_item, parent, false)) :
                new TitleViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.view_online_command_item_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder already chose the holder class from this item's type, so type 2 rows
        // always reach the else branch.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTitle.setText(getItem(position).getDisplayName());
        } else {
            ((CommandViewHolder) holder).mItemText.setText(getItem(position).getDisplayName());
        }
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    private static final class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.command_title);
        }
    }


    private class CommandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mItemText;

        public CommandViewHolder(View itemView) {
            super(itemView);
            mItemText = (TextView) itemView.findViewById(R.id.command_item);
            // Only the text view listens, so taps elsewhere on a command row, and on any title
            // row, are not reported.
            mItemText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition accounts for adapter changes that have not been laid out yet, and
            // can be RecyclerView.NO_POSITION, which the listener receives as is.
            mListener.onItemClick(getAdapterPosition());
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
