package startup;

import android.content.Context;

import device.ConfigManager;

/**
 * Sets up the device config at start, so the install record, launch time and session id exist.
 */
public class StartupHelper {

    public static void initialize(Context context) {
        ConfigManager.getInstance(context);
    }
}
