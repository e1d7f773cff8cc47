package cache;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * One stored value and the time it expires at.
 */
public class CacheEntry {
    long expires;
    JsonElement data;

    public <T> T read(Class<T> type) {
        return new Gson().fromJson(data, type);
    }
}
