package com.telvario.vehicle.usanew.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.telvario.vehicle.usanew.listener.IPermissionCallBack;

/**
 * 权限检查工具类
 */
public class PermissionUtil {


    public static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 11;//短信权限

    private PermissionUtil() {
    }


    /**
     * 检查权限
     * @param permission String 权限
     * @param context Context 上下文
     * @param callBack IPermissionCallBack 回调
     */
    public static void checkPermission(String permission, Context context, IPermissionCallBack callBack){
        if (ContextCompat.checkSelfPermission(context,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                    permission)) {
                //判断是否需要 向用户解释，为什么要申请该权限
                // 1. 如果用户在申请权限时拒绝过一次，就会返回true
                // 2. 如果用户在之前申请时勾选了“不在提醒”选项并拒绝了，就返回 false
                callBack.onShouldShowRequestPermissionRationale();
            } else {
                //直接申请权限就行
                callBack.onShouldNotShowRequestPermissionRationale();
            }
        } else {
            callBack.onPermissionGranted();
        }
    }


    /**
     * 检查权限
     * @param permissions String[] 权限
     * @param context Context 上下文
     * @param callBack IPermissionCallBack 回调
     */
    public static void checkPermissions(String[] permissions, Context context, IPermissionCallBack callBack){

        // 只对第一个未授权的权限回调一次；全部已授权时回调一次授权成功
        for (String p:permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                checkPermission(p, context, callBack);
                return;
            }
        }
        callBack.onPermissionGranted();

    }


}
