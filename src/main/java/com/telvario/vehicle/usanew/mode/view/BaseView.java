package com.telvario.vehicle.usanew.mode.view;

/**
 * Base View Interface,UI Interface
 */
public interface BaseView {

    /**
     * 是否连接到网络
     *
     * @return 是否连接到网络
     */
    boolean network();

    boolean checkServerMaintenance(int code);

    /**
     * 显示Loading View的方法
     *
     * @param text       Loading的文字
     * @param cancelable 是否可以点击取消？
     */
    void showLoading(String text, boolean cancelable);

    /**
     * 隐藏Loading View的方法
     */
    void dismissLoading();

    /**
     * OnRequestCallback
     */
    interface OnRequest {

        /**
         * 请求成功之时触发
         *
         * @param code 请求Code
         * @param info 请求本文
         */
        void connectSuccess(int code, String info);

        /**
         * 请求失败是触发
         *
         * @param code 错误Code
         */
        void connectFailure(int code);
    }
}
