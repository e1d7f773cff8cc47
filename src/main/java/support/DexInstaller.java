package support;

import android.content.Context;

/**
 * Multidex install hook.
 */
public class DexInstaller {

    public static void install(Context context) {
        // Nothing to do: on API 21 and later the runtime (ART) loads every dex file of the app itself.
    }
}
