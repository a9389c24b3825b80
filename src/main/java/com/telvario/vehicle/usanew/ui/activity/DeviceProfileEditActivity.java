/*
 * Lets the user change a GPS device's display name, its phone number with country code, and its
 * picture. onCreate binds the views first and then fills them from the device passed in the
 * launching intent, so setupView must run before setupData. A picture change needs two activity
 * results: the pick result starts a square crop into a file derived from the device serial number,
 * and the crop result shows that image and replaces the cached bitmap for that serial. Name and
 * phone saves both end in the success toast and set static flags on SettingActivity.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.mode.presenter.DeviceProfilePresenter;
import com.telvario.vehicle.usanew.mode.view.DeviceProfileView;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.FileUtils;
import com.telvario.vehicle.usanew.util.HImageLoader;
import com.telvario.vehicle.usanew.util.ViewUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Implements DeviceProfileView.Edit so this activity can be passed to the presenter for the name
 * update, and its updateDisplayNameSuccess and updateDisplayNameFailure show the outcome.
 */
public class DeviceProfileEditActivity extends BaseActivity implements DeviceProfileView.Edit, View.OnClickListener {

    /**
     * Read once from the intent in setupData and not replaced afterwards; every save and the
     * picture file are keyed by its serial number.
     */
    private GPSDevice mCurrentDevice;
    private ImageView mHeadPortrait;
    private EasyEditText mCountryCode;
    private EasyEditText mPhoneNumber;
    private EasyEditText mDeviceName;

    private DeviceProfilePresenter mPresenter;
    /**
     * Crop destination created in pickImage, kept so that a crop which does not succeed can remove
     * it.
     */
    private File mTempFile;
    private boolean mModifiedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_profile_edit);
        setupToolbar();
        setupView();
        setupData();
    }

    private void setupData() {
        // The launching intent must carry a GPSDevice under "gps_device"; without it the next line
        // fails on a null device.
        mCurrentDevice = getIntent().getParcelableExtra("gps_device");
        mDeviceName.setText(mCurrentDevice.getDisplayName());
        String countryCode = mCurrentDevice.getCountryCode();
        String phoneNumber = mCurrentDevice.getPhoneNumber();
        // A stored value equal to "-102" leaves its field blank; the country code and the phone
        // number are checked separately, so one can be shown while the other is not.
        if (!countryCode.equals("-102")) {
            mCountryCode.setText(countryCode);
        }
        if (!phoneNumber.equals("-102")) {
            mPhoneNumber.setText(phoneNumber);
        }
        // The picture is looked up by serial number, the same key under which saveImage later
        // replaces the cached bitmap.
        HImageLoader.getInstance().displayImageView(mCurrentDevice.getSerialNumber(), mHeadPortrait);
        mPresenter = new DeviceProfilePresenter();
    }

    private void setupView() {
        findViewById(R.id.change_profile_picture_btn).setOnClickListener(this);
        findViewById(R.id.change_profile_save_name).setOnClickListener(this);
        findViewById(R.id.change_profile_save_sim).setOnClickListener(this);
        // The picture button and the picture itself both lead to the same branch in onClick.
        findViewById(R.id.head_portrait).setOnClickListener(this);
        mHeadPortrait = (ImageView) findViewById(R.id.head_portrait);
        mDeviceName = (EasyEditText) findViewById(R.id.new_device_name);
        mCountryCode = (EasyEditText) findViewById(R.id.device_country_code);
        mPhoneNumber = (EasyEditText) findViewById(R.id.device_phone_number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_profile_picture_btn:
            case R.id.head_portrait:
                // The keyboard is hidden before the picker activity takes over the screen.
                ViewUtils.hideKeyboardIfShown(getWindow().getDecorView(), this);
                Crop.pickImage(this);
                break;
            case R.id.change_profile_save_name:
                saveDeviceName();
                break;
            case R.id.change_profile_save_sim:
                savePhone();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PICK comes first and only yields a source URI; the saved picture comes from the later
        // CROP result.
        switch (requestCode) {
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    mModifiedImage = true;
                    handleCropImage(data);
                } else {
                    // A cancelled or failed crop deletes the file prepared for it if it is still
                    // empty, so a picture the device already had stays. The reference is cleared
                    // only when the delete succeeds, so a file that could not be removed is still
                    // tracked.
                    if (mTempFile != null && mTempFile.length() == 0 && mTempFile.delete()) {
                        mTempFile = null;
                    }
                }
                break;
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    pickImage(data);
                }
                break;
        }
    }

    private void handleCropImage(Intent result) {
        mHeadPortrait.setImageURI(Crop.getOutput(result));
        saveImage();
    }

    private void pickImage(Intent data) {
        mTempFile = FileUtils.makeImageBySerialNumber(this, mCurrentDevice.getSerialNumber());
        // asSquare fixes the crop to a 1:1 aspect ratio, and the output goes into mTempFile rather
        // than over the picked source.
        Crop.of(data.getData(), Uri.fromFile(mTempFile)).asSquare().start(this);
    }

    private void saveSim() {
        String phoneNumber = mPhoneNumber.getValue().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ViewUtils.shortToast(this, getString(R.string.profile_phone_empty));
            return;
        }
        String phoneNumberStr = mCountryCode.getValue().trim() + phoneNumber ;
        mPresenter.saveCustomByPhoneNumber(this,
                this,
                mCurrentDevice.getSerialNumber(),
                phoneNumberStr);
    }

    private void saveDeviceName() {
        String inputName = mDeviceName.getValue().trim();
        if (TextUtils.isEmpty(inputName)) {
            ViewUtils.shortToast(this, getString(R.string.profile_device_name_empty));
            return;
        }
        // The comparison uses the trimmed input, so " Car " against a stored "Car" counts as no
        // change and nothing is sent.
        if (inputName.equals(mCurrentDevice.getDisplayName())) {
            ViewUtils.shortToast(this, getString(R.string.profile_no_change));
            return;
        }
        mPresenter.updateDeviceDisplayName(
                this,
                this,
                mCurrentDevice.getSerialNumber(),
                inputName
        );
    }

    private void savePhone() {
        String countryCode = mCountryCode.getValue().trim();
        String phoneNumber = mPhoneNumber.getValue().trim();
        // The no-change check runs before the empty check and compares against the raw stored
        // values. With a stored phone of "-102" the field was left blank, so a blank input does
        // not match and falls through to the empty-phone toast. With stored "1" and "555" and
        // inputs " 1 " and "555 ", the trimmed values match and nothing is saved. An empty country
        // code is accepted.
        if (countryCode.equals(mCurrentDevice.getCountryCode()) && phoneNumber.equals(mCurrentDevice.getPhoneNumber())) {
            ViewUtils.shortToast(this, getString(R.string.profile_no_change));
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            ViewUtils.shortToast(this, getString(R.string.profile_phone_empty));
            return;
        }
        // The phone is saved through DeviceUtils rather than the presenter, and the success toast
        // follows at once without waiting for a reply.
        DeviceUtils.updateDevicePhone(mCurrentDevice.getSerialNumber(), countryCode, phoneNumber);
        updateDisplayNameSuccess();
    }

    private void saveChange() {
        if (mModifiedImage) {
            saveImage();
        }
    }

    private void saveImage() {
        // Calls makeImageBySerialNumber with the same arguments pickImage used and reads that
        // path, not mTempFile. The old cache entry is removed even when decoding fails, which
        // leaves the serial with no cached bitmap.
        String serialNumber = mCurrentDevice.getSerialNumber();
        // This reads back the file the crop wrote. If decoding fails, BitmapFactory returns null
        // and nothing is cached.
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.makeImageBySerialNumber(this, mCurrentDevice.getSerialNumber()).getPath());
        //先清除缓存的Bitmap
        HImageLoader.getInstance().removeBitmap(serialNumber);
        //再加入新的Bitmap
        if (bitmap != null) HImageLoader.getInstance().addBitmap(serialNumber, bitmap);
        // Set even when decoding failed, so SettingActivity is told of an image change after every
        // successful crop.
        SettingActivity.hasUpdateImage = true;
    }

    private void showToast(String message) {
        ViewUtils.shortToast(this, message);
    }

    @Override
    public void updateDisplayNameFailure() {
        showToast(getString(R.string.word_update_failure));
    }

    @Override
    public void updateDisplayNameSuccess() {
        // savePhone also calls this directly, so a phone save sets the display-name flag as well.
        showToast(getString(R.string.word_update_success));
        SettingActivity.hasUpdateDisplayName = true;
    }
}
