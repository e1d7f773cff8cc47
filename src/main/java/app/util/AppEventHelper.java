/*
 * Forwards app events and purchases to a Facebook AppEventsLogger and converts string inputs into
 * the logger's types. A JSON object string becomes a Bundle of string values, and a numeric string
 * becomes a double. A null logger makes every call do nothing, and the two event methods also skip
 * a null event name.
 */
package app.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

import json.JsonParseException;
import json.JsonWrapper;

public class AppEventHelper {

    /**
     * Returns null for an empty string, and also returns null if any exception occurs while
     * parsing or reading values. Each top-level key is stored as a string through its value's
     * toString.
     */
    private static Bundle parseBundle(String params){
        if(!TextUtils.isEmpty(params)){
            try {
                JsonWrapper json = new JsonWrapper(params);
                Iterator<String> sIterator = json.keys();
                Bundle bundle = new Bundle();
                while (sIterator.hasNext()) {
                    String k = sIterator.next();
                    String v = json.get(k).toString();
                    bundle.putString(k, v);
                }
                return bundle;
            } catch (JsonParseException e) {
                e.printStackTrace();
            }catch (Exception e){

            }
        }
        return null;
    }

    /**
     * Falls back to 0 when the text is null or not a number, so "abc" is logged as 0.0 instead of
     * throwing.
     */
    private static double parseDouble(String s){
        double val = 0;
        try {
            val = Double.valueOf(s);
        }catch (Exception e){

        }
        return val;
    }

    public static void logEvent(AppEventsLogger appEventsLogger, String eventName){
        if(appEventsLogger != null && eventName != null){
            appEventsLogger.logEvent(eventName);
        }
    }

    public static void logEventWithParams(AppEventsLogger appEventsLogger, String eventName, String val, String params){
        if(appEventsLogger != null && eventName != null){
            appEventsLogger.logEvent(eventName, parseDouble(val), parseBundle(params));
        }
    }

    public static void logPurchase(AppEventsLogger appEventsLogger, String val, String params){
        if(appEventsLogger == null){
            return;
        }
        // The currency is always USD. The amount goes through parseDouble, so an unparsable value
        // records a purchase of 0.
        appEventsLogger.logPurchase(BigDecimal.valueOf(parseDouble(val)), Currency.getInstance("USD"), parseBundle(params));

    }

}
