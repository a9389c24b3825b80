/*
 * Shows one device's profile: its name, serial number and head portrait come from the launch
 * intent, and its last position, battery and address come from what DeviceProfilePresenter reports
 * back through the DeviceProfileView callbacks. The address request starts only once a point has
 * arrived, and a failed address request falls back to the platform Geocoder. The track button
 * opens NavigatingActivity with the same device.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.mode.presenter.DeviceProfilePresenter;
import com.telvario.vehicle.usanew.mode.view.DeviceProfileView;
import com.telvario.vehicle.usanew.reveiver.AddressResultReceiver;
import com.telvario.vehicle.usanew.util.HImageLoader;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.ViewUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 查看设备属性
 */
public class DeviceProfileActivity extends BaseActivity
        implements DeviceProfileView, View.OnClickListener {
    private TextView               mBattery;           // 电池剩余电量
    private TextView               mLat;               // 纬度
    private TextView               mLng;               // 经度
    private TextView               mSpeed;             // 速度
    private TextView               mMode;              // 定位方式(卫星定位，基站定位)
    private TextView               mSatellite;         // 卫星数量
    private TextView               mAddress;           // 位置信息[地址]
    private TextView               mDate;              // 位置信息更新时间
    private TextView               mDisplayName;       // 设备别名
    private TextView               mSerialNumber;      // 设备id号
    private AddressResultReceiver  mReceiver;
    private int                    mPower;
    private DeviceProfilePresenter mPresenter;
    private ImageView mHeadPortrait;
    private GPSDevice mCurrentDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_profile);
        setupToolbar();
        // setupView runs before setupData, because setupData writes into the views that setupView
        // finds.
        setupView();
        setupData();
    }

    private void setupView() {
        findViewById(R.id.track_now_btn).setOnClickListener(this);
        mDisplayName = (TextView) findViewById(R.id.device_display_name);
        mSerialNumber = (TextView) findViewById(R.id.device_serial_number);
        mBattery = (TextView) findViewById(R.id.tracker_device_battery);
        mLat = (TextView) findViewById(R.id.last_location_lat);
        mLng = (TextView) findViewById(R.id.last_location_lng);
        mSpeed = (TextView) findViewById(R.id.tracker_device_speed);
        mMode = (TextView) findViewById(R.id.tracker_device_mode);
        mSatellite = (TextView) findViewById(R.id.tracker_device_satellite);
        mAddress = (TextView) findViewById(R.id.tracker_device_address);
        mHeadPortrait = (ImageView) findViewById(R.id.head_portrait);
    }

    private void setupData() {
        // The device arrives under the key "gps_device"; its serial number is both shown and used
        // as the id for both presenter requests.
        mCurrentDevice = getIntent().getParcelableExtra("gps_device");
        String deviceId = mCurrentDevice.getSerialNumber();
        mSerialNumber.setText(deviceId);
        mDisplayName.setText(mCurrentDevice.getDisplayName());
        mDate = (TextView) findViewById(R.id.tracker_device_time);
        HImageLoader.getInstance().displayImageView(mCurrentDevice.getSerialNumber(), mHeadPortrait);
        mPresenter = new DeviceProfilePresenter(this);
        // Results come back through the queryGPS and queryPower callbacks below.
        mPresenter.getLastGPSPoint(deviceId);
        mPresenter.getDevicePower(deviceId);
    }

    @Override
    public void queryGPSFailure() {
        ViewUtils.shortToast(this, getString(R.string.word_time_out));
    }

    @Override
    public void queryGPSSuccess(GPSPoint gpsPoint) {
        setDeviceStatus(gpsPoint);
        // The address is requested only after a point exists, using that point's coordinates.
        mPresenter.getDeviceAddress(gpsPoint.getLat(), gpsPoint.getLng());
    }

    @Override
    public void noGPSData() {
    }

    @Override
    public void queryPowerFailure() {
        ViewUtils.shortToast(this, getString(R.string.profile_power_failure));
    }

    @Override
    public void queryPowerSuccess(int power) {
        // A power of zero or less is not shown, so the battery view keeps its earlier text.
        if (power > 0) {
            mBattery.setText(getString(R.string.track_info_battery, power + "%"));
        }
    }

    @Override
    public void queryAddressFailure(double lat, double lng) {
        // A failed address request falls back to the Geocoder with the same coordinates.
        getAddress(lat, lng);
    }

    @Override
    public void queryAddressSuccess(String address) {
        mAddress.setText(address);
    }

    @Override
    public void onClick(View v) {
        // Only the track button is handled; the device goes to NavigatingActivity under
        // "activated_device".
        if (v.getId() == R.id.track_now_btn)
            startActivity(new Intent(this, NavigatingActivity.class)
                    .putExtra("activated_device",
                            mCurrentDevice));
    }

    private void setDeviceStatus(GPSPoint point) {
        // 刷新设备状态信息
        mLat.setText(getString(R.string.track_info_latitude, point.getLat()));
        mLng.setText(getString(R.string.track_info_longitude, point.getLng()));
        mSatellite.setText(getString(R.string.track_info_satellite,
                point.getSatellites()));
        mSpeed.setText(getString(R.string.track_info_speed, point.getSpeed()));
        mMode.setText(getString(R.string.track_info_mode,
                point.getModeString()));
        // K is the 0-11 hour, so 12:30 shows as "0.30PM" and 13:05 as "1.05PM"; the point's time
        // is in seconds and is multiplied by 1000L into long milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(
                "dd/MM/yyyy K.mma",
                Locale.getDefault());
        mDate.setText(format.format(point.getTime() * 1000L));
    }

    private void getAddress(double lat, double lng) {
        // Asks for at most one match; with no match or an IOException the address text stays
        // unchanged.
        Geocoder geocoder = new Geocoder(DeviceProfileActivity.this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            // 该坐标无对应地址
            if (addresses == null || addresses.isEmpty()) return;
            // Joins the first match's address line, locality, admin area and country code with
            // commas, for example "Main St,Springfield,CA,US".
            String address = String.format("%s,%s,%s,%s",
                    addresses.get(0).getAddressLine(0),
                    addresses.get(0).getLocality(),
                    addresses.get(0).getAdminArea(),
                    addresses.get(0).getCountryCode());
            Logger.d(address);
            mAddress.setText(address);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void fetchAddress(double lat, double lng) {
    }
}
