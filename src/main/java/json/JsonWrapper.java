/*
 * Wraps one JSONObject. The get methods throw the checked JsonParseException when a key is missing
 * or has the wrong type, while the opt methods fall back to org.json defaults. The nested wrappers
 * from getJsonObject and optJsonObject share the parent's inner object, so writes through a child
 * change the parent.
 */
package json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A JSONObject whose strict reads throw the checked JsonParseException.
 */
public class JsonWrapper {
    private final JSONObject json;

    public JsonWrapper() {
        json = new JSONObject();
    }

    public JsonWrapper(String text) throws JsonParseException {
        try {
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            throw new JsonParseException(e);
        }
    }

    private JsonWrapper(JSONObject json) {
        this.json = json;
    }

    public Object get(String key) throws JsonParseException {
        try {
            return json.get(key);
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    public int getInt(String key) throws JsonParseException {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    public long getLong(String key) throws JsonParseException {
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    public double getDouble(String key) throws JsonParseException {
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    public JsonWrapper getJsonObject(String key) throws JsonParseException {
        try {
            // Wraps the same nested object and does not copy it.
            return new JsonWrapper(json.getJSONObject(key));
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    public int optInt(String key) {
        // Yields 0 when the key is absent or its value cannot be read as a number; optLong behaves
        // the same way.
        return json.optInt(key);
    }

    public long optLong(String key) {
        return json.optLong(key);
    }

    public String optString(String key) {
        // Yields "" when the key is absent.
        return json.optString(key);
    }

    public JsonWrapper optJsonObject(String key) {
        JSONObject obj = json.optJSONObject(key);
        // Yields null when the key is absent or its value is not an object.
        return obj == null ? null : new JsonWrapper(obj);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public JsonWrapper put(String key, Object value) throws JsonParseException {
        try {
            // A wrapper is replaced by its inner JSONObject, so it is stored and printed as a
            // nested object and not as a string.
            json.put(key, value instanceof JsonWrapper ? ((JsonWrapper) value).json : value);
            return this;
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    public JsonWrapper putInt(String key, int value) throws JsonParseException {
        return put(key, value);
    }

    public JsonWrapper putString(String key, String value) throws JsonParseException {
        return put(key, value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
