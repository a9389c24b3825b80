/*
 * Callbacks for the SIM card screen: the card list, its failure or absence, balance results keyed
 * by a currency code, and trial results, where success carries the card's list position and
 * failure carries an error text.
 */
package com.telvario.vehicle.usanew.mode.view;

import com.telvario.vehicle.usanew.entity.M2MBean;

import java.util.List;

public interface SIMView extends BaseView {

    /**
     * 查询卡
     */
    void showM2MList(List<M2MBean> m2mBeans);

    /**
     * 查询余额失败
     */
    void queryBalancesFailure(int currency);

    /**
     * 查询余额成功
     */
    void queryBalancesSuccess(int currency, float netBalance);

    /**
     * 查询sim卡列表失败
     */
    void queryM2MFailure();

    /**
     * 试用成功
     */
    void tryOutSuccess(int simPosition);

    /**
     * 试用失败
     */
    void tryOutFailure(String error);

    /**
     * 无SIM卡
     */
    void noM2MData();
}
