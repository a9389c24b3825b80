/*
 * Lists one GPS device's notification events for one calendar day, loaded through
 * NotificationsPresenter, which answers through the NotificationsView callbacks. onCreate sets the
 * day to today and takes the device serial from the intent. onStart runs the first load once, and
 * later loads come from the date picker, the device dialog and swipe-to-refresh, all through
 * queryData. The callbacks stop the refresh spinner and update the list, the empty view or a
 * toast. A switch also subscribes or unsubscribes the user's push topic in Firebase Messaging.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.adapter.NotificationAdapter;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.NotificationBean;
import com.telvario.vehicle.usanew.mode.presenter.NotificationsPresenter;
import com.telvario.vehicle.usanew.mode.view.NotificationsView;
import com.telvario.vehicle.usanew.ui.widget.VerticalSpaceItemDecoration;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;
import com.telvario.vehicle.usanew.util.ViewUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.List;

public class NotificationsActivity extends BaseActivity implements NotificationsView,
        SwipeRefreshLayout.OnRefreshListener,
        DatePickerDialog.OnDateSetListener {

    private NotificationsPresenter mPresenter;
    private View mEmptyView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mNotificationsView;
    private NotificationAdapter mNotificationAdapter;
    /**
     * mMonth is zero-based, as Calendar uses; mSelectedDevice is the dialog's chosen index into
     * mOtherDeviceList.
     */
    private int mYear, mMonth, mDay, mSelectedDevice;
    /**
     * Guards the first load so that later onStart calls, such as returning to the screen, do not
     * reload.
     */
    private boolean mInitialized;
    private String mCurrentSerialNumber;
    /**
     * Start and end of the selected day, in epoch seconds.
     */
    private long mStart, mEnd;
    private List<GPSDevice> mOtherDeviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        mPresenter = new NotificationsPresenter(this);
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The activated device extra is read without a null check, so the launcher must supply it.
        GPSDevice device = getIntent().getParcelableExtra(ServerEnum.ConstantEnum.EXTRA_ACTIVATED_DEVICE.getValue());
        mCurrentSerialNumber = device.getSerialNumber();
        setupToolbar();
        setupView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select_date:
                // The picker opens on the day currently shown, and its result arrives in
                // onDateSet.
                DatePickerDialog dialog = DatePickerDialog.newInstance(this, mYear, mMonth, mDay);
                dialog.show(getFragmentManager(), "DatePickerDialog");
                return true;
            case R.id.menu_other_device:
                showOtherDeviceDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOtherDeviceDialog() {
        // The device list is fetched on first use and reused for every later dialog.
        if (mOtherDeviceList == null) {
            mOtherDeviceList = DeviceUtils.getDevicesList();
        }

        String[] items = new String[mOtherDeviceList.size()];
        // If no device matches the current serial, the first entry is preselected.
        int initSelectItem = 0;
        for (int i = 0; i < mOtherDeviceList.size(); i++) {
            GPSDevice item = mOtherDeviceList.get(i);
            items[i] = item.getDisplayName();
            if (item.getSerialNumber().equals(mCurrentSerialNumber)) {
                initSelectItem = i;
            }
        }
        // OK without touching the list keeps the preselected device
        mSelectedDevice = initSelectItem;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.word_choice_other_device);
        builder.setNegativeButton(getString(R.string.word_cancel), null);
        builder.setPositiveButton(R.string.word_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK switches to the chosen device and reloads with the spinner shown.
                GPSDevice item = mOtherDeviceList.get(mSelectedDevice);
                mCurrentSerialNumber = item.getSerialNumber();
                queryData(false);
            }
        });
        builder.setSingleChoiceItems(items, initSelectItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Selecting an entry only records its index; nothing changes until OK, and Cancel
                // discards the choice.
                mSelectedDevice = which;
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mInitialized) {
            mInitialized = true;
            // The first query is posted to the refresh layout so it runs after the view is
            // attached and the spinner can show.
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    queryData(false);
                }
            });
        }
    }

    private void setupView() {
        mEmptyView = findViewById(android.R.id.empty);
        mNotificationsView = findViewById(R.id.recycler_view_notifications);
        // Converts 5dp to pixels for the gap between list items.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mNotificationsView.addItemDecoration(new VerticalSpaceItemDecoration(space));

        mRefreshLayout = findViewById(R.id.refresh_notification_layout);
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#306AD5"));
        mRefreshLayout.setOnRefreshListener(this);

        Switch notificationSwitch = findViewById(R.id.notification_switch);
        final PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();
        // The switch shows the stored "push_notification" flag. Toggling it subscribes to or
        // unsubscribes from the topic "PUSH_" plus the stored userId, so userId 42 gives
        // "PUSH_42", and saves the new state.
        notificationSwitch.setChecked(preferencesUtils.getBoolean("push_notification"));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String userId = preferencesUtils.getString("userId");
                String topic = String.format("PUSH_%s", userId);
                if (isChecked) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    preferencesUtils.putBoolean("push_notification", true);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    preferencesUtils.putBoolean("push_notification", false);
                }
            }
        });
    }

    private void queryData(boolean silent) {
        // Swipe refresh passes silent=true because the layout is already showing its own spinner.
        if (!silent) {
            mRefreshLayout.setRefreshing(true);
        }

        setRequestTime();
        mPresenter.getEventByTimePeriod(mCurrentSerialNumber, mStart, mEnd);
    }

    /**
     * The range covers the selected day in the device's time zone. Milliseconds left over from
     * getInstance are dropped by the division, so on a day without a clock change mEnd minus
     * mStart is 86399.
     */
    private void setRequestTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, mDay, 0, 0, 0); //设置开始日期
        mStart = calendar.getTimeInMillis() / 1000;
        calendar.set(mYear, mMonth, mDay, 23, 59, 59); //设置结束日期
        mEnd = calendar.getTimeInMillis() / 1000;
    }

    /**
     * The adapter does not exist until the first successful query.
     */
    private void clearAdapter() {
        if (mNotificationAdapter != null) {
            mNotificationAdapter.clear();
        }
    }

    @Override
    public void onRefresh() {
        queryData(true);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        queryData(false);
    }

    @Override
    public void noEvent() {
        mRefreshLayout.setRefreshing(false);
        clearAdapter();
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void queryEventFailure() {
        // Empties the list but leaves the empty view as it was, and reports the failure in a
        // toast.
        mRefreshLayout.setRefreshing(false);
        clearAdapter();
        ViewUtils.longToast(this, getString(R.string.word_request_error));
    }

    @Override
    public void queryEventSuccess(List<NotificationBean> list) {
        // The first success creates and attaches the adapter, and later ones replace its data. The
        // list is sorted in both cases.
        mEmptyView.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);

        if (mNotificationAdapter == null) {
            mNotificationAdapter = new NotificationAdapter(this, list);
            mNotificationAdapter.sort();
            mNotificationsView.setAdapter(mNotificationAdapter);
        } else {
            mNotificationAdapter.replaceData(list);
            mNotificationAdapter.sort();
        }
    }
}
