/*
 * Tests for the app's social login and analytics. They cover Facebook login through LoginManager's
 * test hooks, the install-referrer keyword, events forwarded to the Facebook AppEventsLogger,
 * Firebase analytics and the tracker client, login and session tracking, and remote config
 * fallbacks. Most checks read what those clients write under their log tags through logs(); the
 * server side is checked through request lines on standard output or GameServer's received logs.
 * Static state that lasts between tests is reset by reflection with setStatic before the test that
 * depends on it.
 */
package com.misaza.puzzle.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.misaza.puzzle.block.analytics.AnalyticsHelper;
import com.misaza.puzzle.block.analytics.FirebaseAnalyticsHelper;
import com.misaza.puzzle.block.config.RemoteConfigHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import api.AuthApiManager;
import app.util.RemoteConfigManager;
import de.greenrobot.event.EventBus;
import gameserver.GameServer;
import model.SignInResponse;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SocialAnalyticsTest extends AppTestBase {
    private static final String GROUP = "GameMaster(Clone)/BridgeChecker.OnUserGroupUpdate({";

    private static int count(String tag, String text) {
        // The text is quoted as a literal, and limit -1 keeps trailing empty parts, so a match at
        // the very end still counts: "ab ab" split on "ab" gives three parts, so two matches.
        return logs(tag).split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Meant for static fields, since the target object is null; setAccessible allows writing
        // private ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void facebookLoginStoresProfileAndSignsInOnServer() throws Exception {
        launch();
        LoginManager.signInForTests(new JSONObject(
                "{\"id\":\"1001\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\"}"));
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The server's request lines go to standard output, so it is captured until the sign-in
        // request shows up, then restored in finally.
        System.setOut(new PrintStream(server, true));
        try {
            UnityPlayerActivity.loginFacebook();
            waitFor(() -> server.toString().contains("/user/signin"));
        } finally {
            System.setOut(out);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        assertEquals("1001", prefs.getString("fb_user_id", ""));
        assertEquals("Ann Lee", prefs.getString("fb_user_name", ""));
        // The stored picture URL is built from the user id.
        assertTrue(prefs.getString("fb_user_profile_pic", "").contains("1001"));
        assertTrue(prefs.getBoolean("got_fb_info", false));
        String request = server.toString();
        // The sign-in body takes uniqId from the profile id, sets authType 1, and copies first and
        // last name from the profile.
        assertTrue(request, request.contains("POST /user/signin {} {\"uniqId\":\"1001\",\"authType\":1,"
                + "\"firstName\":\"Ann\",\"lastName\":\"Lee\""));

        // Called directly, sign-in answers with the uid and a name made of first and last name
        // joined by a space.
        SignInResponse answer = AuthApiManager.getInstance().signIn(RequestBody.create(MediaType.parse("text/plain"),
                "{\"uniqId\":\"7\",\"firstName\":\"Bo\",\"lastName\":\"Li\"}")).execute().body();
        assertEquals("{uid=7, name=Bo Li}", String.valueOf(answer.getData()));
    }

    @Test
    public void facebookLoginCancelledOrFailedShowsToast() throws Exception {
        launch();
        // With no profile primed, the login ends as cancelled.
        UnityPlayerActivity.loginFacebook();
        advance(1);
        assertEquals("Sign-in cancelled", ShadowToast.getTextOfLatestToast());

        LoginManager.failLoginForTests("network down");
        UnityPlayerActivity.loginFacebook();
        advance(1);
        assertEquals("Sign-in failed, please try again", ShadowToast.getTextOfLatestToast());

        // Reset, so the next check cannot pass on the identical failure toast left by the call
        // above.
        ShadowToast.reset();
        LoginManager.signInForTests(new JSONObject("{\"name\":\"No Id\"}"));
        UnityPlayerActivity.loginFacebook();
        advance(1);
        assertEquals("Sign-in failed, please try again", ShadowToast.getTextOfLatestToast());
        // A profile without an id fails the sign-in and leaves no token and no stored id.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).getString("fb_user_id", ""));
    }

    @Test
    public void installReferrerKeywordReachesGameAndStartQueriesConfig() throws Exception {
        launch();
        MyApplication first = MyApplication.instance;
        // utm_term arrives URL-decoded, so "wood%20blocks" becomes "wood blocks".
        first.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(first.getPackageName())
                .putExtra("referrer", "utm_source=ads&utm_term=wood%20blocks"));
        advance(1);
        assertEquals("GameMaster(Clone)/BridgeChecker.OnReferKeyword(wood blocks)",
                sent("GameMaster(Clone)/BridgeChecker.OnReferKeyword("));
        assertEquals("wood blocks", UnityPlayerActivity.getUserKeyword());
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty keyword=wood blocks"));
        // The keyword is sent as a user property, as two UserKeyword events and as one tracker
        // line.
        assertEquals(2, count("FirebaseAnalytics", "logEvent UserKeyword "));
        assertTrue(logs("TrackerClient").contains("UserKeyword,wood blocks,\n"));

        ShadowLog.clear();
        // A second MyApplication on the same base context. The first is unregistered from the
        // EventBus so it no longer receives events, and the new one's onCreate() must start a
        // config query whose group update reaches the game.
        MyApplication next = (MyApplication) Instrumentation.newApplication(MyApplication.class, first.getBaseContext());
        EventBus.getDefault().unregister(first);
        next.onCreate();
        assertNotNull(awaitUnity(GROUP));
    }

    @Test
    public void gameEventsAndPurchaseReachFacebookEvents() {
        launch();
        UnityPlayerActivity.logEvent("lvl_start");
        // The value and JSON params arrive as a double and a Bundle; a value that does not parse
        // becomes 0.0, and params that are not JSON give a null Bundle.
        UnityPlayerActivity.logEvent("lvl_end", "2.5", "{\"lvl\":3}");
        UnityPlayerActivity.logEvent("lvl_bad", "x", "not json");
        UnityPlayerActivity.purchaseSuccess("1.99", "{\"sku\":\"coins\"}");
        String fb = logs("AppEventsLogger");
        assertTrue(fb, fb.contains("logEvent lvl_start\n"));
        assertTrue(fb, fb.contains("logEvent lvl_end 2.5 Bundle[{lvl=3}]\n"));
        assertTrue(fb, fb.contains("logEvent lvl_bad 0.0 null\n"));
        // Purchases are logged in USD, with the JSON params as a Bundle.
        assertTrue(fb, fb.contains("logPurchase 1.99 USD Bundle[{sku=coins}]\n"));
        assertFalse(UnityPlayerActivity.isUserBehaviorLogEnable());
    }

    @Test
    public void firebaseHelperValueRuleAndPurchaseAndAdClickEvents() {
        FirebaseAnalyticsHelper.getInstance(MyApplication.instance);
        // A value of 2 is logged as 2.0, while -1 stays -1; other keys pass as given, and empty
        // params give a null Bundle.
        FirebaseAnalyticsHelper.sendEvent("fa_num", "{\"value\":2}");
        FirebaseAnalyticsHelper.sendEvent("fa_neg", "{\"value\":-1}");
        FirebaseAnalyticsHelper.sendEvent("fa_text", "{\"lvl\":3}");
        FirebaseAnalyticsHelper.sendEvent("fa_none", "");
        FirebaseAnalyticsHelper.sendPurchaseSuccessEvent("0.99");
        FirebaseAnalyticsHelper.sendPurchaseFailureEvent();
        FirebaseAnalyticsHelper.sendAdClickEvent(1);
        FirebaseAnalyticsHelper.sendAdClickEvent(3);
        String fa = logs("FirebaseAnalytics");
        assertTrue(fa, fa.contains("logEvent fa_num Bundle[{value=2.0}]\n"));
        assertTrue(fa, fa.contains("logEvent fa_neg Bundle[{value=-1}]\n"));
        assertTrue(fa, fa.contains("logEvent fa_text Bundle[{lvl=3}]\n"));
        assertTrue(fa, fa.contains("logEvent fa_none null\n"));
        // The Bundle's key order is not fixed, so both orders are accepted.
        assertTrue(fa, fa.matches("(?s).*logEvent purchase_verification Bundle\\[\\{(currency=USD, price=0.99|price=0.99, currency=USD)}].*"));
        // Only one shop_ad_click line follows purchase_cancel, so only one of the two ad-click
        // calls logs an event.
        assertTrue(fa, fa.endsWith("logEvent purchase_cancel null\nlogEvent shop_ad_click null\n"));
    }

    @Test
    public void trackerSendsToFirebaseAndUploadsRealTimeEvents() {
        // Both calls write a tracker line and one Firebase event each, but only the real-time one
        // is uploaded to the server log.
        AnalyticsHelper.sendEvents("plain_cat", "act", "lbl");
        AnalyticsHelper.sendRealTimeEvents("rt_cat", "act", "lbl");
        assertTrue(logs("TrackerClient").contains("plain_cat,act,lbl\nrt_cat,act,lbl (real-time)\n"));
        assertEquals(1, count("FirebaseAnalytics", "logEvent plain_cat Bundle["));
        assertEquals(1, count("FirebaseAnalytics", "logEvent rt_cat Bundle["));
        // Waits for the uploaded real-time event before reading what the server received.
        awaitLog(0, "\"category\":\"rt_cat\"");
        String uploaded = GameServer.getReceivedLogs().toString();
        assertTrue(uploaded.contains("\"category\":\"rt_cat\",\"action\":\"act\",\"label\":\"lbl\""));
        assertFalse(uploaded.contains("plain_cat"));
    }

    @Test
    public void loginAnalyticsOncePerTaskAndSessionsOnPause() throws Exception {
        // The static flag lasts between tests, so it is cleared to let this launch send the login
        // event.
        setStatic(LoginTrackingActivity.class, "isSentLogin", false);
        launch();
        assertEquals(1, count("TrackerClient", "login,launch,"));
        assertEquals(0, count("TrackerClient", "session,length,"));
        // Each pause logs one session length line, so every resume–pause pair adds one.
        controller.pause();
        assertEquals(1, count("TrackerClient", "session,length,"));
        controller.resume().pause();
        assertEquals(2, count("TrackerClient", "session,length,"));
        controller.resume().pause().stop().destroy();
        // After destroy and a new launch, the login line and the launcher line each still count
        // one.
        launch();
        assertEquals(1, count("TrackerClient", "login,launch,"));
        assertEquals(1, count("LaunchLogger", "launch UnityPlayerActivity"));
    }

    @Test
    public void remoteConfigFallbacksBeforeInitThenXmlDefaults() throws Exception {
        // With the remote config instance cleared, the getters return fallbacks: ad test type 1,
        // ratio 0.4, the caller's default, and "" for strings.
        setStatic(RemoteConfigHelper.class, "mFirebaseRemoteConfig", null);
        assertEquals(1, RemoteConfigHelper.getAdTestType());
        assertEquals(0.4, RemoteConfigHelper.getAvgUsedPropRatio(), 1e-9);
        assertEquals(7, RemoteConfigHelper.getValueByKey("ntf_level_limit", 7));
        assertEquals(2f, RemoteConfigHelper.getFloatValueByKey("avgusprat", 2f), 0);
        assertEquals("", RemoteConfigHelper.getStringByKey("cache_expiration"));

        // After the fetch, which logs "nothing new" for 3600 and then activates, values come from
        // the config: 10 instead of the caller's 7, 8 for the quiet end, 0.4 instead of 2, and
        // "3600".
        RemoteConfigHelper.fetchConfig();
        advance(1);
        assertTrue(logs("FirebaseRemoteConfig").contains("fetch(3600): nothing new\nactivate"));
        assertTrue(logs("zf_bug").contains("isBehaviourLogEnable:false"));
        assertEquals(10, RemoteConfigHelper.getValueByKey("ntf_level_limit", 7));
        assertEquals(8, RemoteConfigHelper.getValueByKey("ntf_quiet_end"));
        assertEquals(0.4f, RemoteConfigHelper.getFloatValueByKey("avgusprat", 2f), 1e-6);
        assertEquals("3600", RemoteConfigHelper.getStringByKey("cache_expiration"));
        assertEquals(1, RemoteConfigHelper.getAdTestType());

        // The manager's own fetch logs its success under the same tag.
        RemoteConfigManager.getInstance().fetchConfig();
        advance(1);
        assertTrue(logs("zf_bug").contains("firebase Config Fetch success"));
    }
}
