/*
 * Pairs the given AccountView with an AccountModel that the constructor creates, so each presenter
 * owns its own model instance.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import com.telvario.vehicle.usanew.mode.model.AccountModel;
import com.telvario.vehicle.usanew.mode.view.AccountView;

/**
 * Description : 用户账户操作逻辑实现。
 */

public class AccountPresenter {

    private AccountView mView;
    private AccountModel mModel;

    public AccountPresenter(AccountView mView) {
        this.mView = mView;
        mModel = new AccountModel();
    }
}
