/*
 * Collects values as ready-made Lua source fragments and prints them as a Lua table constructor.
 * Each add method turns one value into its Lua text at once, and toString only joins those texts,
 * so later changes to an added object are not seen. JSON arrays and objects are converted
 * recursively into nested LuaArray and LuaMap text.
 */
package com.teltavel.extend;

import com.teltavel.engine.ModLog;
import com.teltavel.engine.ModScript;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua Array
 */
public class LuaArray implements LuaValue {

    private ArrayList<String> items = new ArrayList<String>();

    public LuaArray() {
    }

    /**
     * Stops at the first element that fails to read and keeps the elements added before it.
     */
    public LuaArray(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                addObject(jsonArray.get(i));
            }
        }
        catch (JSONException e) {
            ModLog.e("LuaArray", e);
        }
    }

    public void addNil() {
        items.add("nil");
    }

    public void addString(String value) {
        if (value != null) {
            items.add(ModScript.luaString(value));
        }
        else {
            items.add("nil");
        }
    }

    public void addObject(Object value) {
        // null and JSONObject.NULL become nil so that later elements keep their positions. A value
        // of any type not listed below is skipped without a trace.
        if (value == null || value == JSONObject.NULL) {
            addNil();
        }
        else if (value instanceof Boolean) {
            addBoolean((Boolean) value);
        }
        else if (value instanceof Integer) {
            addInteger((Integer) value);
        }
        else if (value instanceof Long) {
            addLong((Long) value);
        }
        else if (value instanceof Float) {
            addFloat((Float) value);
        }
        else if (value instanceof Double) {
            addDouble((Double) value);
        }
        else if (value instanceof String) {
            addString((String) value);
        }
        else if (value instanceof JSONArray) {
            addTable(new LuaArray((JSONArray) value));
        }
        else if (value instanceof JSONObject) {
            addTable(new LuaMap((JSONObject) value));
        }
    }

    public void addBoolean(Boolean value) {
        items.add(value ? "true" : "false");
    }

    public void addInteger(Integer value) {
        items.add(String.valueOf(value));
    }

    public void addLong(Long value) {
        items.add(String.valueOf(value));
    }

    public void addFloat(Float value) {
        items.add(String.valueOf(value));
    }

    public void addDouble(Double value) {
        items.add(String.valueOf(value));
    }

    /**
     * A null table is skipped rather than written as nil, so the elements after it move down by
     * one position.
     */
    public void addTable(LuaValue value) {
        if (value != null) {
            items.add(value.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Every item, the last included, gets a trailing comma, which a Lua table constructor
        // accepts: the items 1 and true give {1,true,}.
        for (int i = 0; i < items.size(); ++i) {
            sb.append(items.get(i)).append(",");
        }
        sb.append("}");
        return sb.toString();
    }
}
