/*
 * Maps device serial numbers to image files in an images folder under the app's data directory,
 * creating the folder on first use. getImageBySerialNumber only builds the path, while
 * makeImageBySerialNumber also creates an empty file when none exists.
 */
package com.telvario.vehicle.usanew.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    private static final String IMAGE_DIRECTORY_PATH = "/app_files/images";

    /**
     * 获取头像文件夹，如果文件不存在，则创建之
     *
     * @return 头像文件夹，创建失败时为 null
     */
    private static File getImageDirectory(Context context) {
        // getFilesDir() is the "files" folder, so its parent is the app data directory and images
        // live beside it in app_files/images.
        File baseDirectory = context.getFilesDir().getParentFile(); // 应用数据目录
        File imageDirectory = new File(baseDirectory, IMAGE_DIRECTORY_PATH);
        // 如果目录已经存在，直接返回之
        if (imageDirectory.exists()) {
            return imageDirectory;
        }

        // 创建之
        boolean isSuccess = imageDirectory.mkdirs();
        // On null, callers pass it to new File(parent, name), which then treats the serial number
        // as a path relative to the working directory.
        if (isSuccess) {
            return imageDirectory;
        } else {
            return null;
        }
    }

    /**
     * 通过设备号获取设备头像路径
     *
     * @param context      上下文
     * @param serialNumber 设备号
     * @return 设备对象的头像
     */
    static File getImageBySerialNumber(Context context, String serialNumber) {
        return new File(getImageDirectory(context), serialNumber);
    }

    /**
     * 通过设备号创建一个文件
     *
     * @param context      上下文
     * @param serialNumber 文件名
     * @return 对应设备的头像文件
     */
    public static File makeImageBySerialNumber(Context context, String serialNumber) {
        if (TextUtils.isEmpty(serialNumber)) {
            throw new IllegalArgumentException("serialNumber"); // 参数为空
        }

        File imageFile = new File(getImageDirectory(context), serialNumber);
        // 如果文件存在，直接返回
        if (imageFile.exists()) {
            return imageFile;
        }
        // 创建一个空文件
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageFile;
    }
}
