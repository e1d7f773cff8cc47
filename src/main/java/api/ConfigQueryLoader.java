/*
 * Queries config/query on the base host and returns the reply as JsonWrapper. The request carries
 * the device-info field, an app id and the install time in whole seconds. The reply is shifted by
 * -15 and parsed. readCache gives null, and any parse failure also gives null.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import cache.CacheEntry;
import codec.ShiftCodec;
import codec.TextCodec;
import com.misaza.puzzle.block.util.Utility;

import http.HttpResponse;
import http.RequestBuilder;
import http.StringConverter;
import json.JsonWrapper;
import loader.BaseLoader;
import loader.RequestFactory;
import loader.ServerConfig;

public class ConfigQueryLoader extends BaseLoader<JsonWrapper> {
    public ConfigQueryLoader(Context context) {
        super(context, "config/query");
    }

    @Override
    protected HttpResponse createRequest(String key, String url, String... params) {
        RequestBuilder request = RequestFactory.newTypedRequest(context, ServerConfig.getHost(), ServerConfig.HostType.BASE_IF);
        request.setConverter(new StringConverter());
        request.addField(TextCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfo.buildDeviceInfo(context));
        // The server receives inst in seconds, so getInstallSeconds converts the millisecond
        // install time first.
        return request.url(url).param("appid", "YOUR_APP_ID").param("inst", getInstallSeconds()).execute();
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

    private long getInstallSeconds() {
        // Integer division drops the sub-second part, e.g. 12345 ms becomes 12 s.
        return Utility.getInstallTime() / 1000L;
    }
}
