/*
 * Edits the options of a map zone: its name, a radius chosen with a seek bar, and which devices
 * are bound to it. Arguments choose the mode. Without arguments the fragment creates a new zone:
 * it checks the name and sends the host activity's centre plus a point at the current radius to
 * the presenter. With arguments it shows an existing zone read-only, and tapping a device row asks
 * for confirmation before binding or unbinding it. Every radius change, including the ones set in
 * code, is passed to the OnRadiusChangeListener, which must be set before the view is created.
 */
package com.telvario.vehicle.usanew.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.adapter.DeviceAdapter;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.ZoneItem;
import com.telvario.vehicle.usanew.listener.RecyclerItemClickListener;
import com.telvario.vehicle.usanew.mode.presenter.NewZoneOptionsPresenter;
import com.telvario.vehicle.usanew.mode.view.NewZoneOptionsView;
import com.telvario.vehicle.usanew.ui.activity.NewZoneActivity;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.DialogUtils;
import com.telvario.vehicle.usanew.util.GMapUtils;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.ViewUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view and receives its results through the NewZoneOptionsView callbacks
 * below. It also handles save clicks, seek bar changes and device row taps.
 */
public class NewZoneOptionsFragment extends Fragment implements NewZoneOptionsView,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, RecyclerItemClickListener.OnItemClickListener {
    /**
     * The radius the seek bar measures from: the radius equals this plus the progress, so progress
     * 0 gives 500.
     */
    public static final int DEFAULT_RADIUS = 500;
    /**
     * Called from setupViewByDetail and onProgressChanged without a null check, so it must be set
     * before onCreateView runs.
     */
    private OnRadiusChangeListener mListener;
    /**
     * mMode stays ADD when no arguments are given. Only DETAIL turns on the detail UI. A zone type of 1
     * or less has a radius, and 1 is the default when the argument is absent.
     */
    private int mRadius = DEFAULT_RADIUS, mMode = NewZoneActivity.ADD, mZoneType;

    private TextView mZoneSave;
    private EasyEditText mZoneName;
    private AppCompatSeekBar mRadiusControl;
    private LinearLayout mRadiusLayout;

    /**
     * Created in onCreateView, so the bind, unbind and add calls only work after the view exists.
     */
    private NewZoneOptionsPresenter mPresenter;
    private RecyclerView mRecyclerView;
    /**
     * Created only in setupViewByDetail. With no arguments it stays null.
     */
    private DeviceAdapter mAdapter;
    /**
     * Stored by onItemClick before the confirmation dialog opens. bindSuccess and unbindSuccess
     * read it later to update that row.
     */
    private int mSelectDevicePosition;
    /**
     * Comes from the ZoneItem in detail mode. Otherwise it stays 0. Every bind and unbind request
     * sends it.
     */
    private int mZoneId;

    public void setOnRadiusChangeListener(OnRadiusChangeListener listener) {
        mListener = listener;
    }

    /**
     * Passing null arguments selects the create flow in setupView. Any non-null bundle selects the
     * detail flow.
     */
    public static NewZoneOptionsFragment getInstance(Bundle args) {
        NewZoneOptionsFragment fragment = new NewZoneOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.include_new_zone_options, container, false);
        // The presenter is given this fragment as its view, so its results arrive through the
        // callback methods below.
        mPresenter = new NewZoneOptionsPresenter(getActivity(), this);
        setupView(root);
        return root;
    }

    @Override
    public boolean network() {
        return MainUtils.networkIsOnline(getActivity());
    }

    @Override
    public void dismissLoading() {
        DialogUtils.Loading.dismiss();
    }

    @Override
    public void showLoading(String text, boolean cancelable) {
        DialogUtils.Loading.show(getActivity(), text, cancelable);
    }

    /**
     * Returns true only for 502. In that case it shows the maintenance toast and closes the
     * loading dialog, so the caller can stop handling the response.
     */
    @Override
    public boolean checkServerMaintenance(int errorCode) {
        if (errorCode == 502) {
            ViewUtils.longToast(
                    getActivity(),
                    getString(R.string.word_server_maintenance)
            );
            dismissLoading();
            return true;
        }
        return false;
    }

    /**
     * Marks each adapter row whose serial number matches the "SerialNumber" field of an entry in
     * boundDevices. For every entry the scan stops at the first matching row, so a serial number
     * repeated in the adapter marks only its first row. Entries with no matching row are ignored.
     */
    @Override
    public void setBoundDeviceActivated(JSONArray boundDevices) {
        for (int i = 0; i < boundDevices.length(); i++) {
            JSONObject each = boundDevices.optJSONObject(i);
            for (int j = 0; j < mAdapter.getItemCount(); j++) {
                String serialNum = mAdapter.getItem(j).getSerialNumber();
                if (serialNum.equals(each.optString("SerialNumber"))) {
                    mAdapter.setActivated(j);
                    break;
                }
            }
        }
    }

    @Override
    public void bindFailure() {
        showResultDialog(getString(R.string.zone_bind_failure));
    }

    @Override
    public void bindSuccess() {
        showResultDialog(getString(R.string.zone_bind_success));
        // Uses the position saved by onItemClick, so it updates the row the user confirmed.
        mAdapter.setActivated(mSelectDevicePosition);
    }

    @Override
    public void unbindFailure() {
        showResultDialog(getString(R.string.zone_unbind_failure));
    }

    @Override
    public void unbindSuccess() {
        showResultDialog(getString(R.string.zone_unbind_success));
        mAdapter.setActivated(mSelectDevicePosition);
    }

    @Override
    public void newZoneFailure() {
        showResultDialog(getString(R.string.zone_add_failure));
    }

    /**
     * Marks the host as changed before finishing it, so the activity can report the change when it
     * closes.
     */
    @Override
    public void newZoneSuccess() {
        ViewUtils.longToast(getActivity(), getString(R.string.zone_add_success));
        setHasChange();
        getActivity().finish();
    }

    private void showResultDialog(String result) {
        DialogUtils.Message.singleChoice(getActivity(), result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.Message.dismiss();
            }
        });
    }

    private void setupView(View root) {
        mZoneName = (EasyEditText) root.findViewById(R.id.edit_new_zone_name);
        mRadiusControl = (AppCompatSeekBar) root.findViewById(R.id.sb_radius_control);
        mRadiusControl.setOnSeekBarChangeListener(this);
        mRadiusLayout = (LinearLayout) root.findViewById(R.id.layout_radius);
        mZoneSave = (TextView) root.findViewById(R.id.btn_new_zone_save);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.new_zone_users);

        // The chosen mode depends only on whether arguments exist, not on their contents.
        if (getArguments() == null) {   //添加新模式时
            setupViewByDefault(root);
        } else {    //详细视图，绑定，解绑
            setupViewByDetail(root);
        }
    }

    /**
     * 初始化View默认ui
     */
    private void setupViewByDefault(View root) {
        root.findViewById(R.id.new_zone_title_user).setVisibility(View.GONE);
        root.findViewById(R.id.new_zone_line).setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mZoneSave.setOnClickListener(this);
    }

    /**
     * 初始化不同状态下不同的UI
     */
    private void setupViewByDetail(View root) {
        // The adapter shows every device from DeviceUtils, whether or not it is bound to this
        // zone. Bound rows are marked later by setBoundDeviceActivated.
        List<GPSDevice> deviceList = DeviceUtils.getDevicesList();
        mAdapter = new DeviceAdapter(deviceList);
        mRecyclerView.setAdapter(mAdapter);

        // Bundle.getInt returns 0 when "view_type" is absent. Only DETAIL turns on the block
        // below; any other value keeps the plain layout without a save listener or item clicks.
        mMode = getArguments().getInt("view_type");
        mZoneType = getArguments().getInt("zone_type", 1);

        if (mMode == NewZoneActivity.DETAIL) {
            mZoneSave.setVisibility(View.GONE);
            root.findViewById(R.id.new_zone_line).setVisibility(View.VISIBLE);
            root.findViewById(R.id.new_zone_title_user).setVisibility(View.VISIBLE);
            ZoneItem zoneItem = getArguments().getParcelable("zone_item");

            // Detail mode needs a "zone_item" parcelable. Without it the fragment cannot know the
            // zone and fails at once.
            if (zoneItem == null) throw new IllegalArgumentException();
            mZoneId = zoneItem.getId();

            mZoneName.setText(zoneItem.getName());

            if (mZoneType <= 1) {
                // Example: a radius of 800 gives progress 300. Then setProgress fires
                // onProgressChanged, which sets mRadius back to 500 + 300 = 800 and tells the
                // listener.
                int radius = (int) GMapUtils.toRadiusMeters(zoneItem.getCenter(), zoneItem.getRadius());
                int progress = radius - DEFAULT_RADIUS;
                // setProgress with the bar's current value of 0, or a negative one it clamps to 0,
                // does not fire onProgressChanged, so the map would not get the radius. It is
                // pushed to the listener directly. Other values reach it through onProgressChanged.
                if(progress <= 0) mListener.onRadiusChange(radius);
                mRadiusControl.setProgress(progress);
            } else {
                // Zone types above 1 have no radius, so the radius controls are hidden.
                mRadiusLayout.setVisibility(View.GONE);
            }
            // Detail mode is read-only: the name and radius cannot be edited, and only the device
            // bindings can change.
            mZoneName.setEnabled(false);
            mRadiusControl.setEnabled(false);

            // The bound devices are only requested when there is a network and at least one device
            // row to mark.
            if (MainUtils.networkIsOnline(getActivity()) && mAdapter.getItemCount() > 0) {
                mPresenter.getBoundDeviceByFence(mZoneId);
            }
            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Saved before the dialog opens because the success callbacks come later and need to know
        // which row to update.
        mSelectDevicePosition = position;
        String serialNumber = mAdapter.getItem(position).getSerialNumber();
        // A tap toggles the binding: an activated row asks to unbind and any other row asks to
        // bind.
        if (mAdapter.isActivated(position)) {
            unbindFenceToDevice(serialNumber);
        } else {
            bindFenceToDevice(serialNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_zone_save:
                // The save button only has a listener in create mode. An empty name stops the save
                // with a toast and sends nothing.
                if (mZoneName.isEmpty()) {
                    ViewUtils.shortToast(
                            getActivity(),
                            getString(R.string.zone_name_empty)
                    );
                } else {
                    addNewZone();
                }
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the confirm button closes the dialog, shows a
     * non-cancellable loading dialog and sends the request with mZoneId. Cancel just closes the
     * dialog.
     */
    public void bindFenceToDevice(final String serialNumber) {
        DialogUtils.Message.multipleChoice(
                getActivity(),
                getString(R.string.zone_ask_bind),
                getString(R.string.word_bind),
                getString(R.string.word_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.Message.dismiss();
                        showLoading(getString(R.string.word_loading), false);
                        mPresenter.bindFenceToDevice(mZoneId, serialNumber);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.Message.dismiss();
                    }
                }
        );
    }

    /**
     * Works like bindFenceToDevice but sends an unbind request for the same zone and serial
     * number.
     */
    public void unbindFenceToDevice(final String serialNumber) {
        DialogUtils.Message.multipleChoice(
                getActivity(),
                getString(R.string.zone_ask_unbind),
                getString(R.string.zone_word_unbind),
                getString(R.string.word_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.Message.dismiss();
                        showLoading(getString(R.string.word_loading), false);
                        mPresenter.unbindFenceToDevice(mZoneId, serialNumber);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.Message.dismiss();
                    }
                }
        );
    }

    /**
     * The zone is described by two points: the centre and one point at the radius. Fewer than two
     * points means the JSON build failed, so the save stops with an error toast.
     */
    private void addNewZone() {
        String zoneName = mZoneName.getValue();
        JSONArray points = getPoints();
        if (points == null || points.length() < 2) {
            ViewUtils.longToast(getActivity(), getString(R.string.zone_has_error));
            return;
        }
        // Sends a literal 1 and the datum name "WGS84" with the name and points.
        mPresenter.addNewFence(zoneName, points, 1, "WGS84");
    }

    /**
     * The host must be a NewZoneActivity, otherwise the cast throws ClassCastException.
     */
    private void setHasChange() {
        ((NewZoneActivity) getActivity()).setHasChange(true);
    }

    /**
     * Center first, then a point mRadius away from it. Coordinates are strings with six decimals
     * and a dot in any locale, so 37.4219983 becomes "37.421998".
     */
    @NonNull
    private JSONArray getPoints() {
        // Uses the host activity's current centre and mRadius. If the seek bar never moved,
        // mRadius is still 500.
        LatLng center = ((NewZoneActivity) getActivity()).getZoneCenter();
        LatLng radiusPoint = GMapUtils.toRadiusLatLng(center, mRadius);
        DecimalFormat df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US));
        JSONArray result = new JSONArray();
        JSONObject point1 = new JSONObject();
        try {
            point1.put("Lat", df.format(center.latitude));
            point1.put("Lng", df.format(center.longitude));
            result.put(point1);
            JSONObject point2 = new JSONObject();
            point2.put("Lat", df.format(radiusPoint.latitude));
            point2.put("Lng", df.format(radiusPoint.longitude));
            result.put(point2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /* ----- 圆形围栏半径改变 ----- */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for setProgress calls alike. Example: progress 250 gives mRadius
        // 750, which is sent to the listener right away.
        mRadius = DEFAULT_RADIUS + progress;
        mListener.onRadiusChange(mRadius);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Receives the radius as DEFAULT_RADIUS plus the seek bar progress, or as the stored zone
     * radius when that maps to a progress of 0 or less.
     */
    public interface OnRadiusChangeListener {
        void onRadiusChange(int radius);
    }
}
