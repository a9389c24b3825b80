/*
 * Lists the alert zones for the device passed in the launching intent and lets the user add,
 * refresh and delete them. On creation it asks the presenter for the device's last point and for
 * all zones, and the presenter's callbacks fill the adapter. The device point serves both as the
 * adapter's reference location and as the start position handed to the new-zone screen. A delete
 * asks for confirmation and goes by the zone's id; a successful delete, or RESULT_OK from the
 * new-zone screen, reloads the list.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.adapter.ZoneAlertsAdapter;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.entity.ZoneItem;
import com.telvario.vehicle.usanew.mode.presenter.ZoneAlertsPresenter;
import com.telvario.vehicle.usanew.mode.view.ZoneAlertsView;
import com.telvario.vehicle.usanew.ui.fragment.ZoneListFragment;
import com.telvario.vehicle.usanew.util.DialogUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;
import com.telvario.vehicle.usanew.util.ViewUtils;

import java.util.List;

public class ZoneAlertsActivity extends BaseActivity implements ZoneAlertsView, View.OnClickListener {
    /**
     * Request code for the new-zone screen; only a RESULT_OK reply with it reloads the zones.
     */
    public static final int REQUEST_CODE_REFRESH = 11;

    private ZoneAlertsAdapter mAdapter;
    private String mSerialNumber;
    private GPSPoint mDeviceGPSPoint;

    private ZoneAlertsPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_alerts);

        setupToolbar();
        setupView();
        // Must run before the last-point request below, which sends mSerialNumber.
        initCurrentDevice();

        // setupView has already run, so mAdapter exists before any presenter callback can arrive.
        mPresenter = new ZoneAlertsPresenter(this, this);

        // Get the current activated device's current place.
        mPresenter.getLastPointByDevice(mSerialNumber);

        // Get all of Zones.
        mPresenter.getAllFence(false);
    }

    private void initCurrentDevice() {
        Intent intent = getIntent();
        // The intent must carry the activated device under this key; without it activatedDevice is
        // null and the next line throws.
        GPSDevice activatedDevice = intent.getParcelableExtra(ServerEnum.ConstantEnum.EXTRA_ACTIVATED_DEVICE.getValue());
        mSerialNumber = activatedDevice.getSerialNumber();
    }

    private void setupView() {
        // The list fragment comes from the layout set in onCreate, so this has to run after
        // setContentView.
        final ZoneListFragment fragment = (ZoneListFragment) getSupportFragmentManager().findFragmentById(R.id.list);
        fragment.setEmptyText(getString(R.string.word_no_data));

        mAdapter = new ZoneAlertsAdapter(this, mDeleteBtnListener);
        fragment.setListAdapter(mAdapter);
        fragment.getListView().setRecyclerListener(mAdapter.getRecycleListener());
        findViewById(R.id.btn_remove_zone).setOnClickListener(this);
    }

    private final ZoneAlertsAdapter.OnDeleteBtnClickListener mDeleteBtnListener = new ZoneAlertsAdapter.OnDeleteBtnClickListener() {
        @Override
        public void onDeleteClick(final int position) {
            showDeleteDialog(position);
        }
    };

    private void showDeleteDialog(final int position) {
        String format = getString(R.string.zone_ask_delete);
        String message = String.format(format, mAdapter.getItem(position).getName());
        new AlertDialog.Builder(this).setMessage(message).setTitle(R.string.word_warning)
                .setPositiveButton(getString(R.string.word_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The zone is looked up by its position only when Delete is pressed;
                        // Cancel just closes the dialog.
                        deleteZone(position);
                    }
                }).setNegativeButton(getString(R.string.word_cancel), null).show();
    }

    private void deleteZone(int position) {
        int id = mAdapter.getItem(position).getId();
        mPresenter.deleteFence(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REFRESH && resultCode == RESULT_OK) {
            mPresenter.getAllFence(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alert, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.alert_add_new_zone:
                Intent newZoneIntent = new Intent(this, NewZoneActivity.class);
                // Start activity to create a new item.
                newZoneIntent.putExtra(NewZoneActivity.EXTRA_VIEW_TYPE, NewZoneActivity.ADD);
                // Without a known device point the new-zone screen gets no Lat and Lng extras.
                if (mDeviceGPSPoint != null) { // Current's place.
                    newZoneIntent.putExtra("Lat", mDeviceGPSPoint.getLat());
                    newZoneIntent.putExtra("Lng", mDeviceGPSPoint.getLng());
                }
                startActivityForResult(newZoneIntent, REQUEST_CODE_REFRESH);
                // Returning true consumes the item, while the refresh case reloads and still falls
                // through to the superclass call.
                return true;
            case R.id.menu_refresh:
                mPresenter.getAllFence(true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The remove-zone button deletes nothing itself; it only toggles the adapter's mode.
        mAdapter.switchMode();
    }

    @Override
    public void noFenceData() {
        // An empty result clears any zones shown before.
        mAdapter.clear();
    }

    @Override
    public void queryFenceFailure() {
        DialogUtils.Message.singleChoice(this, getString(R.string.zone_query_faliure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.Message.dismiss();
            }
        });
    }

    @Override
    public void queryFenceSuccess(List<ZoneItem> data) {
        // Clearing first replaces the list rather than appending, so repeated reloads do not
        // duplicate zones.
        mAdapter.clear();
        mAdapter.addAll(data);
    }

    @Override
    public void queryGPSSuccess(GPSPoint point) {
        mDeviceGPSPoint = point;
        // setupView creates the adapter in onCreate before any request is sent, so this check only
        // matters if that order changes.
        if (mAdapter != null) {
            mAdapter.setDeviceLocation(new LatLng(point.getLat(), point.getLng()));
        }
    }

    @Override
    public void deleteZoneFailure() {
        ViewUtils.shortToast(this, getString(R.string.word_delete_failure));
    }

    @Override
    public void deleteZoneSuccess() {
        ViewUtils.shortToast(this, getString(R.string.word_delete_success));
        // Reloading after success drops the deleted zone from the list.
        mPresenter.getAllFence(true);
    }
}
