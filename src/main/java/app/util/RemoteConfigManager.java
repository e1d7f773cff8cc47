/*
 * Keeps one lazily created wrapper around the Firebase Remote Config instance. The first request
 * applies default settings and the bundled XML defaults. fetchConfig then fetches and activates
 * remote values in the background and only logs the result.
 */
package app.util;

import android.util.Log;

import com.misaza.puzzle.block.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManager {

    private FirebaseRemoteConfig remoteConfig;
    private static RemoteConfigManager instance;

    private RemoteConfigManager() {
    }

    /**
     * The first call creates the instance and runs initConfig, so remoteConfig is set before
     * fetchConfig can be reached.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
            instance.initConfig();
        }
        return instance;
    }

    private void initConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults come from the bundled remote_config_defaults XML resource, and they are what
        // the app sees until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public void fetchConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // A task that succeeds but finds values already active still counts as success,
                // because its Boolean result is not checked.
                if (task.isSuccessful()) {
                    Log.i("zf_bug", "firebase Config Fetch success");
                } else {
                    Log.i("zf_bug", "firebase Config Fetch failed");
                }
            }
        });
    }

}
