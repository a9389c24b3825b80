package com.telvario.vehicle.usanew.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.adapter.M2MListAdapter;
import com.telvario.vehicle.usanew.entity.M2MBean;
import com.telvario.vehicle.usanew.mode.presenter.CommandPresenter;
import com.telvario.vehicle.usanew.mode.presenter.SIMPresenter;
import com.telvario.vehicle.usanew.mode.view.CommandView;
import com.telvario.vehicle.usanew.mode.view.SIMView;
import com.telvario.vehicle.usanew.ui.fragment.SIMTopUpFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's SIM cards and the account balances (USD, CNY); per card top-up, free trial and an SMS
 * through the M2M relay. New cards are added on the scan screen in SIM mode.
 */
public class SIMCardActivity extends ReceiverMessageActivity implements SIMView, CommandView,
        M2MListAdapter.OnM2MItemClickListener, SIMTopUpFragment.OnTopUpFragmentListener {

    private static final int REQUEST_ADD_SIM = 1;

    private SIMPresenter mPresenter;
    private CommandPresenter mCommandPresenter;
    private M2MListAdapter mAdapter;
    private SIMTopUpFragment mTopUpFragment;
    private int mTopUpPosition;
    private float mBalanceUSD, mBalanceCNY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_card);
        setupToolbar();
        mAdapter = new M2MListAdapter(this, new ArrayList<M2MBean>());
        mAdapter.setOnM2MItemListener(this);
        ((RecyclerView) findViewById(R.id.sim_card_list)).setAdapter(mAdapter);
        findViewById(R.id.sim_card_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SIMCardActivity.this, ScanDeviceActivity.class)
                        .putExtra(ScanDeviceActivity.EXTRA_SIM, true), REQUEST_ADD_SIM);
            }
        });
        mPresenter = new SIMPresenter(this, this);
        mCommandPresenter = new CommandPresenter(this, this);
        mPresenter.getBoundM2M();
        mPresenter.getAccountBalances(0);
        mPresenter.getAccountBalances(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_SIM && resultCode == RESULT_OK) mPresenter.getBoundM2M();
    }

    @Override
    public void showM2MList(List<M2MBean> m2mBeans) {
        dismissLoading();
        mAdapter.replaceData(m2mBeans);
    }

    /**
     * Called with the currency flag (1 = CNY, else USD), not a position.
     */
    @Override
    public void queryBalancesFailure(int currency) {
        showToast(getString(R.string.sim_balance_failure));
    }

    @Override
    public void queryBalancesSuccess(int currency, float netBalance) {
        if (currency == 1) {
            mBalanceCNY = netBalance;
        } else {
            mBalanceUSD = netBalance;
        }
        showBalances();
    }

    private void showBalances() {
        ((TextView) findViewById(R.id.sim_balance_usd)).setText(String.format(getString(R.string.sim_balance_usd), mBalanceUSD));
        ((TextView) findViewById(R.id.sim_balance_cny)).setText(String.format(getString(R.string.sim_balance_cny), mBalanceCNY));
    }

    @Override
    public void queryM2MFailure() {
        showToast(getString(R.string.sim_query_failure));
    }

    /**
     * The amount the trial adds is the server's, so the list is reloaded.
     */
    @Override
    public void tryOutSuccess(int simPosition) {
        mPresenter.getBoundM2M();
    }

    @Override
    public void tryOutFailure(String error) {
        showToast(TextUtils.isEmpty(error) ? getString(R.string.sim_try_out_failure) : error);
    }

    @Override
    public void noM2MData() {
        mAdapter.replaceData(new ArrayList<M2MBean>());
        showToast(getString(R.string.sim_no_card));
    }

    @Override
    public void onTopUp(int position) {
        mTopUpPosition = position;
        mTopUpFragment = SIMTopUpFragment.newInstance(mAdapter.getItem(position).getIMSI(), mBalanceUSD, mBalanceCNY);
        mTopUpFragment.setOnTopUpFragmentListener(this);
        mTopUpFragment.show(getSupportFragmentManager(), "SIMTopUpFragment");
    }

    /**
     * cost comes in hundredths.
     */
    @Override
    public void topUpSuccess(int costType, float cost) {
        mTopUpFragment.dismiss();
        if (costType == 1) {
            mBalanceCNY -= cost / 100;
        } else {
            mBalanceUSD -= cost / 100;
        }
        showBalances();
        M2MBean bean = mAdapter.getItem(mTopUpPosition);
        bean.setBalance(bean.getBalance() + cost / 100);
        mAdapter.updateItemByPosition(mTopUpPosition, bean);
    }

    @Override
    public void onSendSMS(int position) {
        final String sim = mAdapter.getItem(position).getSIM();
        final EditText text = new EditText(this);
        text.setId(R.id.sim_sms_text);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.sim_sms_to, sim))
                .setView(text)
                .setPositiveButton(getString(R.string.sim_send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSendingDialog();
                        mCommandPresenter.sendSMS(sim, text.getText().toString());
                    }
                })
                .setNegativeButton(getString(R.string.word_cancel), null)
                .show();
    }

    @Override
    public void onTryOut(int position) {
        mPresenter.tryOut(position, mAdapter.getItem(position).getIMSI());
    }

    @Override
    public void sendSuccess(String message) {
        onSendMessageSuccess();
    }

    @Override
    public void sendError() {
        onSendMessageFailure();
    }

    @Override
    public void sendFailure() {
        onSendMessageFailure();
    }
}
