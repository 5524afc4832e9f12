/*
 * Static helpers for the extension code: dp, sp and pixel conversion, conversion between JSON,
 * maps, Bundles and Java values, reading a stream into text, parsing gravity names and sending a
 * simple HTTP POST. The JSON converters call each other: toJSONObject(Bundle) passes every value
 * to toJSONValue, which hands arrays to toJSONArray, which calls toJSONValue again for each
 * element. The stream, map, Bundle and HTTP helpers log failures through ModLog and return null or
 * a partial result. The JSON value converters throw JSONException instead.
 */
package com.teltavel.extend;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import com.teltavel.engine.ModLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    public static int requestCode = 1001;

    /**
     * One instance is shared by all callers. SimpleDateFormat keeps parsing state inside, so it
     * must not be used from two threads at once.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Negative values are returned unchanged, so constants such as MATCH_PARENT (-1) pass through
     * unscaled. Positive values are rounded to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
     * pixels.
     */
    public static int dp2px(Context context, int dp) {
        if (dp < 0) {
            return dp;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Follows the same rule as dp2px but scales by scaledDensity, which also follows the user's
     * font size setting.
     */
    public static int sp2px(Context context, int sp) {
        if (sp < 0) {
            return sp;
        }
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Reverses dp2px with the same negative pass-through: 5 px at density 1.5 gives 3.33 + 0.5,
     * truncated to 3.
     */
    public static int px2dp(Context context, int px) {
        if (px < 0) {
            return px;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static int px2sp(Context context, int px) {
        if (px < 0) {
            return px;
        }
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Makes a shallow copy: nested values stay JSONObject or JSONArray, and JSONObject.NULL is
     * kept as is. Returns null for a null input.
     */
    public static HashMap<String, Object> toHashMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> subKeys = json.keys(); subKeys.hasNext(); ) {
            String key = subKeys.next();
            try {
                map.put(key, json.get(key));
            }
            catch (JSONException e) {
                ModLog.e("convert to json failed", e);
            }
        }
        return map;
    }

    public static HashMap<String, String> toStringHashMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        for (Iterator<String> subKeys = json.keys(); subKeys.hasNext(); ) {
            String key = subKeys.next();
            try {
                // Every value becomes text: nested objects become their JSON text, numbers their
                // decimal form and JSONObject.NULL the string null.
                map.put(key, json.get(key).toString());
            }
            catch (JSONException e) {
                ModLog.e("convert to json failed", e);
            }
        }
        return map;
    }

    /**
     * Reads with the platform default charset and puts a newline after every line, the last
     * included, so "a\r\nb" comes back as "a\nb\n". Returns null if reading fails, and tries to
     * close the stream before returning.
     */
    public static String toString(InputStream in) {
        String result = null;
        InputStreamReader streamReader = new InputStreamReader(in);
        BufferedReader bufferedReader = new BufferedReader(streamReader);
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                stringBuilder.append(str).append("\n");
            }
            result = stringBuilder.toString();
        }
        catch (IOException e) {
            ModLog.e("Util.toString read failed", e);
        }
        finally {
            try {
                streamReader.close();
                in.close();
                bufferedReader.close();
            }
            catch (IOException e) {
                ModLog.e("Util.toString close failed", e);
            }
        }
        return result;
    }

    public static JSONObject toJSONObject(InputStream in) {
        JSONObject jsonObject = null;
        try {
            // Any parse failure is logged and gives null rather than an exception.
            jsonObject = new JSONObject(toString(in));
        }
        catch (JSONException e) {
            ModLog.e("bad arg", e);
        }
        return jsonObject;
    }

    public static JSONObject toJSONObject(Bundle bundle) throws JSONException {
        if (bundle == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            // Android's JSONObject.put removes the key when the value is null, so a bundle entry
            // that toJSONValue cannot convert is left out.
            jsonObject.put(key, toJSONValue(bundle.get(key)));
        }
        return jsonObject;
    }

    public static Object toJSONValue(Object object) throws JSONException {
        Object json;

        // The checks run in order. null becomes JSONObject.NULL; JSON values and NULL itself pass
        // through; collections, arrays and maps are wrapped; boxed primitives and strings pass
        // through; other java.* objects become their toString text; anything else becomes null.
        if (object == null) {
            json = JSONObject.NULL;
        }
        else if (object instanceof JSONArray || object instanceof JSONObject) {
            json = object;
        }
        else if (object.equals(JSONObject.NULL)) {
            json = object;
        }
        else {
            try {
                if (object instanceof Collection) {
                    json = new JSONArray((Collection) object);
                }
                else if (object.getClass().isArray()) {
                    json = toJSONArray(object);
                }
                else if (object instanceof Map) {
                    json = new JSONObject((Map) object);
                }
                else if (object instanceof Boolean ||
                        object instanceof Byte ||
                        object instanceof Character ||
                        object instanceof Double ||
                        object instanceof Float ||
                        object instanceof Integer ||
                        object instanceof Long ||
                        object instanceof Short ||
                        object instanceof String) {
                    json = object;
                }
                else if (object.getClass().getPackage().getName().startsWith("java.")) {
                    json = object.toString();
                }
                else {
                    json = null;
                }
            }
            catch (Exception e) {
                // Any failure inside the conversion, including a class with no package, is
                // rethrown as JSONException naming the class.
                throw new JSONException("Unknown JSONValue: "
                        + object.getClass());
            }
        }
        return json;
    }

    public static JSONArray toJSONArray(Object array) throws JSONException {
        JSONArray json = new JSONArray();

        // Reflection lets primitive arrays work too: int[]{1, 2} is read through Array.get as
        // boxed Integers and gives [1,2].
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        final int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            json.put(toJSONValue(Array.get(array, i)));
        }
        return json;
    }

    public static Bundle toBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            try {
                String key = keys.next();
                Object value = jsonObject.get(key);
                // Only int, boolean and string values are copied. Longs, doubles, nested JSON and
                // nulls are dropped, so {"a":1,"b":1.5} yields a Bundle holding only a.
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                }
                else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                }
                else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                }
            }
            catch (JSONException e) {
                ModLog.e("Util.toBundle", e);
            }
        }
        return bundle;
    }

    public static int parseGravity(String value) {
        int gravity = 0;
        // The sub-words centerHorizontal and centerVertical are removed first so they do not also
        // set full CENTER: "centerHorizontal|top" gives CENTER_HORIZONTAL | TOP.
        if (value.replace("centerHorizontal", "").replace("centerVertical", "").contains("center")) {
            gravity |= Gravity.CENTER;
        }
        if (value.contains("centerHorizontal")) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        if (value.contains("centerVertical")) {
            gravity |= Gravity.CENTER_VERTICAL;
        }
        // The same removal applies to fill: plain fill sets FILL, while fillVertical alone sets
        // only FILL_VERTICAL.
        if (value.replace("fillHorizontal", "").replace("fillVertical", "").contains("fill")) {
            gravity |= Gravity.FILL;
        }
        if (value.contains("fillHorizontal")) {
            gravity |= Gravity.FILL_HORIZONTAL;
        }
        if (value.contains("fillVertical")) {
            gravity |= Gravity.FILL_VERTICAL;
        }
        // These are substring tests, so each name may appear anywhere in the string and in any
        // order.
        if (value.contains("left")) {
            gravity |= Gravity.LEFT;
        }
        if (value.contains("right")) {
            gravity |= Gravity.RIGHT;
        }
        if (value.contains("top")) {
            gravity |= Gravity.TOP;
        }
        if (value.contains("bottom")) {
            gravity |= Gravity.BOTTOM;
        }
        if (value.contains("start")) {
            gravity |= Gravity.START;
        }
        if (value.contains("end")) {
            gravity |= Gravity.END;
        }
        return gravity;
    }

    /**
     * HttpPostBody
     */
    public static class PostBody {

        private StringBuilder builder;

        public PostBody() {
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }

    /**
     * Blocks until the response is read, so it belongs off the main thread. The body is sent as
     * its toString text in the default charset, and the timeout covers only connecting. The
     * response is logged as a warning only when it is non-empty. Every failure is logged and
     * swallowed, including an error status that makes getInputStream throw.
     */
    public static void httpPost(String url, PostBody body, int timeout) {
        try {
            URL postUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeout);
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty("Cache-Control", "no-cache");
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(body.toString());
            out.flush();
            out.close();
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            InputStream stringStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stringStream));
            String str;
            StringBuilder stringBuilder = new StringBuilder();
            while ((str = bufferedReader.readLine()) != null) {
                stringBuilder.append(str).append("\n");
            }
            if (stringBuilder.length() > 0) {
                ModLog.w("Util.httpPost:\n\turl      = " + url + "\n\targs     = " + body.toString()
                        + "\n\tcode     = " + code + ":" + message + "\n\tresponse = " + stringBuilder.toString());
            }
        }
        catch (Exception e) {
            ModLog.e("Util.httpPost failed", e);
        }
    }
}
