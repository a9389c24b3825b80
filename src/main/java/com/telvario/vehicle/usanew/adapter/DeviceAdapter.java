/*
 * Feeds the home-page device list: each row shows the display name, shortened when long, an image
 * loaded by serial number, and shadow, activated and progress overlays. The overlays follow
 * mStates, a list of GPSDeviceViewState kept index-aligned with mObjects. Every call that replaces
 * the device list rebuilds it with fresh objects, which drops earlier selections. Callers change
 * flags by position through setState, setActivated and setRequesting, and read the selection back
 * with getActivatedDevice or getActivatedDevices.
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
import com.telvario.vehicle.usanew.entity.GPSDeviceViewState;
import com.telvario.vehicle.usanew.util.HImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页用户设备列表适配器
 * <p/>
 */

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    /**
     * 设备集合
     */
    private List<GPSDevice> mObjects;

    /**
     * 设备状态列表
     */
    private List<GPSDeviceViewState> mStates;

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter; every
     * state starts as a new GPSDeviceViewState.
     */
    public DeviceAdapter(List<GPSDevice> objects) {
        this.mObjects = new ArrayList<>(objects);
        fillStatusList();
    }

    public List<GPSDevice> getObjects() {
        return mObjects;
    }

    /**
     * Rebuilds the states but sends no notify call, so the caller must refresh the view itself.
     */
    public void setObjects(List<GPSDevice> objects) {
        mObjects = new ArrayList<>(objects);
        // 更新状态列表
        fillStatusList();
    }

    /**
     * 获取当前正在显示数据的设备
     */
    public GPSDevice getActivatedDevice() {
        if (getItemCount() == 0)
            return null;
        GPSDevice activatedDevice = null;
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isActivated()) {
                activatedDevice = mObjects.get(i);
                break;
            }
        }
        // With no activated flag set, the first device is returned, so the result is null only for
        // an empty list.
        return activatedDevice != null ? activatedDevice : mObjects.get(0);
    }

    /**
     * 获取正在显示数据的设备列表
     */
    public List<GPSDevice> getActivatedDevices() {
        // Unlike getActivatedDevice, this does not fall back: if no flag is set, the loop finds
        // nothing and the list comes back empty.
        GPSDevice activatedDevice = getActivatedDevice();
        if (activatedDevice == null)
            return new ArrayList<>(0);
        List<GPSDevice> devices = new ArrayList<>();
        for (int i = 0; i < mStates.size(); i++) {
            if (mStates.get(i).isActivated()) {
                devices.add(mObjects.get(i));
            }
        }
        return devices;
    }


    /**
     * Unlike the constructor and setObjects, the given list is kept as is, not copied, so edits
     * made by updateItem also change the caller's list.
     */
    public void replaceData(List<GPSDevice> list) {
        this.mObjects = list;
        fillStatusList();
        this.notifyDataSetChanged();
    }

    /**
     * 初始化设备状态列表。用户可以选择要显示的设备
     */
    private void fillStatusList() {
        // getItemCount reads mObjects, so mObjects must be assigned before this runs; each rebuild
        // resets all flags.
        mStates = new ArrayList<>(getItemCount());
        for (int i = 0; i < getItemCount(); i++) {
            mStates.add(new GPSDeviceViewState());
        }
    }

    /**
     * 设置设备的状态值
     */
    public void setState(int position, boolean requesting, boolean activated) {
        GPSDeviceViewState state = mStates.get(position);
        state.setActivated(activated);
        state.setRequesting(requesting);
        // A range of one item with a null payload rebinds just this row.
        notifyItemRangeChanged(position, 1, null);
    }

    /**
     * 切换设备是否显示数据
     */
    public void setActivated(int position) {
        GPSDeviceViewState state = mStates.get(position);
        state.setActivated(!state.isActivated());
        notifyItemRangeChanged(position, 1, null);
    }

    /**
     * 设置当前请求值，标志该视图项正在请求数据
     */
    public void setRequesting(int position, boolean requesting) {
        // No notify here, so the progress overlay changes only on the next rebind of this row.
        GPSDeviceViewState state = mStates.get(position);
        state.setRequesting(requesting);
    }

    public void updateItem(GPSDevice device) {
        GPSDevice oldDevice = null;
        for (GPSDevice bean : mObjects) {
            // Devices are matched by id; the first match is swapped in place at the same index,
            // and an unknown id is ignored. The row's state entry is kept.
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

    public boolean isActivated(int position) {
        return mStates.get(position).isActivated();
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_item, parent, false);
        return new DeviceHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        GPSDevice device = getItem(position);
        String displayName = device.getDisplayName();
        int len = displayName.length();
        // Names longer than 8 characters keep their first and last 3: "ABCDEFGHIJ" (10) becomes
        // "ABC...HIJ"; a name of 8 or fewer shows unchanged.
        displayName = (len > 8) ? String.format("%s...%s", displayName.substring(0, 3), displayName.substring(len - 3, len)) : displayName;
        holder.mDisplayName.setText(displayName);
        if (mStates.get(position).isActivated()) {
            holder.mShadow.setVisibility(View.VISIBLE);
            holder.mActivated.setVisibility(View.VISIBLE);
        } else {
            holder.mShadow.setVisibility(View.GONE);
            holder.mActivated.setVisibility(View.GONE);
        }

        if (mStates.get(position).isRequesting()) {
            holder.mProgress.setVisibility(View.VISIBLE);
        } else {
            holder.mProgress.setVisibility(View.GONE);
        }

        HImageLoader.getInstance().displayImageView(device.getSerialNumber(), holder.mHeadPortrait);
    }

    public GPSDevice getItem(int position) {
        return mObjects.get(position);
    }

    public GPSDevice getItemBySerialNumber(String serialNumber) {
        for (GPSDevice object : mObjects) {
            if (object.getSerialNumber().equals(serialNumber)) {
                return object;
            }
        }
        return null;
    }

    public int getPositionBySerialNumber(String serialNumber) {
        // Returns -1 when no device has that serial number, since indexOf is then given null.
        return mObjects.indexOf(getItemBySerialNumber(serialNumber));
    }

    @Override
    public int getItemCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    public static class DeviceHolder extends RecyclerView.ViewHolder {
        private TextView mDisplayName;
        private ImageView mHeadPortrait;
        private ImageView mActivated;
        private View mProgress;
        private View mShadow;

        public DeviceHolder(View itemView) {
            super(itemView);
            mDisplayName = (TextView) itemView.findViewById(R.id.device_item_display_name);
            mHeadPortrait = (ImageView) itemView.findViewById(R.id.device_item_head_portrait);
            mActivated = (ImageView) itemView.findViewById(R.id.device_item_activated);

            mProgress = itemView.findViewById(R.id.loading_data);
            mShadow = itemView.findViewById(R.id.image_shadow);
        }
    }
}
