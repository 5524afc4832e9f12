/*
 * Builds the text of a Lua table with string keys, from typed values or from a JSON object. Every
 * put renders its value to Lua text straight away and stores it by key. toString writes each pair
 * as a bracketed key assignment. Nested JSON arrays and objects become LuaArray and LuaMap text
 * through the same conversion.
 */
package com.teltavel.extend;

import com.teltavel.engine.ModLog;
import com.teltavel.engine.ModScript;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaMap implements LuaValue {

    /**
     * Keys map to rendered Lua text, and putting a key again replaces its earlier text.
     */
    private Map<String, String> entries = new HashMap<String, String>();

    public LuaMap() {
    }

    public LuaMap(JSONObject jsonObject) {
        try {
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                putValue(key, jsonObject.get(key));
            }
        }
        catch (JSONException e) {
            ModLog.e("LuaMap", e);
        }
    }

    /**
     * Unlike LuaArray.addObject, null, JSONObject.NULL and any unlisted type write nothing here,
     * so the key is simply absent from the table.
     */
    public void putValue(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Integer) {
            putInteger(key, (Integer) value);
        }
        else if (value instanceof Long) {
            putLong(key, (Long) value);
        }
        else if (value instanceof Float) {
            putFloat(key, (Float) value);
        }
        else if (value instanceof Double) {
            putDouble(key, (Double) value);
        }
        else if (value instanceof String) {
            putString(key, (String) value);
        }
        else if (value instanceof JSONArray) {
            putTable(key, new LuaArray((JSONArray) value));
        }
        else if (value instanceof JSONObject) {
            putTable(key, new LuaMap((JSONObject) value));
        }
    }

    /**
     * A null string leaves the key absent, and any earlier value stored for that key stays.
     */
    public void putString(String key, String value) {
        if (value != null) {
            entries.put(key, ModScript.luaString(value));
        }
    }

    public void putBoolean(String key, Boolean value) {
        entries.put(key, value ? "true" : "false");
    }

    public void putInteger(String key, Integer value) {
        entries.put(key, String.valueOf(value));
    }

    public void putLong(String key, Long value) {
        entries.put(key, String.valueOf(value));
    }

    public void putFloat(String key, Float value) {
        entries.put(key, String.valueOf(value));
    }

    public void putDouble(String key, Double value) {
        entries.put(key, String.valueOf(value));
    }

    public void putTable(String key, LuaValue value) {
        if (value != null) {
            entries.put(key, value.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // HashMap iteration order is not defined, so the order of pairs in the output can differ
        // between runs. A key k holding integer 1 comes out as k rendered by ModScript.luaString
        // inside brackets, then =1 and a comma.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            sb.append("[").append(ModScript.luaString(entry.getKey())).append("]=").append(entry.getValue()).append(",");
        }
        sb.append("}");
        return sb.toString();
    }
}
