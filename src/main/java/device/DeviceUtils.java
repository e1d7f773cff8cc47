package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

public class DeviceUtils {

    /** {stored device id, stored session id}, each "" when none is stored. */
    public static String[] readIds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_ids", Context.MODE_PRIVATE);
        return new String[]{prefs.getString("device_id", ""), prefs.getString("session_id", "")};
    }

    /** Whether the app is built debuggable. */
    public static boolean hasFlag(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Escapes each non-ASCII character as \\uXXXX (lower-case hex); ASCII passes unchanged. */
    public static String scramble(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
