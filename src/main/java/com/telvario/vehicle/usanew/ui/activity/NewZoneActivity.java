/*
 * Screen for adding a map zone or viewing an existing one, drawn on a Google map. onCreate reads
 * the intent extras, wires the views, installs NewZoneOptionsFragment and only then requests the
 * map, so onMapReady finds mode, radius, center and points already set. When the map is ready it
 * draws either a circle with a radius label marker or a polygon from the passed points. In add
 * mode, camera moves drag the circle and its label, and the fragment resizes the circle through
 * onRadiusChange. Typed text goes to GAPIGeoCoder, whose results fill a suggestion list; picking
 * one moves the camera there.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.ui.IconGenerator;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.adapter.SuggestionAddressAdapter;
import com.telvario.vehicle.usanew.entity.GeoCoderItem;
import com.telvario.vehicle.usanew.entity.ZoneItem;
import com.telvario.vehicle.usanew.hanler.map.HandlerGoogleMap;
import com.telvario.vehicle.usanew.hanler.map.util.GAPIGeoCoder;
import com.telvario.vehicle.usanew.listener.GetGeoCoderListener;
import com.telvario.vehicle.usanew.ui.fragment.NewZoneOptionsFragment;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map, camera, click, editor-action and radius listener, so every callback reads
 * and writes the fields below directly.
 */
public class NewZoneActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        GoogleMap.OnMapClickListener,
        NewZoneOptionsFragment.OnRadiusChangeListener {

    /**
     * These keys are read from the launching intent and reused as the argument keys of the bundle
     * handed to NewZoneOptionsFragment in detail mode.
     */
    public static final String EXTRA_VIEW_TYPE = "view_type";
    public static final String EXTRA_ZONE_TYPE = "zone_type";
    public static final String EXTRA_ZONE_ITEM = "zone_item";
    /**
     * Values for EXTRA_VIEW_TYPE; ADD is the default when the extra is absent, and every check
     * below tests only for DETAIL, so any other value behaves as add mode.
     */
    public static final int ADD = 0x0c;
    public static final int DETAIL = 0x0b;

    private HandlerGoogleMap mHandlerGoogleMap;
    /**
     * mZoneType defaults to 1, and values up to 1 pick a circle; mRadius is the circle radius
     * shown with an "m" suffix; mSuggestionViewHeight is a cached pixel height where 0 means not
     * yet computed.
     */
    private int mZoneType, mMode, mRadius, mSuggestionViewHeight;
    /**
     * mIsSearch tracks whether the search field or the title is showing; mHasChange decides the
     * result that finish reports.
     */
    private boolean mIsSearch, mHasChange;
    /**
     * mDeviceGPSPoint comes from the Lat/Lng extras; mCenter comes from the ZoneItem in detail
     * mode and otherwise falls back to mDeviceGPSPoint in onMapReady.
     */
    private LatLng mDeviceGPSPoint, mCenter;
    /**
     * Stays null until the map is ready, and for polygon zones it stays null for good.
     */
    private Circle mZoneCircle;
    private GAPIGeoCoder mGeoCoder;
    private IconGenerator mIconGenerator;
    /**
     * Label marker created together with the circle and kept on the circle center.
     */
    private Marker mRadiusIndicator;
    private Animation mViewClickAnimation;
    private TextView mTitle;
    private EasyEditText mEditSearchView;
    private ListView mSuggestionAddress;
    private SuggestionAddressAdapter mSuggestionAdapter;
    /**
     * Polygon vertices from the "POINTS" extra, read only in detail mode.
     */
    private List<LatLng> mPoints;
    private Polygon mZonePolygon;

    /**
     * Tapping the search field reopens the suggestion list when it still holds entries but was
     * hidden, for example by a map tap.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSuggestionAdapter.getCount() > 0 && mSuggestionAddress.getVisibility() == View.GONE) {
                mSuggestionAddress.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Hides the list and keyboard, puts the chosen formatted address in the field, then moves the
     * circle and the camera there while keeping the current zoom.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideSuggestionViewAndSoftKeyboard();
            GeoCoderItem item = mSuggestionAdapter.getItem(position);
            // The watcher is detached so that setting the text does not start another geocoder
            // lookup, which would refill and reopen the list.
            mEditSearchView.removeTextChangedListener(mTextWatcher);
            mEditSearchView.setText(item.getFormattedName());
            mEditSearchView.setSelection(mEditSearchView.length());
            // A polygon zone has no circle, and neither has a map that is not ready yet.
            if (mZoneCircle != null) mZoneCircle.setCenter(item.getLocation());
            if (mHandlerGoogleMap != null) mHandlerGoogleMap.moveCameraAndSetZoom(item.getLocation(), mHandlerGoogleMap.getZoomLevel());
            // Reattached so that later typing starts lookups again.
            mEditSearchView.addTextChangedListener(mTextWatcher);
        }
    };

    /**
     * Each text change sends the whole current text to the geocoder, and its results come back
     * through mGetGeoCoderListener.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mGeoCoder.setAddress(s.toString());
            mGeoCoder.getLocationFromAddress();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Decides whether the list is visible, sizes it, then replaces the adapter contents with the
     * new results.
     */
    private final GetGeoCoderListener mGetGeoCoderListener = new GetGeoCoderListener() {
        @Override
        public void onSuccess(List<GeoCoderItem> items) {

            if (mSuggestionAddress.getVisibility() == View.GONE && mEditSearchView.length() != 0) {
                mSuggestionAddress.setVisibility(View.VISIBLE);
            }

            // With no results while text is still present, the list stays visible and is only
            // emptied by clear below.
            if (items.size() == 0 && mSuggestionAddress.getVisibility() == View.VISIBLE && mEditSearchView.length() == 0) {
                mSuggestionAddress.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams layoutParams = mSuggestionAddress.getLayoutParams();

            // Up to three results wrap their content; with, say, five results the list is capped
            // at getFixedHeight and scrolls.
            if (items.size() <= 3) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = getFixedHeight();
            }

            mSuggestionAddress.setLayoutParams(layoutParams);
            mSuggestionAdapter.clear();
            mSuggestionAdapter.addAll(items);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setup order matters: setupView assigns mTitle before setupOptionFragment writes to
        // it in detail mode, and the map is requested last so that onMapReady sees the values read
        // from the intent.
        setContentView(R.layout.activity_new_zone);

        mZoneType = getIntent().getIntExtra(EXTRA_ZONE_TYPE, 1);
        setupToolbar();
        setupView();
        setupOptionFragment();

        mIconGenerator = new IconGenerator(NewZoneActivity.this);
        mIconGenerator.setBackground(null);
        mIconGenerator.setTextAppearance(R.style.NewZoneTextAppearance);

        mGeoCoder = new GAPIGeoCoder();
        mGeoCoder.setListener(mGetGeoCoderListener);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    public void setHasChange(boolean hasChange) {
        this.mHasChange = hasChange;
    }

    private void setupOptionFragment() {

        Intent intent = getIntent();
        // A missing view type means add mode.
        mMode = intent.getIntExtra(EXTRA_VIEW_TYPE, ADD);
        mZoneType = intent.getIntExtra(EXTRA_ZONE_TYPE, 1);
        // These default coordinates are used when the launcher passes no Lat/Lng extras.
        double lat = intent.getDoubleExtra("Lat", 13.0762719);
        double lng = intent.getDoubleExtra("Lng", 80.2660599);
        mDeviceGPSPoint = new LatLng(lat, lng);

        NewZoneOptionsFragment fragment;
        // Add mode starts from the fragment's default radius and gives the fragment no arguments.
        // Detail mode loads the zone, its optional points and its center, and passes mode, type
        // and item on to the fragment.
        if (mMode != DETAIL) {
            mRadius = NewZoneOptionsFragment.DEFAULT_RADIUS;
            fragment = NewZoneOptionsFragment.getInstance(null);
        } else {
            mTitle.setText(R.string.word_zone_detail);
            ZoneItem item = getIntent().getParcelableExtra(EXTRA_ZONE_ITEM);
            // If the extra is absent, mPoints stays null and onMapReady draws a circle even for a
            // polygon zone type.
            mPoints = (ArrayList<LatLng>) getIntent().getSerializableExtra("POINTS");
            mCenter = item.getCenter();

            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_VIEW_TYPE, DETAIL);
            bundle.putInt(EXTRA_ZONE_TYPE, mZoneType);
            bundle.putParcelable(EXTRA_ZONE_ITEM, item);
            fragment = NewZoneOptionsFragment.getInstance(bundle);
        }

        // Registered before the commit so that radius changes from the fragment reach
        // onRadiusChange.
        fragment.setOnRadiusChangeListener(this);
        getFragmentManager().beginTransaction().replace(R.id.new_zone_option_container, fragment).commit();
    }

    @Override
    public void finish() {
        Logger.d("has change? " + mHasChange);
        // Without a change the activity result is left unset, which Android reports to the caller
        // as RESULT_CANCELED.
        if (mHasChange) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    private void setupView() {
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.iv_zoom_down).setOnClickListener(this);
        findViewById(R.id.iv_zoom_up).setOnClickListener(this);

        mTitle = findViewById(R.id.toolbar_title);
        mEditSearchView = findViewById(R.id.search_view_address);
        mEditSearchView.setOnEditorActionListener(this);
        mEditSearchView.addTextChangedListener(mTextWatcher);
        mEditSearchView.setOnClickListener(mOnClickListener);

        mSuggestionAddress = findViewById(R.id.suggestion_address_list);
        mSuggestionAddress.setOnItemClickListener(mOnItemClickListener);

        mSuggestionAdapter = new SuggestionAddressAdapter(this);
        mSuggestionAddress.setAdapter(mSuggestionAdapter);
    }

    /**
     * Converts 160dp to pixels once and caches the value; at a display density of 2.0 this gives
     * 320px.
     */
    private int getFixedHeight() {
        if (mSuggestionViewHeight == 0) {
            mSuggestionViewHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        }

        return mSuggestionViewHeight;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Listeners are registered on the wrapper so that camera moves and map taps reach this
        // activity.
        mHandlerGoogleMap = new HandlerGoogleMap(googleMap);
        mHandlerGoogleMap.setOnCameraChangeListener(this);
        mHandlerGoogleMap.setOnMapClickListener(this);

        if (mCenter == null) {
            mCenter = mDeviceGPSPoint;
        }

        // The camera is centered on the zone (or on the device point in add mode) at zoom 14.
        mHandlerGoogleMap.moveCameraAndSetZoom(mCenter, 14.0F);

        // A circle is drawn when the zone type is 1 or less, or when no points were passed. Type 2
        // with points gives a polygon, and type 2 without points still gives a circle.
        if (mZoneType <= 1 || mPoints == null) {
            mZoneCircle = mHandlerGoogleMap.addCircle(new CircleOptions()
                    .center(mCenter)
                    .radius(mRadius)
                    .strokeColor(Color.parseColor("#008000"))
                    .strokeWidth(5)
                    .fillColor(Color.argb(100, 201, 232, 178)));

            // The label reads the radius in meters, for example 500 gives "500m", and it is placed
            // on the circle center.
            Bitmap bitmap = mIconGenerator.makeIcon(mRadius + "m");
            mRadiusIndicator = mHandlerGoogleMap.addMarker(new MarkerOptions()
                    .position(mZoneCircle.getCenter())
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        } else {
            // No label marker is made for a polygon, so mRadiusIndicator stays null on this path.
            mZonePolygon = mHandlerGoogleMap.addPolygon(new PolygonOptions().addAll(mPoints)
                    .strokeColor(Color.parseColor("#008000"))
                    .strokeWidth(5)
                    .fillColor(Color.argb(100,201,232,178)));

        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // In add mode the circle and its label follow the camera target, so the zone center is
        // always the map center. In detail mode the zone stays fixed.
        if (mZoneCircle == null || mMode == DETAIL) {
            return;
        }

        mZoneCircle.setCenter(cameraPosition.target);
        mRadiusIndicator.setPosition(cameraPosition.target);
    }

    /**
     * In add mode this is the camera target from the last camera change.
     */
    public LatLng getZoneCenter() {
        return mZoneCircle.getCenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                showSearchView();
                break;
            case R.id.iv_zoom_down:
                // Zoom taps are ignored until onMapReady has created the handler.
                if (mHandlerGoogleMap == null) {
                    return;
                }
                v.startAnimation(getViewClickAnimation());
                mHandlerGoogleMap.zoomDown();
                break;

            case R.id.iv_zoom_up:
                if (mHandlerGoogleMap == null) {
                    return;
                }
                v.startAnimation(getViewClickAnimation());
                mHandlerGoogleMap.zoomUp();
                break;
        }
    }

    /**
     * Loaded on first use and reused by both zoom buttons.
     */
    private Animation getViewClickAnimation() {
        if (mViewClickAnimation == null) {
            mViewClickAnimation = AnimationUtils.loadAnimation(this, R.anim.image_view_click);
        }

        return mViewClickAnimation;
    }

    /**
     * Toggles between the title and the search field, moving focus and the keyboard with it.
     */
    private void showSearchView() {
        if (mIsSearch) {
            mEditSearchView.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            ViewUtils.hideKeyboardIfShown(getWindow().getDecorView(), this);
            mIsSearch = false;
        } else {
            mTitle.setVisibility(View.GONE);
            mEditSearchView.setVisibility(View.VISIBLE);
            mEditSearchView.requestFocus();
            ViewUtils.showKeyboard(mEditSearchView, this);
            mIsSearch = true;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key runs the same geocoder lookup as typing. Returning true consumes it, and
        // other actions return false so the default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String addr = mEditSearchView.getValue();
            mGeoCoder.setAddress(addr);
            mGeoCoder.getLocationFromAddress();
            return true;
        }

        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        hideSuggestionViewAndSoftKeyboard();
    }

    private void hideSuggestionViewAndSoftKeyboard() {
        if (mSuggestionAddress.getVisibility() == View.VISIBLE) {
            mSuggestionAddress.setVisibility(View.GONE);
        }

        ViewUtils.hideKeyboardIfShown(getWindow().getDecorView(), this);
    }

    @Override
    public void onRadiusChange(int radius) {
        // The radius is stored even before the map is ready, so a circle drawn later in onMapReady
        // uses the latest value. An existing circle is resized and its label icon is rebuilt.
        mRadius = radius;
        if (mZoneCircle != null) {
            mZoneCircle.setRadius(mRadius);
            mRadiusIndicator.setIcon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(mRadius + "m")));
        }
    }
}
