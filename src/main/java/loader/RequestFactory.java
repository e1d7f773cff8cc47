/*
 * Every factory method ends in newHostRequest. newTypedRequest and newRequest ignore their type
 * and flag arguments.
 */
package loader;

import android.content.Context;
import android.text.TextUtils;

import com.misaza.puzzle.block.MyApplication;

import http.RequestBuilder;

/**
 * Requests on the given host, or on the configured one when it is empty.
 */
public class RequestFactory {
    public static RequestBuilder newDefaultRequest(Context context) {
        return newHostRequest(context, null);
    }

    public static RequestBuilder newTypedRequest(Context context, String host, ServerConfig.HostType type) {
        return newHostRequest(context, host);
    }

    public static RequestBuilder newRequest(Context context, boolean base, String host) {
        return newHostRequest(context, host);
    }

    public static RequestBuilder newHostRequest(Context context, String host) {
        // TextUtils.isEmpty treats null and "" alike, so the null from newDefaultRequest selects
        // ServerConfig.getHost().
        return new RequestBuilder(MyApplication.buildHttpClient(), TextUtils.isEmpty(host) ? ServerConfig.getHost() : host);
    }
}
