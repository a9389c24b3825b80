/*
 * Converts strings to org.json objects and arrays, returning null instead of throwing when parsing
 * fails. It also sorts a JSONArray of objects by one field in descending string order.
 */
package com.telvario.vehicle.usanew.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON基础工具类
 *
 */
public class JSONUtils {
    private JSONUtils() {

    }

    /**
     * 将String类型对象转换成JsonObject类型对象，经过此方法转换后通过判读
     * 返回的JsonObject对象是否为空来判断转化成功或是失败
     *
     * @param jsonString 需要转换的String对象
     * @return 经转换后的JsonObject对象, 如果为 null 说明字符串无法转换
     */
    public static JSONObject parseString2Object(String jsonString) {
        JSONObject object = null;
        try {
            object = new JSONObject(jsonString);
        } catch (JSONException e) {
            // 转换失败时返回 null
        }
        return object;
    }

    /**
     * 将String类型的对象转换为JSONArray类型对象，经过此方法转换后通过判读
     * 返回的JsonArray对象是否为空来判断转化成功或失败
     *
     * @param jsonString 需要转换的String对象
     * @return 经过转换后的JsonArray对象, 如果为 null 说明字符串无法转换
     */
    public static JSONArray parseString2Array(String jsonString) {
        JSONArray array = null;
        try {
            array = new JSONArray(jsonString);
        } catch (JSONException e) {
            // 转换失败时返回 null
        }
        return array;
    }

    /**
     * 按指定字段降序排序JSONArray
     *
     * @param jsonArray JSONArray
     * @param dateName  用于排序的key
     * @return 排序后的JSONArray
     */
    public static JSONArray sortByParam(JSONArray jsonArray, String dateName) {
        // Copies the objects into a list, sorts them with JsonComparator and builds a new
        // JSONArray; the input array keeps its original order.
        List dates = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            dates.add(jsonArray.optJSONObject(i));
        }

        // Collections.sort is stable, so objects with equal field values keep their original
        // relative order.
        Collections.sort(dates, new JsonComparator(dateName));

        JSONArray jsonArr = new JSONArray();
        for (int i = 0; i < dates.size(); i++) {
            jsonArr.put(dates.get(i));
        }

        return jsonArr;
    }

    private static class JsonComparator implements Comparator<JSONObject> {
        String dateName = "";

        JsonComparator(String dateName) {
            this.dateName = dateName;
        }

        @Override
        public int compare(JSONObject obj1, JSONObject obj2) {
            // Values are compared as strings, not numbers: "9" sorts before "10" because '9' is
            // greater than '1'. An object without the field gives "" and goes last. Example: "b",
            // "c", "a" come out as "c", "b", "a".
            String str1 = obj1.optString(dateName);
            String str2 = obj2.optString(dateName);
            if (str1.compareTo(str2) < 0) {
                return 1;
            } else if (str1.compareTo(str2) > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
