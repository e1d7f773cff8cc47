/*
 * Calls UnityPlayerActivity's static entry points, mostly on a launched activity, and checks what
 * they produce: started intents, dialogs, toasts, WebView loads, haptic pulses, log lines and
 * encoded device info. The last test exercises helper classes directly: BoundQuery argument
 * binding, SuppressedExceptions and a CameraEffectFeature constant.
 */
package com.misaza.puzzle.block;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.DeviceInfo;
import app.compat.throwable.SuppressedExceptions;
import app.facebook.CameraEffectFeature;
import app.sqlite.BoundQuery;
import app.sqlite.StatementBinder;
import codec.ShiftCodec;
import codec.TextCodec;
import referrer.ReferrerStore;

public class GameCallsTest extends AppTestBase {
    /**
     * Share and mail calls wrap their intent in a chooser. This helper takes the next started
     * activity, asserts that it is a chooser and returns the intent inside it.
     */
    private Intent started(UnityPlayerActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sendFeedbackMailsSupportWithTheSubject() {
        UnityPlayerActivity a = launch();
        UnityPlayerActivity.sendFeedback();
        Intent mail = started(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject starts with feedback_email_subject formatted with the device UUID, followed
        // at once by "(", and contains the version name between underscores.
        assertTrue(subject, subject.startsWith(a.getString(R.string.feedback_email_subject, UnityPlayerActivity.getAndroidUuid()) + "("));
        assertTrue(subject, subject.contains("_" + UnityPlayerActivity.getVersionName() + "_"));
    }

    @Test
    public void shareAppAndBottleSendTheirText() {
        UnityPlayerActivity a = launch();
        UnityPlayerActivity.shareApp();
        Intent app = started(a);
        assertEquals(Intent.ACTION_SEND, app.getAction());
        assertEquals("Play Block Puzzle with me: https://play.google.com/store/apps/details?id=" + a.getPackageName(),
                app.getStringExtra(Intent.EXTRA_TEXT));
        // The two ints become the last two path segments of the bottle link, in the order given.
        UnityPlayerActivity.shareBottle(new int[]{3, 7});
        assertEquals("http://www.sharehost.example/share/bottle/3/7", started(a).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsYesOpensTheStorePage() {
        UnityPlayerActivity a = launch();
        UnityPlayerActivity.rateUs();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks already due before the started intent is read.
        advance(0);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
    }

    @Test
    public void showFaqShowsTheViewAndLoadsThePageOfItsType() {
        UnityPlayerActivity a = launch();
        WebView faq = UnityPlayerActivity.getFaqView(a);
        UnityPlayerActivity.showFAQ(3);
        assertEquals(View.VISIBLE, faq.getVisibility());
        // Type 3 only makes the view visible and loads no page, while types 1 and 2 load the title
        // and message pages.
        assertNull(shadowOf(faq).getLastLoadedUrl());
        UnityPlayerActivity.showFAQ(1);
        assertEquals("http://www.sharehost.example/support/title", shadowOf(faq).getLastLoadedUrl());
        UnityPlayerActivity.showFAQ(2);
        assertEquals("http://www.sharehost.example/support/message", shadowOf(faq).getLastLoadedUrl());
    }

    @Test
    public void showToastShowsTheMessage() {
        launch();
        UnityPlayerActivity.showToast("Well done");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void performHapticFeedbackPulsesSixTimes() throws Exception {
        UnityPlayerActivity a = launch();
        // Robolectric records no haptics of the two-argument call: count them on a stand-in hidden view.
        final int[] pulses = {0};
        // Robolectric records no haptics for the two-argument call, so the activity's private
        // hiddenView is replaced through reflection with a view that counts each two-argument
        // performHapticFeedback call.
        Field hidden = UnityPlayerActivity.class.getDeclaredField("hiddenView");
        hidden.setAccessible(true);
        hidden.set(a, new View(a) {
            public boolean performHapticFeedback(int feedback, int flags) {
                // Counts the pulse, and the pre-increment makes the return value always true.
                return ++pulses[0] > 0;
            }
        });
        UnityPlayerActivity.performHapticFeedback();
        // One pulse has fired after 30 ms, and the rest follow within the next second for six in
        // all.
        advance(30);
        assertEquals(1, pulses[0]);
        advance(1000);
        assertEquals(6, pulses[0]);
    }

    @Test
    public void requeryRfRefreshesOnlyWhenOnline() {
        UnityPlayerActivity a = launch();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, requeryRf logs nothing under MgBSS. Restoring the saved network
        // makes it log a forced refresh.
        shadowOf(cm).setActiveNetworkInfo(null);
        UnityPlayerActivity.requeryRf();
        assertTrue(ShadowLog.getLogsForTag("MgBSS").isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        UnityPlayerActivity.requeryRf();
        assertEquals("refresh(force=true)", ShadowLog.getLogsForTag("MgBSS").get(0).msg);
    }

    @Test
    public void eudReversesEuddAndRejectsGarbage() throws Exception {
        String back = UnityPlayerActivity.EUD(UnityPlayerActivity.EUDD("{\"name\":\"Zoë 雪\",\"n\":1}"));
        assertEquals("{\"name\":\"Zo\\u00eb \\u96ea\",\"n\":1}", back);
        assertEquals("Zoë 雪", new JSONObject(back).getString("name"));
        // Input that cannot be decoded yields an empty string rather than an exception.
        assertEquals("", UnityPlayerActivity.EUD("%% not base64"));
    }

    @Test
    public void deviceAndLaunchInfo() throws Exception {
        // Builds the activity with a fastone deep link instead of using launch(), so it waits for
        // the timestamp sync itself.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fastone://level/12"))).setup();
        awaitUnity("SyncData.OnTimestampSynced(");
        UnityPlayerActivity a = controller.get();
        assertEquals("fastone://level/12", UnityPlayerActivity.getLaunchURLString());
        // A new intent replaces the launch URL. An https link or an intent without data gives
        // null.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fastone://level/13")));
        assertEquals("fastone://level/13", UnityPlayerActivity.getLaunchURLString());
        a.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sharehost.example/level/12")));
        assertNull(UnityPlayerActivity.getLaunchURLString());
        a.setIntent(new Intent());
        assertNull(UnityPlayerActivity.getLaunchURLString());
        assertEquals(a.getFilesDir().getAbsolutePath(), UnityPlayerActivity.getDataFilesDir());

        // Stores an install referrer first, so the device info built below carries it under rs.
        new ReferrerStore().onReceive(a, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        // Decodes the device info with the two codecs before reading it as JSON, and each listed
        // key must be present.
        JSONObject info = new JSONObject(ShiftCodec.shift(new String(TextCodec.decode(DeviceInfo.buildDeviceInfo(a))), -15));
        for (String key : "sv de ud cn cv ad gd nt it li hf iv hl rs ss".split(" ")) assertTrue(key, info.has(key));
        assertEquals("utm_source=ads", info.getString("rs"));
        // gd must equal the Android UUID, and cv must equal the version name, which itself matches
        // the package's versionName.
        assertEquals(UnityPlayerActivity.getAndroidUuid(), info.getString("gd"));
        assertEquals(a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName, UnityPlayerActivity.getVersionName());
        assertEquals(UnityPlayerActivity.getVersionName(), info.getString("cv"));
    }

    @Test
    public void libraryParts() throws Exception {
        final List<String> bound = new ArrayList<>();
        StatementBinder binder = new StatementBinder() {
            public void bindNull(int i) { bound.add(i + ":null"); }
            public void bindLong(int i, long v) { bound.add(i + ":" + v + "L"); }
            public void bindDouble(int i, double v) { bound.add(i + ":" + v); }
            public void bindString(int i, String v) { bound.add(i + ":'" + v + "'"); }
            public void bindBlob(int i, byte[] v) { bound.add(i + ":blob" + v.length); }
            public void close() { }
        };
        // Values bind at 1-based indexes by type. null binds as null and byte[] as a blob. float
        // and double bind as double. Integer types and booleans bind as long, with true as 1 and
        // false as 0. Strings bind as text.
        new BoundQuery("q", new Object[]{null, new byte[2], 1.5f, 2.5, 3L, 4, (short) 5, (byte) 6, "s", true, false}).bindTo(binder);
        assertEquals(Arrays.asList("1:null", "2:blob2", "3:1.5", "4:2.5", "5:3L", "6:4L", "7:5L", "8:6L", "9:'s'", "10:1L", "11:0L"), bound);
        bound.clear();
        // A query without arguments binds nothing.
        new BoundQuery("q").bindTo(binder);
        assertTrue(bound.isEmpty());
        try {
            // A Character is not a supported argument type and is rejected with
            // IllegalArgumentException.
            BoundQuery.bindArgs(binder, new Object[]{'c'});
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Exception cause = new Exception(), extra = new Exception();
        // addSuppressed attaches extra to the suppressed list of cause.
        new SuppressedExceptions().addSuppressed(cause, extra);
        assertArrayEquals(new Throwable[]{extra}, cause.getSuppressed());
        assertEquals("com.facebook.platform.action.request.CAMERA_EFFECT 20170417", CameraEffectFeature.SHARE_CAMERA_EFFECT.getAction() + " " + CameraEffectFeature.SHARE_CAMERA_EFFECT.getMinVersion());
    }
}
