/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.json;

import org.json.JSONParserConfiguration;

/** A JSON array over org.json. A null put is kept as JSON null, so positions stay. */
public class JSONArray {
    final org.json.JSONArray arr;
    private final boolean strict;

    public JSONArray() {
        this(false);
    }

    /**
     * @param strict true: text is parsed as strict JSON, and getters take only a value of their own
     *     type (getString a string, getInteger/getLong a whole number); false: org.json's lenient
     *     parsing, and getters also convert (getString gives a number's or boolean's text,
     *     getInteger/getLong read a string of a whole number).
     */
    public JSONArray(boolean strict) {
        this(new org.json.JSONArray(), strict);
    }

    public JSONArray(String text) {
        this(text, false);
    }

    /** @param strict see {@link #JSONArray(boolean)} */
    public JSONArray(String text, boolean strict) {
        this(parse(text, strict), strict);
    }

    JSONArray(org.json.JSONArray arr, boolean strict) {
        this.arr = arr;
        this.strict = strict;
    }

    private static org.json.JSONArray parse(String text, boolean strict) {
        if (text == null) throw new JSONException("no JSON text");
        try {
            return new org.json.JSONArray(text, new JSONParserConfiguration().withStrictMode(strict));
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage(), ex);
        }
    }

    public int length() {
        return arr.length();
    }

    /** Also takes our JSONArray / JSONObject; null is stored as JSON null; NaN and infinities throw. */
    public JSONArray put(Object value) {
        try {
            arr.put(JSONObject.unwrap(value));
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage(), ex);
        }
        return this;
    }

    /** The text at index, or null for JSON null. */
    public String getString(int index) {
        return JSONObject.asString(get(index), strict, where(index));
    }

    public int getInteger(int index) {
        return JSONObject.asInteger(get(index), strict, where(index));
    }

    public long getLong(int index) {
        return JSONObject.asLong(get(index), strict, where(index));
    }

    private Object get(int index) {
        if (index < 0 || index >= arr.length()) throw new JSONException(where(index) + " not found");
        return arr.opt(index);
    }

    private static String where(int index) {
        return "JSONArray[" + index + "]";
    }

    public String toJsonString() {
        return toString();
    }

    @Override
    public String toString() {
        return arr.toString();
    }
}
