/*
 * Configures an OkHttpClient.Builder for caching in steps: attach wraps the builder, cacheFor and
 * setNetworkMonitor set options, and apply adds two interceptors and returns the same builder. The
 * application interceptor forces cache-only requests while the monitor reports offline; the
 * network interceptor gives responses without a Cache-Control header a public max-age. Both read
 * the fields when a request runs, so setters called after apply still take effect.
 */
package cache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps responses cacheable for a given time and answers from the cache when offline.
 */
public class CacheControl {
    public interface NetworkMonitor {
        boolean isOnline();
    }

    private final OkHttpClient.Builder builder;
    private long maxAgeSeconds;
    private NetworkMonitor monitor;

    private CacheControl(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    public static CacheControl attach(OkHttpClient.Builder builder) {
        return new CacheControl(builder);
    }

    public CacheControl cacheFor(long time, TimeUnit unit) {
        // Converted to whole seconds, truncating: 1500 ms becomes 1; left unset, the max-age sent
        // is 0.
        maxAgeSeconds = unit.toSeconds(time);
        return this;
    }

    public CacheControl setNetworkMonitor(NetworkMonitor monitor) {
        this.monitor = monitor;
        return this;
    }

    public OkHttpClient.Builder apply() {
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Without a monitor every request goes to the network as usual.
                if (monitor != null && !monitor.isOnline()) {
                    request = request.newBuilder().cacheControl(okhttp3.CacheControl.FORCE_CACHE).build();
                }
                return chain.proceed(request);
            }
        });
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                if (response.header("Cache-Control") != null) return response;
                return response.newBuilder().header("Cache-Control", "public, max-age=" + maxAgeSeconds).build();
            }
        });
        return builder;
    }
}
