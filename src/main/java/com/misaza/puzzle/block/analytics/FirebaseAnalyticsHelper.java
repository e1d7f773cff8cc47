/*
 * Wraps Firebase Analytics for static event logging. getInstance has to run first, because its
 * constructor stores the FirebaseAnalytics object in a static field. Until then, every send method
 * does nothing, since each one checks that field for null. The String overload of sendEvent turns
 * a JSON object string into a Bundle, typing only the "value" key as a double.
 */
package com.misaza.puzzle.block.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import json.JsonParseException;
import json.JsonWrapper;

import java.util.Iterator;

public class FirebaseAnalyticsHelper {
    /**
     * Created on the first getInstance call. Later calls return the same object and ignore their
     * context argument.
     */
    private static FirebaseAnalyticsHelper sInstance;
    private Context mContext;
    private static FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAnalyticsHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static FirebaseAnalyticsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsHelper(context);
            sInstance.mContext = context.getApplicationContext();
        }

        return sInstance;
    }

    /**
     * Events with an empty name are skipped. An empty or unparsable extra gives a null bundle, so
     * the event is logged without parameters.
     */
    public static void sendEvent(String eventName, String extra) {
        if (mFirebaseAnalytics != null && !TextUtils.isEmpty(eventName)) {
            Bundle bundle = formatBundle(extra);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Example: {"value":2.5,"level":3} gives value as the double 2.5 and level as the string "3".
     */
    private static Bundle formatBundle(String extra) {
        if (TextUtils.isEmpty(extra)) return null;

        try {
            JsonWrapper json = new JsonWrapper(extra);
            Iterator<String> keys = json.keys();
            Bundle b = new Bundle();

            while (keys.hasNext()) {
                String key = keys.next();
                // -1 marks "no usable double". A negative "value", or one that getDouble rejects,
                // therefore falls back to a string entry.
                double d = -1;
                try {
                    if (TextUtils.equals("value", key)) {
                        d = json.getDouble(key);
                    }
                } catch (Exception e) {

                }
                if (d >= 0) {
                    b.putDouble(key, d);
                } else {
                    b.putString(key, json.get(key).toString());
                }
            }

            return b;

        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void sendEvent(String eventName, Bundle bundle) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * The user property is set before the event is logged.
     */
    public static void sendEvent(final String eventName, final Bundle bundle, final String userPropName, final String userPropValue) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserProperty(userPropName, userPropValue);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * The price is passed through as a string, and the currency is always "USD".
     */
    public static void sendPurchaseSuccessEvent(String price) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            bundle.putString(FirebaseAnalytics.Param.PRICE, price);
            mFirebaseAnalytics.logEvent("purchase_verification", bundle);
        }
    }

    public static void sendPurchaseFailureEvent() {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("purchase_cancel", null);
        }
    }

    /**
     * Only adType 3 maps to an event name. Any other type logs nothing.
     */
    public static void sendAdClickEvent(int adType) {
        if (mFirebaseAnalytics != null) {
            String eventName = "";
            if (adType == 3) {
                eventName = "shop_ad_click";
            }

            if (!TextUtils.isEmpty(eventName)) {
                mFirebaseAnalytics.logEvent(eventName, null);
            }
        }
    }
}
