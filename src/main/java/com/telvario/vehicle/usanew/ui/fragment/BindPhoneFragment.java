/*
 * Shows a dialog where the user enters a phone number, requests a verification code for it, and
 * then binds the number to the account with the typed code. onClick checks connectivity and input,
 * then calls getVerificationCode or bindPhoneNumber. Both of those call
 * AccountModel.verificationPhoneCode, passing a null code to request one and the typed code to
 * bind. Each request shows a loading dialog that its callback dismisses. A positive bind reply
 * passes the number to the OnPhoneFragmentListener, which must be set through
 * setOnPhoneFragmentListener before a bind finishes.
 */
package com.telvario.vehicle.usanew.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.model.AccountModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.ui.widget.DelayButton;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.DialogUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.ViewUtils;

public class BindPhoneFragment extends DialogFragment implements OnClickListener {

    private OnPhoneFragmentListener mListener;
    /**
     * Wraps the send-code button. It is built in onViewCreated, disabled after each accepted send
     * request, and released in onDestroy.
     */
    private DelayButton mDelayButton;
    private EasyEditText mPhoneNumberView;
    private EasyEditText mVerificationCodeView;
    private Button mSendCodeBtn;

    public BindPhoneFragment() {}

    /**
     * Uses an empty bundle, since no arguments are read back.
     */
    public static BindPhoneFragment newInstance() {
        BindPhoneFragment fragment = new BindPhoneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnPhoneFragmentListener(OnPhoneFragmentListener listener) {
        mListener = listener;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onResume() {
        super.onResume();
        // When the fragment is embedded instead of shown as a dialog there is no dialog, and the
        // resize is skipped. Otherwise the window takes full width and wraps its content's height.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Relies on onViewCreated having created mDelayButton.
        mDelayButton.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_phone, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneNumberView = (EasyEditText) view.findViewById(R.id.phone_bind_number);
        mVerificationCodeView = (EasyEditText) view.findViewById(R.id.phone_bind_code);
        mSendCodeBtn = (Button) view.findViewById(R.id.phone_send_code_btn);
        mSendCodeBtn.setOnClickListener(this);
        // Wraps the button only after its click listener is set, so clicks still reach onClick.
        mDelayButton = new DelayButton(mSendCodeBtn);
        view.findViewById(R.id.phone_bind_btn).setOnClickListener(this);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onClick(View v) {
        // Offline clicks are ignored before any input is read.
        if (!MainUtils.networkIsOnline(getActivity())) return;
        // Trimmed once for both buttons, so " 123 " is validated and sent as "123".
        String phoneNumber = mPhoneNumberView.getValue().trim();
        switch (v.getId()) {
            case R.id.phone_bind_btn:
                String code = mVerificationCodeView.getValue().trim();
                // The number is checked first, so an empty number and an empty code produce only
                // the phone-empty toast.
                if ( !checkPhoneIsValid(phoneNumber) ) return;
                if ( !checkVerificationCodeIsValid(code) ) return;
                bindPhoneNumber(phoneNumber, code);
                break;
            case R.id.phone_send_code_btn:
                if ( checkPhoneIsValid(phoneNumber) ) {
                    getVerificationCode(phoneNumber);
                    // Disabled after any non-empty number is submitted, independent of the
                    // server's later answer.
                    mDelayButton.disableButton();
                }
                break;
        }
    }

    /** 获取绑定手机号码验证码 */
    private void getVerificationCode(final String phoneNumber) {
        DialogUtils.Loading.show(getActivity(), getString(R.string.word_loading), false);
        // Passing null as the code makes this a code request rather than a bind.
        new AccountModel().verificationPhoneCode(phoneNumber, null, new BaseView.OnRequest() {
            @Override public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                DialogUtils.Loading.dismiss();
                showToast(getString(R.string.word_verification_failure));
            }

            @Override public void connectSuccess(int statusCode, String responseString) {
                Logger.response(statusCode, responseString);
                DialogUtils.Loading.dismiss();
                // Only the presence of a fixed marker substring in the body counts as sent. The
                // status code is ignored, and a body without the marker shows the failure toast.
                if (responseString.indexOf("已经发送") > -1) {
                    showToast(getString(R.string.verification_has_sent));
                } else {
                    showToast(getString(R.string.word_verification_failure));
                }
            }
        });
    }

    /** 绑定手机号码 */
    private void bindPhoneNumber(final String phoneNumber, String verificationCode) {
        DialogUtils.Loading.show(getActivity(), getString(R.string.word_loading), false);
        // This is the same call as the send path, with the code supplied, so the server performs
        // the bind.
        new AccountModel().verificationPhoneCode(phoneNumber, verificationCode, new BaseView.OnRequest() {
            @Override public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                DialogUtils.Loading.dismiss();
                showToast(getString(R.string.phone_bind_failure));
            }

            @Override public void connectSuccess(int statusCode, String responseString) {
                Logger.response(statusCode, responseString);
                DialogUtils.Loading.dismiss();
                if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
                    // Requires status 200 and a body parsing to an integer above zero. For
                    // example, "2" succeeds, while "0" or the -1 fallback fails.
                    if (MainUtils.parse2Integer(responseString, -1) > 0) {
                        showToast(getString(R.string.phone_bind_success));
                        // Hands the trimmed, validated number to the listener.
                        mListener.bindSuccess(phoneNumber);
                    } else {
                        showToast(getString(R.string.phone_bind_failure));
                    }
                } else {
                    showToast(getString(R.string.phone_bind_failure));
                }
            }
        });
    }

    /** 检查手机号码是否为空 */
    private boolean checkPhoneIsValid(String phoneNumber) {
        // Only emptiness is checked, so any text such as "abc" passes and is sent as the number.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(getString(R.string.phone_empty));
            return false;
        }
        return true;
    }

    /** 检查验证码长度 */
    private boolean checkVerificationCodeIsValid(String verificationCode) {
        // Any code of at least one character after trimming is accepted.
        if (verificationCode.length() < 1) {
            showToast(getString(R.string.word_no_verification_code));
            return false;
        }
        return true;
    }

    private void showToast(String str) {
        ViewUtils.longToast(getActivity(), str);
    }

    /** 绑定成功回调接口 */
    public interface OnPhoneFragmentListener {
        void bindSuccess(String phoneNumber);
    }
}
