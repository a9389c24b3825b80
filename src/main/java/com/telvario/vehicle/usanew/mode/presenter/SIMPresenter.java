/*
 * Queries SIM account data through SIMModel and reports to SIMView. This covers the account
 * balance in one of two currencies, the user's bound M2M cards, whether a card can be tried out,
 * and, for a list of cards, the device behind each IMSI. All four public methods return at once
 * when the view reports no network. getAccountBalances, getBoundM2M and tryOut each show a loading
 * indicator and send one asynchronous request. getDeviceByIMSI instead starts from a new thread
 * and walks the list one request at a time, advancing a shared index from each success callback.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.M2MBean;
import com.telvario.vehicle.usanew.mode.model.SIMModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.SIMView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SIMPresenter {
    private Context mContext;
    private SIMView mView;
    private SIMModel mModel;

    private final String CURRENCY_USD = "USD";
    private final String CURRENCY_CNY = "CNY";

    public SIMPresenter(Context context, SIMView view) {
        mContext = context;
        mView = view;
        mModel = new SIMModel();
    }

    /**
     * get account balances by currency
     *
     * @param currency
     */
    public void getAccountBalances(int currency) {
        if (!mView.network()) {
            return;
        }
        mView.showLoading(mContext.getString(R.string.word_loading), true);
        // Only 1 selects CNY; any other code, such as 0 or 2, requests USD. The int code, not the
        // string, is what the view gets back.
        String strCurrency = currency == 1 ? CURRENCY_CNY : CURRENCY_USD;
        mModel.getAccountBalance(strCurrency, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.dismissLoading();
                mView.queryBalancesFailure(currency);
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                mView.dismissLoading();
                if (statusCode != 200 || TextUtils.isEmpty(response)) {
                    mView.queryBalancesFailure(currency);
                    return;
                }
                // The reply is a plain number read as hundredths: "1250" becomes 12.5. A value of
                // 0 or below, including the default 0 given to parse2Float, becomes 0.
                float balanceValue = MainUtils.parse2Float(response, 0);
                float balance = balanceValue > 0 ? balanceValue / 100 : 0;
                mView.queryBalancesSuccess(currency, balance);
            }
        });
    }

    /**
     * get bound m2m list of user
     */
    public void getBoundM2M() {
        if (!mView.network()) {
            return;
        }
        mView.showLoading(mContext.getString(R.string.word_loading), true);
        mModel.getBoundM2M(new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.dismissLoading();
                mView.queryM2MFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                // A non-200 status is a failure, while an empty body or an empty or unparsable
                // array goes to noM2MData. Each of these exits dismisses loading itself, since
                // parseM2MList takes over only for a non-empty array.
                if (statusCode != 200) {
                    mView.dismissLoading();
                    mView.queryM2MFailure();
                    return;
                }
                if (TextUtils.isEmpty(response)) {
                    mView.dismissLoading();
                    mView.noM2MData();
                    return;
                }
                JSONArray jsonArray = JSONUtils.parseString2Array(response);
                if (jsonArray == null || jsonArray.length() == 0) {
                    mView.dismissLoading();
                    mView.noM2MData();
                    return;
                }
                parseM2MList(jsonArray);
            }
        });
    }

    /**
     * parse json array of m2m to list which can be used directly
     *
     * @param simArray
     */
    private void parseM2MList(JSONArray simArray) {
        List<M2MBean> m2MBeanList = new ArrayList<>();
        for (int i = 0; i < simArray.length(); i++) {
            JSONObject simObj = simArray.optJSONObject(i);
            // Missing fields become empty strings or zeros through the opt readers.
            M2MBean m2MBean = new M2MBean(
                    simObj.optString("IMSI"),
                    simObj.optString("ICCID"),
                    simObj.optString("SIM"),
                    simObj.optString("UserId"),
                    simObj.optInt("CardType"),
                    simObj.optLong("BindTime"),
                    simObj.optInt("Balance")
            );
            m2MBeanList.add(m2MBean);
        }
        // Only the empty branch dismisses loading here; showM2MList is reached with the indicator
        // still up.
        if (m2MBeanList.size() > 0) {
            mView.showM2MList(m2MBeanList);
        } else {
            mView.dismissLoading();
            mView.noM2MData();
        }
    }

    /**
     * get m2m try out status, a positive result other than -130 means it can be tried out
     *
     * @param position
     * @param simId
     */
    public void tryOut(int position, String simId) {
        if (!mView.network()) {
            return;
        }
        mView.showLoading(mContext.getString(R.string.word_loading), true);
        mModel.tryOut(simId, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.dismissLoading();
                // Connection and parse failures pass an empty message, while a reply the server
                // rejects passes the not-free text, so the view can tell the two apart.
                mView.tryOutFailure("");
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                mView.dismissLoading();
                if (statusCode != 200 || TextUtils.isEmpty(response)) {
                    mView.tryOutFailure("");
                    return;
                }
                JSONObject jsonObject = JSONUtils.parseString2Object(response);
                if (jsonObject == null) {
                    mView.tryOutFailure("");
                    return;
                }
                // A missing Result defaults to -130, which the next test treats as failure along
                // with any value of 0 or below. For example, Result 1 reports tryOutSuccess with
                // the position the caller gave.
                int resultCode = jsonObject.optInt("Result", -130);
                if (resultCode <= 0 || resultCode == -130) {
                    mView.tryOutFailure(mContext.getString(R.string.sim_word_not_free));
                } else {
                    mView.tryOutSuccess(position);
                }
            }
        });
    }

    /**
     * query device by IMSI for each m2m in the list, one after another
     *
     * @param m2MList
     */
    public void getDeviceByIMSI(List<M2MBean> m2MList) {
        if (!mView.network()) {
            return;
        }
        // The thread sends only the first request. Each later request is started from the previous
        // one's success callback, so queries run strictly in list order.
        new Thread(new DeviceByIMSIRunnable(m2MList)).start();
    }

    private class DeviceByIMSIRunnable implements Runnable {
        private List<M2MBean> mList;
        /**
         * Index of the card whose query is in flight; it starts at 0 and is advanced only in
         * connectSuccess.
         */
        private int mIndex;

        DeviceByIMSIRunnable(List<M2MBean> m2MList) {
            mList = m2MList;
            mIndex = 0;
        }

        @Override
        public void run() {
            // An empty list sends no request at all.
            if (mIndex < mList.size()) {
                getDevice();
            }
        }

        private void getDevice() {
            String imsi = mList.get(mIndex).getIMSI();
            mModel.getDeviceByIMSI(imsi, new BaseView.OnRequest() {
                @Override
                public void connectFailure(int errorCode) {
                    Logger.ec(errorCode);
                }

                @Override
                public void connectSuccess(int statusCode, String response) {
                    Logger.response(statusCode, response);
                    // Because the index advances only on success, a connection failure ends the
                    // walk at the current card. The response itself is only logged.
                    mIndex++;
                    // With three cards, indexes 0, 1 and 2 are queried, and the callback for index
                    // 2 raises mIndex to 3, which ends the chain.
                    if (mIndex < mList.size()) {
                        getDevice();
                    }
                }
            });
        }
    }
}
