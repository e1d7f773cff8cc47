/*
 * Wraps one static Firebase Remote Config instance that the rest of the app reads settings from
 * through typed getters. init() obtains the instance and queues empty settings plus the defaults
 * from the remote_config_defaults XML resource. fetchConfig() calls init() on first use, fetches,
 * activates on success and then logs a few values through updateLevelConfig(). Each config getter
 * checks the shared field and returns a fixed fallback while it is still null, so calls made
 * before init() do not throw but yield those fallbacks. Two getters instead decode embedded
 * constants with TextCodec.
 */
package com.misaza.puzzle.block.config;

import android.util.Log;

import com.misaza.puzzle.block.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import codec.TextCodec;

public class RemoteConfigHelper {
    /**
     * Shared by every method and replaced on each init() call; it is null until then, which is the
     * case the getters test.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    static void onConfigFetched(){
        updateLevelConfig();
    }

    public static void fetchConfig() {
        if (mFirebaseRemoteConfig == null)
            init();
        if (mFirebaseRemoteConfig == null)
            return;

        // Uses the cache_expiration value the instance currently holds as the fetch interval in
        // seconds; Firebase returns 0 for a long key with neither a fetched nor a default value,
        // and on the first call the setDefaultsAsync task from init() may not have finished yet.
        long cacheExpiration = mFirebaseRemoteConfig.getLong("cache_expiration");

        // The listener runs on both success and failure, so onConfigFetched() is called either
        // way; only a successful fetch is activated.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // activate() returns a task that is not awaited, so onConfigFetched() can
                        // still read the values from before this activation.
                        if (task.isSuccessful())
                            mFirebaseRemoteConfig.activate();
                        RemoteConfigHelper.onConfigFetched();
                    }
                });
    }

    private static void updateLevelConfig(){
        // Only writes the values to the error log; each (int) cast keeps the low 32 bits of the
        // long.
        Log.e("zf_bug", "Android UpdateLevelConfig" + " isBehaviourLogEnable:" +mFirebaseRemoteConfig.getBoolean("user_behavior_log_enable")  +
                " isAdClickCntLogEnable:"+ mFirebaseRemoteConfig.getBoolean("evt_fb_rvc_on") +
                " fbAdClickCntValue:"+ (int)mFirebaseRemoteConfig.getLong("evt_fb_rvc") +
                " adwAdClickCntValue:"+ (int)mFirebaseRemoteConfig.getLong("evt_aw_rvc"));

    }

    public static int getAdLimitCount() {
        // The int getters cast the stored long, so for example 4294967297 becomes 1.
        if (mFirebaseRemoteConfig != null)
            return (int) mFirebaseRemoteConfig.getLong("adv_cnt");
        return 0;
    }

    public static int getAdLimitTime() {
        if (mFirebaseRemoteConfig != null)
            return (int) mFirebaseRemoteConfig.getLong("adlmt_time");
        return 0;
    }

    public static int getAdTestType(){
        if (mFirebaseRemoteConfig != null)
            return (int) mFirebaseRemoteConfig.getLong("almt_test_type");

        // The test-type getters fall back to 1, not 0, before init().
        return 1;
    }

    public static int getIapGuideTestType(){
        if (mFirebaseRemoteConfig != null)
            return (int) mFirebaseRemoteConfig.getLong("ipso_test_mode");

        return 1;
    }

    public static int getPurchasedGuideTestType(){
        if (mFirebaseRemoteConfig != null)
            return (int) mFirebaseRemoteConfig.getLong("pchd_guide_type");

        return 1;
    }

    public static int getAdChestTestType(){
        if (mFirebaseRemoteConfig != null)
            return (int) mFirebaseRemoteConfig.getLong("adcht_type");

        return 1;
    }

    public static double getAvgUsedPropRatio(){
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getDouble("avgusprat");

        return 0.4;
    }

    public static String getStringByKey(String key) {
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getString(key);
        return "";
    }

    public static boolean isLvDfItfFucEnable() {
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getBoolean("lvdfitf");

        return false;
    }

    public static boolean isKeyEnable(String key) {
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getBoolean(key);
        return false;
    }

    /**
     * defaultValue is returned only while the instance is null; once initialized, a key with no
     * fetched or default value yields Firebase's 0 instead.
     */
    public static int getValueByKey(String key, int defaultValue) {
        if (mFirebaseRemoteConfig != null)
            return (int) mFirebaseRemoteConfig.getLong(key);

        return defaultValue;
    }

    public static float getFloatValueByKey(String key, float defaultValue) {
        if (mFirebaseRemoteConfig != null)
            return (float) mFirebaseRemoteConfig.getDouble(key);
        return defaultValue;
    }

    public static int getValueByKey(String key) {
        int value = 0;
        if (mFirebaseRemoteConfig != null)
            value = (int) mFirebaseRemoteConfig.getLong(key);
        return value;
    }

    public static boolean isUserBehaviorLogEnable() {
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getBoolean("user_behavior_log_enable");

        return false;
    }

    /**
     * Returns true without consulting the config.
     */
    public static boolean isADWCheckLogEnable() {
        return true;
    }

    public static String getLevelConfig() {
        if (mFirebaseRemoteConfig != null)
            return mFirebaseRemoteConfig.getString("lv_cfg");

        return "";
    }

    /**
     * Both setters return tasks that are not awaited, so reads right after init() may not yet see
     * the XML defaults; the settings builder is left empty, so library defaults apply.
     */
    public static void init() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static String getADWDTKN() {
        String encode = "LWE2QTRHMEpqZldSU0lrb0xnVzlRdw==";
        // Decodes the embedded constant with the charset name utf8 on every call; getADWLID()
        // works the same way.
        return TextCodec.decode(encode, "utf8");
    }

    public static String getADWLID() {
        String encode = "NjJFMThEMEE0RUQ0NDdGNDZDRTRDQTBDQUM1MEI2NkI=";
        return TextCodec.decode(encode, "utf8");
    }

}
