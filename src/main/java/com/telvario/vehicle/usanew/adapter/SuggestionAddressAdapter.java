package com.telvario.vehicle.usanew.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GeoCoderItem;

/**
 * Address suggestions of the zone search; each row shows the formatted name.
 */
public class SuggestionAddressAdapter extends ArrayAdapter<GeoCoderItem> {

    public SuggestionAddressAdapter(Context context) {
        super(context, R.layout.view_suggestion_address_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getFormattedName());
        return view;
    }
}
