/*
 * Callbacks for the alarm notification list: a list of notifications, a failure, or a separate
 * signal that there are none.
 */
package com.telvario.vehicle.usanew.mode.view;

import com.telvario.vehicle.usanew.entity.NotificationBean;

import java.util.List;

public interface NotificationsView extends BaseView {

    /**
     * 查询报警信息失败
     */
    void queryEventFailure();

    /**
     * 查询报警信息成功
     *
     * @param notifications 消息列表
     */
    void queryEventSuccess(List<NotificationBean> notifications);

    /**
     * 无报警信息
     */
    void noEvent();
}
