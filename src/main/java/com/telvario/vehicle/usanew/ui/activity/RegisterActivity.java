/*
 * Sign-up form for a username and a password entered twice. Submit trims the three values and
 * passes them to RegisterPresenter, which answers through the RegisterView methods: each failure
 * shows a toast, and success returns the credentials to the caller with RESULT_OK and finishes. A
 * touch on the end icon of either password field toggles plain or masked text for that field
 * alone. dispatchTouchEvent hides the soft keyboard when a press lands outside the focused
 * EditText.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.presenter.RegisterPresenter;
import com.telvario.vehicle.usanew.mode.view.RegisterView;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.ViewUtils;

public class RegisterActivity extends BaseActivity
        implements RegisterView, View.OnTouchListener, View.OnClickListener {

    private EasyEditText mUsernameView;
    private EasyEditText mPasswordView;
    private EasyEditText mRePasswordView;

    private RegisterPresenter mPresenter;

    /**
     * True while that field shows plain text; both start false, matching masked fields.
     */
    private boolean mPasswordVisibility;
    private boolean mRePasswordVisibility;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mUsernameView = (EasyEditText) findViewById(R.id.register_username);
        mPasswordView = (EasyEditText) findViewById(R.id.register_password);
        mRePasswordView = (EasyEditText) findViewById(R.id.register_re_password);
        findViewById(R.id.register_submit).setOnClickListener(this);

        mPasswordView.setOnTouchListener(this);
        mRePasswordView.setOnTouchListener(this);

        mPresenter = new RegisterPresenter(this, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // One listener serves both password fields; any view other than the password field is
        // treated as the repeat field.
        EasyEditText textView = v.getId() == R.id.register_password ? mPasswordView : mRePasswordView;
        boolean visibility = v.getId() == R.id.register_password ? mPasswordVisibility : mRePasswordVisibility;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Index 2 of getCompoundDrawables is the right-hand drawable, the visibility toggle
            // icon.
            Drawable drawableEnd = textView.getCompoundDrawables()[2];
            int paddingEnd = textView.getPaddingRight();
            // Left edge of the toggle icon in the field's own coordinates. Example: width 700, icon
            // width 48, padding 16 gives 636.
            int drawableEndLeft = textView.getWidth() - drawableEnd.getBounds().width() - paddingEnd;
            // Presses at or right of the icon's left edge toggle visibility. Others return false,
            // so the field handles them as normal editing.
            if (event.getX() >= drawableEndLeft) {
                // The icon swaps to match the new state and the transformation switches between
                // masking and plain text.
                if (visibility) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_password, 0, R.mipmap.ic_password_invisiable, 0);
                    textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    visibility = false;
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_password, 0, R.mipmap.ic_password_visiable, 0);
                    textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    visibility = true;
                }
                // The flipped local copy is written back to the flag of the field that was
                // touched.
                if (v.getId() == R.id.register_password) {
                    mPasswordVisibility = visibility;
                } else {
                    mRePasswordVisibility = visibility;
                }
                // performClick keeps accessibility click handling; returning true consumes the
                // press so the field itself does not handle it.
                v.performClick();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only presses check for hiding the keyboard; they then dispatch normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // When nothing has focus, v is null; shouldHideInput returns false, so
            // getWindowToken is never reached.
            if (shouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions follow Activity's own path: window views first, then onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the press with the focused EditText's bounds in window coordinates. Example: a
     * field at left 40, top 300, size 600x120 is hit only for 40<x<640 and 300<y<420, so a press
     * at y 500 returns true. Edges count as outside, and a view that is not an EditText, or null,
     * returns false.
     */
    private boolean shouldHideInput(View v, MotionEvent event) {
        if ((v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0],
                    top = leftTop[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_submit) {
            // Trimming makes whitespace-only input empty and drops spaces around the password
            // before the presenter checks it.
            String userName = mUsernameView.getValue().trim();
            String password = mPasswordView.getValue().trim();
            String rePassword = mRePasswordView.getValue().trim();

            mPresenter.register(userName, password, rePassword);
        }
    }

    private void showToast(String msg) {
        ViewUtils.shortToast(this, msg);
    }

    @Override
    public void inputHasEmpty() {
        showToast(getString(R.string.register_input_empty));
    }

    @Override
    public void inputLengthInvalid() {
        showToast(getString(R.string.register_input_length_error));
    }

    @Override
    public void rePasswordInvalid() {
        showToast(getString(R.string.register_repassword_error));
    }

    @Override
    public void registerFailure() {
        showToast(getString(R.string.register_failure));
    }

    @Override
    public void registerSuccess(String userName, String password) {
        showToast(getString(R.string.register_success));
        Intent intent = new Intent();
        intent.putExtra("Username", userName);
        intent.putExtra("Password", password);
        setResult(RESULT_OK, intent);
        finish();
    }

}
