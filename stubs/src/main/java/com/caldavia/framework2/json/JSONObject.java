/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.json;

import java.math.BigDecimal;
import org.json.JSONParserConfiguration;

/** A JSON object over org.json. A null put is kept as JSON null. */
public class JSONObject {
    final org.json.JSONObject obj;
    private final boolean strict;

    public JSONObject() {
        this(new org.json.JSONObject(), false);
    }

    /**
     * @param strict true: text is parsed as strict JSON, and getters take only a value of their own
     *     type (getString a string, getInteger/getLong a whole number); false: org.json's lenient
     *     parsing, and getters also convert (getString gives a number's or boolean's text,
     *     getInteger/getLong read a string of a whole number).
     */
    public JSONObject(String text, boolean strict) {
        this(parse(text, strict), strict);
    }

    JSONObject(org.json.JSONObject obj, boolean strict) {
        this.obj = obj;
        this.strict = strict;
    }

    private static org.json.JSONObject parse(String text, boolean strict) {
        if (text == null) throw new JSONException("no JSON text");
        try {
            return new org.json.JSONObject(text, new JSONParserConfiguration().withStrictMode(strict));
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage(), ex);
        }
    }

    /** Also takes our JSONArray / JSONObject; null is stored as JSON null; NaN and infinities throw. */
    public JSONObject put(String key, Object value) {
        try {
            obj.put(key, unwrap(value));
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage(), ex);
        }
        return this;
    }

    /** The text under key, or null for JSON null. */
    public String getString(String key) {
        return asString(get(key), strict, where(key));
    }

    public int getInteger(String key) {
        return asInteger(get(key), strict, where(key));
    }

    private Object get(String key) {
        if (!obj.has(key)) throw new JSONException(where(key) + " not found");
        return obj.opt(key);
    }

    private static String where(String key) {
        return "JSONObject[\"" + key + "\"]";
    }

    public String toJsonString() {
        return toString();
    }

    @Override
    public String toString() {
        return obj.toString();
    }

    static Object unwrap(Object value) {
        if (value == null) return org.json.JSONObject.NULL;
        if (value instanceof JSONArray) return ((JSONArray) value).arr;
        if (value instanceof JSONObject) return ((JSONObject) value).obj;
        return value;
    }

    static String asString(Object v, boolean strict, String where) {
        if (v == null || v == org.json.JSONObject.NULL) return null;
        if (v instanceof String) return (String) v;
        if (!strict && (v instanceof Number || v instanceof Boolean)) return v.toString();
        throw new JSONException(where + " is not a string");
    }

    static long asLong(Object v, boolean strict, String where) {
        if (v instanceof Number || (!strict && v instanceof String)) {
            try {
                return new BigDecimal(v.toString().trim()).longValueExact();
            } catch (ArithmeticException | NumberFormatException ex) {
                // falls through to the error below
            }
        }
        throw new JSONException(where + " is not a whole number");
    }

    static int asInteger(Object v, boolean strict, String where) {
        long n = asLong(v, strict, where);
        if (n != (int) n) throw new JSONException(where + " is out of int range");
        return (int) n;
    }
}
