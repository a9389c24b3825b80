/*
 * A dialog that tops up a SIM from either a USD or a CNY balance. newInstance puts the IMSI and
 * both balances into the arguments, and onCreate reads them back. onViewCreated checks USD first
 * and keeps the radio choice in costType. On a button click while online, the entered amount is
 * parsed and checked against the IMSI and the chosen currency's balance. It is then sent
 * multiplied by 100 through SIMModel behind a loading dialog. If the response's Result is above
 * zero, the listener set by setOnTopUpFragmentListener is told, so it must be set before a success
 * arrives.
 */
package com.telvario.vehicle.usanew.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.model.SIMModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;
import com.telvario.vehicle.usanew.util.DialogUtils;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.ViewUtils;

import org.json.JSONObject;

public class SIMTopUpFragment extends DialogFragment implements View.OnClickListener {

    private static final String KEY_IMSI = "IMSI";
    private static final String KEY_BALANCE_USD = "BalanceUSD";
    private static final String KEY_BALANCE_CNY = "BalanceCNY";

    private float mBalanceUSD, mBalanceCNY;

    /**
     * 0 means USD and 1 means CNY; it starts at 0 to match the USD button checked in
     * onViewCreated.
     */
    private int costType = 0;
    private String mCurrIMSI;

    private EasyEditText mTopUpCost;
    private RadioGroup mRadioGroup;

    private OnTopUpFragmentListener mListener;

    /**
     * IMSI and balances travel in the arguments bundle, which the system keeps when it recreates
     * the fragment.
     */
    public static SIMTopUpFragment newInstance(String currentIMSI, float balanceUSD, float balanceCNY) {
        SIMTopUpFragment fragment = new SIMTopUpFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IMSI, currentIMSI);
        bundle.putFloat(KEY_BALANCE_USD, balanceUSD);
        bundle.putFloat(KEY_BALANCE_CNY, balanceCNY);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnTopUpFragmentListener(OnTopUpFragmentListener l) {
        this.mListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys give an empty IMSI and zero balances. checkCostIsValid then rejects
            // every top-up.
            mCurrIMSI = getArguments().getString(KEY_IMSI, "");
            mBalanceUSD = getArguments().getFloat(KEY_BALANCE_USD, 0.0f);
            mBalanceCNY = getArguments().getFloat(KEY_BALANCE_CNY, 0.0f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // Stretches the dialog window to full width; getDialog() is null when the fragment is
            // not shown as a dialog.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sim_top_up, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopUpCost = view.findViewById(R.id.sim_top_up_cost);
        mRadioGroup = view.findViewById(R.id.sim_top_up_group);
        // Checked before the listener is attached, so costType keeps its initial 0 for USD.
        mRadioGroup.check(R.id.sim_top_up_usd);
        view.findViewById(R.id.sim_top_up_btn).setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                costType = checkedId == R.id.sim_top_up_cny ? 1 : 0;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Offline clicks return here before any validation or request.
        if (!MainUtils.networkIsOnline(getActivity())) {
            return;
        }
        if (v.getId() == R.id.sim_top_up_btn) {
            // Text that cannot be parsed falls back to 0.0, which checkCostIsValid rejects as an
            // invalid cost.
            float cost = MainUtils.parse2Float(mTopUpCost.getValue().trim(), 0.0f);
            if (checkCostIsValid(cost)) {
                // The check uses the plain amount, but the request gets it scaled by 100: 12.5
                // becomes 1250.0, and the listener later receives that same 1250.0.
                topUpSim(mCurrIMSI, cost * 100);
            }
        }
    }

    /**
     * The checks run in order: IMSI present, amount above zero, then amount within the selected
     * currency's balance; the first failure shows its toast. Example: USD selected, mBalanceUSD
     * 20, cost 25 gives the insufficient-balance toast and false.
     */
    private boolean checkCostIsValid(float cost) {
        if (TextUtils.isEmpty(mCurrIMSI)) {
            showToast(getString(R.string.top_up_sim_invalid));
            return false;
        }
        if (cost <= 0) {
            showToast(getString(R.string.top_up_cost_invalid));
            return false;
        }
        if (costType == 0) {
            if (cost > mBalanceUSD) {
                showToast(getString(R.string.top_up_insufficient_balance));
                return false;
            }
            return true;
        }
        if (cost > mBalanceCNY) {
            showToast(getString(R.string.top_up_insufficient_balance));
            return false;
        }
        return true;
    }

    private void topUpSim(String currIMSI, final float cost) {
        DialogUtils.Loading.show(getActivity(), getString(R.string.word_loading), false);
        // costType is read again when the request starts and when a success is reported, both
        // times from the field's current value.
        new SIMModel().topUpSIM(currIMSI, cost, costType == 1 ? "CNY" : "USD", new BaseView.OnRequest() {
            @Override
            public void connectFailure(int code) {
                Logger.ec(code);
                DialogUtils.Loading.dismiss();
                if (!isAdded()) return; // detached meanwhile: no context to report to
                showToast(getString(R.string.top_up_failed));
            }

            @Override
            public void connectSuccess(int code, String data) {
                Logger.response(code, data);
                DialogUtils.Loading.dismiss();
                if (!isAdded()) return;
                // A non-200 code or an empty body counts as failure before any JSON parsing.
                if (code != 200 || TextUtils.isEmpty(data)) {
                    showToast(getString(R.string.top_up_failed));
                    return;
                }

                JSONObject response = JSONUtils.parseString2Object(data);
                if (response == null) {
                    showToast(getString(R.string.top_up_failed));
                    return;
                }
                // Only a positive integer Result counts as success; a missing or non-numeric field
                // falls back to 0 and is treated as failure.
                if (response.optInt("Result", 0) > 0) {
                    showToast(getString(R.string.top_up_success));
                    mListener.topUpSuccess(costType, cost);
                } else {
                    showToast(getString(R.string.top_up_failed));
                }

            }
        });
    }

    private void showToast(String message) {
        ViewUtils.longToast(getActivity(), message);
    }

    /**
     * The callback receives costType (0 USD, 1 CNY) and the amount already multiplied by 100.
     */
    public interface OnTopUpFragmentListener {
        void topUpSuccess(int costType, float cost);
    }

}
