/*
 * Reverse geocoding on a background thread. Each intent brings a ResultReceiver plus a latitude
 * and longitude; the Geocoder looks up one address, and its lines are joined and sent back under
 * the key "address" with result code 0. onHandleIntent stores the receiver in mReceiver before
 * deliverResultToReceiver uses it, so that order must hold.
 */
package com.telvario.vehicle.usanew.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.telvario.vehicle.usanew.util.Logger;

import java.util.List;

public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressService";

    ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mReceiver = intent.getParcelableExtra("receiver");
        // With no receiver nothing can be answered, so the intent ends here and no lookup is made.
        if (mReceiver == null) {
            Logger.d("No receiver received. There is nowhere to send the results.");
            return;
        }
        // Missing extras default to 0, so the point 0,0 is looked up.
        double lat = intent.getDoubleExtra("lat", 0);
        double lng = intent.getDoubleExtra("lng", 0);

        Geocoder geocoder = new Geocoder(this);

        List<Address> list = null;
        try {
            list = geocoder.getFromLocation(lat, lng, 1);
        } catch (Exception e) {
            Logger.d(e.toString());
        }
        // A thrown lookup error and an empty result both send "No Data" instead of an address.
        if (list == null || list.size() == 0) {
            deliverResultToReceiver("No Data");
            return;
        }
        Address address = list.get(0);
        StringBuilder sb = new StringBuilder(2);
        // getMaxAddressLineIndex() is the index of the last line, so it is included
        final int maxAddressLineIndex = address.getMaxAddressLineIndex();
        // Each line is followed by a semicolon, so lines "A" and "B" give "A;B;"; an index of -1
        // skips the loop and sends an empty string.
        for (int i = 0; i <= maxAddressLineIndex; i++) {
            sb.append(address.getAddressLine(i)).append(";");
        }

        deliverResultToReceiver(sb.toString());
    }

    void deliverResultToReceiver(String addressOutput) {
        Bundle bundle = new Bundle();
        bundle.putString("address", addressOutput);
        mReceiver.send(0, bundle);
    }
}
