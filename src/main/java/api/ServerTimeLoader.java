/*
 * Asks the base host for the server time at the path ServerConfig supplies and returns the ts
 * value as a Long. The body is shifted by -15 and parsed with org.json, and no cache is used.
 */
package api;

import android.content.Context;

import cache.CacheEntry;
import codec.ShiftCodec;
import http.HttpResponse;
import http.RequestBuilder;
import http.StringConverter;
import loader.BaseLoader;
import loader.RequestFactory;
import loader.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTimeLoader extends BaseLoader<Long> {
    public ServerTimeLoader(Context context) {
        super(context, ServerConfig.getTimePath());
    }

    @Override
    protected HttpResponse createRequest(String key, String url, String... params) {
        RequestBuilder request = RequestFactory.newTypedRequest(context, ServerConfig.getHost(), ServerConfig.HostType.BASE_IF);
        request.setConverter(new StringConverter());
        return request.url(url).execute();
    }

    @Override
    protected Long readCache(CacheEntry entry, String key, String... params) {
        return null;
    }

    @Override
    protected Long parseResponse(HttpResponse response, String key, String... params) {
        // Failure gives -1 instead of null. A missing response or body, a JSONException, or a
        // reply without ts (through optLong's default) all yield -1.
        if (null != response) {
            Object obj = response.getBody();
            if (null != obj) {
                // toString is used rather than a cast, so a non-String body is also accepted.
                String body = obj.toString();
                try {
                    JSONObject json = new JSONObject(ShiftCodec.shift(body, -15));
                    return json.optLong("ts", -1L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1L;
    }
}
