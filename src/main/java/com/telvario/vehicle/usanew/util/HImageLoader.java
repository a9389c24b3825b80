/*
 * Keeps device head images in a process-wide in-memory LRU cache keyed by serial number, sized to
 * one eighth of the app's memory class. displayImageView checks the cache first. On a miss it
 * decodes the image file found through FileUtils and caches the result, and it shows a default
 * image when neither source yields a bitmap.
 */
package com.telvario.vehicle.usanew.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.telvario.vehicle.usanew.AppApplication;
import com.telvario.vehicle.usanew.R;

import java.io.File;

public class HImageLoader {
    private static final String TAG = "HImageLoader";

    private static HImageLoader instance;
    private HLruCache cache;

    private HImageLoader(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass() is in megabytes, so multiplying by 1024 gives kilobytes to match
        // sizeOf. With a memory class of 192, the cache holds 196608 / 8 = 24576 KB.
        int memoryClassKb = manager.getMemoryClass() * 1024; // 单位：kb

        cache = new HLruCache(memoryClassKb / 8);
    }

    public static HImageLoader getInstance() {
        if (instance == null) {
            instance = new HImageLoader(AppApplication.getInstance());
        }
        return instance;
    }

    public void evictAll() {
        cache.evictAll();
    }

    public Bitmap getBitmap(String serialNumber) {
        return cache.get(serialNumber);
    }

    public void addBitmap(String serialNumber, Bitmap bitmap) {
        cache.put(serialNumber, bitmap);
    }

    public void removeBitmap(String serialNumber) {
        cache.remove(serialNumber);
    }

    public void displayImageView(String serialNumber, ImageView view) {
        Bitmap bitmap = getBitmap(serialNumber);
        if (null == bitmap) {
            //缓存丢失后，尝试从头像文件夹里找出该设备号对应的头像
            File image = FileUtils.getImageBySerialNumber(AppApplication.getInstance(), serialNumber);
            // The file is decoded only if it exists. A file that exists but cannot be decoded,
            // such as an empty one from makeImageBySerialNumber, gives null and the default image.
            bitmap = image.exists() ? BitmapFactory.decodeFile(image.getPath()) : null;
            if (null != bitmap) {
                addBitmap(serialNumber, bitmap);
                view.setImageBitmap(bitmap);
            } else {
                //默认头像
                view.setImageResource(R.mipmap.ic_empty_head_portrait);
            }
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    private class HLruCache extends LruCache<String, Bitmap> {

        public HLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024; // 除以1024是将byte转换为kb
        }
    }
}
