/*
 * Collects device, app and install facts into one JSON object and encodes it as the value of the
 * header field the loaders attach. buildDeviceInfo reads stored ids through DeviceUtils.readIds
 * and falls back to AppInfo ids, then scrambles, shifts by +15 and encodes the JSON text. The
 * small getters pass through to ConfigManager, and getUuid repeats buildDeviceInfo's choice of
 * device id.
 */
package api;

import android.content.Context;
import android.text.TextUtils;

import codec.ShiftCodec;
import codec.TextCodec;
import com.misaza.puzzle.block.analytics.AnalyticsHelper;

import device.AppInfo;
import device.ConfigManager;
import device.DeviceUtils;
import referrer.ReferrerStore;
import region.RegionUtils;

import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {

    public static long getInstallTime(Context context) {
        return ConfigManager.getInstance(context).getInstallTime();
    }

    public static long getLaunchTime(Context context) {
        return ConfigManager.getInstance(context).getLaunchTime();
    }

    public static String getSessionId(Context context) {
        return ConfigManager.getInstance(context).getSessionId();
    }

    public static String buildDeviceInfo(Context context) {
        try {
            String[] infoArr = DeviceUtils.readIds(context);

            String deviceId = infoArr[0];
            // Whether a stored id exists decides two things below: where the device id comes from,
            // and whether the session id is infoArr[1] or ConfigManager's.
            boolean noStoredId = TextUtils.isEmpty(deviceId);

            if (noStoredId) {
                deviceId = AppInfo.getDeviceId(context);
            }

            //JSON数据
            JSONObject json = new JSONObject();

            String udId = AppInfo.getUdid(context);
            String country = RegionUtils.getCountry(context);
            String cv = AppInfo.getVersionName(context);

            json.put("sv", android.os.Build.VERSION.SDK_INT);
            json.put("de", android.os.Build.MODEL);
            json.put("ud", udId);
            json.put("cn", country);
            json.put("cv", cv);
            // ad is filled with the Android id only when neither source gave a device id;
            // otherwise it is an empty string.
            json.put("ad", TextUtils.isEmpty(deviceId) ? AppInfo.getAndroidId(context) : "");
            json.put("gd", deviceId);
            json.put("nt", AppInfo.getNetworkType(context));
            json.put("it", getInstallTime(context));
            json.put("li", getLaunchTime(context));
            json.put("hf", DeviceUtils.hasFlag(context) ? 1 : 0);
            json.put("iv", ConfigManager.getInstance(context).getInstallVersion());
            json.put("hl", Locale.getDefault().toString());
            // referrer
            String rs = ReferrerStore.getReferrer(context);
            // rs, and ss below, are always put, as empty strings when there is no value, so those
            // keys are always present in the JSON.
            if (!TextUtils.isEmpty(rs)) {
                json.put("rs", rs);
            }else{
                json.put("rs", "");
            }

            //session_id
            String sessionId;
            if (noStoredId) {
                sessionId = getSessionId(context);
            } else {
                // If readIds returns fewer than two entries, this throws and the method returns
                // "null" through the catch.
                sessionId = infoArr[1];
            }
            if (!TextUtils.isEmpty(sessionId)) {
                json.put("ss", sessionId);
            }else{
                json.put("ss", "");
            }

            //tag user group
            if (AnalyticsHelper.mUserGroupJson != null && AnalyticsHelper.mUserGroupJson.length() > 0) {
                // tags is added only when the shared user-group JSON is non-null and non-empty.
                json.put("tags", AnalyticsHelper.mUserGroupJson);
            }

            // Steps run in this order: scramble, then shift by 15, then TextCodec.encode of the
            // bytes, which getBytes() takes in the platform default charset.
            return TextCodec.encode(ShiftCodec.shift(DeviceUtils.scramble(json.toString()), 15).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the literal string "null" is returned rather than a Java null, so
            // addField still receives a value.
            return "null";
        }
    }

    /** The device id as buildDeviceInfo picks it: the stored id, else the AppInfo device id. */
    public static String getUuid(Context context) {
        String deviceId = DeviceUtils.readIds(context)[0];
        return TextUtils.isEmpty(deviceId) ? AppInfo.getDeviceId(context) : deviceId;
    }

    /** The id shown in the feedback subject: the device id. */
    public static String getUserIdentifier(Context context) {
        return getUuid(context);
    }

    /** A short device tag for feedback: the country. */
    public static String getDeviceTag(Context context) {
        return RegionUtils.getCountry(context);
    }
}
