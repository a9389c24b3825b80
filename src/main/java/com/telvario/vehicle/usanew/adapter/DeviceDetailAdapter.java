/*
 * Shows a row per device with its display name, serial number and image, and puts the blue marker
 * on the row whose serial number equals mCurrentDeviceSerialNumber. Clicks on a whole row go to
 * the listener given to the constructor, with the view id and adapter position. The marked serial
 * number is set from outside and is also used by getCurrentDevice to look up the matching device
 * in the current list.
 */
package com.telvario.vehicle.usanew.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.util.HImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 设备详情适配器
 */

public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailAdapter.DeviceHolder> {
    private List<GPSDevice> mObjects;

    private OnItemClickListener mOnItemClickListener;
    /**
     * Serial number of the marked row; when null, no row matches it and getCurrentDevice returns
     * null.
     */
    private String mCurrentDeviceSerialNumber;

    public interface OnItemClickListener {
        void onItemClick(int id, int position);
    }

    /**
     * The list is copied, while replaceData keeps the given list itself.
     */
    public DeviceDetailAdapter(List<GPSDevice> objects, OnItemClickListener listener) {
        this.mObjects = new ArrayList<>(objects);
        this.mOnItemClickListener = listener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_detail_item, parent, false);
        return new DeviceHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        GPSDevice device = mObjects.get(position);
        holder.mDisplayName.setText(device.getDisplayName());
        holder.mSerialNumber.setText(device.getSerialNumber());
        HImageLoader.getInstance().displayImageView(device.getSerialNumber(), holder.mImageView);
        if (device.getSerialNumber().equals(mCurrentDeviceSerialNumber))
            holder.mIndicator.setImageResource(R.mipmap.ic_activated_marker_blue);
        else holder.mIndicator.setImageResource(0);
    }

    public void replaceData(List<GPSDevice> list) {
        this.mObjects = list;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the first device whose serial number matches, or null when none matches.
     */
    public GPSDevice getCurrentDevice() {
        if (TextUtils.isEmpty(mCurrentDeviceSerialNumber)) return null;
        for (GPSDevice device : mObjects) {
            if (device.getSerialNumber().equals(mCurrentDeviceSerialNumber)) return device;
        }
        return null;
    }

    /**
     * Replaces the data with a copy but sends no notify call, so the view keeps old rows until the
     * caller refreshes it.
     */
    public void setObjects(List<GPSDevice> objects) {
        mObjects = new ArrayList<>(objects);
    }

    public List<GPSDevice> getObjects() {
        return mObjects;
    }

    /**
     * Swaps in the device with the same id at its index and rebinds that row; an unknown id leaves
     * the list unchanged.
     */
    public void updateItem(GPSDevice device) {
        GPSDevice oldDevice = null;
        for (GPSDevice bean : mObjects) {
            if (bean.getId().equals(device.getId())) {
                oldDevice = bean;
                break;
            }
        }

        if (oldDevice != null) {
            int index = mObjects.indexOf(oldDevice);
            mObjects.remove(index);
            mObjects.add(index, device);
            notifyItemRangeChanged(index, 1, null);
        }
    }

    /**
     * No notify here; the marker moves only after the rows are rebound, for example through
     * replaceData or notifyDataSetChanged.
     */
    public void setCurrentDeviceSerialNumber(String currentDeviceSerialNumber) {
        mCurrentDeviceSerialNumber = currentDeviceSerialNumber;
    }

    public GPSDevice getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getItemCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    class DeviceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mSerialNumber;
        private TextView mDisplayName;
        private ImageView mIndicator;
        private CircleImageView mImageView;


        DeviceHolder(View itemView) {
            super(itemView);
            mImageView = (CircleImageView) itemView.findViewById(R.id.device_item_head_portrait);
            mSerialNumber = (TextView) itemView.findViewById(R.id.tv_device_serialnumber);
            mDisplayName = (TextView) itemView.findViewById(R.id.tv_device_display_name);
            mIndicator = (ImageView) itemView.findViewById(R.id.iv_current_device_indicator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener must be non-null, since it is called without a check; the id is that of
            // itemView, as only itemView has this listener.
            mOnItemClickListener.onItemClick(v.getId(), getAdapterPosition());
        }
    }
}
