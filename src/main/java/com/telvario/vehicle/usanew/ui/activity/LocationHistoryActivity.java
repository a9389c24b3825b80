/*
 * Shows a device's location history on a Google Map: the user picks a day and a start and end
 * time, and the activity asks HistoryPresenter for the GPS points in that window. The presenter
 * answers through the HistoryView callbacks; on success a dialog offers playback, and play() draws
 * the route, a head marker on the first point and a dot marker on every later point. Tapping a
 * marker shows that point's address, date, time and mode in the information panel, which
 * cross-fades with the option panel. The map wrapper exists only after onMapReady runs, so
 * playback depends on the map having loaded.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.animation.CrossFadeListener;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.hanler.map.HandlerGoogleMap;
import com.telvario.vehicle.usanew.mode.presenter.HistoryPresenter;
import com.telvario.vehicle.usanew.mode.view.HistoryView;
import com.telvario.vehicle.usanew.reveiver.AddressResultReceiver;
import com.telvario.vehicle.usanew.services.FetchAddressIntentService;
import com.telvario.vehicle.usanew.util.DialogUtils;
import com.telvario.vehicle.usanew.util.GMapUtils;
import com.telvario.vehicle.usanew.util.HImageLoader;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;
import com.telvario.vehicle.usanew.util.ViewUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocationHistoryActivity extends BaseActivity implements HistoryView, DatePickerDialog
        .OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {


    private HandlerGoogleMap mHandlerGoogleMap;
    /**
     * Day, month and year hold the chosen date, with month 0-based as in Calendar; the hours are
     * 24-hour values. These fields start at today, 00:00 and 23:59 in initDefault and change
     * through the pickers.
     */
    int day, month, year, startHour, startMinute, endHour, endMinute;
    private TextView dayIndicator, startTimeIndicator, endTimeIndicator;
    private View mOption, mInformation;
    //    解析过程需要的路径数据
    private List<GPSPoint> mHistoryData;

    //    用于备份当次查询历史数据
    private List<GPSPoint> mTempHistoryData;
    private static final int START_TIME = 1;
    private static final int END_TIME = 2;
    /**
     * Set to START_TIME or END_TIME just before the time picker opens, so onTimeSet knows which
     * bound the picked time belongs to.
     */
    private int mTimeToSet;
    //    暂存备份marker
    private List<Marker> mMarkers;
    /**
     * Taken from the device extra; used as the history query key, the head-portrait lookup key and
     * the head marker's tag.
     */
    private String mSerialNumber;
    private String mDisplayName;
    private int mPower;
    private TextView mInfoAddress;
    private TextView mInfoDate;
    private TextView mInfoTime;
    private AppCompatSeekBar mSeekBar;
    private HistoryPresenter mPresenter;
    /**
     * Keeps the marker click listener from being registered on the map more than once across
     * repeated playbacks.
     */
    private boolean mSetMarkerClickListener;
    private TextView mLocationType;

    // 设置地址数据接收
    private AddressResultReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupView must run before initDefault, because initDefault writes into mInformation and
        // dayIndicator, which setupView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_history);
        setupToolbar();
        setupView();
        initDefault();
        // The map loads asynchronously; mHandlerGoogleMap stays null until onMapReady, and play()
        // needs it.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mPresenter = new HistoryPresenter(this);
    }


    /**
     * Reverse-geocodes in FetchAddressIntentService and writes the result into the address text
     * when it comes back. The receiver is built once and reused, and its Handler is created on the
     * calling thread, so results are delivered there and can touch views.
     */
    protected void fetchAddress(double lat, double lng) {
        if (mReceiver == null)
            mReceiver = new AddressResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    String address = resultData.getString("address");
                    mInfoAddress.setText(address);
                }
            };
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("receiver", mReceiver);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        startService(intent);
    }

    private void initDefault() {
        GPSDevice device;
        // The device extra must be present; its serial number and display name are read right
        // away.
        device = getIntent().getParcelableExtra(ServerEnum.ConstantEnum.EXTRA_ACTIVATED_DEVICE.
                getValue());
        mSerialNumber = device.getSerialNumber();
        mDisplayName = device.getDisplayName();

        TextView infoDeviceNameView = (TextView) mInformation.findViewById(R.id
                .i_location_history_device_name);
        TextView optionDeviceNameView = (TextView) findViewById(R.id.i_location_history_device_name2);

        String deviceName = device.getDisplayName();
        infoDeviceNameView.setText(deviceName);
        optionDeviceNameView.setText(deviceName);
        Calendar now = Calendar.getInstance();
        day = now.get(Calendar.DAY_OF_MONTH);
        month = now.get(Calendar.MONTH);
        year = now.get(Calendar.YEAR);


        // 时 分 是24小时制
        startHour = 0;
        startMinute = 0;
        endHour = 23;
        endMinute = 59;

        setDayText(year, month, day);

    }

    private void setupView() {
        mInformation = findViewById(R.id.location_history_information);
        mInformation.setVisibility(View.GONE);
        mInformation.findViewById(R.id.back_to_option).setOnClickListener
                (this);
        // Consuming every touch makes the seek bar display-only; its progress is set only by
        // displayInformation.
        mInformation.findViewById(R.id.i_location_history_time_seek_bar)
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
        mInfoAddress = (TextView) mInformation.findViewById(R.id.i_location_history_address);
        mLocationType = (TextView) mInformation.findViewById(R.id.i_location_history_type);
        mInfoDate = (TextView) mInformation.findViewById(R.id.i_location_history_date);
        mInfoTime = (TextView) mInformation.findViewById(R.id.i_location_history_time);
        mSeekBar = (AppCompatSeekBar) mInformation.findViewById(R.id.i_location_history_time_seek_bar);

        mOption = findViewById(R.id.location_history_option);
        mOption.findViewById(R.id.go_to_information).setOnClickListener(this);


        dayIndicator = (TextView) findViewById(R.id.location_history_day_indicator);
        startTimeIndicator = (TextView) findViewById(R.id.location_history_start_time_indicator);
        endTimeIndicator = (TextView) findViewById(R.id.location_history_end_time_indicator);
        dayIndicator.setOnClickListener(this);
        startTimeIndicator.setOnClickListener(this);
        endTimeIndicator.setOnClickListener(this);
        findViewById(R.id.location_history_search_btn).setOnClickListener(this);

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Updates the label first, then stores the new date for the next query and for the
        // picker's starting value.
        setDayText(year, monthOfYear, dayOfMonth);
        this.year = year;
        month = monthOfYear;
        day = dayOfMonth;

    }

    private void setDayText(int year, int monthOfYear, int dayOfMonth) {
        // Pads day and month to two digits and adds 1 to the 0-based month: monthOfYear 0 and
        // dayOfMonth 5 give "05/01/" followed by the year.
        dayIndicator.setText(String.format("%s/%s/%s", dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth, monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1), year));
    }

    /**
     * Converts a 24-hour value to a 12-hour clock value: 0 gives 12, 12 stays 12, 13 gives 1 and
     * 23 gives 11.
     */
    private int getHour(int hour) {
        if (hour < 12) {
            return hour == 0 ? 12 : hour;
        } else {
            return hour == 12 ? 12 : hour - 12;
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // return time is 24 hours
        String amPm = view.getTime().isAM() ? "AM" : "PM";
        String time = String.format("%s:%s %s", getHour(hourOfDay), minute < 10 ? ("0" + minute) : minute, amPm);
        // Any value other than START_TIME, including the initial 0, is treated as the end time.
        if (mTimeToSet == START_TIME) {
            startHour = hourOfDay;
            startMinute = minute;
            startTimeIndicator.setText(time);
        } else {
            endHour = hourOfDay;
            endMinute = minute;
            endTimeIndicator.setText(time);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_to_option:
                showOption();
                break;
            case R.id.go_to_information:
                showInformation();
                break;

            case R.id.location_history_day_indicator:
                // Opens the picker at the currently stored date, so reopening it starts from the
                // last choice.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day);
                datePickerDialog.show(getFragmentManager(), "datePickerDialog");
                break;

            case R.id.location_history_start_time_indicator:
                mTimeToSet = START_TIME;
                showTimePicker();
                break;

            case R.id.location_history_end_time_indicator:
                mTimeToSet = END_TIME;
                showTimePicker();
                break;

            case R.id.location_history_search_btn:
                readyViewHistory();
                break;

        }

    }

    private void showInformation() {
        // Fades the option panel out over 500 ms, then shows the information panel at full alpha
        // and removes the option panel from layout.
        mOption.animate().alpha(0f).setDuration(500).setListener(new CrossFadeListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mInformation.setAlpha(1f);
                mInformation.setVisibility(View.VISIBLE);
                mOption.setVisibility(View.GONE);
            }
        }).start();
    }

    private void showOption() {
        // The reverse of showInformation; it also makes the go_to_information button visible again
        // so the user can return to the last playback.
        mInformation.animate().alpha(0f).setListener(new CrossFadeListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mInformation.setVisibility(View.GONE);
                mOption.setAlpha(1f);
                mOption.setVisibility(View.VISIBLE);
                (mOption.findViewById(R.id.go_to_information)).setVisibility(View
                        .VISIBLE);
            }
        }).setDuration(500).start();
    }

    private void showTimePicker() {

        // The picker always opens at 0:00 in 12-hour mode, whatever bound is already set.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance
                (this, 0, 0, false);
        timePickerDialog.show(getFragmentManager(), "timePickerDialog");

    }

    /**
     * Builds both bounds in seconds from the same Calendar, with the start at second 0 and the end
     * at second 59. The defaults give 00:00:00 to 23:59:59, a span of 86399 s. Equal start and end
     * minutes still pass: 10:00 to 10:00 becomes 10:00:00 to 10:00:59. A start after the end, such
     * as 10:00 to 09:30, shows an error toast and sends no query.
     */
    private void readyViewHistory() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, startHour, startMinute, 0);
        long startTime = calendar.getTimeInMillis() / 1000;
        calendar.set(year, month, day, endHour, endMinute, 59);
        long endTime = calendar.getTimeInMillis() / 1000;
        if (startTime >= endTime) {
            ViewUtils.shortToast(this, getString(R.string.history_time_error_above));
        } else {
            DialogUtils.Loading.show(this, getString(R.string.word_loading), false);
            mPresenter.getHistoryGPSPoint(mSerialNumber, startTime, endTime);
        }
    }


    /**
     * Clears the map and markers from any earlier playback, moves the pending points into
     * mHistoryData, and draws the new route. It reads the first point, so it needs a non-empty
     * list and a ready map.
     */
    private void play() {
        if (mMarkers == null) {
            mMarkers = new ArrayList<>();
        } else {
            mHandlerGoogleMap.clear();
            mMarkers.clear();
        }

        // Must come before displayInformation and the drawing below, which all read mHistoryData.
        copyHistoryData();
        displayInformation(0);
        showInformation();

        Bitmap headPortrait = HImageLoader.getInstance().getBitmap(mSerialNumber);
        Bitmap icon = GMapUtils.getHeadPortraitBitmap(this, mDisplayName, mPower, headPortrait);
        // 播放路线 添加头像标识
        mMarkers.add(mHandlerGoogleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .position(MainUtils.parseLatLngFromGPSPoint(mHistoryData.get(0))), mSerialNumber));

        mHandlerGoogleMap.animateMoveCameraAndSetZoom(MainUtils.parseLatLngFromGPSPoint(mHistoryData.get(0)), 15f);
        List<LatLng> points = MainUtils.parseLatLngListFromGPSPoints(mHistoryData);
        // 添加播放路线
        mHandlerGoogleMap.addPolyLine(new PolylineOptions().width(8).color(Color.parseColor("#838486"))
                .addAll(points));

        // 筛选每个点 并添加
        BitmapDescriptor dotIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_dot_marker);
        // Starts at 1 because point 0 already has the head marker; the dot for point i lands at
        // mMarkers index i. With 5 points, markers 0 to 4 match points 0 to 4, which is what
        // onMarkerClick relies on.
        for (int i = 1; i < mHistoryData.size(); i++) {
            mMarkers.add(mHandlerGoogleMap.addMarker(new MarkerOptions().position(points.get(i)).icon(dotIcon)));
        }

        if (!mSetMarkerClickListener) {
            mSetMarkerClickListener = true;
            mHandlerGoogleMap.setOnMarkerClickListener(this);
        }
    }


    /**
     * Compares the selected query date, not a point's timestamp, with the current date.
     */
    private boolean isToday() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);


        if (day == this.day && month == this.month && year == this.year) {

            return true;
        }

        return false;
    }

    /**
     * Starts the asynchronous address lookup first, then fills the date, time, seek bar and mode
     * fields at once; the address text updates later when the service replies.
     */
    private void displayInformation(int position) {
        GPSPoint gpsPoint = mHistoryData.get(position);
        // 需要先进行  经纬度-->地址解析异步操作
        fetchAddress(gpsPoint.getLat(), gpsPoint.getLng());

        //需要转成时间戳
        long time = gpsPoint.getTime() * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));

        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        String date;
        if (isToday()) {
            date = getString(R.string.word_today);
        } else {
            sdf.applyPattern("dd/MM/yyyy:");
            date = sdf.format(calendar.getTime());
        }

        mInfoDate.setText(date);
        sdf.applyPattern("h:mm a");
        mInfoTime.setText(sdf.format(calendar.getTime()));
        // The seek bar shows the hour of day: a point at 14:30 gives progress 14.
        mSeekBar.setProgress(calendar.get(Calendar.HOUR_OF_DAY));
        String type = getString(R.string.label_location) + gpsPoint.getModeString();

        SpannableString spannableString = new SpannableString(type);
        // Colors the text before the first colon black, so the combined label and mode text must
        // contain a colon for the span end to be valid.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, type.indexOf(":"), 0);
        mLocationType.setText(spannableString);

    }

    // 复制一份历史数据 用于播放
    private void copyHistoryData() {

        if (mHistoryData == null) {
            mHistoryData = new ArrayList<>(mTempHistoryData);
            mTempHistoryData.clear();

        } else {
            mHistoryData.clear();
            mHistoryData.addAll(new ArrayList<>(mTempHistoryData));
            mTempHistoryData.clear();
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        mHandlerGoogleMap = new HandlerGoogleMap(map);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Because mMarkers and mHistoryData share indexes, the marker's position in the list is
        // the point to display. Returning true consumes the click so the map's default marker
        // behavior does not run; markers not in the list fall through with false.
        int index = mMarkers.indexOf(marker);
        if (index != -1) {
            displayInformation(index);
            mHandlerGoogleMap.animateMoveCamera(marker
                    .getPosition());
            return true;
        }
        return false;


    }

    @Override
    public void noGPSData() {
        // Each presenter callback first dismisses the loading dialog shown by readyViewHistory.
        DialogUtils.Loading.dismiss();
        DialogUtils.Message.singleChoice(this, getString(R.string.history_no_data), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.Message.dismiss();
            }
        });
    }

    @Override
    public void queryGPSFailure() {
        DialogUtils.Loading.dismiss();
        DialogUtils.Message.singleChoice(this, getString(R.string.history_query_failure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.Message.dismiss();

            }
        });
    }

    @Override
    public void queryGPSSuccess(final List<GPSPoint> points) {
        DialogUtils.Loading.dismiss();
        DialogUtils.Message.multipleChoice(this, getString(R.string.history_show), getString(R
                .string.word_play), getString(R.string.word_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.Message.dismiss();
                // The points are kept only once the user chooses play; cancelling leaves any
                // earlier playback on the map untouched.
                mTempHistoryData = points;
                play();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.Message.dismiss();
            }
        });

    }

    private void changeDialogType(int type, String msg) {

    }

    private void getDevicePower() {

    }


    private void viewHistoryData() {

    }


    private void showLoadingDialog() {

    }

}
