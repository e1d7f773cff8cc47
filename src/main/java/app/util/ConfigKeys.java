/*
 * Holds connection, cache and signing settings as static constants. Each one is produced by
 * passing text through TextCodec with the utf8 charset when the class first loads.
 * AnalyticsInitializer reads these constants to build its tracker configuration.
 */
package app.util;

import codec.TextCodec;

public class ConfigKeys {
    public static final String hostName = decodeString("");

    public static final String appKey =decodeString("");

    public static final String pathPrefix = decodeString("");

    public static final String userAgent = decodeString("");

    public static final String scheme = decodeString("");

    public static final String appId = decodeString("");

    public static final String cacheDir = decodeString("");

    public static final String sourceName = decodeString("");

    public static final String packageName = decodeString("");

    public static final String cacheDirName = decodeString("");

    public static final String deviceId = decodeString("");

    public static final String channel = decodeString("");

    public static final String timeout = decodeString("");

    public static final String queryKey = decodeString("");

    public static final String paramKey = decodeString("");

    public static final String secret = decodeString("");

    /**
     * Delegates to TextCodec.decode with the utf8 charset name and returns its result unchanged.
     */
    public static String decodeString(String src) {
        return TextCodec.decode(src, "utf8");
    }
}
