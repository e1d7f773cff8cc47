/*
 * Fetches cfg/tve on every call and keeps its config object and expiry in preferences.
 * parseResponse writes key_rv_cfg, rv_last_time and rv_expire_time, then returns the parsed reply.
 * readCache gives null.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import cache.CacheEntry;
import codec.ShiftCodec;
import com.misaza.puzzle.block.MyApplication;
import http.HttpResponse;
import http.RequestBuilder;
import http.StringConverter;
import json.JsonWrapper;
import loader.BaseLoader;
import loader.RequestFactory;
import app.util.PrefsUtils;

public class TveConfigLoader extends BaseLoader<JsonWrapper> {
    public TveConfigLoader(Context context) {
        super(context, "cfg/tve");
    }

    @Override
    protected HttpResponse createRequest(String key, String url, String... params) {
        RequestBuilder request = RequestFactory.newRequest(context, true, "");
        request.setConverter(new StringConverter());
        return request.url(url).execute();
    }

    @Override
    protected JsonWrapper readCache(CacheEntry entry, String key, String... params) {
        return null;
    }

    @Override
    protected JsonWrapper parseResponse(HttpResponse response, String key, String... params) {
        try {
            if (null != response && null != response.getBody()) {
                String body = (String) response.getBody();
                if (!TextUtils.isEmpty(body)) {
                    String decoded = ShiftCodec.shift(body, -15);
                    JsonWrapper json = new JsonWrapper(decoded);
                    // Stored as received, with no conversion, so rv_expire_time keeps whatever
                    // unit the server sends.
                    long expireTime = json.optLong("expired");
                    JsonWrapper config = json.optJsonObject("config");
                    Context hctx = MyApplication.instance;
                    // If config is null, toString throws; the catch then returns null and none of
                    // the three preferences is written.
                    PrefsUtils.putString2(hctx, "key_rv_cfg", config.toString());
                    PrefsUtils.putLong2(hctx, "rv_last_time", System.currentTimeMillis());
                    PrefsUtils.putLong2(hctx, "rv_expire_time", expireTime);
                    return new JsonWrapper(decoded);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
