/*
 * Collects tracker settings in a string-keyed map, keeps extra parameters in a separate map, and
 * holds the callback and event listener in their own fields. Each setter writes under a fixed key
 * and returns the same instance, so calls chain and a repeated setter overwrites the earlier
 * value. Only the event listener has a getter here.
 */
package tracker;

import java.util.HashMap;
import java.util.Map;

import callback.EventListener;
import callback.TrackerCallback;

/**
 * The tracker's settings; each setter returns this so they chain.
 */
public class TrackerConfig {
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, String> params = new HashMap<String, String>();
    private TrackerCallback callback;
    private EventListener eventListener;

    /**
     * Shared writer for the keyed settings. A later call with the same key replaces the value, and
     * a null value is stored as is.
     */
    private TrackerConfig set(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public TrackerConfig setHost(String host) { return set("host", host); }

    public TrackerConfig setAppKey(String appKey) { return set("appKey", appKey); }

    public TrackerConfig setPathPrefix(String pathPrefix) { return set("pathPrefix", pathPrefix); }

    public TrackerConfig setMaxCacheSize(int maxCacheSize) { return set("maxCacheSize", maxCacheSize); }

    public TrackerConfig setCacheDirName(String cacheDirName) { return set("cacheDirName", cacheDirName); }

    public TrackerConfig setAppId(String appId) { return set("appId", appId); }

    public TrackerConfig setCacheDir(String cacheDir) { return set("cacheDir", cacheDir); }

    public TrackerConfig setSourceName(String sourceName) { return set("sourceName", sourceName); }

    public TrackerConfig setScheme(String scheme) { return set("scheme", scheme); }

    public TrackerConfig setVersion(String version) { return set("version", version); }

    public TrackerConfig setToken(String token) { return set("token", token); }

    /**
     * Key and secret are joined with a colon into one stored string, so key "k" and secret "s"
     * become "k:s". A null part becomes the text null.
     */
    public TrackerConfig setAuthKey(String key, String secret) { return set("authKey", key + ":" + secret); }

    public TrackerConfig setSignKey(String key, String secret) { return set("signKey", key + ":" + secret); }

    /**
     * Parameters go to their own map, so a parameter named like a setting key does not overwrite
     * that setting.
     */
    public TrackerConfig addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public TrackerConfig setCallback(TrackerCallback callback) {
        this.callback = callback;
        return this;
    }

    public TrackerConfig setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public EventListener getEventListener() {
        return eventListener;
    }
}
