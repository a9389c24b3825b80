package com.telvario.vehicle.usanew.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;

/**
 * Message with one or two buttons, behind DialogUtils.Message. A click goes to the button's
 * listener, which dismisses the dialog itself; a button without listener just closes it.
 */
public class MessageDialog extends Dialog {

    private MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
    }

    private void setButton(int id, String text, final View.OnClickListener l) {
        TextView button = (TextView) findViewById(id);
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    public static class Builder {
        private Context mContext;
        private String mMessage;
        private String mSingleText;
        private View.OnClickListener mSingleListener;
        private String mPositiveText;
        private View.OnClickListener mPositiveListener;
        private String mNegativeText;
        private View.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * A null text shows the default "OK".
         */
        public Builder setSingleButton(String text, View.OnClickListener l) {
            mSingleText = text != null ? text : mContext.getString(R.string.word_ok);
            mSingleListener = l;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener l) {
            mPositiveText = text;
            mPositiveListener = l;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener l) {
            mNegativeText = text;
            mNegativeListener = l;
            return this;
        }

        public MessageDialog createSingleButtonDialog() {
            MessageDialog dialog = create();
            dialog.setButton(R.id.message_dialog_positive, mSingleText, mSingleListener);
            return dialog;
        }

        public MessageDialog createTwoButtonDialog() {
            MessageDialog dialog = create();
            dialog.setButton(R.id.message_dialog_positive, mPositiveText, mPositiveListener);
            dialog.setButton(R.id.message_dialog_negative, mNegativeText, mNegativeListener);
            return dialog;
        }

        private MessageDialog create() {
            MessageDialog dialog = new MessageDialog(mContext);
            ((TextView) dialog.findViewById(R.id.message_dialog_text)).setText(mMessage);
            return dialog;
        }
    }
}
