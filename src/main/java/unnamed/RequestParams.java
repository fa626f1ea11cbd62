/*
 * A map of argument names to values kept in insertion order, so the serialized body lists them in
 * the order they were put.
 */
package unnamed;

import java.util.LinkedHashMap;

/** The JSON body of a service call (also ApiParams): names and their values. */
public class RequestParams extends LinkedHashMap<String, Object> {
    /**
     * Every put method here is the same plain put, so a repeated key replaces its value but keeps
     * its first position.
     */
    public void putString(String key, String value) { put(key, value); }
    public void putInt(String key, int value) { put(key, value); }
    public void putBoolean(String key, boolean value) { put(key, value); }
    public void putRaw(String key, Object value) { put(key, value); }
    public void addString(String key, String value) { put(key, value); }
    public void addNumber(String key, Number value) { put(key, value); }
}
