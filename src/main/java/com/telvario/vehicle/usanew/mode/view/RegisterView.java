/*
 * Callbacks for registration: input checks for empty fields, bad length and mismatched passwords,
 * and a success that returns the new credentials.
 */
package com.telvario.vehicle.usanew.mode.view;

public interface RegisterView extends BaseView {

    /**
     * 输入框输入长度无效
     */
    void inputLengthInvalid();

    /**
     * 两次密码输入不一致
     */
    void rePasswordInvalid();

    /**
     * 注册成功
     */
    void registerSuccess(String username, String password);

    /**
     * 注册失败
     */
    void registerFailure();

    /**
     * 输入框有空值
     */
    void inputHasEmpty();

}
