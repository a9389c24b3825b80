package com.telvario.vehicle.usanew.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.MenuBean;

/**
 * Drawer menu rows (icon and title). The item id is the MenuBean id, which HomeActivity switches on.
 */
public class NavMenuAdapter extends ArrayAdapter<MenuBean> {

    public NavMenuAdapter(Context context) {
        super(context, R.layout.view_nav_menu_item);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        MenuBean item = getItem(position);
        view.setText(item.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
        return view;
    }
}
