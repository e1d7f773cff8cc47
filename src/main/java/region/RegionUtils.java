/*
 * Picks a two-letter country code from telephony data, falling back to the locale.
 */
package region;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class RegionUtils {

    /** The SIM's country, else the network's, else the locale's; upper case. */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getSimCountryIso();
        // An empty SIM country, for example with no SIM inserted, falls through to the network
        // country.
        if (TextUtils.isEmpty(country)) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device language. An empty locale
        // country gives "".
        return country.toUpperCase(Locale.US);
    }
}
