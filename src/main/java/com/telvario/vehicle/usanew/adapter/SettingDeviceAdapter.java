/*
 * Lists GPS devices in a RecyclerView, each row showing a name and an image loaded by serial
 * number, and lets the caller edit that list in place. Each row's delete button, edit button and
 * root view report the row's adapter position to one listener. The caller then calls back into
 * getItem, updateItemByPosition or removeDevice. The list is held by reference and changed
 * directly, so the list and the rows stay in step only through the notify calls inside these
 * methods.
 */
package com.telvario.vehicle.usanew.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.util.HImageLoader;

import java.util.List;

public class SettingDeviceAdapter extends RecyclerView.Adapter<SettingDeviceAdapter.SettingDeviceViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private List<GPSDevice> mObjects;

    public SettingDeviceAdapter(List<GPSDevice> objects, OnItemClickListener listener) {
        mObjects = objects;
        mOnItemClickListener = listener;
    }

    /**
     * Unlike replaceData, this sends no change notification, so the caller must refresh the
     * adapter before the rows follow the new list.
     */
    public void setSource(List<GPSDevice> data) {
        mObjects = data;
    }


    @Override
    public SettingDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_item_view, parent, false);
        return new SettingDeviceViewHolder(item);
    }

    @Override
    public void onBindViewHolder(SettingDeviceViewHolder holder, int position) {
        GPSDevice item = getItem(position);
        holder.mDisplayName.setText(getItem(position).getDisplayName());

        HImageLoader.getInstance().displayImageView(item.getSerialNumber(), holder.mHeadPortrait);
    }

    public void replaceData(List<GPSDevice> list) {
        mObjects = list;
        notifyDataSetChanged();
    }

    /**
     * Replaces the stored device whose id equals the given entity's id and keeps its position. The
     * id must match an existing item: with no match, item stays null, indexOf gives -1 and the
     * remove call throws.
     */
    public void updateItem(GPSDevice entity) {

        GPSDevice item = null;

        // Matching by id rather than by equals lets a freshly loaded object take the place of the
        // stored one.
        for (GPSDevice d : mObjects) {
            if (d.getId().equals(entity.getId())) {
                item = d;
                break;
            }
        }

        int position = mObjects.indexOf(item);

        mObjects.remove(position);

        mObjects.add(position, entity);

        // A range of one item with a null payload fully rebinds just that row; for example,
        // position 3 rebinds row 3 only.
        notifyItemRangeChanged(position, 1, null);
    }

    public void updateItemByPosition(int position, String newName) {
        GPSDevice d = mObjects.get(position);
        // The stored object itself is renamed, so the set call puts the same instance back, and
        // the notify call is what redraws the row.
        d.setDisplayName(newName);

        mObjects.set(position, d);
        notifyItemChanged(position);
    }

    public void removeDevice(int position) {
        // Removing an item shifts later items down by one, and notifyItemRemoved lets RecyclerView
        // animate that shift instead of rebinding everything.
        mObjects.remove(position);
        notifyItemRemoved(position);
    }

    public GPSDevice getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onEditButtonClick(int position);

        void onDeleteButtonClick(int position);

    }

    public class SettingDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mDisplayName;
        private ImageView mHeadPortrait;

        public SettingDeviceViewHolder(View itemView) {
            super(itemView);
            // The shared row layout also has a number field, which this list hides.
            itemView.findViewById(R.id.master_control_number).setVisibility(View.GONE);
            mDisplayName = (TextView) itemView.findViewById(R.id.master_control_display_name);
            mHeadPortrait = (ImageView) itemView.findViewById(R.id.setting_head_portrait);

            itemView.findViewById(R.id.setting_master_control_delete_btn).setOnClickListener(this);
            itemView.findViewById(R.id.setting_master_control_edit_btn).setOnClickListener(this);
            itemView.findViewById(R.id.setting_root_view).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // Any click that is not on the delete or edit button can only come from the root view
            // here, and counts as selecting the row.
            switch (v.getId()) {
                case R.id.setting_master_control_delete_btn:
                    mOnItemClickListener.onDeleteButtonClick(position);
                    break;
                case R.id.setting_master_control_edit_btn:
                    mOnItemClickListener.onEditButtonClick(position);
                    break;
                default:
                    mOnItemClickListener.onItemClick(position);
                    break;
            }
        }
    }
}
