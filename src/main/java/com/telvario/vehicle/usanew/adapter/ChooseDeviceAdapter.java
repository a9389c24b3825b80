/*
 * Lists every device of the account and marks one row as current with a blue marker drawable,
 * giving the others a transparent one. The current device starts from the serial number stored
 * under "current_device" in preferences, or from the first list entry when that value is empty.
 * Rows are matched to it by serial number alone. Tapping a different row redraws the old and new
 * rows and passes the new device to the registered listener.
 */
package com.telvario.vehicle.usanew.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

import java.util.List;

/**
 * 显示用户账户所有设备
 * 说明：当创建该适配器前设置当前显示的设备——SharedPreferences（存储显示的设备）
 *
 */
public class ChooseDeviceAdapter extends RecyclerView.Adapter<ChooseDeviceAdapter.ViewHolder> {
    private List<GPSDevice> mList;
    private OnDeviceListListener mListener;
    private GPSDevice mCurrentDevice;
    private int mCurrentPosition;

    /**
     * When no serial number is stored, deviceList must hold at least one entry, since get(0) is
     * read before anything else.
     */
    public ChooseDeviceAdapter(List<GPSDevice> deviceList) {
        String current = PreferencesUtils.getInstance().getString("current_device");
        if (TextUtils.isEmpty(current)) {
            setCurrentDevice(deviceList.get(0));
        } else {
            // Only the serial number is set here, so getCurrentDevice returns this bare object
            // until a row is tapped.
            GPSDevice defaultDevice = new GPSDevice();
            defaultDevice.setSerialNumber(current);
            setCurrentDevice(defaultDevice);
        }
        mList = deviceList;
    }

    public void setOnDeviceListListener(OnDeviceListListener listener) {
        mListener = listener;
    }

    public void replaceData(List<GPSDevice> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_device_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GPSDevice device = mList.get(position);
        holder.mDisplayName.setText(device.getDisplayName());
        if (device.getSerialNumber().equals(mCurrentDevice.getSerialNumber())) {
            // mCurrentPosition is learned only when the matching row is bound, so it stays 0 until
            // then; onClick uses it to redraw the previously marked row.
            mCurrentPosition = position;
            holder.mDisplayName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_activated_marker_blue, 0, 0, 0);
        } else {
            holder.mDisplayName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_transparent, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public GPSDevice getItem(int position) {
        return mList.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mDisplayName;

        ViewHolder(View itemView) {
            super(itemView);
            mDisplayName = (TextView) itemView.findViewById(R.id.device_item_display_name);
            mDisplayName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.device_item_display_name:
                    GPSDevice device = getItem(getAdapterPosition());
                    // Tapping the row that is already current changes nothing and notifies no one.
                    if (device.getSerialNumber().equals(mCurrentDevice.getSerialNumber())) return;
                    // This rebind clears the old row's marker because mCurrentDevice will no
                    // longer match it when it is redrawn.
                    notifyItemChanged(mCurrentPosition);
                    setCurrentDevice(device);
                    notifyItemChanged(getAdapterPosition());
                    if (mListener != null) mListener.onChangeCurrentDevice(device);
                    break;
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public interface OnDeviceListListener {
        void onChangeCurrentDevice(GPSDevice device);
    }

    private void setCurrentDevice(GPSDevice device) {
        this.mCurrentDevice = device;
    }

    public GPSDevice getCurrentDevice() {
        return mCurrentDevice;
    }
}
