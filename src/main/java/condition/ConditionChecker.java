package condition;

import android.content.Context;

import device.AppInfo;

/**
 * Checks a numbered condition: 1 = the device is online; any other number answers the given default.
 */
public class ConditionChecker {
    public static final int NETWORK = 1;

    public static boolean check(Context context, int condition, boolean defaultValue) {
        if (condition == NETWORK) {
            return !"none".equals(AppInfo.getNetworkType(context));
        }
        return defaultValue;
    }
}
