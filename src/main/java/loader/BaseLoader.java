/*
 * Subclasses supply the HTTP call, the cache decoding and the response parsing. request() always
 * goes to the server and passes the path as both the key and the url. query() first looks in the
 * "temp" cache under the path and cacheKey(params), and it falls back to request() when there is
 * no entry or readCache yields null.
 */
package loader;

import android.content.Context;

import cache.CacheEntry;
import cache.CacheStore;
import http.HttpResponse;

/**
 * A server path: request() asks the server, query() takes a live cached value first.
 */
public abstract class BaseLoader<T> {
    protected Context context;
    private final String path;

    public BaseLoader(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    protected abstract HttpResponse createRequest(String key, String url, String... params);

    protected abstract T readCache(CacheEntry entry, String key, String... params);

    protected abstract T parseResponse(HttpResponse response, String key, String... params);

    public T request(String... params) {
        return parseResponse(createRequest(path, path, params), path, params);
    }

    public T query(String... params) {
        T cached = readCache(params);
        // A null from readCache, whether from a miss or from a failed decode, sends query() to the
        // server.
        return cached != null ? cached : request(params);
    }

    public T readCache(String... params) {
        CacheEntry entry = CacheStore.get("temp", path, cacheKey(params));
        return entry == null ? null : readCache(entry, path, params);
    }

    /** The extra cache key: params[0], or "" when there is none. */
    protected static String cacheKey(String... params) {
        // For example, query("42", "x") looks up the key "42", and query() with no params looks up
        // "".
        return params.length > 0 ? params[0] : "";
    }
}
