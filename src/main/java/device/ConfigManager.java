/*
 * Keeps install facts in the "device_config" prefs and per-process facts in final fields, behind
 * one lazily built shared instance. The launch time and session id are set when the instance is
 * built, so they stay fixed for the life of the process. The first construction on a fresh install
 * also writes the install time and the current version name. The getters only read these values
 * back.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Install facts kept in prefs (first-run time and version), plus this process's launch time and session id.
 */
public class ConfigManager {
    private static ConfigManager sInstance;
    private final Context context;
    private final SharedPreferences prefs;
    private final long launchTime = System.currentTimeMillis();
    private final String sessionId = UUID.randomUUID().toString();

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("device_config", Context.MODE_PRIVATE);
        // Written only while the key is absent, so the first launch fixes the install time and
        // version and later upgrades leave them as they were.
        if (!prefs.contains("install_time")) {
            prefs.edit().putLong("install_time", launchTime)
                    .putString("install_version", AppInfo.getVersionName(this.context)).apply();
        }
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (sInstance == null) {
            // Kept as the application context, so holding the instance for the life of the process
            // does not hold an activity.
            sInstance = new ConfigManager(context);
        }
        return sInstance;
    }

    public long getInstallTime() {
        // The launch time is the fallback, so a missing key reads as "installed now".
        return prefs.getLong("install_time", launchTime);
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getInstallVersion() {
        return prefs.getString("install_version", "");
    }

    public String getSource() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The installer lookup may return null, for example for a sideloaded app; that case
        // becomes "".
        return installer == null ? "" : installer;
    }
}
