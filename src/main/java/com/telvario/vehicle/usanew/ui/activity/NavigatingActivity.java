/*
 * Shows a tracked device's last reported GPS point and the phone's own position on a Google Map,
 * joined by a driving route that is redrawn as the phone moves. onCreate builds the location
 * client and request, then checks the GPS provider; startNavigating connects the client and asks
 * the presenter for the device's last point and battery power, and the presenter answers through
 * the NavigatingView callbacks. Once connected, location updates are requested and a watchdog is
 * posted; each phone fix either sets up the markers and first route or moves them and asks for a
 * new route. Any error shows a message and goes through stopNavigating and
 * disconnectGoogleApiClient, which end updates and clear pending main-thread work.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.hanler.map.HandlerGoogleMap;
import com.telvario.vehicle.usanew.hanler.map.util.GMapDirection;
import com.telvario.vehicle.usanew.listener.OnGetDirectionListener;
import com.telvario.vehicle.usanew.mode.presenter.NavigatingPresenter;
import com.telvario.vehicle.usanew.mode.view.NavigatingView;
import com.telvario.vehicle.usanew.util.DialogUtils.Loading;
import com.telvario.vehicle.usanew.util.DialogUtils.Message;
import com.telvario.vehicle.usanew.util.GMapUtils;
import com.telvario.vehicle.usanew.util.HImageLoader;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigatingActivity extends BaseTrackingActivity
        implements NavigatingView, OnMapReadyCallback,
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnGetDirectionListener {

    /**
     * Request code for the system location-settings screen; onActivityResult matches it.
     */
    public static final int REQUEST_LOCATION_SETTING = 11;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 22;
    private NavigatingPresenter mPresenter;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * True until the first route arrives; onGetDirectionSuccess clears it, and from then on each
     * phone fix goes to refreshLocation instead of initLocation.
     */
    private boolean mNeedInitialize = true;
    /**
     * Set by startNavigating and cleared by stopNavigating, so a stop runs its cleanup once per
     * start.
     */
    private boolean mStartNavigating;

    /**
     * 是否拥有定位权限
     */
    private boolean mLocationPermission = true;

    /**
     * Counts failed last-point queries while no point has arrived yet; initLocation reports a
     * timeout once it reaches 5.
     */
    private int mPrepareTimeOut;
    /**
     * Becomes true on the first successful last-point query and is never reset here; initLocation
     * places markers only after that.
     */
    private boolean mPrepare;

    /**
     * Both markers are created once in initLocation and afterwards only moved by refreshLocation.
     */
    private Marker mDeviceMarker;
    private Marker mMyLocationMarker;

    /**
     * 设备位置和手机位置的连接线
     */
    private Polyline mJoinDeviceAndMyLocationLine;
    /**
     * Serial of the current device, used for the presenter queries and for looking up its
     * head-portrait bitmap.
     */
    private String mSerialNumber;
    /**
     * Latest phone fix; it is the start point of every route request.
     */
    private LatLng mLastMyLocation;
    /**
     * One builder reused for every route request; from, to and mode are set again before each
     * create.
     */
    private GMapDirection.Builder mBuilder = new GMapDirection.Builder();
    /**
     * GPS provider state, read once in onCreate.
     */
    private boolean mGPSEnable;
    /**
     * Set once the user has dismissed the GPS dialog or come back from the settings screen, so a
     * later onStart may start navigating although GPS was off.
     */
    private boolean mCheckedGPSEnable;

    /**
     * 获取手机位置的超时
     */
    private int mGetMyLocationTimeOut;

    /**
     * Watchdog posted by requestLocationUpdate on the shared main-thread handler.
     */
    private final Runnable mMyLocationNotUpdate = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 2000 ms before counting, so the watchdog keeps ticking
            // until a fix removes it or stopNavigating clears the handler. The tenth tick,
            // about 20 s after the first post, reports that no location was found.
            MainUtils.mainThreadHandler().postDelayed(this, 2000);
            mGetMyLocationTimeOut++;
            if (mGetMyLocationTimeOut >= 10) {
                // The repost above has already happened, so the stopNavigating call on this error
                // path removes it again while navigation is running; the error is then shown once.
                changePrepareDialogToErrorWrap(getString(R.string.navigating_get_location_failure));
            }
        }
    };

    @Override
    public void queryGPSFailure() {
        // Failures after the first successful point are not counted.
        if (!mPrepare) mPrepareTimeOut++;
    }

    @Override
    public void queryLastPointSuccess(GPSPoint point) {
        if (!mPrepare) mPrepare = true;
        // Stored in the inherited field that initLocation, refreshLocation and the route callbacks
        // read; a null point here leads initLocation to the no-data error.
        mLastPoint = point;
    }

    @Override
    public void queryPowerSuccess(int power) {
        // Feeds the device marker icon built by getDeviceStatusMarker.
        mPower = power;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is only built here; connect happens in startNavigating, and this activity
        // receives its connect, suspend and failure callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // High-accuracy updates at the inherited INTERVAL.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(INTERVAL);
        mSerialNumber = mCurrentActivatedDevice.getSerialNumber();
        mPresenter = new NavigatingPresenter(this);
        // Runs before the first onStart, so mGPSEnable is already known when onStart decides
        // whether to start navigating.
        checkGPSEnable();

    }

    private void checkGPSEnable() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!mGPSEnable) {
            // With GPS off, onStart does not start navigating; instead the cancel button and a
            // back-press cancel both go to checkedGPSEnableHandler, and the settings button opens
            // the system screen.
            new AlertDialog.Builder(this, R.style.NavigatingThemeDialog)
                    .setMessage(getString(R.string.navigating_need_gps))
                    .setNegativeButton(getString(R.string.word_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkedGPSEnableHandler();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            checkedGPSEnableHandler();
                        }
                    })
                    .setPositiveButton(getString(R.string.word_setting),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, REQUEST_LOCATION_SETTING);
                                }
                            }).show();
        } else {
            // Stays up until the first route arrives or noGPSData dismisses it.
            Loading.show(this, getString(R.string.word_loading), true);
        }
    }

    private void checkedGPSEnableHandler() {
        // Starts navigating at once, without GPS, since the user declined to enable it.
        Loading.show(this, getString(R.string.word_loading), true);
        mCheckedGPSEnable = true;
        startNavigating();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts; the GPS provider state is not read again.
        if (requestCode == REQUEST_LOCATION_SETTING) {
            mCheckedGPSEnable = true;
            Loading.show(this, getString(R.string.word_loading), true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts navigation each time the activity becomes visible, unless permission was denied
        // or GPS was neither on nor acknowledged.
        if (mLocationPermission && (mGPSEnable || mCheckedGPSEnable))
            startNavigating();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends updates and clears the watchdog; onStart restarts them.
        if (mStartNavigating)
            stopNavigating();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // initLocation, addJoinLine and the camera move all use this handler, so the map must be
        // ready before the first phone fix arrives.
        mHandlerGoogleMap = new HandlerGoogleMap(googleMap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSIONS) {
            //判断定位权限是否已经授予
            boolean granted = true;
            // An empty result array, as from an interrupted request, counts as denied.
            if (grantResults.length > 0) {
                // Only the first requested permission, fine location, is checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-checks the permission and now registers for updates.
                    requestLocationUpdate();
                } else {
                    granted = false;
                }
            } else {
                granted = false;
            }
            if (!granted) {
                // Keeps onStart from restarting navigation after the denial.
                mLocationPermission = false;
                changePrepareDialogToErrorWrap(getString(R.string.navigating_location_faulure));
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.d("onConnected");
        // Updates can only be requested once the client is connected.
        requestLocationUpdate();
    }


    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; updates are not requested again here.
        Logger.d("onConnectionSuspended i = " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.d("onConnectionFailed");
        Logger.d("result = " + connectionResult.getErrorMessage());
        // A failed connection ends navigation with an error message.
        changePrepareDialogToErrorWrap(getString(R.string.word_google_service_failure));
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Every fix cancels the watchdog, also after a restart, so the timeout error only shows
        // when no fix arrives at all.
        MainUtils.mainThreadHandler().removeCallbacks(mMyLocationNotUpdate);
        // Until the first route arrives, each fix goes back through initLocation, which adds
        // markers only once.
        if (mNeedInitialize) {
            initLocation();
        } else
            refreshLocation();
        fetchAddress();
        setInformation();
    }

    private void refreshLocation() {
        // Skips the update when there is no device point or either coordinate is exactly 0;
        // markers stay where they were and no route is asked for.
        if (mLastPoint == null || mLastPoint.getLat() == 0 || mLastPoint.getLng() == 0)
            return;

        LatLng latLng = new LatLng(mLastPoint.getLat(), mLastPoint.getLng());
        // The markers exist here because mNeedInitialize only turns false after initLocation added
        // them and a route came back.
        mDeviceMarker.setPosition(latLng);
        BitmapDescriptor deviceIcon = BitmapDescriptorFactory
                .fromBitmap(getDeviceStatusMarker());
        // The icon is rebuilt each fix so it shows the current mPower.
        mDeviceMarker.setIcon(deviceIcon);

        //位置更新.移动me图标
        mMyLocationMarker.setPosition(mLastMyLocation);
        // The route comes back in onGetDirectionSuccess, which replaces the drawn line.
        mBuilder.from(mLastMyLocation)
                .to(latLng)
                .mode("driving")
                .create().getDirection(this);
    }

    /**
     * 停止位置更新并断开Google API Client
     */
    private void disconnectGoogleApiClient() {
        // Updates are removed before disconnecting; when the client is not connected nothing is
        // done, so repeated calls are harmless.
        if (mGoogleApiClient.isConnected()) {
            Logger.d("mGoogleApiClient.disconnect()");
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Before the first point arrives a fix does nothing, unless the presenter has failed five
        // times; once prepared, a null point is reported as no data.
        if (mPrepare) {
            if (mLastPoint == null) {
                changePrepareDialogToErrorWrap(getString(R.string.word_no_data));
            } else if (mDeviceMarker == null) {
                // Only the first fix adds the markers and asks for a route; later fixes wait for it.
                mDeviceMarker = mHandlerGoogleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(getDeviceStatusMarker()))
                        .position(MainUtils.parseLatLngFromGPSPoint(mLastPoint)));
                BitmapDescriptor myLocationIcon = BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_device_location);
                mMyLocationMarker = mHandlerGoogleMap.addMarker(new MarkerOptions()
                        .position(mLastMyLocation)
                        .icon(myLocationIcon));
                // Draw line
                LatLng deviceLatLng = new LatLng(mLastPoint.getLat(), mLastPoint.getLng());
                mBuilder.from(mLastMyLocation)
                        .to(deviceLatLng)
                        .mode("driving")
                        .create().getDirection(this);
            }
        } else if (mPrepareTimeOut >= 5) {
            Message.singleChoice(this, getString(R.string.word_time_out), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message.dismiss();
                    changeDialogToErrorAndStopTrack();
                }
            });
        }
    }

    /**
     * 将设备位置和手机位置连接
     *
     * @param points 连接的点数组.
     */
    private void joinDeviceAndMyLocation(List<LatLng> points) {
        // Removes any old line before adding the new one, so at most one connecting line is on the
        // map.
        if (mJoinDeviceAndMyLocationLine == null)
            addJoinLine(points);
        else {
            mJoinDeviceAndMyLocationLine.remove();
            mJoinDeviceAndMyLocationLine = null;
            addJoinLine(points);
        }
    }

    private void addJoinLine(List<LatLng> points) {
        // Draws the given points in order with a fixed width and color.
        mJoinDeviceAndMyLocationLine = mHandlerGoogleMap.addPolyLine(new PolylineOptions()
                .addAll(points)
                .width(6F)
                .color(Color.parseColor("#7F8082")));
    }

    /**
     * The button only closes the message; navigation is stopped right away, not on the click.
     */
    private void changePrepareDialogToErrorWrap(String info) {
        Message.singleChoice(this, info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message.dismiss();
            }
        });
        changeDialogToErrorAndStopTrack();
    }

    /**
     * 当发生错误的时候,执行一系列的操作.
     */
    private void changeDialogToErrorAndStopTrack() {
        // stopNavigating disconnects only while navigation is running; the second call also
        // disconnects a client that is connected when the flag is already clear.
        stopNavigating();
        disconnectGoogleApiClient();
    }

    /**
     * Toggles the activated state and returns the new one; an inactive view becomes active and
     * true is returned.
     */
    private boolean setViewActivated(View view) {
        view.setActivated(!view.isActivated());
        return view.isActivated();
    }

    private void sendRequestLocationCommand() {
    }

    /**
     * 开始追踪逻辑
     */
    private void startNavigating() {
        // Connecting is asynchronous; onConnected or onConnectionFailed follows, while the
        // presenter queries run at the same time, so a phone fix may come before the device point.
        Logger.d("start track");
        //连接Google API Client
        mGoogleApiClient.connect();
        //获取GPS点
        mPresenter.getLastGPSPoint(mSerialNumber);
        //获取设备电量
        mPresenter.getPowerByDevice(mSerialNumber);

        mStartNavigating = true;
    }

    /**
     * 获取设备状态图标
     */
    private Bitmap getDeviceStatusMarker() {
        // The device icon combines its display name, mPower and the cached head-portrait bitmap
        // for this serial.
        Bitmap headPortrait = HImageLoader.getInstance().getBitmap(mSerialNumber);
        return GMapUtils.getHeadPortraitBitmap(this, mCurrentActivatedDevice.getDisplayName(), mPower, headPortrait);
    }

    /**
     * 停止跟踪逻辑
     */
    private void stopNavigating() {
        if (mStartNavigating) {
            disconnectGoogleApiClient();
            mStartNavigating = false;
            Logger.d("stop Navigating");
            // A null token clears every pending callback and message on the shared handler, not
            // only the watchdog.
            MainUtils.mainThreadHandler().removeCallbacksAndMessages(null);
        }
    }

    private void requestLocationUpdate() {
        // Either permission is enough; only when both are missing are both requested, and
        // onRequestPermissionsResult then calls back here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Request location access. To request location updates you must request one of the two location permissions.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSIONS);
        } else {
            // Fixes are delivered to onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // The watchdog's first tick comes 2 s after updates are requested; each start counts
            // its ticks afresh.
            mGetMyLocationTimeOut = 0;
            MainUtils.mainThreadHandler().postDelayed(mMyLocationNotUpdate, 2000);
        }
    }

    @Override
    public void onGetDirectionSuccess(List<LatLng> route) {
        // The first route finishes setup: the line is drawn, the camera centers on the device at
        // zoom 12, and the loading dialog closes.
        if (mNeedInitialize) {
            checkPointsAndJoin(route);
            //移动地图视角并设置缩放级别为12
            mHandlerGoogleMap.animateMoveCameraAndSetZoom(
                    new LatLng(mLastPoint.getLat(),
                            mLastPoint.getLng()), 12.0F);
            Loading.dismiss();
            mNeedInitialize = false;
        } else
            checkPointsAndJoin(route);
    }

    /**
     * An empty route, as when the direction lookup finds no path, falls back to a straight line of
     * two points from the device to the phone.
     */
    private void checkPointsAndJoin(List<LatLng> route) {
        //LatLng points Map error will join two point
        if (route.size() == 0) {
            List<LatLng> points = new ArrayList<>();
            points.add(new LatLng(mLastPoint.getLat(), mLastPoint.getLng()));
            points.add(mLastMyLocation);
            joinDeviceAndMyLocation(points);
        } else
            joinDeviceAndMyLocation(route);
    }

    @Override
    public void noGPSData() {
        // The message appears only if no device point ever arrived; navigation is stopped in
        // either case.
        if (mLastPoint == null) {
                Message.singleChoice(this, getString(R.string.word_no_gps), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message.dismiss();
                }
            });
        }
        dismissLoading();
        stopNavigating();
        disconnectGoogleApiClient();
    }
}
