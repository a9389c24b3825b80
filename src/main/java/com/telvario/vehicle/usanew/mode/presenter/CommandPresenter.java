/*
 * Sends commands to a device in two ways and reports the outcome to a CommandView. sendCommand
 * goes through CommandModel and treats the body as a plain integer. sendSMS goes through a fresh
 * SIMModel, shows a loading indicator, and reads a JSON "Result" field. In both, a
 * server-maintenance status ends handling early; otherwise only a positive result counts as
 * success.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.model.CommandModel;
import com.telvario.vehicle.usanew.mode.model.SIMModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.CommandView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;

import org.json.JSONObject;

/**
 * Description : 指令发送页面逻辑实现。
 */

public class CommandPresenter {

    private Context mContext;
    private CommandView mView;
    private CommandModel mModel;

    public CommandPresenter(Context context, CommandView view) {
        this.mContext = context;
        this.mView = view;
        mModel = new CommandModel();
    }

    public void sendNetCommand() {

    }

    public void sendCommand(String serialNumber, final String command) {
        // With no network the method returns without calling any view callback.
        if (!mView.network()) {
            return;
        }

        mModel.send(serialNumber, command, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {

                Logger.ec(statusCode);
                mView.sendFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {

                Logger.response(statusCode, responseString);
                // When checkServerMaintenance returns true, handling stops and neither sendSuccess
                // nor sendFailure is called.
                if (mView.checkServerMaintenance(statusCode)) {
                    return;
                }

                if (statusCode == 200) {

                    // result keeps 0 when parsing fails, so a body of "1" reports success while
                    // "0", "-1", "OK" or an empty body report failure.
                    int result = 0;
                    try {
                        result = Integer.parseInt(responseString);
                    } catch (Exception ignore) {
                    }

                    if (result > 0) {
                        mView.sendSuccess(command);
                    } else {
                        mView.sendFailure();
                    }
                } else {
                    mView.sendFailure();
                }
            }
        });
    }

    public void sendSMS(String serialNumber, final String message) {
        // The loading indicator is shown before the request, and each later branch except
        // maintenance dismisses it.
        mView.showLoading(mContext.getString(R.string.word_loading), true);

        SIMModel simModel = new SIMModel();
        simModel.sendSMS(serialNumber, message, new BaseView.OnRequest() {

            @Override
            public void connectFailure(int statusCode) {

                Logger.ec(statusCode);
                mView.dismissLoading();
                mView.sendError();
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {

                Logger.response(statusCode, responseString);
                // This check runs before dismissLoading, so on maintenance the loading indicator
                // is not dismissed here.
                if (mView.checkServerMaintenance(statusCode)) {
                    return;
                }

                mView.dismissLoading();

                // Success needs status 200, a non-empty body, a body that parses as a JSON object,
                // and a positive "Result".
                if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {

                    JSONObject jsonObject = JSONUtils.parseString2Object(responseString);
                    if (jsonObject == null) {
                        mView.sendFailure();
                        return;
                    }

                    // A missing or non-numeric "Result" yields 0 and counts as failure;
                    // {"Result":1} counts as success.
                    int result = jsonObject.optInt("Result", 0);
                    if (result > 0) {
                        mView.sendSuccess(message);
                    } else {
                        mView.sendFailure();
                    }
                } else {
                    mView.sendFailure();
                }
            }
        });
    }
}
