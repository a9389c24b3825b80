package com.telvario.vehicle.usanew.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.ViewUtils;

/**
 * Asks for the device's country code and phone number (argument "device"), saves them through
 * DeviceUtils like DeviceProfileEditActivity does and hands the updated device to the listener.
 */
public class CheckDevicePhoneNumber extends AppCompatDialogFragment implements View.OnClickListener {

    public interface OnUpdateDevicePhoneNumberDone {
        void onUpdateDone(GPSDevice device);
    }

    private OnUpdateDevicePhoneNumberDone mListener;
    private EditText mCountryCode;
    private EditText mPhoneNumber;

    public static CheckDevicePhoneNumber getInstance(Bundle args, OnUpdateDevicePhoneNumberDone listener) {
        CheckDevicePhoneNumber fragment = new CheckDevicePhoneNumber();
        fragment.mListener = listener;
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_check_device_phone, container, false);
        mCountryCode = (EditText) root.findViewById(R.id.check_device_country_code);
        mPhoneNumber = (EditText) root.findViewById(R.id.check_device_phone_number);
        root.findViewById(R.id.check_device_cancel).setOnClickListener(this);
        root.findViewById(R.id.check_device_save).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_device_cancel) {
            dismiss();
            return;
        }
        String countryCode = mCountryCode.getText().toString().trim();
        String phoneNumber = mPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ViewUtils.shortToast(getActivity(), getString(R.string.profile_phone_empty));
            return;
        }
        GPSDevice device = getArguments().getParcelable("device");
        DeviceUtils.updateDevicePhone(device.getSerialNumber(), countryCode, phoneNumber);
        device.setCountryCode(countryCode);
        device.setPhoneNumber(phoneNumber);
        dismiss();
        if (mListener != null) {
            mListener.onUpdateDone(device);
        }
    }
}
