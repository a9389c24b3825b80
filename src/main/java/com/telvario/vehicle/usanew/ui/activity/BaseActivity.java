package com.telvario.vehicle.usanew.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.util.DialogUtils;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.ViewUtils;

/**
 * Base of the app's screens: the toolbar as action bar and the BaseView methods (network check,
 * server maintenance, the shared loading dialog of DialogUtils.Loading).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Call after setContentView. A toolbar whose first child is a TextView shows its own title.
     */
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        boolean ownTitle = toolbar.getChildAt(0) instanceof TextView;
        setSupportActionBar(toolbar);
        if (ownTitle && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public boolean network() {
        return MainUtils.networkIsOnline(this);
    }

    /**
     * 502 means server maintenance: toast, close the loading dialog and return true.
     */
    public boolean checkServerMaintenance(int code) {
        if (code == 502) {
            ViewUtils.longToast(this, getString(R.string.word_server_maintenance));
            dismissLoading();
            return true;
        }
        return false;
    }

    public void showLoading(String text, boolean cancelable) {
        DialogUtils.Loading.show(this, text, cancelable);
    }

    public void dismissLoading() {
        DialogUtils.Loading.dismiss();
    }
}
