/*
 * Shows app-wide message and loading dialogs through static helpers that keep the current dialogs
 * in static fields, so any caller can dismiss a dialog another caller opened. Message reuses one
 * MessageDialog.Builder while the same Context is passed. Loading tracks at most one loading
 * dialog by dismissing the old one before showing a new one.
 */
package com.telvario.vehicle.usanew.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.telvario.vehicle.usanew.ui.widget.LoadingDialog;
import com.telvario.vehicle.usanew.ui.widget.MessageDialog;

public class DialogUtils {

    private static Dialog mLoadingDialog;
    protected static MessageDialog mMessageDialog;

    private static MessageDialog.Builder builder;


    public static class Message {
        public static void singleChoice(Context context, String msg, View.OnClickListener l) {
            // The builder is compared with the given Context by identity and rebuilt whenever a
            // different Context arrives.
            if (builder == null || builder.getContext() != context) {
                builder = new MessageDialog.Builder(context);
            }
            mMessageDialog = builder
                    .setMessage(msg)
                    .setSingleButton(null, l)
                    .createSingleButtonDialog();
            mMessageDialog.show();
        }

        public static void multipleChoice(Context context, String msg, String positive, String negative,
                                          View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
            if (builder == null || builder.getContext() != context) {
                builder = new MessageDialog.Builder(context);
            }
            mMessageDialog = builder
                    .setMessage(msg)
                    .setPositiveButton(positive, positiveListener)
                    .setNegativeButton(negative, negativeListener)
                    .createTwoButtonDialog();
            mMessageDialog.show();
        }

        public static void dismiss() {
            if (mMessageDialog != null && mMessageDialog.isShowing()) {
                mMessageDialog.dismiss();
            }
        }
    }

    public static class Loading {

        public static void show(Context context, String msg, boolean cancelable) {
            // Dismissing first keeps the previous dialog from staying on screen with no field
            // pointing to it.
            dismiss();
            mLoadingDialog = LoadingDialog.show(context, msg, cancelable);
        }

        public static void dismiss() {
            LoadingDialog.dismiss(mLoadingDialog);
        }
    }
}
