package com.telvario.vehicle.usanew.mode.view;

/**
 * 登陆界面的UI接口
 */
public interface LoginView extends BaseView {

  /** 登录成功 */
  void loginSuccess(boolean isFirstLogin);

  /** 用户名或密码输入错误 */
  void usernameOrPasswordError();

  /** 登录失败 */
  void loginFailure();

  /** 用户名或密码为空 */
  void usernameOrPasswordEmpty();
}
