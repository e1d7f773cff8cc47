/*
 * An OkHttp interceptor that sets two headers on every request, the package name and the version
 * name, both read once at construction. header replaces any earlier value of the same name, and a
 * null version name is sent as an empty string.
 */
package cache;

import android.content.Context;

import java.io.IOException;

import device.AppInfo;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the app's identity (package and version) to each request.
 */
public class AppInterceptor implements Interceptor {
    private final String packageName;
    private final String version;

    public AppInterceptor(Context context) {
        packageName = context.getPackageName();
        String name = AppInfo.getVersionName(context);
        version = name == null ? "" : name;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("X-App-Package", packageName)
                .header("X-App-Version", version).build());
    }
}
