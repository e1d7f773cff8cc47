/*
 * Stores values as JSON files in a subfolder of the app's cache directory and reads them back
 * until they expire. save wraps the value in a CacheEntry with an absolute expiry time and writes
 * it; get returns the entry only while that time lies ahead, and the caller turns its data into a
 * type with read. Errors either way are printed and not rethrown, and get then returns null.
 */
package cache;

import com.google.gson.Gson;
import com.misaza.puzzle.block.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URLEncoder;

/**
 * Values kept as Gson JSON files under the app's cache dir, each until its time to live ends.
 */
public class CacheStore {
    private static File file(String dir, String key, String extra) throws Exception {
        File folder = new File(MyApplication.instance.getCacheDir(), dir);
        folder.mkdirs();
        // Key and extra are joined with an underscore and URL-encoded into one file name, a slash
        // becoming %2F; key a with extra b_c and key a_b with extra c map to the same file.
        return new File(folder, URLEncoder.encode(key + "_" + extra, "UTF-8"));
    }

    public static void save(String dir, long ttlMillis, Object data, String key, String extra) {
        Gson gson = new Gson();
        CacheEntry entry = new CacheEntry();
        entry.expires = System.currentTimeMillis() + ttlMillis;
        entry.data = gson.toJsonTree(data);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(dir, key, extra)), "UTF-8")) {
            gson.toJson(entry, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored or the stored value has expired.
     */
    public static CacheEntry get(String dir, String key, String extra) {
        try {
            File f = file(dir, key, extra);
            if (!f.exists()) return null;
            try (Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
                CacheEntry entry = new Gson().fromJson(in, CacheEntry.class);
                return entry != null && entry.expires > System.currentTimeMillis() ? entry : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
