/*
 * Login screen that collects a username and password and passes them to LoginPresenter, which
 * reports back through the LoginView callbacks. The last username stored in preferences is
 * pre-filled, the password field toggles visibility when its right icon is touched, and touching
 * outside a focused text field hides the keyboard. A successful account creation in
 * RegisterActivity comes back through onActivityResult and triggers a login straight away.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.presenter.LoginPresenter;
import com.telvario.vehicle.usanew.mode.view.LoginView;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ViewUtils;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener {
    /**
     * Intent extra key that tells HomeActivity whether the device id should be updated.
     */
    public static final String EXTRA_UPDATE_TOKEN="extra_update_token";
    /**
     * Request code used to match the account-creation result in onActivityResult.
     */
    public static final int REQUEST_CODE_REGISTER=12;
    private EasyEditText mUsernameView,mPasswordView;
    /**
     * Starts false, so the password begins hidden; each touch on the eye icon flips it.
     */
    private boolean mPasswordVisibility;
    private LoginPresenter mPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupView();
        setupLastLoginUser();
        mPresenter = new LoginPresenter(this,this);
    }

    private void setupLastLoginUser() {
        PreferencesUtils preferences=PreferencesUtils.getInstance();
        String lastUsername=preferences.getString("username");
        // Only a non-empty stored username replaces the field's text.
        if(!lastUsername.isEmpty())
            mUsernameView.setText(lastUsername);
    }

    private void setupView() {
        mUsernameView= (EasyEditText) findViewById(R.id.edit_user_name);
        mPasswordView= (EasyEditText) findViewById(R.id.edit_password);
        int bgColor=Color.parseColor("#F3F2F2");
        mUsernameView.setBackgroundColor(bgColor);
        mPasswordView.setBackgroundColor(bgColor);
        mUsernameView.setOnClickListener(this);
        mPasswordView.setOnTouchListener(mTouchListener);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_create_account).setOnClickListener(this);

    }
    // Toggles password visibility when the right drawable is touched
    private View.OnTouchListener mTouchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                // Index 2 of the compound drawables is the right-hand one. The hit zone starts at
                // width minus icon width minus right padding: with width 600, icon 48 and padding
                // 16 the edge is 536, so a touch at x 550 toggles and one at x 500 does not.
                Drawable drawable=mPasswordView.getCompoundDrawables()[2];
                int padding=mPasswordView.getPaddingRight();
                int rightEdge=mPasswordView.getWidth()-drawable.getBounds().width()-padding;
                if(event.getX()>=rightEdge){
                    if(mPasswordVisibility){
                        mPasswordVisibility=false;
                        mPasswordView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_password,0,R.mipmap.ic_password_invisiable,0);
                        mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }else{
                        mPasswordVisibility=true;
                        mPasswordView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_password,0,R.mipmap.ic_password_visiable,0);
                        mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    // Returning true consumes the down event, so a touch on the icon does not move
                    // the cursor; performClick keeps the click reported to accessibility services.
                    v.performClick();
                    return true;
                }
            }
            return false;
        }
    };
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a down event can hide the keyboard, and it is still passed on normally afterwards.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            View v=this.getCurrentFocus();
            if(shouldHideInput(v,event)){
                InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager!=null)
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
            return super.dispatchTouchEvent(event);
        }
        // Other events skip super and go straight to the window and then onTouchEvent.
        if(getWindow().superDispatchTouchEvent(event))return true;
        return onTouchEvent(event);
    }
    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its window bounds; a touch exactly on an edge counts as outside. Any other focused view, or
     * no focus, keeps the keyboard.
     */
    private boolean shouldHideInput(View v,MotionEvent event){
        if(v!=null&&v instanceof EditText){
            int[] leftTop={0,0};
            v.getLocationInWindow(leftTop);
            int left=leftTop[0];
            int top=leftTop[1];
            int bottom=top+v.getHeight();
            int right=left+v.getWidth();
            if(event.getX()>left&&event.getX()<right&&event.getY()>top&&event.getY()<bottom){
                return false;
            }else{
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_login:

                String userName = mUsernameView.getText().toString().trim();
                String password = mPasswordView.getText().toString().trim();
                // A leading "+" becomes "00", so "+12345" is sent as "0012345".
                if (userName.startsWith("+")) {
                    userName = "00" + userName.substring(1, userName.length());
                }

                mPresenter.handleLogin(userName, password);
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterAPNActivity.class));
                break;
            case R.id.btn_create_account:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_CODE_REGISTER);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both result checks and a non-null intent are required before the new account's
        // credentials are filled in.
        if(requestCode==REQUEST_CODE_REGISTER&&resultCode==RESULT_OK&&data!=null){
            mUsernameView.setText(data.getStringExtra("Username"));
            mPasswordView.setText(data.getStringExtra("Password"));
            // Runs the same path as tapping the login button, including trimming and "+"
            // rewriting.
            onClick(findViewById(R.id.btn_login));
        }
    }

    @Override
    public void usernameOrPasswordEmpty() {
        ViewUtils.shortToast(this,getString(R.string.login_input_empty));
    }

    @Override
    public void usernameOrPasswordError() {
        ViewUtils.shortToast(this,getString(R.string.login_invalid_user));
    }

    @Override
    public void loginFailure() {
        ViewUtils.shortToast(this,getString(R.string.login_failure));
    }

    @Override
    public void loginSuccess(boolean updateDeviceId) {
        Intent homeIntent=new Intent(this,HomeActivity.class);
        homeIntent.putExtra(EXTRA_UPDATE_TOKEN,updateDeviceId);
        startActivity(homeIntent);
        // Finishing keeps the back button from returning to the login screen.
        finish();
    }
}
