package com.telvario.vehicle.usanew.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.presenter.ScanDevicePresenter;
import com.telvario.vehicle.usanew.mode.view.ScanDeviceView;
import com.telvario.vehicle.usanew.util.ViewUtils;

/**
 * Adds a device by scanning its code, or (with EXTRA_SIM) a SIM card by its IMSI. The scan is done by
 * the zxing scanner; a success ends the screen with RESULT_OK so the caller reloads its list.
 */
public class ScanDeviceActivity extends BaseActivity implements ScanDeviceView {

    public static final String EXTRA_SIM = "scan_sim";

    private ScanDevicePresenter mPresenter;
    private boolean mSIMMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        setupToolbar();
        mSIMMode = getIntent().getBooleanExtra(EXTRA_SIM, false);
        setTitle(mSIMMode ? R.string.sim_add : R.string.setting_add_device);
        mPresenter = new ScanDevicePresenter(this, this);
        findViewById(R.id.scan_device_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        if (savedInstanceState == null) scan();
    }

    private void scan() {
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (result.getContents() != null) {
            if (mSIMMode) {
                mPresenter.handleScanResultBySIM(result.getContents());
            } else {
                mPresenter.handleScanResultByDevice(result.getContents());
            }
        }
    }

    @Override
    public void bindFailure(String error) {
        ViewUtils.shortToast(this, TextUtils.isEmpty(error) ? getString(R.string.scan_bind_failure) : error);
    }

    @Override
    public void bindSuccess() {
        done(R.string.scan_bind_success);
    }

    @Override
    public void addSIMSuccess() {
        done(R.string.scan_sim_added);
    }

    @Override
    public void addSIMFailure() {
        ViewUtils.shortToast(this, getString(R.string.scan_sim_add_failure));
    }

    @Override
    public void showResultInvalid() {
        ViewUtils.shortToast(this, getString(R.string.scan_result_invalid));
    }

    private void done(int message) {
        ViewUtils.shortToast(this, getString(message));
        setResult(RESULT_OK);
        finish();
    }
}
