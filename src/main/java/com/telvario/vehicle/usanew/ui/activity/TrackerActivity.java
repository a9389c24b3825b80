/*
 * Shows one device's live position on a Google map and keeps it moving. Once the map is ready,
 * startTrack asks the presenter for the device's last point and then its power. The first power
 * result places a marker, zooms in and starts a main-thread loop that keeps requesting points from
 * the last point's time up to now. Replies are filtered into a pending list and, once enough have
 * gathered, moved into a history that drives the marker, the camera and a red polyline. onPause
 * ends the loop through mTracking and the shared handler, and onResume restarts it.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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
import com.telvario.vehicle.usanew.mode.presenter.TrackerPresenter;
import com.telvario.vehicle.usanew.mode.view.TrackerView;
import com.telvario.vehicle.usanew.util.DialogUtils;
import com.telvario.vehicle.usanew.util.GMapUtils;
import com.telvario.vehicle.usanew.util.HImageLoader;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TrackerActivity extends BaseTrackingActivity implements TrackerView, View.OnClickListener, OnMapReadyCallback {
    private Marker mMarker;
    private Polyline mLine;
    /**
     * Guards startTrack against starting a second loop; only stopTrack sets it back to false.
     */
    private boolean mTracking;
    /**
     * New points from polls wait here until more than two have gathered; mAllPoints holds every
     * point drawn so far, in arrival order.
     */
    private List<GPSPoint> mPendingPoints = new ArrayList<>();
    private List<GPSPoint> mAllPoints = new ArrayList<>();

    private TrackerPresenter mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeTitle(getString(R.string.word_real_time_tracking));
        // Stays up until the first power result arrives (queryPowerResult), noData reports an
        // empty result or queryFailure a failed request.
        DialogUtils.Loading.show(this, getString(R.string.word_loading), true);

        mPresenter = new TrackerPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without Play services the map cannot be used, so the loading dialog opened in onCreate
        // is closed and an error message takes its place.
        if ((ConnectionResult.SUCCESS != GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this))) {
            DialogUtils.Loading.dismiss();
            DialogUtils.Message.singleChoice(this, getString(R.string.word_google_failure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.Message.dismiss();
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        startTrack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onMapReady starts the first track; a later return restarts what onPause stopped.
        if (mHandlerGoogleMap != null) startTrack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTrack();
    }

    private void stopTrack() {
        if (mTracking) {
            mTracking = false;
            // Removing with a null token drops every pending callback and message on the shared
            // main-thread handler, which is what ends the self-reposting poll loop from
            // updatePoints.
            MainUtils.mainThreadHandler().removeCallbacksAndMessages(null);
        }
    }

    private void startTrack() {
        // Without a network nothing starts and mTracking stays false, so the next onResume tries
        // again.
        if (!network()) {
            ViewUtils.shortToast(this, getString(R.string.word_network_error));
            return;
        }

        if (!mTracking) {
            mTracking = true;
            // Until a last point has come, a start fetches it; its replies lead through power to
            // updatePoints, which starts the poll loop. Once the marker is up, a start polls again.
            if (mLastPoint == null) {
                updateLastPoint();
            } else if (mMarker != null) {
                updatePoints();
            }
        }
    }

    private void updatePoints() {
        if (mLastPoint == null) return;
        // The first run is posted at once, and each run schedules the next before doing its work,
        // so the loop keeps going even while mLastPoint is missing, until stopTrack clears the
        // handler.
        MainUtils.mainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // Repeat the request every 8 seconds.
                MainUtils.mainThreadHandler().postDelayed(this, INTERVAL);

                if (mLastPoint == null) return;
                long begin = mLastPoint.getTime();
                // Milliseconds are cut to whole seconds, e.g. 12,345 ms gives 12; the window runs
                // from the newest known point's time to now.
                long end = System.currentTimeMillis() / 1_000;
                mPresenter.getGPSPointByTimePeriod(mCurrentActivatedDevice.getSerialNumber(), begin, end);
            }
        });
    }

    /**
     * Maps the history to map coordinates in the same order, for the polyline.
     */
    private List<LatLng> getLatLng() {
        List<LatLng> latLng = new ArrayList<>(mAllPoints.size());
        for (GPSPoint point : mAllPoints) {
            latLng.add(new LatLng(point.getLat(), point.getLng()));
        }
        return latLng;
    }

    private void addGPSPoint(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            GPSPoint point = GPSPoint.parseFromJSONObject(data.optJSONObject(i));
            // Points already pending or already in the history are not added again.
            if (!mPendingPoints.contains(point) && !mAllPoints.contains(point)) {
                mPendingPoints.add(point);
            }
        }
    }

    private void updatePower() {
        mPresenter.getPowerByDevice(false, mLastPoint);
    }

    private void updateLastPoint() {
        mPresenter.getLastGPSPoint(mCurrentActivatedDevice.getSerialNumber());
    }

    @NonNull
    private BitmapDescriptor getMarkerBitmapDesc() {
        // The portrait is looked up by serial number and drawn with the display name and the
        // current mPower, so each rebuild of the icon shows the latest stored power.
        Bitmap portrait = HImageLoader.getInstance().getBitmap(mCurrentActivatedDevice.getSerialNumber());
        Bitmap bitmap = GMapUtils.getHeadPortraitBitmap(this,
                mCurrentActivatedDevice.getDisplayName(), mPower, portrait);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void noData() {
        dismissLoading();
        ViewUtils.shortToast(this, getString(R.string.word_no_data));
    }

    @Override
    public void queryFailure() {
        dismissLoading();
        ViewUtils.shortToast(this, getString(R.string.word_request_error));
    }

    @Override
    public void queryLastPointSuccess(GPSPoint point) {
        // mLastPoint must be set before the power request, because queryPowerResult places the
        // marker at it.
        mLastPoint = point;
        fetchAddress();
        mPresenter.getPowerByDevice(true, point);
    }

    @Override
    public void queryPowerResult(GPSPoint point) {
        // Closes the dialog opened in onCreate; from here the marker exists, so startTrack after a
        // pause goes straight to polling.
        DialogUtils.Loading.dismiss();
        mPower = point.getPower();
        setInformation();

        BitmapDescriptor descriptor = getMarkerBitmapDesc();
        LatLng latLng = new LatLng(mLastPoint.getLat(), mLastPoint.getLng());
        mMarker = mHandlerGoogleMap.addMarker(new MarkerOptions().icon(descriptor).position(latLng));
        mHandlerGoogleMap.animateMoveCameraAndSetZoom(latLng, 15);
        updatePower();
        // Starts the poll loop; mTracking is already true from startTrack.
        updatePoints();
    }

    @Override
    public void queryPowerSuccess(GPSPoint point) {
        mPower = point.getPower();
    }

    @Override
    public void hasGPSTimePeriodPoints(JSONArray data) {
        addGPSPoint(data);
        // Only batches of three or more new points are drawn; fewer wait for a later poll. E.g.
        // two new points are kept and logged, then one more on the next poll makes three and all
        // of them are flushed.
        if (mPendingPoints.size() > 2) {
            mAllPoints.addAll(mPendingPoints);
            mPendingPoints.clear();

            // The newest point becomes mLastPoint, which also moves the start of the next poll
            // window forward.
            mLastPoint = mAllPoints.get(mAllPoints.size() - 1);
            fetchAddress();
            setInformation();

            LatLng latLng = new LatLng(mLastPoint.getLat(), mLastPoint.getLng());
            mHandlerGoogleMap.animateMoveCamera(latLng);

            // The icon is rebuilt so a power value stored since the last update shows on the
            // marker.
            mMarker.setIcon(getMarkerBitmapDesc());
            mMarker.setPosition(latLng);

            // The polyline is created once, then given the whole history on each later update.
            if (mLine == null) {
                PolylineOptions options = new PolylineOptions().color(Color.RED).width(8).addAll(getLatLng());
                mLine = mHandlerGoogleMap.addPolyLine(options);
            } else {
                mLine.setPoints(getLatLng());
            }
        } else {
            Logger.d("Points size: " + mPendingPoints.size());
        }
    }
}
