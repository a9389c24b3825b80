/*
 * Geometry and marker helpers for Google Maps. toRadiusLatLng turns a distance into a point east
 * of a center, and toRadiusMeters measures the distance between two points. getHeadPortraitBitmap
 * renders a device marker (name, battery level, head image) into a Bitmap: getResizeHeadPortrait
 * inflates and sizes the view by screen density, then IconGenerator draws it.
 */
package com.telvario.vehicle.usanew.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.ui.IconGenerator;
import com.telvario.vehicle.usanew.R;

import java.util.Locale;

/**
 * 谷歌地图的一些方法
 */
public class GMapUtils {
    public static final double RADIUS_OF_EARTH_METERS = 6371009; // 地球的半径（米）

    /**
     * 转换LatLng对象与 ms(米)的距离
     * @param src 起始位置
     * @param rMeters 距离（米）
     * @return 与src同纬度、在经度方向上相距rMeters米的对象
     */
    public static LatLng toRadiusLatLng(LatLng src, double rMeters) {
        // Example: rMeters 1000 gives 1000 / 6371009 ≈ 1.5696e-4 rad ≈ 0.008993°. At latitude 60°
        // the cosine is 0.5, so longitude grows by about 0.017986°. Near the poles the cosine
        // nears zero and the offset becomes very large.
        double latitude = src.latitude;
        double longitude = src.longitude;
        // 1. 计算距离对应的弧度值
        double angleRadians = rMeters / RADIUS_OF_EARTH_METERS;
        // 2. 将上步算出来的弧度值转换为角度
        double angleDegrees = Math.toDegrees(angleRadians);
        //3. 余弦值角度
        double latitudeCos = Math.cos(Math.toRadians(latitude));
        // 4. 在除上一个余弦值得到经度距离。
        double longitudeDelta = angleDegrees / latitudeCos;

        double radiusLongitude = longitude + longitudeDelta;

        return new LatLng(latitude, radiusLongitude);
    }

    /**
     * 计算两个位置之间的距离
     *
     * @param start 起始点
     * @param end   终点
     * @return 距离 单位：米（m）
     */
    public static double toRadiusMeters(LatLng start, LatLng end) {
        // Location.distanceBetween writes the distance in meters into result[0] as a float; only
        // that element is read.
        float[] result = new float[1];
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, result);
        return result[0];
    }


    private static View getResizeHeadPortrait(Context context, String showName, int power, Bitmap headPortraitBitmap) {

        int markViewLength = 0;
        int headMarginTop = 0;

        Resources resources = context.getResources();
        double density = resources.getDisplayMetrics().density;

        // Density is compared exactly: only 1.5 and 2.0 select the hdpi and xhdpi sizes, and every
        // other density, including 1.0 and 3.0, uses the xxhdpi sizes.
        if (density == 1.5) { // hdpi
            markViewLength = resources.getDimensionPixelSize(R.dimen.marker_size_hdpi);
            headMarginTop = resources.getDimensionPixelSize(R.dimen.marker_head_portrait_margin_top_hdpi);
        } else if (density == 2) { // xhdpi
            markViewLength = resources.getDimensionPixelSize(R.dimen.marker_size_xhdpi);
            headMarginTop = resources.getDimensionPixelSize(R.dimen.marker_head_portrait_margin_top_xhdpi);
        } else { // xxhdpi
            markViewLength = resources.getDimensionPixelSize(R.dimen.marker_size_xxhdpi);
            headMarginTop = resources.getDimensionPixelSize(R.dimen.marker_head_portrait_margin_top_xxhdpi);
        }

        View view = View.inflate(context, R.layout.view_google_map_marker, null);
        ((TextView) view.findViewById(R.id.device_name_text)).setText(showName);

        int powerIcon = 0;

        // Example: power 95 shows the full icon, 90 down to 51 the medium icon, and 50 or lower,
        // negatives included, the low icon.
        if (power > 90) {
            powerIcon = R.mipmap.ic_power_full;
        } else if (power > 50) {
            powerIcon = R.mipmap.ic_power_medium;
        } else {
            powerIcon = R.mipmap.ic_power_low;
        }

        TextView devicePowerText = (TextView) view.findViewById(R.id.device_power_text);
        // With power 75 the label reads " 75%"; "%%" yields a literal percent sign.
        devicePowerText.setText(" " + String.format(Locale.getDefault(), "%d%%", power));
        devicePowerText.setCompoundDrawablesWithIntrinsicBounds(powerIcon, 0, 0, 0);

        ImageView markerHeadPortrait = (ImageView) view.findViewById(R.id.marker_head_portrait);
        if (headPortraitBitmap != null) {
            markerHeadPortrait.setImageBitmap(headPortraitBitmap);
        }
        // Starts from the layout's own params, then makes the head image a square markViewLength
        // pixels wide, pushed down by headMarginTop and centered horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(markerHeadPortrait.getLayoutParams());
        params.width = markViewLength;
        params.height = markViewLength;
        params.setMargins(0, headMarginTop, 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        markerHeadPortrait.setLayoutParams(params);

        return view;
    }

    public static Bitmap getHeadPortraitBitmap(Context context, String showName, int power, Bitmap bitmap) {
        IconGenerator iconGenerator = new IconGenerator(context);
        iconGenerator.setBackground(null);

        View headView = getResizeHeadPortrait(context, showName, power, bitmap);
        iconGenerator.setContentView(headView);
        return iconGenerator.makeIcon();
    }
}
