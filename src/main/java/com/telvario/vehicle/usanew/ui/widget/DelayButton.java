/*
 * Runs a 60-second countdown on a wrapped button. disableButton shows the seconds left, disables
 * the button and posts a task each second that lowers and redisplays the count. At zero the task
 * restores the button's original text, re-enables it and resets the count to 60. destroy removes
 * any pending tick, so none runs afterwards.
 */
package com.telvario.vehicle.usanew.ui.widget;

import android.widget.Button;

import java.util.Locale;

public class DelayButton {
    private int mDelaySecond = 60;
    private final Button mButton;
    private final CharSequence mOriginText;

    private final static String FORMAT_STRING = "%d s";
    public DelayButton(Button button) {
        this.mButton = button;
        this.mOriginText = mButton.getText();
    }
    public void disableButton() {
        mButton.setText(String.format(Locale.getDefault(), FORMAT_STRING, mDelaySecond));
        mButton.setEnabled(false);
        mButton.postDelayed(mCountdownTask, 1000);
    }

    private final Runnable mCountdownTask = new Runnable() {
        @Override
        public void run() {
            // The text goes 60 s, 59 s down to 1 s; on the zero tick "0 s" is set and at once
            // replaced by the original text.
            mDelaySecond--;
            mButton.setText(String.format(Locale.getDefault(), FORMAT_STRING, mDelaySecond));
            if (mDelaySecond > 0) {
                mButton.postDelayed(this, 1000);
            } else {
                // 初始化到默认状态
                mDelaySecond = 60;
                mButton.setText(mOriginText);
                mButton.setEnabled(true);
            }
        }
    };

    public void destroy(){
        mButton.removeCallbacks(mCountdownTask);
    }
}
