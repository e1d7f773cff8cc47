/*
 * Posts a purchase's type, product id and token as JSON and returns the server's reply as
 * JsonWrapper. buildPurchaseData packs params[0..2] into the data object. createRequest sends that
 * object with executeJson to the host taken from ConfigKeys. parseResponse shifts the body by -15
 * and parses it, and no cache is read.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import cache.CacheEntry;
import codec.ShiftCodec;
import http.HttpResponse;
import http.RequestBuilder;
import http.StringConverter;
import json.JsonParseException;
import json.JsonWrapper;
import loader.BaseLoader;
import loader.RequestFactory;
import loader.ServerConfig;
import app.util.ConfigKeys;

public class PurchaseVerifier extends BaseLoader<JsonWrapper> {
	public static final String path = ConfigKeys.deviceId;
	public PurchaseVerifier(Context context) {
		super(context, path);
	}
    private JsonWrapper buildPurchaseData(String... params) {
        JsonWrapper json = new JsonWrapper();
        try {
            // Fewer than three params throws ArrayIndexOutOfBoundsException, which the
            // JsonParseException catch does not handle, so it reaches the caller.
            String productType = params[0];
            String productId = params[1];
            String productToken = params[2];
            json.put("productType", productType);
            json.put("productId", productId);
            json.put("productToken", productToken);
        } catch (JsonParseException e) {
            // A failed put is only logged; the partly filled object is still returned and sent.
            e.printStackTrace();
        }
        return json;
    }
	@Override
	protected HttpResponse createRequest(String key, String url, String... params) {
		String host = ConfigKeys.userAgent;
		RequestBuilder request = RequestFactory.newTypedRequest(context, host, ServerConfig.HostType.BASE_IF);
		request.setConverter(new StringConverter());
		return request.url(url).param("appId", "YOUR_APP_ID").jsonParam("data", buildPurchaseData(params)).executeJson();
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
