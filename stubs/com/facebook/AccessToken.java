// Stand-in for the Facebook SDK's AccessToken: the signed-in user and the profile the Graph stand-in answers with.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken sCurrent;
    final String userId;
    final JSONObject profile;

    public AccessToken(String userId, JSONObject profile) {
        this.userId = userId;
        this.profile = profile;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }
}
