// Stand-in for the Facebook SDK's CallbackManager: the stand-in login answers without an activity result, so this only logs.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("FacebookSDK", "onActivityResult(" + requestCode + ", " + resultCode + ")");
        return false;
    }
}
