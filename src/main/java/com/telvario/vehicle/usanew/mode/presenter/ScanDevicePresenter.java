/*
 * Turns a scanned code into a bind request, either for a device or for a SIM, and reports the
 * outcome to the ScanDeviceView. Each handler first checks the network and the scanned text, and
 * stops with an invalid-result message if the text fails. It then shows a loading indicator and
 * sends the request through a model; in the callback it dismisses the indicator before choosing a
 * success or failure view call from the reply. Device binds reuse the DeviceModel held in a field,
 * while SIM binds build a new SIMModel per call and send the userId stored in preferences.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.model.DeviceModel;
import com.telvario.vehicle.usanew.mode.model.SIMModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.ScanDeviceView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

import org.json.JSONObject;

public class ScanDevicePresenter {
    private ScanDeviceView mView;
    private Context                 mContext;
    private DeviceModel mModel;

    public ScanDevicePresenter(Context context, ScanDeviceView mView) {
        this.mContext = context;
        this.mView = mView;
        this.mModel = new DeviceModel();
    }

    public void handleScanResultByDevice(String deviceSN) {
        Logger.d(deviceSN);
        // The network check runs first, so with no connection the scanned text is never validated
        // and no invalid-result message appears.
        if(!mView.network() || !checkDeviceResultIsValid(deviceSN))return;

        mView.showLoading(mContext.getString(R.string.word_loading),false);
        mModel.bindDevice(deviceSN, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.dismissLoading();
                mView.bindFailure("");
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);
                mView.dismissLoading();
                // An empty body ends the request here with the indicator already dismissed and no
                // bind callback to the view.
                if(TextUtils.isEmpty(data))return;

                final int result = MainUtils.parse2Integer(data,-1);
                if(result > 0){
                    mView.bindSuccess();
                }else{

                    // Only zero or negative values reach this switch: -3 and -4 get their own
                    // messages, and any other value, such as 0 or -1, gives bindFailure with an
                    // empty message.
                    switch(result){
                        case -3:
                            mView.bindFailure(mContext.getString(R.string.scan_invalid_QR_code));
                            break;

                        case -4:
                            mView.bindFailure(mContext.getString(R.string.scan_not_exist));
                            break;

                        default:
                            mView.bindFailure("");
                            break;
                    }
                }
            }
        });
    }

    public void handleScanResultBySIM(String simSN) {
        Logger.d(simSN);
        if(!mView.network() || !checkSIMResultIsValid(simSN))return;

        // Runs only after checkSIMResultIsValid, so simSN is not null or empty here; a text such
        // as "12345" passes that first check but fails this one with the same invalid-result
        // message.
        if(!checkSimIMSIIsValid(simSN)){
            mView.showResultInvalid();
            return;
        }

        mView.showLoading(mContext.getString(R.string.word_loading),false);
        String userId = PreferencesUtils.getInstance().getString("userId");
        SIMModel model = new SIMModel();
        model.bindSIM(simSN, userId, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.dismissLoading();
                mView.bindFailure("");
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);
                mView.dismissLoading();

                final JSONObject jsonObject = JSONUtils.parseString2Object(data);
                if(jsonObject == null){
                    mView.bindFailure("");
                    return;
                }

                // A missing "Result" key reads as 0, so it is reported as addSIMFailure like any
                // other non-positive value.
                int state = jsonObject.optInt("Result", 0);
                if(state > 0){
                    mView.addSIMSuccess();
                }else {
                    mView.addSIMFailure();
                }

            }
        });


    }

    private boolean checkSIMResultIsValid(String simData) {
        if(TextUtils.isEmpty(simData)){
            mView.showResultInvalid();
            return false;
        }
        return true;
    }

    private boolean checkDeviceResultIsValid(String deviceData) {
        // Accepts text of at least 16 characters that contains a colon; for example "AB:12" is
        // rejected for its length even though it has a colon.
        if(TextUtils.isEmpty(deviceData) || deviceData.length() < 16 || deviceData.indexOf(":")<0){
            mView.showResultInvalid();
            return false;
        }
        return true;
    }

    // an IMSI is accepted when it is exactly 15 digits
    private boolean checkSimIMSIIsValid(String imsi){
        return imsi.matches("(\\d{15}$)");
    }
}
