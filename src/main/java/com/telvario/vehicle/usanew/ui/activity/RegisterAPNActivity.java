/*
 * Entry screen with two buttons: one opens APNSettingActivity, the other starts
 * RegisterAccountActivity for a result under REGISTER_ACCOUNT_CODE.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvario.vehicle.usanew.R;

public class RegisterAPNActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that marks the result coming back from RegisterAccountActivity.
     */
    public static final int REGISTER_ACCOUNT_CODE = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_apn);
        setupToolbar();
        setupView();
    }

    private void setupView() {
        findViewById(R.id.apn_setting_btn).setOnClickListener(this);
        findViewById(R.id.register_account_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apn_setting_btn:
                startActivity(new Intent(this, APNSettingActivity.class));
                break;

            case R.id.register_account_btn:
                // Started for a result, unlike the APN screen, which is started plainly.
                startActivityForResult(new Intent(this, RegisterAccountActivity.class), REGISTER_ACCOUNT_CODE);
                break;
        }
    }

}
