/*
 * A dialog that builds one device command string and passes it to a callback. The "itemId"
 * argument picks the title and description. It either fixes the command when the dialog opens or
 * shows on/off radio buttons, and for the two check commands also a value field. OK builds the
 * final string from the radio choice and value and calls onCommand. Cancel dismisses the dialog.
 * Sending does not close the dialog; dismissing is up to the callback.
 */
package com.telvario.vehicle.usanew.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.ui.widget.EasyEditText;

/**
 * The commands are plain strings wrapped in asterisks, such as "*status*" or "*checkm*30*".
 */
public class OnlineCommandFragment extends AppCompatDialogFragment implements View.OnClickListener  {
    /**
     * Set from getInstance, or taken from the host activity in onAttach when it is null.
     */
    private OnlineCommandCallback mCallback;
    /**
     * Only found and shown for the two check commands. For the others it stays null and is never
     * read.
     */
    private EasyEditText mValueView;
    /**
     * Starts as the on choice, so the on form of a command is sent unless the user picks another
     * radio button.
     */
    private int mCheckedId = R.id.command_params_on;
    private int mItemId;
    /**
     * Set at setup for fixed commands. Commands that take parameters only get their value in
     * getCommandWithValue, when OK is pressed.
     */
    private String mCommand;

    /**
     * The callback given here is kept; a dialog the system recreates takes its host activity's.
     */
    public static OnlineCommandFragment getInstance(Bundle args, OnlineCommandCallback callback) {
        OnlineCommandFragment fragment = new OnlineCommandFragment();
        fragment.mCallback = callback;
        // No title bar is used because the layout has its own title view.
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A recreated dialog loses mCallback, so the host activity must implement
        // OnlineCommandCallback, otherwise the cast throws ClassCastException.
        if (mCallback == null) mCallback = (OnlineCommandCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_online_command_layout, container, false);
        setupView(rootView);
        return rootView;
    }

    private void setupView(View root) {
        bindButtonListener(root);

        // Arguments must be present because getArguments() is used without a null check. A missing
        // "itemId" reads as 0 and matches no case.
        mItemId = getArguments().getInt("itemId");
        TextView title = (TextView) root.findViewById(R.id.online_command_title);
        TextView description = (TextView) root.findViewById(R.id.online_command_description);
        // Fixed commands get their string here. Motion sleep, real-time tracking and the two check
        // commands only show the on/off controls, and their string is built when OK is pressed.
        switch (mItemId) {
            case R.id.command_motion_sleep:
                title.setText(R.string.command_title_motion_sleep);
                description.setText(R.string.command_description_motion_sleep);
                setParamsViewVisible(root, getString(R.string.command_params_description_motion_sleep));
                bindRadioCheckListener(root);
                break;
            case R.id.command_real_time_track:
                title.setText(R.string.command_title_real_time_tracking);
                description.setText(R.string.command_description_real_time_tracking);
                // Passes an empty description, so the layout's own text stays in place.
                setParamsViewVisible(root, "");
                bindRadioCheckListener(root);
                break;
            case R.id.command_reset_setting:
                mCommand = "88888888";
                title.setText(R.string.command_title_current_reset);
                description.setText(R.string.command_description_current_reset);
                break;
            case R.id.command_status_query:
                mCommand = "*status*";
                title.setText(R.string.command_title_status_query);
                description.setText(R.string.command_description_status_query);
                break;
            case R.id.command_device_information:
                mCommand = "*about*";
                title.setText(R.string.command_title_device_information);
                description.setText(R.string.command_description_device_information);
                break;
            case R.id.command_power_off:
                mCommand = "*poweroff*";
                title.setText(R.string.command_title_power_off);
                description.setText(R.string.command_description_power_off);
                break;
            case R.id.command_current_gps_location:
                mCommand = "*getpos*";
                title.setText(R.string.command_title_current_gps_location);
                description.setText(R.string.command_description_current_gps_location);
                break;
            case R.id.command_current_lbs_location:
                mCommand = "*getposl*";
                title.setText(R.string.command_title_current_lbs_location);
                description.setText(R.string.command_description_current_lbs_location);
                break;
            case R.id.command_check_gps_location:
                title.setText(R.string.command_title_check_gps_location);
                description.setText(R.string.command_description_check_gps_location);
                // A length filter of 4 limits the value to four characters, so "*checkm*9999*" is
                // the longest GPS check command.
                setValueMaxLength(root, 4);
                setParamsViewVisible(root, getString(R.string.command_params_description_check_gps));
                bindRadioCheckListener(root);
                break;
            case R.id.command_check_lbs_location:
                title.setText(R.string.command_title_check_lbs_location);
                description.setText(R.string.command_description_check_lbs_location);
                setValueMaxLength(root, 4);
                setParamsViewVisible(root, getString(R.string.command_params_description_check_lbs));
                bindRadioCheckListener(root);
                break;
        }
    }

    private void setValueMaxLength(View root, int maxLength) {
        mValueView = (EasyEditText) root.findViewById(R.id.command_params_on_value);
        mValueView.setVisibility(View.VISIBLE);
        // The new filter array replaces any filters the field already had.
        mValueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    private void bindRadioCheckListener(View root) {
        RadioGroup group = (RadioGroup) root.findViewById(R.id.radio_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only records the choice. The command string is built later from this id in
                // getCommandWithValue.
                mCheckedId = checkedId;
            }
        });
    }

    private void setParamsViewVisible(View root, String description) {
        root.findViewById(R.id.command_params_on).setVisibility(View.VISIBLE);
        root.findViewById(R.id.divide_line).setVisibility(View.VISIBLE);
        root.findViewById(R.id.command_params_off).setVisibility(View.VISIBLE);
        // An empty description leaves the text from the layout in place.
        if (!TextUtils.isEmpty(description)) {
            ((TextView) root.findViewById(R.id.command_params_on_description)).setText(description);
        }
    }

    private void bindButtonListener(View root) {
        root.findViewById(R.id.cancel).setOnClickListener(this);
        root.findViewById(R.id.ok).setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside does not close the dialog, so only Cancel, OK through the callback, or
        // the back key end it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the dialog fills the screen width and its height fits the
        // content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok:
                sendCommand();
                break;
        }
    }

    private void sendCommand() {
        // An empty value shows a toast and sends nothing. The dialog stays open for correction.
        if (isCommandValueEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.command_value_empty), Toast.LENGTH_SHORT).show();
        } else {
            // Stores the built string back into mCommand. Each parameter command rebuilds it from
            // the current radio choice and value, so pressing OK again after a change sends the
            // new value.
            mCommand = getCommandWithValue();
            mCallback.onCommand(mCommand);
        }
    }

    /**
     * Only the two check commands with the on option need a value. For example, the GPS check set
     * to on with an empty field counts as empty, and set to off it never does.
     */
    private boolean isCommandValueEmpty() {
        if (mItemId == R.id.command_check_gps_location || mItemId == R.id.command_check_lbs_location) {
            return mCheckedId == R.id.command_params_on && mValueView.isEmpty();
        }
        return false;
    }

    private String getCommandWithValue() {
        // Commands not listed here keep the string set in setupView.
        switch (mItemId) {
            case R.id.command_motion_sleep:
                mCommand = mCheckedId == R.id.command_params_on ? "*sleepv*" : "*sleepoff*";
                break;
            case R.id.command_real_time_track:
                mCommand = mCheckedId == R.id.command_params_on ? "*routetrack*1*" : "*routetrackoff*";
                break;
            case R.id.command_check_gps_location:
                if (mCheckedId == R.id.command_params_on) {
                    // Example: value "30" gives "*checkm*30*". The off option sends "*checkm*0*"
                    // whatever the field holds.
                    mCommand = String.format("*checkm*%s*", mValueView.getValue());
                } else {
                    mCommand = "*checkm*0*";
                }
                break;
            case R.id.command_check_lbs_location:
                if (mCheckedId == R.id.command_params_on) {
                    mCommand = String.format("*checkgsm*%s*", mValueView.getValue());
                } else {
                    mCommand = "*checkgsm*0*";
                }
                break;
        }
        return mCommand;
    }

    /**
     * Receives the complete command string built by the dialog.
     */
    public interface OnlineCommandCallback {
        void onCommand(String command);
    }
}
