package adstore;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import adconfig.AdConfig;

/** Reads the ad placements shipped with the app (assets/ad_config.json). */
public class AdConfigStore {

    private final Context context;

    public AdConfigStore(Context context) {
        this.context = context;
    }

    /** Null when the asset can't be read. */
    public AdConfig load() {
        try (Reader reader = new InputStreamReader(context.getAssets().open("ad_config.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, AdConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
