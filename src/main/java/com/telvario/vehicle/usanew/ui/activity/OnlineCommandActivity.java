/*
 * Shows a grouped menu of SMS commands for one GPS device and sends the chosen command through the
 * system SMS app, addressed to the device's number. A tap on a row stores its position and runs
 * showCommandFragment. If the device has no number, CheckDevicePhoneNumber asks for one and its
 * callback retries with the updated device. Otherwise a confirm dialog opens OnlineCommandFragment
 * under the tag "OnlineCommandFragment", and that fragment hands the command text back to
 * onCommand. onCommand and onSendMessageSuccess both look up that tag to remove the fragment, and
 * every step reads the shared mCurrentDevice.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.adapter.OnlineCommandAdapter;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.OnlineCommandItem;
import com.telvario.vehicle.usanew.ui.fragment.CheckDevicePhoneNumber;
import com.telvario.vehicle.usanew.ui.fragment.OnlineCommandFragment;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.ArrayList;
import java.util.List;

public class OnlineCommandActivity extends ReceiverMessageActivity
        implements OnlineCommandAdapter.OnItemClickListener, OnlineCommandFragment.OnlineCommandCallback {

    /**
     * Id given to heading rows, which carry no command view id.
     */
    private static final int NON_ID = -1;

    private OnlineCommandAdapter mAdapter;

    private GPSDevice mCurrentDevice;
    /**
     * Holds the tapped row between onItemClick and the confirm callback. It is read only when the
     * user confirms, so a later tap overwrites it.
     */
    private int mClickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_command);
        // The device comes from the launching intent. Later steps read its country code and phone
        // number from this field.
        mCurrentDevice = getIntent().getParcelableExtra(ServerEnum.ConstantEnum.EXTRA_ACTIVATED_DEVICE.getValue());

        setupToolbar();

        RecyclerView commandList = (RecyclerView) findViewById(R.id.command_list);
        commandList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new OnlineCommandAdapter(getCommandMenu(), this);
        commandList.setAdapter(mAdapter);
    }

    /**
     * Builds the flat list the adapter shows. Entries with first argument 1 use NON_ID; entries
     * with 2 carry a view id that reaches OnlineCommandFragment as "itemId". List order defines
     * adapter positions, e.g. position 1 is the current GPS location command and position 0 its
     * heading.
     */
    private List<OnlineCommandItem> getCommandMenu() {
        List<OnlineCommandItem> commandItemList = new ArrayList<>(1);
        commandItemList.add(new OnlineCommandItem(1, getString(R.string.command_label_current_location), NON_ID));
        commandItemList.add(new OnlineCommandItem(2, getString(R.string.command_title_current_gps_location), R.id.command_current_gps_location));
        commandItemList.add(new OnlineCommandItem(2, getString(R.string.command_title_current_lbs_location), R.id.command_current_lbs_location));

        commandItemList.add(new OnlineCommandItem(1, getString(R.string.command_label_real_time_tracking), NON_ID));
        // The heading and its only command use the same label string.
        commandItemList.add(new OnlineCommandItem(2, getString(R.string.command_label_real_time_tracking), R.id.command_real_time_track));

        commandItemList.add(new OnlineCommandItem(1, getString(R.string.command_label_interval_tracking), NON_ID));
        commandItemList.add(new OnlineCommandItem(2, getString(R.string.command_title_check_gps_location), R.id.command_check_gps_location));
        commandItemList.add(new OnlineCommandItem(2, getString(R.string.command_title_check_lbs_location), R.id.command_check_lbs_location));

        commandItemList.add(new OnlineCommandItem(1, getString(R.string.command_title_motion_sleep), NON_ID));
        commandItemList.add(new OnlineCommandItem(2, getString(R.string.command_title_motion_sleep), R.id.command_motion_sleep));

        commandItemList.add(new OnlineCommandItem(1, getString(R.string.word_others), NON_ID));
        commandItemList.add(new OnlineCommandItem(2, getString(R.string.command_title_status_query), R.id.command_status_query));
        commandItemList.add(new OnlineCommandItem(2, getString(R.string.command_title_device_information), R.id.command_device_information));
        commandItemList.add(new OnlineCommandItem(2, getString(R.string.command_title_current_reset), R.id.command_reset_setting));

        return commandItemList;
    }


    @Override
    protected void onSendMessageSuccess() {
        super.onSendMessageSuccess();
        dismissLoading();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("OnlineCommandFragment");
        // onCommand may have removed it already.
        if (fragment != null) getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Override
    public void onItemClick(int position) {
        // Stored rather than passed on, because the confirm callback and the retry after a number
        // update both read it later.
        mClickedPosition = position;
        showCommandFragment();
    }

    private void showCommandFragment() {
        // Without a number, the prompt's callback re-enters this method with the updated device,
        // so the check runs again before anything is sent.
        if (devicePhoneNumberIsEmpty()) {
            showCheckDevicePhoneNumber();
            return;
        }
        alertSendMessageDialog(OnlineCommandActivity.this, new ReceiverMessageActivity.OnSendMessage() {

            @Override
            public void onConfirm() {
                // The item is looked up at confirm time from the stored position.
                OnlineCommandItem item = mAdapter.getItem(mClickedPosition);
                Bundle bundle = new Bundle();
                bundle.putInt("itemId", item.getId());
                // The tag must match the lookups in onSendMessageSuccess and onCommand.
                OnlineCommandFragment.getInstance(bundle, OnlineCommandActivity.this)
                        .show(getSupportFragmentManager(), "OnlineCommandFragment");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onCommand(String command) {
        String commandFinal = command;
        // Any command other than exactly "88888888" gets the suffix, e.g. "123" becomes
        // "123*GPRS*2"; "88888888" is sent unchanged.
        if (!"88888888".equals(command)) {
            commandFinal = commandFinal + "*GPRS*2";
        }
        // Country code and number are joined with no separator, e.g. "1" and "5550100" give
        // "15550100"; a missing country code adds nothing.
        navigateToSystemSMS(this, (mCurrentDevice.getCountryCode() == null ? "" : mCurrentDevice.getCountryCode())
                + mCurrentDevice.getPhoneNumber(), commandFinal);
        // The fragment is removed once the SMS app has been opened with the command.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("OnlineCommandFragment");
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * True when both parts are empty (null or "") or both equal "-102". One empty part alone
     * passes, e.g. country code "" with number "5550100" returns false.
     */
    private boolean devicePhoneNumberIsEmpty() {
        String countryCode = mCurrentDevice.getCountryCode();
        String phoneNumber = mCurrentDevice.getPhoneNumber();
        return (TextUtils.isEmpty(countryCode) && TextUtils.isEmpty(phoneNumber))
                || ("-102".equals(countryCode) && "-102".equals(phoneNumber));
    }

    private void showCheckDevicePhoneNumber() {
        Bundle bundle = new Bundle();
        // The dialog gets the current device under the key "device".
        bundle.putParcelable("device", mCurrentDevice);
        CheckDevicePhoneNumber.getInstance(bundle, new CheckDevicePhoneNumber.OnUpdateDevicePhoneNumberDone() {
            @Override
            public void onUpdateDone(GPSDevice device) {
                // The updated device replaces the shared one before the retry, so the retry checks
                // and sends to the new number.
                mCurrentDevice = device;
                showCommandFragment();
            }
        }).show(getSupportFragmentManager(), "");
    }

}
