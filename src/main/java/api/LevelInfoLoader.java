/*
 * Loads per-level data from the path held in levelPath, keeping a version id and fetch time per
 * level in preferences and a cached LevelData per level. createRequest takes the level from
 * params[0], reports a query event and sends the stored version id, or "0" once it is over a year
 * old. parseResponse stores the new version id, caches the data and, when params[1] is "1",
 * messages the Unity game object. Both methods share the level field, so each parse relies on the
 * createRequest just before it.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import cache.CacheEntry;
import cache.CacheStore;
import codec.ShiftCodec;
import codec.TextCodec;
import com.misaza.puzzle.block.analytics.AnalyticsHelper;
import com.unity3d.player.UnityPlayer;

import http.HttpResponse;
import http.RequestBuilder;
import http.StringConverter;
import json.JsonWrapper;
import loader.BaseLoader;
import loader.RequestFactory;
import loader.ServerConfig;
import model.LevelData;
import app.util.PrefsUtils;

public class LevelInfoLoader extends BaseLoader<LevelData> {
    /**
     * Written by createRequest and read by parseResponse to build the per-level preference keys
     * and event labels; it starts at 1.
     */
    private int level = 1;
    public static final String levelPath = TextCodec.decode("Y29udC9sZXZjb250", "utf8");
    public LevelInfoLoader(Context context) {
        super(context, levelPath);
    }

    /**
     * The cached level when it is still live, else the server's.
     */
    public LevelData loadLevel(String id) {
        // "0" as the second param keeps parseResponse from messaging Unity.
        return query(id, "0");
    }

    /**
     * Requests each level from begin to end and returns the last one.
     */
    public LevelData requestLevels(String begin, String end) {
        LevelData last = null;
        // Both bounds are inclusive, and end is parsed again on every check. When begin is greater
        // than end the result is null, and a non-numeric bound throws NumberFormatException.
        for (int i = Integer.parseInt(begin); i <= Integer.parseInt(end); i++) {
            last = request(String.valueOf(i), "0");
        }
        return last;
    }

    /**
     * Requests a level and tells the game when it arrives.
     */
    public LevelData requestLevelConfig(String level) {
        return request(level, "1");
    }

    @Override
    protected HttpResponse createRequest(String key, String url, String... params) {
        try {
            level = Integer.parseInt(params[0]);
        } catch (Exception e) {
            // A missing or non-numeric level falls back to 1, so keys such as lvl_version_id1 are
            // used.
            level = 1;
        }
        AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(level), "android_query_data");
        String host = ServerConfig.getHost();
        RequestBuilder request = RequestFactory.newHostRequest(context, host);
        request.setConverter(new StringConverter());
        request.addField(TextCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfo.buildDeviceInfo(context));
        String versionId = PrefsUtils.getString2(context, "lvl_version_id" + level);
        long elapsed = System.currentTimeMillis() - PrefsUtils.getLong2(context, "lvl_version_time" + level);
        // 86400 × 365 × 1000 = 31,536,000,000 ms, one 365-day year. A stored vid older than this
        // is sent as "0".
        long maxAge = 86400L * 365 * 1000;
        if (elapsed > maxAge) {
            versionId = "0";
        }
        return request.url(url).param("vid", versionId).param("lev", level).execute();
    }

    @Override
    protected LevelData readCache(CacheEntry entry, String key, String... params) {
        return entry.read(LevelData.class);
    }

    @Override
    protected LevelData parseResponse(HttpResponse response, String key, String... params) {
        try {
            if (null != response && null != response.getBody()) {
                String body = (String) response.getBody();
                if (!TextUtils.isEmpty(body)) {
                    String decoded = ShiftCodec.shift(body, -15);
                    JsonWrapper json = new JsonWrapper(decoded);
                    JsonWrapper data = json.optJsonObject("data");
                    // A reply with no data object or with an empty vid returns null and leaves
                    // preferences and cache unchanged.
                    if (null != data) {
                        String receivedVersionId = data.optString("vid");
                        if (!TextUtils.isEmpty(receivedVersionId)) {
                            AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(level), "android_received_data");
                            PrefsUtils.putString2(context, "lvl_version_id" + level, receivedVersionId);
                            // The unsuffixed key always holds the latest version id received for
                            // any level.
                            PrefsUtils.putString2(context, "lvl_version_id", receivedVersionId);
                            PrefsUtils.putLong2(context, "lvl_version_time" + level, System.currentTimeMillis());
                            LevelData item = new LevelData();
                            item.setContent(data.toString());
                            // Cached for the same 31536000000 ms under key plus params[0], where
                            // BaseLoader looks it up.
                            CacheStore.save("temp", 31536000L*1000, item, key, cacheKey(params));
                            // Only a second param equal to "1", ignoring case, sends the message;
                            // requestLevelConfig passes it, while loadLevel and requestLevels pass
                            // "0".
                            if (params.length > 1 && params[1].equalsIgnoreCase("1")) {
                                UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnLevelInfoUpdate", String.valueOf(level));
                            }
                            return item;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
