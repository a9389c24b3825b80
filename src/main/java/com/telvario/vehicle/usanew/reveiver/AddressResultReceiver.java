package com.telvario.vehicle.usanew.reveiver;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class AddressResultReceiver extends ResultReceiver {

    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     */
    public AddressResultReceiver(Handler handler) {
        super(handler);
    }
}
