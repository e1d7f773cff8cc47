// Stand-in for the Facebook SDK's GraphRequest: answers "me" from the token's profile and "me/friends" with no friends, without network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.object, response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.array, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The answer is built at once from the token without any network call and is delivered on the
     * main thread. Facebook's executeAsync sends an HTTP request and returns a
     * GraphRequestAsyncTask, while this returns nothing.
     */
    public void executeAsync() {
        Log.i("FacebookSDK", method + " /" + graphPath + " " + parameters);
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (token == null) {
            return new GraphResponse(null, null, "no access token");
        }
        if (path.equals("me")) {
            return new GraphResponse(token.profile, null, null);
        }
        // The friends list is always empty, whatever the token's profile holds.
        if (path.equals("me/friends")) {
            JSONArray friends = new JSONArray();
            JSONObject page = new JSONObject();
            try {
                page.put("data", friends);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return new GraphResponse(page, friends, null);
        }
        return new GraphResponse(null, null, "unknown path " + graphPath);
    }
}
