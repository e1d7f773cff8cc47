/*
 * Queries config/fixed/query with three caller values and returns the reply as JsonWrapper.
 * createRequest sends params[0], [1] and [2] as level, hint and error, together with the
 * device-info field and an app id. parseResponse shifts the body by -15 and parses it. No cache is
 * read, and failures give null.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import cache.CacheEntry;
import codec.ShiftCodec;
import codec.TextCodec;
import http.HttpResponse;
import http.RequestBuilder;
import http.StringConverter;
import json.JsonWrapper;
import loader.BaseLoader;
import loader.RequestFactory;
import loader.ServerConfig;

public class FixedConfigLoader extends BaseLoader<JsonWrapper> {
    public FixedConfigLoader(Context context) {
        super(context, "config/fixed/query");
    }

    @Override
    protected HttpResponse  createRequest(String key, String url, String... params) {
        RequestBuilder request = RequestFactory.newTypedRequest(context, ServerConfig.getHost(), ServerConfig.HostType.BASE_IF);
        request.setConverter(new StringConverter());
        request.addField(TextCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfo.buildDeviceInfo(context));
        // Fewer than three params throws ArrayIndexOutOfBoundsException here, before any request
        // is executed.
        return request.url(url).param("appid", "YOUR_APP_ID").param("level", params[0]).param("hint", params[1]).param("error", params[2])
                .execute();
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
                    return new JsonWrapper(decoded);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
