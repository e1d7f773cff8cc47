// Stand-in for the Facebook SDK's LoginManager: a login ends cancelled unless a test signs a user in or makes it fail.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final String TAG = "FacebookSDK";
    private static LoginManager sInstance;
    private static JSONObject sProfile;
    private static String sError;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** Test hook: later logins sign in the user with this profile (id, name, first_name, last_name); null: they end cancelled. */
    public static synchronized void signInForTests(JSONObject profile) {
        sProfile = profile;
        sError = null;
    }

    /** Test hook: later logins fail with this message; null: they end cancelled. */
    public static synchronized void failLoginForTests(String message) {
        sError = message;
        sProfile = null;
    }

    public void setDefaultAudience(DefaultAudience audience) {
        Log.i(TAG, "setDefaultAudience " + audience);
    }

    public void setLoginBehavior(LoginBehavior behavior) {
        Log.i(TAG, "setLoginBehavior " + behavior);
    }

    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }

    /** The login flow LoginButton starts; the outcome is delivered on the main thread. */
    public void logInWithReadPermissions(Collection<String> permissions, final FacebookCallback<LoginResult> callback) {
        final JSONObject profile;
        final String error;
        synchronized (LoginManager.class) {
            profile = sProfile;
            error = sError;
        }
        Log.i(TAG, "logIn " + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    AccessToken token = new AccessToken(profile.optString("id"), profile);
                    AccessToken.setCurrentAccessToken(token);
                    Log.i(TAG, "login succeeded");
                    callback.onSuccess(new LoginResult(token));
                } else if (error != null) {
                    Log.i(TAG, "login failed: " + error);
                    callback.onError(new FacebookException(error));
                } else {
                    Log.i(TAG, "login cancelled");
                    callback.onCancel();
                }
            }
        });
    }
}
