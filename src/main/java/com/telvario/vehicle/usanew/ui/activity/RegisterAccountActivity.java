/*
 * Registers a phone with a device by texting it a master-code message. The form holds the device
 * number, the phone's own number and a password twice. A tap on register runs valueIsEmpty, then
 * doRegister shows a themed confirm dialog, and on confirm the system SMS app opens to the
 * device's full number with the built body. onRequestPermissionsResult restarts doRegister when
 * the SMS permission request is granted.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.PermissionUtil;

public class RegisterAccountActivity extends ReceiverMessageActivity implements View.OnClickListener {

    private static final String TAG = "RegisterAccountActivity";
    /**
     * Prefix of every registration message body.
     */
    private static final String MASTER_CODE = "*master*";

    /**
     * The country code and number fields for the device are joined into the number the SMS goes
     * to.
     */
    private EasyEditText deviceCountryCode;
    private EasyEditText devicePhoneNumber;

    /**
     * The country code and number fields for the phone are joined into the body as the number
     * being registered.
     */
    private EasyEditText mobileCountryCode;
    private EasyEditText mobilePhoneNumber;

    private EasyEditText password;
    private EasyEditText confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        setupToolbar();
        setupView();
    }

    private void setupView() {
        findViewById(R.id.account_btn_register).setOnClickListener(this);

        deviceCountryCode = (EasyEditText) findViewById(R.id.account_device_country_code);
        devicePhoneNumber = (EasyEditText) findViewById(R.id.account_device_phone_number);

        mobileCountryCode = (EasyEditText) findViewById(R.id.account_mobile_country_code);
        mobilePhoneNumber = (EasyEditText) findViewById(R.id.account_mobile_phone_number);

        password = (EasyEditText) findViewById(R.id.account_register_password);
        confirmPassword = (EasyEditText) findViewById(R.id.account_register_confirm_password);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_btn_register) {
            // Validation stops at the first failing field, so the dialog opens only when every
            // check passes.
            if (valueIsEmpty()) return;
            doRegister();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made with MY_PERMISSIONS_REQUEST_SEND_SMS are for SMS permission. When it is
        // granted, the registration flow restarts from the confirm dialog.
        if (requestCode == PermissionUtil.MY_PERMISSIONS_REQUEST_SEND_SMS) {
            // An empty result array, as after a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doRegister();
            } else {
                showToast(getString(R.string.word_no_sms_permission));
            }
        }
    }

    private void doRegister() {
        // Uses the overload that takes a theme, so this dialog gets RegisterAccountDialogTheme.
        alertSendMessageDialog(this, new OnSendMessage() {

            @Override
            public void onConfirm() {
                // Country code and number are joined with no separator, e.g. "1" and "5550100"
                // give "15550100".
                String deviceNumber = deviceCountryCode.getValue() + devicePhoneNumber.getValue();
                // Example: password "abc", mobile "1" and "5550101" give
                // "*master*abc*15550101**GPRS*2".
                String msgBody = MASTER_CODE
                        + password.getValue() + "*"
                        + mobileCountryCode.getValue()
                        + mobilePhoneNumber.getValue() + "**GPRS*2";

                navigateToSystemSMS(RegisterAccountActivity.this,
                        deviceNumber,
                        msgBody);
            }

            @Override
            public void onCancel() {
            }
        }, R.style.RegisterAccountDialogTheme);
    }

    /**
     * Checks run in order: device number, mobile number, password, confirmation, then equality.
     * The first failure shows a toast and returns true, and every emptiness failure also moves
     * focus to that field.
     */
    private boolean valueIsEmpty() {
        if (devicePhoneNumber.isEmpty()) {
            showToast(getString(R.string.phone_empty));
            devicePhoneNumber.requestFocus();
            return true;
        }
        if (mobilePhoneNumber.isEmpty()) {
            showToast(getString(R.string.phone_empty));
            mobilePhoneNumber.requestFocus();
            return true;
        }
        if (password.isEmpty()) {
            showToast(getString(R.string.register_password_empty));
            password.requestFocus();
            return true;
        }
        if (confirmPassword.isEmpty()) {
            showToast(getString(R.string.register_repassword_error));
            confirmPassword.requestFocus();
            return true;
        }

        // A mismatch reuses the confirmation-error message and leaves focus where it is.
        if (!password.getValue().equals(confirmPassword.getValue())) {
            showToast(getString(R.string.register_repassword_error));
            return true;
        }
        return false;
    }

}
