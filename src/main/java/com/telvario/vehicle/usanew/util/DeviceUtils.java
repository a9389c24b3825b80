/*
 * Persists the bound-device list in preferences as four parallel comma-joined strings (serial
 * numbers, URI-encoded display names, country codes, phone numbers) and rebuilds GPSDevice objects
 * from them by position. saveDeviceArray and saveDeviceList write the same layout, one from JSON
 * and one from objects. removeDevice, updateDevice and updateDevicePhone load the whole list with
 * getDevicesList, change the first device whose serial matches, then rewrite the stored strings
 * through saveDeviceList or cleanDeviceArray.
 */
package com.telvario.vehicle.usanew.util;

import android.net.Uri;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.entity.GPSDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定设备的相关工具类
 */
public class DeviceUtils {
    /***
     * 将数据保存到SharedPreferences
     */
    public static void saveDeviceArray(JSONArray deviceJA) {
        // Each field is stored as one comma-joined string under its own preferences key (names
        // URI-encoded, so a comma in a name stays in its entry). Entries are matched by position,
        // so all four strings must hold one entry per device, in the same order.
        StringBuilder serialNumberArray = new StringBuilder();
        StringBuilder displayNameArray = new StringBuilder();
        StringBuilder countryCodeArray = new StringBuilder();
        StringBuilder phoneNumberArray = new StringBuilder();

        int length = deviceJA.length();

        for (int i = 0; i < length; i++) {

            JSONObject deviceJO = deviceJA.optJSONObject(i);

            String serialNumber = deviceJO.optString("SerialNumber");
            String displayName = deviceJO.optString("DisplayName");
            String countryCode = deviceJO.optString("CountryCode");
            String phoneNumber = deviceJO.optString("PhoneNumber");
            // An empty country code or phone number is stored as "-102". That way a last device
            // without one still leaves an entry that getDevicesList can read, since its split(",")
            // drops trailing empty strings.
            if (TextUtils.isEmpty(countryCode)){
                countryCode = "-102";
            }
            if (TextUtils.isEmpty(phoneNumber)){
                phoneNumber = "-102";
            }

            serialNumberArray.append(serialNumber);
            displayNameArray.append(Uri.encode(displayName));
            countryCodeArray.append(countryCode);
            phoneNumberArray.append(phoneNumber);

            // Commas go only between entries, so devices A, B, C give "A,B,C"; an empty array
            // writes "" under all four keys.
            if (i != length - 1) {
                serialNumberArray.append(",");
                displayNameArray.append(",");
                countryCodeArray.append(",");
                phoneNumberArray.append(",");
            }
        }
        // Keys and values are paired by index across the two arrays, so their orders must match.
        PreferencesUtils.getInstance()
                .putStrings(new String[]{PreferencesUtils.KEY_SERIAL_NUMBER_ARRAY, PreferencesUtils.KEY_DISPLAY_NAME_ARRAY, PreferencesUtils.KEY_COUNTRY_CODE_ARRAY, PreferencesUtils.KEY_PHONE_NUMBER_ARRAY},
                        new String[]{serialNumberArray.toString(), displayNameArray.toString(), countryCodeArray.toString(), phoneNumberArray.toString()});
    }

    public static void saveDeviceList(List<GPSDevice> deviceList) {
        StringBuilder serialNumberArray = new StringBuilder();
        StringBuilder displayNameArray = new StringBuilder();
        StringBuilder countryCodeArray = new StringBuilder();
        StringBuilder phoneNumberArray = new StringBuilder();

        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            GPSDevice device = deviceList.get(i);

            String serialNumber = device.getSerialNumber();
            String displayName = device.getDisplayName();
            String countryCode = device.getCountryCode();
            String phoneNumber = device.getPhoneNumber();
            // Same substitution as in saveDeviceArray, so both writers store the same form.
            if (TextUtils.isEmpty(countryCode)){
                countryCode = "-102";
            }
            if (TextUtils.isEmpty(phoneNumber)){
                phoneNumber = "-102";
            }

            serialNumberArray.append(serialNumber);
            displayNameArray.append(Uri.encode(displayName));
            countryCodeArray.append(countryCode);
            phoneNumberArray.append(phoneNumber);

            if (i != size - 1) {
                serialNumberArray.append(",");
                displayNameArray.append(",");
                countryCodeArray.append(",");
                phoneNumberArray.append(",");
            }
        }

        PreferencesUtils.getInstance()
                .putStrings(new String[]{PreferencesUtils.KEY_SERIAL_NUMBER_ARRAY, PreferencesUtils.KEY_DISPLAY_NAME_ARRAY, PreferencesUtils.KEY_COUNTRY_CODE_ARRAY, PreferencesUtils.KEY_PHONE_NUMBER_ARRAY},
                        new String[]{serialNumberArray.toString(), displayNameArray.toString(), countryCodeArray.toString(), phoneNumberArray.toString()});
    }

    /**
     * Device i takes entry i of each split string. Returns null, not an empty list, when no
     * serials are stored. Example: serials "S1,S2" and names "Car%201," split with -1 to
     * ["Car%201", ""], which gives S1 the name "Car 1" after Uri.decode and gives S2 an empty
     * name.
     */
    public static List<GPSDevice> getDevicesList() {

        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();
        String serialNumberStr = preferencesUtils.getString(PreferencesUtils.KEY_SERIAL_NUMBER_ARRAY);

        if (serialNumberStr.isEmpty()){
            return null;
        }

        // The serial count drives the loop; any other array with fewer entries makes the loop
        // throw ArrayIndexOutOfBoundsException.
        String[] serialNumberArray = serialNumberStr.split(",");
        // 保留末尾的空设备名，保证与设备号一一对应
        String[] displayNameArray = preferencesUtils.getString(PreferencesUtils.KEY_DISPLAY_NAME_ARRAY).split(",", -1);
        String[] countryCodeArray = preferencesUtils.getString(PreferencesUtils.KEY_COUNTRY_CODE_ARRAY).split(",");
        String[] phoneNumberArray = preferencesUtils.getString(PreferencesUtils.KEY_PHONE_NUMBER_ARRAY).split(",");

        List<GPSDevice> deviceList = new ArrayList<GPSDevice>(serialNumberArray.length);

        for (int i = 0; i < serialNumberArray.length; i++) {
            deviceList.add(new GPSDevice(serialNumberArray[i], Uri.decode(displayNameArray[i]), countryCodeArray[i], phoneNumberArray[i]));
        }
        return deviceList;
    }

    /**
     * 遍历本地列表找出要删除的设备并直接删除
     */
    public static void removeDevice(GPSDevice device){
        String serialNumber = device.getSerialNumber();
        List<GPSDevice> deviceList = getDevicesList();
        if (deviceList == null) return;

        for (GPSDevice storedDevice:deviceList){
            if (storedDevice.getSerialNumber().equals(serialNumber)) {
                // Leaving the for-each right after remove is required, since advancing its
                // iterator over the changed list can throw ConcurrentModificationException.
                deviceList.remove(storedDevice);
                break;
            }
        }
        // Removing the last device clears the serial and name keys instead of saving an empty
        // list. The empty serial string then makes getDevicesList return null.
        if (deviceList.size() > 0) {
            //有数据，按正常流程替换数据
            saveDeviceList(deviceList);
        } else {
            //没数据了，清空数据
            cleanDeviceArray();
        }
    }

    /**
     * An unknown serial leaves every device unchanged, but the list is still rewritten. The new
     * name is URI-encoded by saveDeviceList, so it may contain commas.
     */
    public static void updateDevice(String serialNumber,String displayName) {
        List<GPSDevice> deviceList = getDevicesList();
        if (deviceList == null) return;

        for (int i = 0; i < deviceList.size(); i++) {
            GPSDevice device = deviceList.get(i);
            if (device.getSerialNumber().equals(serialNumber)) {
                //设备名修改
                device.setDisplayName(displayName);
                deviceList.set(i, device);
                break;
            }
        }
        if (deviceList.size() > 0) {
            //有数据，按正常流程替换数据
            saveDeviceList(deviceList);
        }
    }

    /**
     * Country code and phone number change together; an empty value passed here is stored as
     * "-102" by saveDeviceList.
     */
    public static void updateDevicePhone(String serialNumber,String countryCode,String phoneNumber) {
        List<GPSDevice> deviceList = getDevicesList();
        if (deviceList == null) return;

        for (int i = 0; i < deviceList.size(); i++) {
            GPSDevice device = deviceList.get(i);
            if (device.getSerialNumber().equals(serialNumber)) {
                //设备手机号码修改
                device.setCountryCode(countryCode);
                device.setPhoneNumber(phoneNumber);
                deviceList.set(i, device);
                break;
            }
        }
        if (deviceList.size() > 0) {
            //有数据，按正常流程替换数据
            saveDeviceList(deviceList);
        }
    }

    /**
     * Empties only the serial-number and display-name keys; the country-code and phone-number keys
     * keep their previous strings.
     */
    public static void cleanDeviceArray(){
        PreferencesUtils
                .getInstance()
                .putStrings(new String[]{PreferencesUtils.KEY_SERIAL_NUMBER_ARRAY, PreferencesUtils.KEY_DISPLAY_NAME_ARRAY},
                        new String[]{"", ""});
    }
}
