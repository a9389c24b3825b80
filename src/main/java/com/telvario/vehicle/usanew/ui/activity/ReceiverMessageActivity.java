/*
 * Base activity for screens that send device commands by SMS. It offers a confirm dialog that
 * reports to OnSendMessage, opens the system SMS app with a prefilled number and body, and shows a
 * dialog asking for SMS permission. It also has a sending dialog and success and failure hooks
 * that show a toast and dismiss loading. Subclasses override these hooks and call super to keep
 * that behaviour.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.util.ViewUtils;

public class ReceiverMessageActivity extends BaseActivity {

    /**
     * Callback for the confirm dialog: onConfirm runs for the positive button and onCancel for the
     * negative one.
     */
    public interface OnSendMessage {
        void onConfirm();

        void onCancel();
    }

    public static final String ACTION_RECEIVER_MESSAGE = "receiver_message";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void alertSendMessageDialog(Context context, final OnSendMessage onSendMessage) {
        // Theme 0 makes AlertDialog.Builder use the context's default dialog theme.
        alertSendMessageDialog(context, onSendMessage, 0);
    }

    protected void alertSendMessageDialog(Context context, final OnSendMessage onSendMessage, int themeResId) {
        new AlertDialog.Builder(context, themeResId)
                .setMessage(getString(R.string.send_message_alert))
                .setNegativeButton(getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, both buttons just close the dialog.
                        if (onSendMessage != null) {
                            onSendMessage.onCancel();
                        }
                    }
                })
                .setPositiveButton(getString(R.string.word_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onSendMessage != null) {
                            onSendMessage.onConfirm();
                        }
                    }
                })
                .show();
    }

    /**
     * ACTION_SENDTO with an smsto: URI, e.g. "smsto:15550100", opens a messaging app with the body
     * prefilled from "sms_body". Nothing is sent until the user sends it there.
     */
    protected void navigateToSystemSMS(Context context, String phoneNumber, String smsBody) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }

    protected void showSendingDialog() {
        // Uses BaseActivity's loading dialog; the true argument is passed through to showLoading.
        showLoading(getString(R.string.word_sending_msg), true);
    }

    protected void showSendSMSRequestPermissionDialog(DialogInterface.OnClickListener listener) {
        showSendSMSRequestPermissionDialog(listener, 0);
    }

    /**
     * The positive button runs the caller's listener. The negative button has a null listener, so
     * it only closes the dialog.
     */
    protected void showSendSMSRequestPermissionDialog(DialogInterface.OnClickListener listener, int themeResId) {
        new AlertDialog.Builder(this, themeResId)
                .setMessage(R.string.word_need_sms_permission)
                .setPositiveButton(getString(R.string.word_allow), listener)
                .setNegativeButton(getString(R.string.word_cancel), null)
                .create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Subclasses that override this and call super keep the toast and the dismissal.
     */
    protected void onSendMessageSuccess() {
        showToast(getString(R.string.sms_send_success));
        dismissLoading();
    }

    protected void onSendMessageFailure() {
        showToast(getString(R.string.sms_send_failure));
        dismissLoading();
    }

    public void showToast(String msg) {
        ViewUtils.shortToast(this, msg);
    }

}
