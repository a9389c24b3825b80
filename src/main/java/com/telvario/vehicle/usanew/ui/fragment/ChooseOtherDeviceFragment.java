package com.telvario.vehicle.usanew.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.adapter.ChooseDeviceAdapter;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

/**
 * Lists the account's devices; the chosen one is saved as "current_device" and its serial number
 * reported to the listener.
 */
public class ChooseOtherDeviceFragment extends AppCompatDialogFragment {

    public interface OnFragmentInteractionListener {
        void chooseDevice(String serialNumber);
    }

    private OnFragmentInteractionListener mListener;

    /**
     * Both parameters are unused (the caller passes null).
     */
    public static ChooseOtherDeviceFragment newInstance(String param1, String param2) {
        ChooseOtherDeviceFragment fragment = new ChooseOtherDeviceFragment();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        return fragment;
    }

    /**
     * May be set after show(); it is read only when a device is chosen.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_choose_other_device, container, false);
        ChooseDeviceAdapter adapter = new ChooseDeviceAdapter(DeviceUtils.getDevicesList());
        adapter.setOnDeviceListListener(new ChooseDeviceAdapter.OnDeviceListListener() {
            @Override
            public void onChangeCurrentDevice(GPSDevice device) {
                PreferencesUtils.getInstance().putString("current_device", device.getSerialNumber());
                if (mListener != null) {
                    mListener.chooseDevice(device.getSerialNumber());
                }
                dismiss();
            }
        });
        ((RecyclerView) root.findViewById(R.id.choose_device_list)).setAdapter(adapter);
        return root;
    }
}
