/*
 * Shows the user's GPS devices over a Google map, inside a navigation drawer and a sliding-up
 * panel. On creation it builds the views, requests the map asynchronously and asks HomePresenter
 * for the devices, or for a token update first; the presenter answers through the HomeView
 * callbacks. Those callbacks fill both the compact device list and the detail list from the same
 * list. Tapping a device row requests its last point and, on success, draws a marker and moves the
 * camera, while mPendingRequests stops a device from being requested twice at once. A drawer menu
 * choice is stored and acted on only after the drawer has closed, and the current detail device is
 * passed to the chosen screen.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.adapter.DeviceAdapter;
import com.telvario.vehicle.usanew.adapter.DeviceDetailAdapter;
import com.telvario.vehicle.usanew.adapter.NavMenuAdapter;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.entity.MenuBean;
import com.telvario.vehicle.usanew.hanler.map.HandlerGoogleMap;
import com.telvario.vehicle.usanew.listener.RecyclerItemClickListener;
import com.telvario.vehicle.usanew.mode.presenter.HomePresenter;
import com.telvario.vehicle.usanew.mode.view.HomeView;
import com.telvario.vehicle.usanew.services.HelperServices;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.DialogUtils;
import com.telvario.vehicle.usanew.util.GMapUtils;
import com.telvario.vehicle.usanew.util.HImageLoader;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;
import com.telvario.vehicle.usanew.util.ViewUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own presenter view, map-ready callback, menu-list listener, marker listener and
 * button listener, so every one of those events lands in a method of this class.
 */
public class HomeActivity extends BaseActivity implements HomeView, OnMapReadyCallback, AdapterView.OnItemClickListener,
        GoogleMap.OnMarkerClickListener, View.OnClickListener {


    /**
     * Static flag read and then cleared in onRestart; when it is true on returning to this screen,
     * the lists are reloaded. Being static, it can be set without a reference to this activity.
     */
    public static boolean hasUpdateDevice = false;

    // 侧边栏关闭时要打开的菜单项
    private int mItemToOpenWhenDrawerCloses = -1;

    /**
     * Compact device list shown while the panel is not expanded. It is looked up only in
     * setupRecyclerView, so it stays null until the first non-empty device query, which is why the
     * panel listener null-checks it.
     */
    private RecyclerView mRecyclerView;

    /**
     * Detail list shown when the panel is expanded; its current device is the one every drawer
     * screen receives.
     */
    private RecyclerView mRecyclerDevicesDetail;

    /**
     * Built once in setupRecyclerView from the same list as mDeviceAdapter. Holds the current
     * device serial, which is also stored under the "current_device" preference.
     */
    private DeviceDetailAdapter mDetailAdapter;

    // 侧边栏布局
    private DrawerLayout mDrawerLayout;

    // 侧边栏触发的时候,同步 Action Bar 的状态
    private ActionBarDrawerToggle mDrawerToggle;

    private SlidingUpPanelLayout mSlidingUpPanelLayout;

    // 地图操作工具类
    private HandlerGoogleMap mHandlerGoogleMap;

    /**
     * Created on the first non-empty device query and null until then; onItemClick treats null the
     * same as an empty list.
     */
    private DeviceAdapter mDeviceAdapter;

    // 请求队列
    private HashMap<String, Boolean> mPendingRequests;

    /**
     * Created in setupView, which onCreate runs before initData uses the presenter.
     */
    private HomePresenter mPresenter;

    // 图片点击动画
    private Animation mImageViewClickAnimation;

    // 当侧边栏被滑动的时候,触发(Drawer 关闭/打开)
    private final DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        // initDrawerToggle registers this listener rather than the toggle, so each drawer event is
        // forwarded by hand to keep the toolbar icon in step with the drawer.
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (mDrawerToggle != null) {
                mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (mDrawerToggle != null) {
                mDrawerToggle.onDrawerOpened(drawerView);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (mDrawerToggle != null) {
                mDrawerToggle.onDrawerClosed(drawerView);
            }
            // The menu choice is acted on here rather than in onItemClick, so the new screen
            // starts after the drawer has closed. Example: tapping Settings stores
            // R.id.menu_settings and calls closeDrawers(); when the close completes, that id maps
            // to SettingActivity.
            Class clz = null;
            // -1 means no pending choice. Generated resource ids are positive, so any stored id
            // passes this test.
            if (mItemToOpenWhenDrawerCloses > 0) {   // launch new activity
                switch (mItemToOpenWhenDrawerCloses) {   // 启动适合的
                    case R.id.menu_real_time_track:
                        clz = TrackerActivity.class;
                        break;
                    case R.id.menu_location_history:
                        clz = LocationHistoryActivity.class;
                        break;
                    case R.id.menu_alerts:
                        clz = ZoneAlertsActivity.class;
                        break;
                    case R.id.menu_notifications:
                        clz = NotificationsActivity.class;
                        break;
                    case R.id.menu_command:
                        clz = OnlineCommandActivity.class;
                        break;
                    case R.id.menu_navigating:
                        clz = NavigatingActivity.class;
                        break;
                    case R.id.menu_settings:
                        clz = SettingActivity.class;
                        break;
                    case R.id.menu_account_manage:
                        clz = AccountManageActivity.class;
                        break;
                    case R.id.menu_logout:
                        // logout finishes this activity, so the method returns without starting a
                        // screen.
                        logout();
                        return;
                    default:
                        break;
                }
                // Cleared so that a later close by swipe or outside tap does not reopen the same
                // screen.
                mItemToOpenWhenDrawerCloses = -1;
            }

            if (clz != null) {
                // Every screen opened from the menu needs the device chosen in the detail list.
                // The device travels as the EXTRA_ACTIVATED_DEVICE extra.
                if (mDetailAdapter.getCurrentDevice() != null) {
                    Intent intent = new Intent(HomeActivity.this, clz);
                    intent.putExtra(ServerEnum.ConstantEnum.EXTRA_ACTIVATED_DEVICE.getValue(),
                            mDetailAdapter.getCurrentDevice());
                    startActivity(intent);
                } else {
                    showNoSelectedDevice();
                }
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (mDrawerToggle != null) {
                mDrawerToggle.onDrawerStateChanged(newState);
            }
        }
    };

    // 上滑面板状态变化时,切换设备列表和设备详情列表的显示
    private final SlidingUpPanelLayout.PanelSlideListener mPanelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {

        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                        SlidingUpPanelLayout.PanelState newState) {
            // Only EXPANDED shows the detail list; collapsed, anchored, hidden and dragging all
            // show the compact list. INVISIBLE keeps the hidden list's layout space.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (mRecyclerView != null)
                    mRecyclerView.setVisibility(View.INVISIBLE);
                if (mRecyclerDevicesDetail != null)
                    mRecyclerDevicesDetail.setVisibility(View.VISIBLE);
            } else {
                if (mRecyclerView != null)
                    mRecyclerView.setVisibility(View.VISIBLE);
                if (mRecyclerDevicesDetail != null)
                    mRecyclerDevicesDetail.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupView must come before initData because it creates the presenter. The map arrives
        // later through onMapReady, so device taps and map buttons can happen while
        // mHandlerGoogleMap is still null, and both paths check for that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupView();
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(this);
        initData();

        final PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();
        final boolean bPushEnabled = preferencesUtils.getBoolean("push_notification");
        // The push topic is per user: with userId "42" the topic is "PUSH_42". logout unsubscribes
        // from the same name.
        if (bPushEnabled) {
            String userID = preferencesUtils.getString("userId");
            String topic = String.format("PUSH_%s", userID);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    @Override
    protected void onRestart() {
        // Runs when returning from another screen. The flag is cleared whether or not it was set,
        // so each update causes at most one reload.
        super.onRestart();
        if (hasUpdateDevice) {
            updateDeviceList();
        }
        hasUpdateDevice = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the HelperServices started in initData; logout stops it as well.
        stopService(new Intent(this, HelperServices.class));
    }

    private void updateDeviceList() {
        // Once the adapters exist, the list is read from DeviceUtils instead of the presenter.
        // Before the first successful query it asks the presenter, whose answer arrives in
        // queryDeviceSuccess.
        List<GPSDevice> deviceList = DeviceUtils.getDevicesList();
        if (mDetailAdapter != null) {
            mDeviceAdapter.replaceData(deviceList);
            mDetailAdapter.replaceData(deviceList);
        } else {
            // query all devices.
            mPresenter.getAllDevice();
        }
    }


    private void initData() {
        if (!PreferencesUtils.getInstance().getBoolean("loggedOn")) {
            PreferencesUtils.getInstance().putBoolean("loggedOn", true);
        }
        // The loading dialog shown next stays up until noDevice, queryDeviceFailure or
        // queryDeviceSuccess dismisses it.
        boolean bUpdateAliasToken = getIntent().getBooleanExtra("extra_update_token", false);

        // 获取当前用户所有设备
        DialogUtils.Loading.show(this, getString(R.string.word_loading), true);
        // When the intent asks for a token update, only updateToken is called here; the device and
        // account queries are not issued in that branch.
        if (bUpdateAliasToken) {
            mPresenter.updateToken();
        } else {
            // query all devices.
            mPresenter.getAllDevice();
            mPresenter.getAccountDetails();
        }

        startService(new Intent(this, HelperServices.class));
    }

    /**
     * 初始化View
     */
    private void setupView() {
        // The toolbar is set up first because initDrawerToggle looks it up by id and attaches the
        // toggle to it.
        setupToolbar();// 初始化ActionBar
        setupMenuView();// 展示菜单栏的数据
        mPresenter = new HomePresenter(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mRecyclerDevicesDetail = (RecyclerView) findViewById(R.id.rv_devices_detail);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.slide_layout);
        mSlidingUpPanelLayout.addPanelSlideListener(mPanelSlideListener);

        initDrawerToggle(); // 初始化侧边栏,当然操作ActionBar

        findViewById(R.id.iv_map_screen_switch).setOnClickListener(this); // 全屏图标
        findViewById(R.id.iv_map_type_switch).setOnClickListener(this); // 切换地图显示效果图标
        findViewById(R.id.iv_zoom_down).setOnClickListener(this);// 缩小地图图标
        findViewById(R.id.iv_zoom_up).setOnClickListener(this);// 增大地图图标

        // 隐藏地图菜单中的第一个按钮
        ViewGroup container = (ViewGroup) findViewById(R.id.map_menu_container);
        // Expects the map menu's first child to be a ViewGroup with at least one child; otherwise
        // these casts or calls throw during onCreate.
        ViewGroup firstGroup = (ViewGroup) container.getChildAt(0);
        firstGroup.getChildAt(0).setVisibility(View.GONE);
    }

    /**
     * 展示菜单项
     */
    private void setupMenuView() {
        ListView menuListView = (ListView) findViewById(R.id.nav_menu_view);
        NavMenuAdapter navMenuAdapter = new NavMenuAdapter(this);
        navMenuAdapter.addAll(MenuBean.getMenus(this));
        menuListView.setAdapter(navMenuAdapter);
        // onItemClick treats each row's id as an R.id.menu_* value, so the adapter's ids decide
        // which screen each row opens.
        menuListView.setOnItemClickListener(this);
    }

    private void logout() {
        final PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();
        // Unsubscribing comes first, while userId is still stored, because clear() below removes
        // it.
        String userID = preferencesUtils.getString("userId");
        String topic = String.format("PUSH_%s", userID);
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);

        final PreferencesUtils prefs = PreferencesUtils.getInstance();
        prefs.putBoolean("push_notification", false);
        prefs.putBoolean("loggedOn", false);

        // Only the username and password survive: they are read before clear() and written back
        // after it. Every other preference, including "current_device", is removed.
        String userName = prefs.getString("username");
        String password = prefs.getString("password");
        PreferencesUtils.getInstance().clear();
        PreferencesUtils.getInstance().putString("username", userName);
        PreferencesUtils.getInstance().putString("password", password);

        // Stops the background service, opens the login screen and finishes this one so that back
        // does not return here.
        stopService(new Intent(this, HelperServices.class));
        startActivity(new Intent(this, LoginActivity.class));
        this.finish();
    }

    private void closeLoadingDialog() {
        DialogUtils.Loading.dismiss();
    }

    private void initDrawerToggle() {
        // 注册 DrawerToggle 用于显示菜单项和展开
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), R.string.word_open, R.string.word_close);
        // syncState sets the toolbar icon to match the drawer's current open or closed state. The
        // toggle gets later events through mDrawerListener.
        mDrawerToggle.syncState();
        mDrawerLayout.addDrawerListener(mDrawerListener);  // redirect touch to toggle
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mHandlerGoogleMap exists only from here on. Marker clicks are routed back to
        // onMarkerClick.
        mHandlerGoogleMap = new HandlerGoogleMap(googleMap);
        mHandlerGoogleMap.setOnMarkerClickListener(this);
    }

    /**
     * 点击菜单项
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a loaded device list only logout works, and any other choice shows the no-device
        // toast. Otherwise the id is stored and the drawer closed, and onDrawerClosed opens the
        // screen.
        if (mDeviceAdapter == null || mDeviceAdapter.getItemCount() == 0) {
            if (id == R.id.menu_logout) {
                logout();
                return;
            }
            noDevice();
            return;
        }
        mItemToOpenWhenDrawerCloses = (int) id;
        mDrawerLayout.closeDrawers();
    }

    // 没有设备
    @Override
    public void noDevice() {
        // Also dismisses the loading dialog, because queryDeviceSuccess sends an empty result
        // here.
        closeLoadingDialog();
        ViewUtils.shortToast(getApplication(), getString(R.string.word_no_device));
    }

    // 查询设备失败
    @Override
    public void queryDeviceFailure() {
        closeLoadingDialog();
        ViewUtils.shortToast(getApplication(), getString(R.string.word_query_device_failure));
    }

    // 查询设备成功
    @Override
    public void queryDeviceSuccess(final List<GPSDevice> list) {
        // A null result and an empty result are both treated as no devices, and the adapters are
        // left as they were.
        if (list == null || list.size() == 0) {
            noDevice();
            return;
        }
        // Adapters and views are updated on the UI thread, so the presenter may call back from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupRecyclerView(list);
            }
        });
        closeLoadingDialog();
    }

    @Override
    public void noGPSData(final String serialNumber) {
        // Marks the request finished so the same device can be tapped again. The key is the serial
        // number the request was sent for, whichever device was tapped since.
        mPendingRequests.put(serialNumber, false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same setState arguments as when a row is deselected in handleDeviceClick.
                mDeviceAdapter.setState(mDeviceAdapter.getPositionBySerialNumber(serialNumber), false, false);
                // The row keeps its place in the list; only its state and the toast show that no
                // point was found.
                ViewUtils.shortToast(getApplication(), getString(R.string.word_no_data));
            }
        });
    }

    @Override
    public void queryGPSFailure(final String serialNumber) {
        // This is the same cleanup as in noGPSData, with a timeout toast. Clearing the pending
        // flag lets the user tap the device again to retry.
        mPendingRequests.put(serialNumber, false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeviceAdapter.setState(mDeviceAdapter.getPositionBySerialNumber(serialNumber), false, false);
                ViewUtils.shortToast(getApplication(), getString(R.string.word_time_out));
            }
        });
    }

    @Override
    public void queryDevicePowerFailure(String serialNumber) {
        // A failed power query is reported exactly like a failed GPS query.
        queryGPSFailure(serialNumber);
    }

    // 点击设备,显示Marker的回调
    @Override
    public void queryDeviceGPSInfoSuccess(final GPSPoint gpsPoint) {
        mPendingRequests.put(gpsPoint.getSerialNumber(), false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the failure callbacks, this passes true as the last setState argument.
                // handleDeviceClick then uses isActivated to decide whether a later tap hides this
                // marker.
                mDeviceAdapter.setState(mDeviceAdapter.getPositionBySerialNumber(gpsPoint.getSerialNumber()), false, true);
                generateMarker(gpsPoint);
            }
        });
    }

    /**
     * 没有选中设备
     */
    private void showNoSelectedDevice() {
        ViewUtils.shortToast(this, getString(R.string.no_selected_device));
    }


    /**
     * 加入设备数据
     */
    private void setupRecyclerView(final List<GPSDevice> list) {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_devices);
        mRecyclerView.setVisibility(View.VISIBLE);

        // The touch listener is added only together with the first adapter, so repeated queries do
        // not stack listeners.
        if (mDeviceAdapter == null) { // 一次性
            mDeviceAdapter = new DeviceAdapter(list);
            mRecyclerView.setAdapter(mDeviceAdapter);
            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Rows can be tapped before onMapReady. With no map there is nowhere to draw
                    // the marker, so the tap is refused.
                    if (mHandlerGoogleMap == null) {
                        ViewUtils.longToast(getApplication(), getString(R.string.word_google_failure));
                        return;
                    }
                    GPSDevice item = mDeviceAdapter.getItem(position);
                    String serialNumber = item.getSerialNumber();
                    handleDeviceClick(position, serialNumber);
                }
            }));
        } else {
            mDeviceAdapter.replaceData(list);
        }

        if (mDetailAdapter == null) {
            mDetailAdapter = new DeviceDetailAdapter(list, new DeviceDetailAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int id, int position) {
                    // Picking a detail row makes that device current and saves its serial, so
                    // later drawer screens and later launches use it.
                    GPSDevice device = mDetailAdapter.getItem(position);
                    mDetailAdapter.setCurrentDeviceSerialNumber(device.getSerialNumber());
                    // Redraws every row so that both the old and the new current device update.
                    mDetailAdapter.notifyDataSetChanged();
                    PreferencesUtils.getInstance().putString("current_device", device.getSerialNumber());
                }
            });
        } else {
            mDetailAdapter.replaceData(list);
        }

        // 获取默认设备
        String serialNumber = PreferencesUtils.getInstance().getString("current_device");
        // With no saved device, the first listed device becomes current and is saved. A saved
        // serial is applied as it is.
        if (TextUtils.isEmpty(serialNumber)) {
            if (mDetailAdapter.getItemCount() > 0) {
                GPSDevice device = mDetailAdapter.getItem(0);
                serialNumber = device.getSerialNumber();
                mDetailAdapter.setCurrentDeviceSerialNumber(serialNumber);
                PreferencesUtils.getInstance().putString("current_device", serialNumber);
            }
        } else {
            mDetailAdapter.setCurrentDeviceSerialNumber(serialNumber);
        }
        // Set on every call, after the current device has been chosen.
        mRecyclerDevicesDetail.setAdapter(mDetailAdapter);
    }

    /**
     * 处理设备点击事件,处理主界面的ListView 和 Map {@link #queryDeviceSuccess(List)}
     */
    private void handleDeviceClick(int position, String serialNumber) {
        // Created lazily on the first tap. A serial mapped to true has a request in flight, so
        // taps on that device are ignored until a result callback stores false.
        if (mPendingRequests == null) {
            mPendingRequests = new HashMap<>(1);
        }
        if (mPendingRequests.containsKey(serialNumber) && mPendingRequests.get(serialNumber)) {
            return;
        }
        // An activated row is switched off locally, with no request, by hiding its marker.
        // Example: the first tap on device A sends a request, success activates A's row, and a
        // second tap hides A's marker.
        if (mDeviceAdapter.isActivated(position)) {
            mDeviceAdapter.setState(position, false, false);
            mHandlerGoogleMap.hideMarker(serialNumber);
        } else {
            mPendingRequests.put(serialNumber, true);
            mDeviceAdapter.setRequesting(position, true);
            // Redraws just this row so that its requesting state shows while the query runs.
            mDeviceAdapter.notifyItemChanged(position);

            // The result callbacks find the row to update by the serial number they answer for.
            mPresenter.getLastPointByDevice(serialNumber);
        }
    }

    /**
     * 标记设备位置
     */
    private void generateMarker(GPSPoint gpsPoint) {
        String serialNumber = gpsPoint.getSerialNumber();
        HImageLoader hImageLoader = HImageLoader.getInstance();
        // The marker icon combines the device's display name, its power value and the bitmap
        // HImageLoader holds for this serial.
        Bitmap defaultBitmap = hImageLoader.getBitmap(serialNumber);
        // The alias comes from the listed device with the point's serial number.
        String deviceAlias = mDeviceAdapter.getItemBySerialNumber(serialNumber).getDisplayName();
        Bitmap icon = GMapUtils.getHeadPortraitBitmap(this, deviceAlias, gpsPoint.getPower(), defaultBitmap);
        LatLng target = new LatLng(gpsPoint.getLat(), gpsPoint.getLng());
        // The marker is registered under the serial, so hideMarker and getSerialNumberByMarker can
        // find it later.
        mHandlerGoogleMap.addMarker(new MarkerOptions().position(target).icon(BitmapDescriptorFactory.fromBitmap(icon)), serialNumber);
        // Each successful point moves the camera to it at a fixed zoom of 15, which is street
        // level.
        mHandlerGoogleMap.animateMoveCameraAndSetZoom(target, 15.0F);
    }

    /**
     * 点击设备的Marker,打开设备详情
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        String serialNumberByMarker = mHandlerGoogleMap.getSerialNumberByMarker(marker);
        // Returning false for a marker with no serial leaves the map's default marker handling in
        // place; returning true below consumes the click.
        if (TextUtils.isEmpty(serialNumberByMarker)) {
            return false;
        }
        GPSDevice item = mDeviceAdapter.getItemBySerialNumber(serialNumberByMarker);
        startActivity(new Intent(this, DeviceProfileActivity.class).putExtra("gps_device", item));
        return true;
    }

    @Override
    public void onClick(View v) {

        // Every map button needs the map, so all of them are refused until onMapReady has run.
        if (mHandlerGoogleMap == null) {
            ViewUtils.shortToast(this, getString(R.string.word_google_failure));
            return;
        }

        // Loaded once on first use and shared by all four buttons.
        if (mImageViewClickAnimation == null)
            mImageViewClickAnimation = AnimationUtils.loadAnimation(this, R.anim.image_view_click);
        v.startAnimation(mImageViewClickAnimation);

        switch (v.getId()) {
            case R.id.iv_map_screen_switch: // 全屏按钮事件处理
                ActionBar bar = getSupportActionBar();
                // The button's activated state is the toggle: the first tap activates it and hides
                // the action bar for full screen, and the second tap restores it.
                if (setViewActivated(v)) { // full screen, hide actionBar
                    if (bar != null)
                        bar.hide();
                } else {
                    if (bar != null)
                        bar.show();
                }
                break;
            case R.id.iv_map_type_switch: // 地图展示类型切换
                // Same toggle pattern as above: activated selects the satellite map, not activated
                // selects the normal map.
                mHandlerGoogleMap.setMapType(setViewActivated(v) ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.iv_zoom_up: //增大
                mHandlerGoogleMap.zoomUp();
                break;
            case R.id.iv_zoom_down: // 缩小
                mHandlerGoogleMap.zoomDown();
                break;
        }
    }

    private boolean setViewActivated(View v) {
        // Flips the view's activated state and returns the new value, so the view itself remembers
        // which mode each toggle button is in.
        v.setActivated(!v.isActivated());
        return v.isActivated();
    }
}
