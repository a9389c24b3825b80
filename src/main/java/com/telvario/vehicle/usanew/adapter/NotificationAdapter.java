/*
 * Shows notifications as rows of date, serial number, type name and optional message. Each bean's
 * date, in seconds, is formatted as local time, and its integer type is used directly as an index
 * into NOTIFICATION_STRING_ARRAY for the type name. sort orders the held list newest first in
 * place; callers then need replaceData or another notify call to redraw. On devices older than
 * Lollipop each row view gets 5dp left and right margins.
 */
package com.telvario.vehicle.usanew.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.NotificationBean;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @ Description： 消息列表适配器
 * <p/>
 */

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {
    private Context mContext;
    private List<NotificationBean> mNotificationList;
    /**
     * Left and right margin in pixels for pre-Lollipop rows; 0 means not yet computed, and it is
     * computed once from the first inflated view.
     */
    private int mFixMargin;

    /**
     * Indexed directly by NotificationBean.getType(): type 0 reads "Initial location of the
     * device" and type 4 "Motion Alert"; a type outside 0 to 40 throws
     * ArrayIndexOutOfBoundsException. "Motion Alert" appears at both 4 and 39.
     */
    public static final String[] NOTIFICATION_STRING_ARRAY = new String[]{
            "Initial location of the device",
            "The first location of the day",
            "Registration",
            "Change Password",
            "Motion Alert",
            "Low Battery Alert",
            "Power Cut Alert",
            "Continuous Alert",
            "ACC On",
            "ACC Off",
            "Device On",
            "Device Reboot",
            "Command Received",
            "Command Replies",
            "Exit Fence Alert",
            "Enter Fence Alert",
            "Drop Alert",
            "Over Speed Alert",
            "GeoFence Alert",
            "Time Error Date",
            "Registration failed",
            "HeartBeat Data",
            "Photo Data",
            "Alert with GPS location",
            "Drop alert with GPS location",
            "Red Light On",
            "Green Light On",
            "LED Off",
            "Timing GPS location",
            "Real-time Location",
            "Stops Location",
            "SOS Alert",
            "Open Alert",
            "Low Voltage Alert",
            "Bad Battery Alert",
            "Ignition On",
            "Fuel Cut On",
            "Fuel Cut Off",
            "Fuel Cut Alert",
            "Motion Alert",
            "Environment Sensor Alert",
    };

    /**
     * The list is kept, not copied, so sort and clear change the caller's list; it must be
     * non-null because getItemCount reads its size.
     */
    public NotificationAdapter(Context context, List<NotificationBean> list) {
        this.mContext = context;
        this.mNotificationList = list;
    }

    public void replaceData(List<NotificationBean> list) {
        this.mNotificationList = list;
        notifyDataSetChanged();
    }

    /**
     * Sorts in place and sends no notify call, so rows change only after the caller refreshes the
     * view.
     */
    public void sort() {
        Collections.sort(mNotificationList, new Comparator<NotificationBean>() {
            @Override
            public int compare(NotificationBean o1, NotificationBean o2) {
                // Descending by date: dates 100 and 200 give compare(100, 200) = 1, so the 200
                // entry sorts first; equal dates keep their order, as Collections.sort is stable.
                if (o1.getDate() < o2.getDate()) {
                    return 1;
                }
                if (o1.getDate() == o2.getDate()) {
                    return 0;
                }
                return -1;
            }
        });
    }

    public void clear() {
        if (mNotificationList != null) {
            mNotificationList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notification_item, parent, false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mFixMargin == 0) {
                // 5dp is converted to pixels with the display density, for example 10px at density
                // 2.0.
                mFixMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, itemView.getContext().getResources().getDisplayMetrics());
            }
            //noinspection ConstantConditions
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemView.getLayoutParams());
            // The params are copied from the inflated ones and only the margins are replaced, with
            // top and bottom set to 0.
            params.setMargins(mFixMargin, 0, mFixMargin, 0);
            itemView.setLayoutParams(params);
        }
        return new NotificationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        NotificationBean bean = mNotificationList.get(position);
        // A new formatter is built per bind in the default locale, so the shown date uses the
        // device's time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        // getDate() is in seconds, as a long, so the ×1000 does not overflow int range.
        String date = sdf.format(new Date(bean.getDate() * 1000));
        holder.mDate.setText(String.format(mContext.getString(R.string.notification_date), date));
        holder.mSerialNumber.setText(String.format(Locale.getDefault(), mContext.getString(R.string.notification_serial_name), bean.getSerialNumber()));
        holder.mType.setText(String.format(Locale.getDefault(), mContext.getString(R.string.notification_type), NOTIFICATION_STRING_ARRAY[bean.getType()]));
        String msg = bean.getMessage();
        // The message must be non-null; both an empty string and the literal text "null" hide the
        // message view, and the text is cleared so a reused row shows nothing old.
        if (msg.isEmpty() || msg.equals("null")) {
            holder.mMessage.setText("");
            holder.mMessage.setVisibility(View.GONE);
        } else {
            holder.mMessage.setText(bean.getMessage());
            holder.mMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    class NotificationHolder extends RecyclerView.ViewHolder {
        private TextView mDate;
        private TextView mType;
        private TextView mSerialNumber;
        private TextView mMessage;

        NotificationHolder(View itemView) {
            super(itemView);
            mDate = (TextView) itemView.findViewById(R.id.notification_date);
            mType = (TextView) itemView.findViewById(R.id.notification_type);
            mSerialNumber = (TextView) itemView.findViewById(R.id.notification_serial_number);
            mMessage = (TextView) itemView.findViewById(R.id.notification_message);
        }
    }
}
