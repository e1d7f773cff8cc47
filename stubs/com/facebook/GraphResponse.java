// Stand-in for the Facebook SDK's Graph response: the answer object or array, or an error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    final JSONObject object;
    final JSONArray array;
    final String error;

    GraphResponse(JSONObject object, JSONArray array, String error) {
        this.object = object;
        this.array = array;
        this.error = error;
    }

    @Override
    public String toString() {
        return error != null ? "error: " + error : String.valueOf(array != null ? array : object);
    }
}
