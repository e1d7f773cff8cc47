/*
 * Fetches a payload from the endpoint path held in `path` and keeps the reply as PayloadData.
 * createRequest sends the request with the encoded device-info field. parseResponse shifts the
 * body by -15, checks that it parses as JSON, then wraps the text and saves it to CacheStore for a
 * year. readCache rebuilds a PayloadData from a stored CacheEntry, and any failure while parsing
 * yields null.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import cache.CacheEntry;
import cache.CacheStore;
import codec.ShiftCodec;
import codec.TextCodec;
import http.HttpResponse;
import http.RequestBuilder;
import http.StringConverter;
import json.JsonWrapper;
import loader.BaseLoader;
import loader.RequestFactory;
import model.PayloadData;

public class CachedPayloadLoader extends BaseLoader<PayloadData> {
    /**
     * Decoded once when the class loads and passed to BaseLoader as the endpoint path.
     */
    public static final String path = TextCodec.decode("Y29uZmlnL2dpcHM=", "utf8");
    public CachedPayloadLoader(Context context) {
        super(context, path);
    }

    @Override
    protected HttpResponse createRequest(String key, String url, String... params) {
        RequestBuilder request = RequestFactory.newDefaultRequest(context);
        request.setConverter(new StringConverter());
        // Attaches the encoded device profile from DeviceInfo.buildDeviceInfo as a request field
        // whose name comes from TextCodec.
        request.addField(TextCodec.decode("WC1Qb3dlci1CeQ==", "utf8"), DeviceInfo.buildDeviceInfo(context));
        return request.url(url).execute();
    }

    @Override
    protected PayloadData readCache(CacheEntry entry, String key, String... params) {
        return entry.read(PayloadData.class);
    }

    @Override
    protected PayloadData parseResponse(HttpResponse response, String key, String... params) {
        try {
            if (null != response && null != response.getBody()) {
                String body = (String) response.getBody();
                if (!TextUtils.isEmpty(body)) {
                    String decoded = ShiftCodec.shift(body, -15);
                    // The result is discarded. Building it makes a body that JsonWrapper cannot
                    // parse throw into the catch below, so nothing is cached and null is returned.
                    new JsonWrapper(decoded);
                    PayloadData data = new PayloadData();
                    data.setContent(decoded);
                    // 31536000L*1000 is 365 days in milliseconds (31,536,000 s × 1000 =
                    // 31,536,000,000 ms), and the entry is stored with an empty second key part.
                    CacheStore.save("temp", 31536000L*1000, data, key, "");
                    return data;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
