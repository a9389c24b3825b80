/*
 * Screen that turns APN settings into an SMS command text and passes it to navigateToSystemSMS.
 * The click handler first checks that the phone number and APN are filled. A confirm dialog then
 * builds the text only when the user confirms, so it reflects the fields at that moment. When the
 * permission result with the SMS request code arrives, a grant repeats the same send flow.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.PermissionUtil;

public class APNSettingActivity extends ReceiverMessageActivity implements View.OnClickListener {
    /**
     * Command prefix. The full text is "*apn*" + APN + "*", then the optional user and password
     * fields, each ending in "*", then "*GPRS*2".
     */
    private static final String APN_CODE = "*apn*";

    private EasyEditText mPhoneNumber;
    private EasyEditText mCountryCode;
    private EasyEditText mAPN;
    private EasyEditText mUserName;
    private EasyEditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apnsetting);
        setupToolbar();
        setupView();
    }

    private void setupView() {
        mCountryCode = (EasyEditText) findViewById(R.id.edit_device_country_code);
        mPhoneNumber = (EasyEditText) findViewById(R.id.edit_device_phone_number);
        mAPN = (EasyEditText) findViewById(R.id.apn_setting_apn);
        mUserName = (EasyEditText) findViewById(R.id.apn_setting_username);
        mPassword = (EasyEditText) findViewById(R.id.apn_setting_password);

        View btnSettings = findViewById(R.id.btn_apn_setting);
        btnSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the settings button registers this listener, so v is not checked.
        if (valueIsEmpty()) return;
        sendApnSetting();
    }

    /**
     * Country code, user name and password may be empty. Only the phone number and APN are
     * required, and the first empty one of these gets focus.
     */
    private boolean valueIsEmpty() {
        if (mPhoneNumber.isEmpty()) {
            showToast(getString(R.string.phone_empty));
            mPhoneNumber.requestFocus();
            return true;
        }
        if (mAPN.isEmpty()) {
            showToast(getString(R.string.apn_empty));
            mAPN.requestFocus();
            return true;
        }
        return false;
    }

    private void sendApnSetting() {
        alertSendMessageDialog(APNSettingActivity.this, new OnSendMessage() {
            @Override
            public void onConfirm() {
                // The country code is prepended exactly as typed, with nothing between it and the
                // number.
                String phoneNumber = mCountryCode.getText().toString() + mPhoneNumber.getText().toString();
                String message = APN_CODE + mAPN.getText().toString() + "*";
                // A password keeps its place after the user name, even an empty one.
                if (mUserName.length() > 0 || mPassword.length() > 0) {
                    message = message + mUserName.getText().toString() + "*";
                }
                if (mPassword.length() > 0) {
                    message = message + mPassword.getText().toString() + "*";
                }
                // Example: APN "internet", user "u" and password "p" give
                // "*apn*internet*u*p**GPRS*2"; with user and password both empty the text is
                // "*apn*internet**GPRS*2".
                message = message + "*GPRS*2";
                navigateToSystemSMS(APNSettingActivity.this, phoneNumber, message);
            }

            @Override
            public void onCancel() {

            }
        }, R.style.APNSettingDialogTheme);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.MY_PERMISSIONS_REQUEST_SEND_SMS:
                // An empty result array, as when the request is interrupted, is treated like a
                // denial.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendApnSetting();
                    } else {
                        showToast(getString(R.string.no_sms_permission));
                    }
                } else {
                    showToast(getString(R.string.no_sms_permission));
                }
                break;
        }
    }
}
