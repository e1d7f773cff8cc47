/*
 * Fetches cfg/foo only once the stored expiry window has passed, unless forced, and keeps the
 * returned hill value and expiry in preferences. createRequest compares the time since last_time
 * with expire_time. parseResponse writes key_hill, last_time and expire_time, which the next
 * createRequest check then reads.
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

public class HillConfigLoader extends BaseLoader<JsonWrapper> {
	/**
	 * When true, createRequest skips the expiry check and always sends the request.
	 */
	private boolean force;
	public HillConfigLoader(Context context, boolean force) {
		super(context, "cfg/foo");
		this.force = force;
	}
	@Override
	protected HttpResponse createRequest(String key, String url, String... params) {
		long expireTime = PrefsUtils.getLong2(MyApplication.instance, "expire_time");
		// Example: expire_time 3600000 with the last fetch 1000000 ms ago gives 1000000 < 3600000,
		// so expired is false and no request is made unless forced.
		boolean expired = (System.currentTimeMillis() - PrefsUtils.getLong2(MyApplication.instance, "last_time")) >= expireTime;
		if (false == force && false == expired) {
			// Returning null skips the network call; if parseResponse gets this null, it returns
			// null and leaves the stored values untouched.
			return null;
		}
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
                    // expired arrives in seconds and is stored in milliseconds, e.g. 3600 becomes
                    // 3600000, to match the millisecond comparison in createRequest.
                    long expireTime = json.optLong("expired")*1000L;
					int hill = json.optJsonObject("config").optInt("hill");
					MyApplication.instance.getPrefs();
					PrefsUtils.putInt2(MyApplication.instance, "key_hill", hill);
					PrefsUtils.putLong2(MyApplication.instance, "last_time", System.currentTimeMillis());
					PrefsUtils.putLong2(MyApplication.instance, "expire_time", expireTime);
					// Returns a new wrapper built from the same decoded text rather than the json
					// object read above.
					return new JsonWrapper(decoded);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
