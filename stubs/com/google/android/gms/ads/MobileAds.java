// Stands in for the Google Mobile Ads SDK's MobileAds (SDK start-up); also holds the stand-in's shared parts and test hooks.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

public class MobileAds {

    static final String TAG = "MobileAds";

    private static boolean sLoadsFail;
    private static boolean sClickOnShow;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        Log.d(TAG, "initialize " + context.getPackageName());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    /** Test hook, called by tests only: while set, every ad load (banner and full-screen) fails with no fill. */
    public static void setLoadsFailForTest(boolean fail) {
        Log.d(TAG, "setLoadsFailForTest " + fail);
        sLoadsFail = fail;
    }

    /** Test hook, called by tests only: while set, each full-screen show also reports a click (the user's tap). */
    public static void setClickOnShowForTest(boolean click) {
        Log.d(TAG, "setClickOnShowForTest " + click);
        sClickOnShow = click;
    }

    static boolean clickOnShow() {
        return sClickOnShow;
    }

    /** The error a load of this unit ends with, or null when it fills. */
    static LoadAdError loadError(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return new LoadAdError(1, "empty ad unit id");
        }
        if (sLoadsFail) {
            return new LoadAdError(3, "no fill");
        }
        return null;
    }

    /** What the network serves for a unit (paid value, reward), from ad_fill.json beside this class; empty when unlisted. */
    static JSONObject fill(String adUnitId) {
        try (Scanner scanner = new Scanner(MobileAds.class.getResourceAsStream("ad_fill.json"), "UTF-8")) {
            JSONObject unit = new JSONObject(scanner.useDelimiter("\\A").next()).optJSONObject(adUnitId);
            return unit != null ? unit : new JSONObject();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SDK callbacks arrive on the main thread. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
