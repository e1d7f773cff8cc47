package com.misaza.puzzle.block.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.misaza.puzzle.block.MyApplication;

import java.util.Calendar;

import device.AppInfo;
import device.ConfigManager;

public class Utility {
    private static final String SUPPORT_EMAIL = "support@example.com";

    /** Makes sure the install time is recorded; ConfigManager keeps the first launch's time. */
    public static void recordInstallTime() {
        ConfigManager.getInstance(MyApplication.instance);
    }

    /** The recorded install time in milliseconds. */
    public static long getInstallTime() {
        return ConfigManager.getInstance(MyApplication.instance).getInstallTime();
    }

    /** Whether both times fall on the same local calendar day. */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String getAppVersionName(Context context) {
        return AppInfo.getVersionName(context);
    }

    /** Opens an email app, through a chooser, with a mail to the support address and the given subject. */
    public static void sendEmailToOffical(Context context, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
