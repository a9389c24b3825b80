/*
 * General app helpers: a main-thread Handler and a lazily started background Handler, a network
 * check that warns the user by toast, an uppercase-hex MD5 digest, GPSPoint-to-LatLng conversion,
 * and number parsing that falls back to a default.
 */
package com.telvario.vehicle.usanew.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSPoint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序相关工具类
 */
public class MainUtils {

    private static final Handler sMAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    public static Handler mainThreadHandler() {
        return sMAIN_THREAD_HANDLER;
    }

    private static Handler BACKGROUND_HANDLER;

    /**
     * synchronized makes only one HandlerThread get created even when several threads call this
     * first. The thread is started before getLooper() is read, and all work posted here runs one
     * task at a time on it.
     */
    public static synchronized Handler getBackgroundHandler() {
        if (BACKGROUND_HANDLER == null) {
            HandlerThread handlerThread = new HandlerThread("background.thread");
            handlerThread.start();
            BACKGROUND_HANDLER = new Handler(handlerThread.getLooper());
        }

        return BACKGROUND_HANDLER;
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 判断网络是否打开
     *
     * @param context 上下文
     * @return true 打开，false 关闭
     */
    public static boolean networkIsOnline(Context context) {
        if (isNetworkConnected(context)) {
            return true;
        }
        ViewUtils.longToast(context, context.getString(R.string.word_network_error));
        return false;
    }

    /**
     * MD5摘要
     *
     * @param msg 原字符串
     * @return 摘要的十六进制字符串
     */
    public static String md5(String msg) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes the bytes of
            // that encoding. The 16-byte digest becomes a 32-character string.
            md5.update(msg.getBytes());
            return toHexString(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 字节转换为十六进制字符
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Example: byte 0xAF (-81) gives (b & 0xf0) >>> 4 = 10, so 'A', and b & 0x0f = 15, so
            // 'F'. Masking first drops the sign bits added by the int promotion.
            sb.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 将GPS位置点转换为GoogleMap的LatLng对象
     *
     * @param point GPS位置点
     * @return GoogleMap的LatLng
     */
    public static LatLng parseLatLngFromGPSPoint(GPSPoint point) {
        return new LatLng(point.getLat(), point.getLng());
    }

    /***
     * 将GPS位置点转换为Google Map的LatLng对象
     * @param points GPS位置点集合
     * @return GPS位置点集合对应的Google Map的位置点集合
     */
    public static List<LatLng> parseLatLngListFromGPSPoints(List<GPSPoint> points) {
        List<LatLng> result = new ArrayList<LatLng>(points.size());
        for (GPSPoint point : points) {
            result.add(parseLatLngFromGPSPoint(point));
        }
        return result;
    }

    /**
     * 去掉字符串中的双引号后转换为Int型数值，转换失败时返回默认值
     *
     * @param src          目标字符串
     * @param defaultValue 默认值
     * @return 默认值或者转换后的数值
     */
    public static int parse2Integer(String src, int defaultValue) {
        // Every double quote is removed, so a quoted "42" parses to 42, while "4.2" or "" returns
        // defaultValue. src must be non-null because replaceAll runs outside the try.
        String unquoted = src.replaceAll("\"", "");
        try {
            return Integer.parseInt(unquoted);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 将字符串直接转换为Float型数值
     *
     * @param src          目标字符串
     * @param defaultValue 默认值
     * @return 默认值或者转换后的数值
     */
    public static float parse2Float(String src, float defaultValue) {
        // Quotes are stripped here as well, so a quoted "1.5" gives 1.5f; any text
        // Float.parseFloat rejects returns defaultValue.
        String unquoted = src.replaceAll("\"", "");
        try {
            return Float.parseFloat(unquoted);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
