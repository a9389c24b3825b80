/*
 * Shows a dialog for changing the account password by entering the old password once and the new
 * one twice. onClick validates all three fields locally, including comparing the old password
 * against the digest saved in PreferencesUtils, and then changePassword sends only the new
 * password to AccountModel. On a positive reply the stored digest is replaced before any UI work,
 * so later old-password checks use the new value. Callbacks test isAdded before touching
 * resources, and the listener's updateSuccess runs only when the fragment is still attached.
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

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.model.AccountModel;
import com.telvario.vehicle.usanew.mode.presenter.LoginPresenter;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.DialogUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ViewUtils;

public class ChangePasswordFragment extends DialogFragment implements OnClickListener {

    /**
     * Notified after a successful change. It must be set before a change completes while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private EasyEditText mOldPwdView;
    private EasyEditText mNewPwdView;
    private EasyEditText mRePwdView;

    public ChangePasswordFragment() {}

    /**
     * The bundle is empty because nothing is read from arguments.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onResume() {
        super.onResume();
        // Skipped when the fragment is embedded and has no dialog. Otherwise the window is full
        // width and sized to its content's height.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOldPwdView = (EasyEditText) view.findViewById(R.id.change_password_old);
        mNewPwdView = (EasyEditText) view.findViewById(R.id.change_password_new);
        mRePwdView = (EasyEditText) view.findViewById(R.id.change_password_re);
        view.findViewById(R.id.change_password_btn).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onClick(View v) {
        // Only the change button is wired to this listener, and the early return keeps any other
        // view from starting a request.
        if (v.getId() != R.id.change_password_btn) return;
        if (!MainUtils.networkIsOnline(getActivity())) return;
        String oldPwd = mOldPwdView.getValue().trim();
        String newPwd = mNewPwdView.getValue().trim();
        String rePwd = mRePwdView.getValue().trim();
        // Validation runs entirely on the device. Only the new password is passed on to
        // changePassword.
        if ( !checkPasswordIsValid(oldPwd, newPwd, rePwd) ) return;
        changePassword(newPwd);
    }

    /** 检查密码的有效性 */
    private boolean checkPasswordIsValid(String oldPwd, String newPwd, String rePwd) {
        // Emptiness is checked before length so that blank fields get their own message.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(rePwd)) {
            showToast(getString(R.string.change_pwd_intpu_empty));
            return false;
        }
        // 检查密码长度
        if (oldPwd.length() < 6 || newPwd.length() < 6 || rePwd.length() < 6) {
            // Reached when any field, after trimming, is shorter than six characters. For example,
            // old "secret1" with new and repeated "abc" stops here.
            showToast(getString(R.string.change_pwd_length_error));
            return false;
        }
        // 检查两次输入的密码是否相同
        if (!newPwd.equals(rePwd)) {
            // New and repeated passwords must match exactly, so case differences fail.
            showToast(getString(R.string.change_pwd_re_error));
            return false;
        }
        // 检查旧密码是否与登录时保存的摘要相同
        PreferencesUtils prefs = PreferencesUtils.getInstance();
        // The old password is hashed together with the saved user name and compared to the saved
        // digest. A wrong old password therefore fails without contacting the server.
        if (!LoginPresenter.formatPassword(prefs.getString(PreferencesUtils.KEY_USERNAME), oldPwd).equals(prefs.getString(PreferencesUtils.KEY_PASSWORD))) {
            showToast(getString(R.string.change_pwd_old_error));
            return false;
        }

        return true;
    }

    /** 修改密码 */
    private void changePassword(String newPassword) {
        // Unlike the bind dialogs, the loading dialog is shown with true here.
        DialogUtils.Loading.show(getActivity(), getString(R.string.word_loading), true);
        // The account id comes from the "userId" preference rather than a PreferencesUtils
        // constant.
        String accountId = PreferencesUtils.getInstance().getString("userId");
        new AccountModel().changePassword(accountId, newPassword, new BaseView.OnRequest() {
            @Override public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                DialogUtils.Loading.dismiss();
                // The callback can arrive after the fragment is detached, and getString needs an
                // attached fragment, hence the isAdded guard.
                if (isAdded()) showToast(getString(R.string.word_update_failure));
            }

            @Override public void connectSuccess(int statusCode, String responseString) {
                Logger.response(statusCode, responseString);
                DialogUtils.Loading.dismiss();
                if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
                    // Requires status 200 and a body parsing to an integer above zero. For
                    // example, "1" succeeds and "0" fails.
                    if (MainUtils.parse2Integer(responseString, -1) > 0) {
                        PreferencesUtils prefs = PreferencesUtils.getInstance();
                        // The saved digest is updated before the isAdded check, so it matches the
                        // new password even if the fragment has already been detached.
                        prefs.putString(PreferencesUtils.KEY_PASSWORD, LoginPresenter.formatPassword(prefs.getString(PreferencesUtils.KEY_USERNAME), newPassword));
                        // When detached, the toast and listener call are skipped, but the stored
                        // digest has already changed.
                        if (!isAdded()) return;
                        showToast(getString(R.string.change_pwd_success));
                        mListener.updateSuccess();
                    } else if (isAdded()) {
                        showToast(getString(R.string.word_update_failure));
                    }
                } else if (isAdded()) {
                    showToast(getString(R.string.word_update_failure));
                }
            }
        });
    }

    private void showToast(String str) {
        ViewUtils.longToast(getActivity(), str);
    }

    /** 修改成功回调接口 */
    public interface OnFragmentInteractionListener {
        void updateSuccess();
    }
}
