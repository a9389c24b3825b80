/*
 * Account screen that shows the saved username, phone number and email address, and lets the user
 * bind a phone or email or change the password through dialog fragments. The phone and email
 * values are kept in PreferencesUtils under "phoneNumber" and "emailAddress". setupData reads them
 * once at creation, and each bind callback writes the new value back so the next visit shows it.
 * setupView must run before setupData, which uses the views it finds.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.presenter.AccountPresenter;
import com.telvario.vehicle.usanew.mode.view.AccountView;
import com.telvario.vehicle.usanew.ui.fragment.BindEmailFragment;
import com.telvario.vehicle.usanew.ui.fragment.BindPhoneFragment;
import com.telvario.vehicle.usanew.ui.fragment.ChangePasswordFragment;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

public class AccountManageActivity extends BaseActivity implements
    AccountView, View.OnClickListener {

  private ImageView mBindEmailBtn;
  private ImageView mBindPhoneBtn;
  private ImageView mChangePwdBtn;
  private TextView mEmailView;
  private TextView mPhoneView;
  private AccountPresenter mPresenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_manage);
    setupToolbar();
    setupView();
    setupData();
  }

  private void setupView() {
    ((TextView) findViewById(R.id.account_username)).setText(PreferencesUtils.getInstance()
            .getString("username"));
    mEmailView = (TextView) findViewById(R.id.account_text_email);
    mPhoneView = (TextView) findViewById(R.id.account_text_phone);
    mBindEmailBtn = (ImageView) findViewById(R.id.account_bind_email);
    mBindPhoneBtn = (ImageView) findViewById(R.id.account_bind_phone);
    mChangePwdBtn = (ImageView) findViewById(R.id.account_change_password_btn);

    // The change-password button always gets the listener; each bind button gets it only in
    // setupData, and only when its value is missing.
    mChangePwdBtn.setOnClickListener(this);
  }

  @SuppressLint("SetTextI18n")
  private void setupData() {
    // The presenter receives this activity as its AccountView.
    mPresenter = new AccountPresenter(this);

    PreferencesUtils prefs = PreferencesUtils.getInstance();
    String phoneNumber = prefs.getString("phoneNumber");
    String emailAddress = prefs.getString("emailAddress");
    /*
      绑定手机号码
     */
    if (TextUtils.isEmpty(phoneNumber)) {
      // With no saved number, the hint is shown in gray and the bind button is made visible and
      // clickable. With a saved number the button gets no listener, so its clicks never reach
      // onClick.
      mBindPhoneBtn.setVisibility(View.VISIBLE);
      mPhoneView.setText(R.string.account_hint_bind_phone);
      mPhoneView.setTextColor(ContextCompat.getColor(AccountManageActivity.this,R.color.dim_gray));
      mBindPhoneBtn.setOnClickListener(this);
    } else {
      mPhoneView.setText(phoneNumber);
    }
    /*
      绑定邮箱地址
     */
    if (TextUtils.isEmpty(emailAddress)) {
      mBindEmailBtn.setVisibility(View.VISIBLE);
      mEmailView.setText(R.string.account_hint_bind_email);
      mEmailView.setTextColor(ContextCompat.getColor(AccountManageActivity.this,R.color.dim_gray));
      mBindEmailBtn.setOnClickListener(this);
    } else {
      mEmailView.setText(emailAddress);
    }
  }

  @Override
  public void onClick(View v) {
    // The cases match the three button ids; a click from any other view matches none and is
    // ignored.
    switch (v.getId()) {
      case R.id.account_bind_phone:
        showBindPhone();
        break;
      case R.id.account_bind_email:
        showBindEmail();
        break;
      case R.id.account_change_password_btn:
        showChangePassword();
        break;
    }
  }

  public void showBindEmail() {
    final BindEmailFragment bfFragment = BindEmailFragment.newInstance();
    bfFragment.show(getSupportFragmentManager(), "BindEmail");
    // The listener is attached right after show. On success the email is also saved, so setupData
    // finds it the next time the screen opens.
    bfFragment.setOnEmailFragmentListener(new BindEmailFragment.OnEmailFragmentListener() {
      @Override
      public void bindSuccess(String email) {
        mEmailView.setText(email);
        mEmailView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
        mBindEmailBtn.setVisibility(View.GONE);
        PreferencesUtils.getInstance().putString("emailAddress", email);
        bfFragment.dismiss();
      }
    });
  }

  public void showBindPhone() {
    final BindPhoneFragment bpFragment = BindPhoneFragment.newInstance();
    bpFragment.show(getSupportFragmentManager(), "BindPhone");
    // Same flow as the email dialog, except that the number is saved under "phoneNumber".
    bpFragment.setOnPhoneFragmentListener(new BindPhoneFragment.OnPhoneFragmentListener() {
      @Override
      public void bindSuccess(String phoneNumber) {
        mPhoneView.setText(phoneNumber);
        mPhoneView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
        mBindPhoneBtn.setVisibility(View.GONE);
        PreferencesUtils.getInstance().putString("phoneNumber", phoneNumber);
        bpFragment.dismiss();
      }
    });
  }

  public void showChangePassword() {
    final ChangePasswordFragment cpFragment = ChangePasswordFragment.newInstance();
    cpFragment.show(getSupportFragmentManager(), "ChangePassword");
    // On success the dialog only closes; nothing about the password is stored here.
    cpFragment.setOnFragmentInteractionListener(new ChangePasswordFragment
            .OnFragmentInteractionListener() {
      @Override
      public void updateSuccess() {
        cpFragment.dismiss();
      }
    });
  }

}
