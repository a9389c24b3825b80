/*
 * Shows one tracked device on a Google map with a sliding info panel, and lets the user switch
 * device, move or restyle the map, or ask the device for its position by SMS. The map arrives
 * asynchronously in onMapReady, so each map button first checks mHandlerGoogleMap and only shows a
 * toast until it exists. Subclasses fill mLastPoint and mPower, then setInformation() writes the
 * panel and fetchAddress() resolves an address, first through GMapAddress and then through the
 * platform Geocoder. The two request buttons store their type in mRequestLocationType, check that
 * the device has a phone number, ask for confirmation, and then pass an SMS command on.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.hanler.map.HandlerGoogleMap;
import com.telvario.vehicle.usanew.hanler.map.util.GMapAddress;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.ui.fragment.CheckDevicePhoneNumber;
import com.telvario.vehicle.usanew.ui.fragment.ChooseOtherDeviceFragment;
import com.telvario.vehicle.usanew.ui.widget.RequestLocationView;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;
import com.telvario.vehicle.usanew.util.ViewUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base screen for tracking one device on a Google map. Subclasses set mLastPoint and mPower and
 * then call setInformation() and fetchAddress(); this class handles the info panel, the map
 * buttons, the SMS location request and the menu's switch to another device.
 */
public class BaseTrackingActivity extends ReceiverMessageActivity
        implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Bundle key under which the tracked device is handed to the CheckDevicePhoneNumber dialog.
     */
    public static final String ARGUMENT_DEVICE = "device";

    protected static final int  INTERVAL             = 8000;
    /**
     * Battery level as a number; setInformation appends "%" to it, so 75 is shown as "75%" inside
     * the battery string.
     */
    protected              int  mPower;
    /**
     * Tag of the last tapped request button; onConfirm sends the GPS command only when this equals
     * "GPS", and the other command for any other value.
     */
    protected              String           mRequestLocationType;
    /**
     * Device this screen tracks, read from the launch intent; it is replaced when the phone number
     * dialog reports an updated device.
     */
    protected              GPSDevice        mCurrentActivatedDevice;
    /**
     * Null until onMapReady runs; onClick refuses every map action while it is null.
     */
    protected              HandlerGoogleMap mHandlerGoogleMap;
    /**
     * Latest fix supplied by a subclass; setInformation, fetchAddress and the current-location
     * button do nothing while it is null.
     */
    protected              GPSPoint         mLastPoint;
    private TextView                   mTime;          // 更新时间
    private TextView                   mBattery;       // 电池电量
    private TextView                   mLat;           // 纬度
    private TextView                   mLng;           // 经度
    private TextView                   mSpeed;         // 速度
    private TextView                   mMode;          // 定位状态(定位或不定位)
    private TextView                   mSatellite;     // 卫星数量
    private TextView                   mAddress;       // 位置信息[地址]
    private SlidingUpPanelLayout       mSlidingUpPanel;
    /**
     * Root view of the map fragment, whose top margin the full-screen button switches between zero
     * and the action bar height.
     */
    private View                       mMapView;
    /**
     * Loaded on the first button click and then reused for every map button.
     */
    private Animation                  mImageViewClickAnimation;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigating);

        // setupViews must run after setContentView, because it looks up views in the inflated
        // layout.
        setupViews();

        mCurrentActivatedDevice = getIntent()
                .getParcelableExtra(
                        ServerEnum.ConstantEnum.EXTRA_ACTIVATED_DEVICE.getValue());

        SupportMapFragment fragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        mMapView = fragment.getView();
        // The map loads asynchronously and is wrapped later in onMapReady, so no map call can run
        // from onCreate.
        fragment.getMapAsync(this);
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        // From here on the map buttons in onClick act instead of showing the failure toast.
        mHandlerGoogleMap = new HandlerGoogleMap(googleMap);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tracking, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Only the other-device item is handled here; every other item goes to the superclass.
        if (item.getItemId() != R.id.menu_other_device) return super.onOptionsItemSelected(item);
        showOtherDeviceFragment();
        return true;
    }

    protected void showOtherDeviceFragment() {
        final ChooseOtherDeviceFragment fragment =
                ChooseOtherDeviceFragment.newInstance(null, null);
        fragment.show(getSupportFragmentManager(), "ChooseOtherDeviceFragment");
        fragment.setOnFragmentInteractionListener(
                new ChooseOtherDeviceFragment.OnFragmentInteractionListener() {

                    // The fragment has saved the choice as "current_device"; this screen restarts with it.
                    @Override public void chooseDevice(String serialNumber) {
                        // Looks up the chosen serial number in the stored device list; with no
                        // match nothing happens and this screen stays open.
                        for (GPSDevice device : DeviceUtils.getDevicesList()) {
                            if (!device.getSerialNumber().equals(serialNumber)) continue;
                            // Reuses this activity's own intent, so the same screen class opens
                            // again with the chosen device overwriting the activated-device extra,
                            // and finish() drops the old instance.
                            startActivity(getIntent().putExtra(
                                    ServerEnum.ConstantEnum.EXTRA_ACTIVATED_DEVICE.getValue(), device));
                            finish();
                        }
                    }
                });
    }

    protected void fetchAddress() {
        // Without a fix there are no coordinates to look up, so the address text is left as it is.
        if (mLastPoint == null) return;

        // The coordinates are copied into finals so that the callback and the Geocoder fallback
        // use the point that was asked about, even if mLastPoint changes in the meantime.
        final double lat = mLastPoint.getLat();
        final double lng = mLastPoint.getLng();

        new GMapAddress().getDeviceAddress(
                lat,
                lng,
                new BaseView.OnRequest() {

                    @Override public void connectSuccess(int code, String response) {
                        Logger.response(code, "Address Length: " + response.length());

                        // Each failed check below falls back to getAddressByService: an empty body
                        // or a non-200 code, JSON that won't parse, no results, or a first result
                        // without formatted_address. For example, code 200 with
                        // results[0].formatted_address "Main St, Springfield" shows that text,
                        // while code 404 goes straight to the Geocoder.
                        if (TextUtils.isEmpty(response) || code != 200) {
                            getAddressByService(lat, lng);
                            return;
                        }

                        JSONObject jRoot = JSONUtils.parseString2Object(response);
                        if (jRoot == null) {
                            getAddressByService(lat, lng);
                            return;
                        }

                        JSONArray jResults = jRoot.optJSONArray("results");
                        if (jResults == null || jResults.length() <= 0) {
                            getAddressByService(lat, lng);
                            return;
                        }

                        // The null default makes a missing key look empty, so that case also
                        // reaches the fallback.
                        String address = jResults.optJSONObject(0)
                                .optString("formatted_address", null);
                        if (TextUtils.isEmpty(address)) {
                            getAddressByService(lat, lng);
                            return;
                        }

                        mAddress.setText(address);
                    }

                    // A connection failure only logs the code; unlike a bad response it does not
                    // try the Geocoder, so the address text keeps its old value.
                    @Override public void connectFailure(int error) {
                        Logger.ec(error);
                    }
                });
    }

    /**
     * Fallback lookup through the platform Geocoder, asking for at most one match. It writes
     * "line,locality,area,country", leaving out the parts the match lacks. With no match or an
     * IOException the current address text is left as it is.
     */
    private void getAddressByService(double lat, double lng) {
        Geocoder geocoder = new Geocoder(BaseTrackingActivity.this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            // 该坐标无对应地址
            if (addresses == null || addresses.isEmpty()) return;
            String address = addresses.get(0).getAddressLine(0);
            for (String part : new String[]{addresses.get(0).getLocality(),
                    addresses.get(0).getAdminArea(),
                    addresses.get(0).getCountryCode()}) {
                if (part != null) address += "," + part;
            }
            Logger.d(address);
            mAddress.setText(address);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void changeTitle(String title) {
        // The title view is taken to be the toolbar's first child; with no child, getChildAt
        // returns null and the title is left unchanged.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.getChildAt(0);
        if (titleView != null) titleView.setText(title);
    }

    @Override public void onBackPressed() {
        // Back first collapses an expanded or anchored info panel; only in any other panel state
        // does back leave the screen.
        if (mSlidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || mSlidingUpPanel.getPanelState() ==
                SlidingUpPanelLayout.PanelState.ANCHORED) {
            mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    private void setupViews() {
        setupToolbar();

        mSlidingUpPanel = (SlidingUpPanelLayout)
                findViewById(R.id.slide_layout);
        // Tapping the faded area over the map also collapses the panel.
        mSlidingUpPanel.setFadeOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        mTime = (TextView) findViewById(R.id.tracker_device_time);
        mBattery = (TextView) findViewById(R.id.tracker_device_battery);
        mLat = (TextView) findViewById(R.id.last_location_lat);
        mLng = (TextView) findViewById(R.id.last_location_lng);
        mSpeed = (TextView) findViewById(R.id.tracker_device_speed);
        mMode = (TextView) findViewById(R.id.tracker_device_mode);
        mSatellite = (TextView) findViewById(R.id.tracker_device_satellite);
        mAddress = (TextView) findViewById(R.id.tracker_device_address);

        // All five map buttons share this activity as their listener and are told apart by id in
        // onClick.
        findViewById(R.id.iv_current_location).setOnClickListener(this);
        findViewById(R.id.iv_map_screen_switch).setOnClickListener(this);
        findViewById(R.id.iv_map_type_switch).setOnClickListener(this);
        findViewById(R.id.iv_zoom_down).setOnClickListener(this);
        findViewById(R.id.iv_zoom_up).setOnClickListener(this);

        // The two SMS request buttons are built last, once the panel views have been found.
        initRequestLocationView();
    }

    /**
     * 初始化定位按钮
     */
    protected void initRequestLocationView() {
        // Each request button is the first child of its CardView container.
        RequestLocationView requestPosition =
                (RequestLocationView) ((CardView)
                        findViewById(R.id.request_satellite_location_container))
                        .getChildAt(0);
        requestPosition.setRequestLocationViewIcon(R.mipmap.ic_request_location_satellite);
        requestPosition.setDescription(
                getString(R.string.track_request_location_position));

        RequestLocationView requestStation =
                (RequestLocationView) ((CardView)
                        findViewById(R.id.request_station_location_container))
                        .getChildAt(0);
        requestStation.setRequestLocationViewIcon(R.mipmap.ic_request_location_station);
        requestStation.setDescription(getString(R.string.track_request_location_station));

        // The shared listener below reads the type back from the clicked view's tag, and onConfirm
        // compares it with "GPS" to choose the command.
        requestPosition.setRequestLocationType(getString(R.string.word_gps));
        requestStation.setRequestLocationType("LBS");

        // One listener serves both buttons, so the tag is the only thing that tells them apart.
        View.OnClickListener listener =
                new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        mRequestLocationType = (String) view.getTag();
                        handleRequestLocation();
                    }
                };
        requestPosition.setRequestLocationViewClickListener(listener);
        requestStation.setRequestLocationViewClickListener(listener);
    }

    /**
     * 处理定位操作
     */
    private void handleRequestLocation() {
        // 判断设备电话号码是否为空
        if (devicePhoneNumberIsEmpty()) return;

        // When the number is missing, the number dialog is shown instead and no SMS is prepared;
        // the user has to tap the button again after updating the number.
        alertSendMessageDialog(
                this,
                new ReceiverMessageActivity.OnSendMessage() {

                    @Override public void onConfirm() {
                        // "*getpos**GPRS*2" is used only for the "GPS" type; every other type,
                        // such as "LBS", gets "*getposl**GPRS*2".
                        String msg =
                                (mRequestLocationType.equals("GPS"))
                                        ? "*getpos**GPRS*2" : "*getposl**GPRS*2";
                        // The recipient is the country code and the number joined with no
                        // separator, e.g. "1" + "5550100" gives "15550100"; a missing country
                        // code adds nothing.
                        String deviceTerminal =
                                (mCurrentActivatedDevice.getCountryCode() == null ? "" : mCurrentActivatedDevice.getCountryCode())
                                        + mCurrentActivatedDevice.getPhoneNumber();
                        navigateToSystemSMS(BaseTrackingActivity.this,
                                deviceTerminal,
                                msg);
                    }

                    // Cancelling leaves the device and the request type unchanged.
                    @Override public void onCancel() {
                    }
                },
                R.style.NavigatingThemeDialog);
    }

    private boolean devicePhoneNumberIsEmpty() {
        // 判断设备电话号码是否为空
        String countryCode = mCurrentActivatedDevice.getCountryCode();
        String phoneNumber = mCurrentActivatedDevice.getPhoneNumber();
        // && binds tighter than ||, so the number counts as missing only when both parts are empty
        // or both are "-102"; for example, country code "1" with an empty number counts as
        // present.
        if ((TextUtils.isEmpty(countryCode) && TextUtils.isEmpty(phoneNumber))
                || "-102".equals(countryCode)
                && "-102".equals(phoneNumber)) {
            Bundle args = new Bundle();
            args.putParcelable(ARGUMENT_DEVICE,
                    mCurrentActivatedDevice);
            CheckDevicePhoneNumber.getInstance(args,
                    new CheckDevicePhoneNumber.OnUpdateDevicePhoneNumberDone() {
                        @Override
                        public void onUpdateDone(GPSDevice device) {
                            // The updated device replaces the tracked one, so the next tap on a
                            // request button uses the new number; this method has already returned
                            // true by then.
                            mCurrentActivatedDevice = device;
                        }
                    })
                    .show(getSupportFragmentManager(), "");
            // true tells handleRequestLocation to stop before showing the confirm dialog.
            return true;
        }
        return false;
    }

    /**
     * 追踪界面所关注的数据，包括电池电量、坐标、卫星数量、速度、定位模式及更新时间。
     * <p>需要在子类中调用该方法</p>
     */
    protected void setInformation() {
        // Without a fix the panel keeps its previous values.
        if (mLastPoint == null) return;

        // mPower is shown as stored, including 0.
        mBattery.setText(getString(R.string.track_info_battery, mPower + "%"));
        // %s prints the double as Double.toString does, so 22.5 becomes "22.5" with no fixed
        // number of decimals.
        mLat.setText(String.format("%s", mLastPoint.getLat()));
        mLng.setText(String.format("%s", mLastPoint.getLng()));
        mSatellite.setText(getString(R.string.track_info_satellite,
                mLastPoint.getSatellites()));
        mSpeed.setText(getString(R.string.track_info_speed, mLastPoint.getSpeed()));
        mMode.setText(getString(R.string.track_info_mode, mLastPoint.getModeString()));
        // h is the 1-12 hour, so 13:05 shows as "1.05PM" and 12:30 as "12.30PM". getTime() is in
        // seconds: 1500000000 becomes 1500000000000 ms, and the L keeps the product in long
        // arithmetic.
        SimpleDateFormat format = new SimpleDateFormat(
                "dd/MM/yyyy h.mma",
                Locale.getDefault());
        mTime.setText(format.format(mLastPoint.getTime() * 1000L));
    }

    /**
     * 切换按钮的激活状态，并返回切换后的状态
     */
    private boolean setViewActivated(View v) {
        // Flips the view's activated state and returns the new state, so the first tap returns
        // true and the next one false.
        v.setActivated(!v.isActivated());
        return v.isActivated();
    }

    @Override public void onClick(View v) {
        // Until onMapReady has run, every map button only shows a failure toast and plays no click
        // animation.
        if (mHandlerGoogleMap == null) {
            ViewUtils.shortToast(this, getString(R.string.word_google_failure));
            return;
        }

        if (mImageViewClickAnimation == null)
            mImageViewClickAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.image_view_click);

        v.startAnimation(mImageViewClickAnimation);

        switch (v.getId()) {
            case R.id.iv_current_location:
                // Without a fix this button only plays its animation.
                if (mLastPoint == null) return;
                // 定位当前位置
                mHandlerGoogleMap.animateMoveCameraAndSetZoom(
                        MainUtils.parseLatLngFromGPSPoint(mLastPoint),
                        mHandlerGoogleMap.getZoomLevel());
                break;
            case R.id.iv_map_type_switch:
                // Activated means satellite view; a second tap returns to the normal map.
                mHandlerGoogleMap.setMapType(
                        setViewActivated(v) ? GoogleMap.MAP_TYPE_SATELLITE
                                : GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.iv_map_screen_switch:
                final ActionBar toolbar = getSupportActionBar();
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(mMapView.getLayoutParams());
                // Activated means full screen: the action bar is hidden and the map's margins are
                // set to zero; the next tap shows the bar again and pushes the map down by its
                // height.
                if (setViewActivated(v)) {
                    if (toolbar != null)
                        toolbar.hide();
                    if (mMapView != null) {
                        layoutParams.setMargins(0, 0, 0, 0);
                        mMapView.setLayoutParams(layoutParams);
                    }
                } else {
                    if (toolbar != null)
                        toolbar.show();
                    if (mMapView != null) {
                        layoutParams.setMargins(0, toolbar.getHeight(), 0, 0);
                        mMapView.setLayoutParams(layoutParams);
                    }
                }
                break;
            case R.id.iv_zoom_down:
                // The size of each zoom step is decided by HandlerGoogleMap.
                mHandlerGoogleMap.zoomDown();
                break;
            case R.id.iv_zoom_up:
                mHandlerGoogleMap.zoomUp();
                break;
        }
    }
}
