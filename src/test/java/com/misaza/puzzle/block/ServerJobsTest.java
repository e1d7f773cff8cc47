/*
 * Tests for the server jobs started by UnityPlayerActivity's static methods: group and game
 * config, home content, hill and river configs, gift codes and level data. They run against a
 * local game server that prints one "GameServer: " line per request to standard output. Each test
 * copies standard output into served, so count() can tell how many requests reached a path and
 * assertDeviceInfoSent() can check their parameters. The server address comes from the
 * "server.host" system property; tests swap it for a closed port or a local refusing server and
 * restore it in finally blocks.
 */
package com.misaza.puzzle.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.misaza.puzzle.block.UnityPlayerActivity.*;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.misaza.puzzle.block.adbridge.LevelBridge;
import com.misaza.puzzle.block.util.Utility;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import api.LevelInfoLoader;
import app.util.PrefsUtils;
import cache.CacheStore;
import codec.ShiftCodec;
import model.LevelData;

public class ServerJobsTest extends AppTestBase {
    /**
     * Prefix of the game-side calls under check; tests compare whole call strings.
     */
    private static final String BRIDGE = "GameMaster(Clone)/BridgeChecker.";
    private static final String GIFT = "GameMaster(Clone)/ApplicationStart.OnGiftCodeVerification";
    /**
     * Parameter key under which requests carry the device info; it is matched exactly as written.
     */
    private static final String DEV = "WC1Qb3dlci1CeQ==";
    /**
     * Collects every byte written to standard output during a test, server request lines included.
     */
    private final ByteArrayOutputStream served = new ByteArrayOutputStream();
    private PrintStream out;
    private Context app;

    @Before
    public void tapServerLog() {
        // The real stream is kept so it can be restored after the test and so that output still
        // shows while it is captured; autoflush is on.
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                served.write(b);
            }
        }, true));
    }

    @After
    public void untap() {
        System.setOut(out);
    }

    private int count(String path) {
        int n = 0;
        // The path must be enclosed by " /" and a space, so "cfg/foo" does not also count a longer
        // path such as "cfg/foobar".
        for (String line : served.toString().split("\n")) if (line.contains("GameServer: ") && line.contains(" /" + path + " ")) n++;
        return n;
    }

    /** Runs the serial background queue up to here (the time sync is queued last). */
    private static void drain() {
        // Reset first, so an earlier timestamp cannot end the wait before the newly queued sync
        // has run.
        serverTimestampInSec = 0;
        syncTimestamp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return serverTimestampInSec > 0;
            }
        });
    }

    // hill, river and time requests carry no device info (their loaders add none)
    private void assertDeviceInfoSent() throws Exception {
        int n = 0;
        for (String line : served.toString().split("\n")) {
            // Skips non-request lines and the paths under cfg/, sys/ and log/.
            if (!line.startsWith("GameServer: ") || line.matches(".* /(cfg/|sys/|log/).*")) continue;
            assertTrue(line, line.contains(DEV + "="));
            // The value runs from after "=" up to the next comma or closing brace; after EUD it
            // must be JSON whose "sv" equals the running SDK level.
            String info = line.substring(line.indexOf(DEV + "=") + DEV.length() + 1).split("[,}]")[0];
            assertEquals(Build.VERSION.SDK_INT, new JSONObject(EUD(info)).getInt("sv"));
            n++;
        }
        // Fails when no request line was checked, so an empty log cannot pass.
        assertTrue(n > 0);
    }

    /** A local address that nothing listens on. */
    private static String closedHost() throws IOException {
        // Port 0 picks a free port; closing the socket leaves nothing listening there, so
        // connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        return "http://127.0.0.1:" + closed.getLocalPort();
    }

    private UnityPlayerActivity start() {
        UnityPlayerActivity a = launch();
        app = MyApplication.instance;
        return a;
    }

    @Test
    public void groupConfig() throws Exception {
        start();
        // Nothing is cached before the first query, so the call returns "" and the answer reaches
        // the game later.
        assertEquals("", queryConfig(true));
        String update = awaitUnity(BRIDGE + "OnUserGroupUpdate(");
        // The group follows the parity of the install time in seconds: an install time of 3,000 ms
        // gives 3 s, which is odd, so group "b".
        assertEquals(Utility.getInstallTime() / 1000 % 2 == 0 ? "a" : "b", getTestGroup());
        assertEquals(BRIDGE + "OnUserGroupUpdate(" + getConfig() + ")", update);
        assertEquals(86400, PrefsUtils.getLong2(app, "tst_cfg_exp_tim"));
        // A known previous group, so the analytics event after the next query can report a change
        // from it.
        PrefsUtils.putString2(app, "tst_cfg_grp", "old");
        qureyUserGroup(1, 5, 9);
        drain();
        assertEquals("b", getTestGroup());
        assertTrue(getConfig().contains("\"hint_price\":80"));
        assertEquals(BRIDGE + "OnUserGroupUpdate(" + getConfig() + ")", sent(BRIDGE + "OnUserGroupUpdate("));
        String event = "";
        // Keeps the last grp_update event logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) if (item.msg.contains("grp_update")) event = item.msg;
        assertTrue(event, event.contains("old_gp=old") && event.contains("new_gp=b"));
        assertDeviceInfoSent();
    }

    @Test
    public void gameConfigCachedThenFromServer() throws Exception {
        final UnityPlayerActivity a = start();
        // This call starts a fetch; the field stays null or "{}" until the answer lands.
        getConfigString("false");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.mConfigString != null && !a.mConfigString.equals("{}");
            }
        });
        String server = a.mConfigString;
        assertTrue(server.contains("\"ad_interval\":60"));
        a.mConfigString = null;
        // While a load is marked as running and nothing is held, the call answers from the cache
        // and sends no new request, as the count of one shows.
        setLoadingConfig(a, true);
        assertEquals(server, getConfigString("FALSE"));
        assertEquals(1, count("Y29uZmlnL2dpcHM="));
        a.mConfigString = "{}";
        setLoadingConfig(a, false);
        // With a value held and no load running, "refresh" returns the held "{}" at once and
        // fetches in the background; the answer replaces it with the same server config.
        assertEquals("{}", getConfigString("refresh"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !a.mConfigString.equals("{}");
            }
        });
        assertEquals(server, a.mConfigString);
        assertDeviceInfoSent();

        int n = count("Y29uZmlnL2dpcHM=");
        String host = System.getProperty("server.host");
        // Requests to the closed port never reach the server, so they print nothing and do not
        // count.
        System.setProperty("server.host", closedHost());
        try {
            getConfigString("refresh");
            advance(0);
            // execute() runs AsyncTasks one after another by default, so get() on this empty task
            // returns only once the tasks queued before it have finished, while the host still
            // points at the closed port.
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... none) {
                    return null;
                }
            }.execute().get();
        } finally {
            System.setProperty("server.host", host);
        }
        advance(0);
        // After the failure, one more refresh with the real host adds exactly one request.
        getConfigString("refresh");
        advance(0);
        drain();
        assertEquals(n + 1, count("Y29uZmlnL2dpcHM="));
    }

    @Test
    public void homeContent() throws Exception {
        start();
        // Nothing is held before the first fetch; the fetched content then reaches the game.
        assertNull(getHomeConfig());
        assertTrue(awaitUnity(BRIDGE + "OnHomeConfigRefresh(").contains("{\"id\":\"theme_wood\",\"level\":30}"));
        assertDeviceInfoSent();
    }

    @Test
    public void hillFetchedWhenForcedOrExpired() {
        start();
        assertTrue(isHill());
        assertEquals(3600000, PrefsUtils.getLong2(app, "expire_time"));
        int n = count("cfg/foo");
        PrefsUtils.putInt2(app, "key_hill", 0);
        // Not forced and not expired, the check sends no request even with key_hill set to 0; the
        // forced check sends one and sets the hill flag again.
        CheckHillTask(false);
        CheckHillTask(true);
        drain();
        assertTrue(isHill());
        assertEquals(n + 1, count("cfg/foo"));
        // An age of 3,600,000 ms, the stored expire time, is enough for an unforced check to
        // fetch.
        PrefsUtils.putLong2(app, "last_time", System.currentTimeMillis() - 3600000);
        CheckHillTask(false);
        drain();
        assertEquals(n + 2, count("cfg/foo"));
    }

    @Test
    public void riverFetchedWhenForcedOrExpiredAndFree() {
        start();
        // With the cached river config emptied, a forced check returns that empty value at once
        // and fetches in the background.
        PrefsUtils.putString2(app, "key_rv_cfg", "");
        assertEquals("", CheckRiverTask(true));
        drain();
        int n = count("cfg/tve");
        assertTrue(getActCfg().contains("\"start_level\":20"));
        assertEquals(3600, PrefsUtils.getLong2(app, "rv_expire_time"));
        // Backdating the last fetch by 3,601,000 ms makes the river config expired.
        PrefsUtils.putLong2(app, "rv_last_time", System.currentTimeMillis() - 3601000);
        // While a test config load is flagged, getActCfg() starts no fetch; once the flag is
        // cleared it starts exactly one.
        setLoadingTestConfig(true);
        getActCfg();
        setLoadingTestConfig(false);
        getActCfg();
        drain();
        assertEquals(n + 1, count("cfg/tve"));
    }

    @Test
    public void giftCodeAnsweredOrServerDown() throws Exception {
        start();
        verifyGiftCode("WELCOME100");
        assertEquals(GIFT + "Callback({\"result\":1,\"code\":\"WELCOME100\",\"reward\":{\"coins\":100}})", awaitUnity(GIFT + "Callback("));
        verifyGiftCode("NOPE");
        assertEquals(GIFT + "Callback({\"result\":0,\"code\":\"NOPE\",\"msg\":\"invalid code\"})", awaitUnity(GIFT + "Callback({\"result\":0"));
        assertDeviceInfoSent();
        String host = System.getProperty("server.host");
        // With the host unreachable, the gift check ends in the Error() callback instead of a
        // result.
        System.setProperty("server.host", closedHost());
        try {
            verifyGiftCode("WELCOME100");
            assertEquals(GIFT + "Error()", awaitUnity(GIFT + "Error("));
        } finally {
            System.setProperty("server.host", host);
        }
    }

    @Test
    public void levelsCachedThenFromServer() throws Exception {
        start();
        String lev = LevelInfoLoader.levelPath;
        String l12 = LevelBridge.getLevelData(12);
        assertTrue(l12, l12.startsWith("{\"vid\":\"v1t\",\"level\":12,\"content\":\""));
        // Levels from this first answer are flagged as test levels.
        assertTrue(LevelBridge.isTestLevel());
        int n = count(lev);
        LevelData cached = new LevelData();
        cached.setContent("kept");
        // A fresh cache entry for level 12, with lifetime 60000, is returned as stored, with no
        // request.
        CacheStore.save("temp", 60000, cached, lev, "12");
        assertEquals("kept", LevelBridge.getLevelData(12));
        assertEquals(n, count(lev));
        // With lifetime -1 the entry counts as expired, so level 12 is fetched again and the
        // server content comes back.
        CacheStore.save("temp", -1, cached, lev, "12");
        assertEquals(l12, LevelBridge.getLevelData(12));
        LevelBridge.requestLevelData(20, 21);
        MyApplication.instance.getPrefs().edit().putInt("notif_cur_level", 450).apply();
        // With the stored level at 450, the level-config request ends in OnLevelInfoUpdate(401) to
        // the game, and levels are then no longer flagged as test levels.
        LevelBridge.reqLevelCf();
        awaitUnity("GameMaster(Clone).OnLevelInfoUpdate(401)");
        // Four requests in all since n; level 21 is then served from the cache, so the count stays
        // the same.
        assertEquals(n + 4, count(lev));
        assertFalse(LevelBridge.isTestLevel());
        assertTrue(LevelBridge.getLevelData(21).contains("\"level\":21"));
        assertEquals(n + 4, count(lev));
        assertDeviceInfoSent();
    }

    @Test
    public void replaceLevelRule() {
        UnityPlayerActivity a = start();
        // A level is replaced when it is at least start_level and level mod interval equals
        // remainder: 12 and 17 give 2 mod 5, while 7 is below 10 and 13 gives 3.
        String rule = "{\"level_replace\":{\"enable\":1,\"start_level\":10,\"interval\":5,\"remainder\":2}}";
        a.mConfigString = rule;
        assertTrue(LevelBridge.isReplaceLevel(12) && LevelBridge.isReplaceLevel(17));
        assertFalse(LevelBridge.isReplaceLevel(7) || LevelBridge.isReplaceLevel(13));
        // A disabled rule, a zero interval, a missing rule, malformed JSON and a null config must
        // each read as not replaced rather than throw.
        for (String off : new String[]{rule.replace(":1,", ":0,"), rule.replace(":5", ":0"), "{}", "{", null}) {
            a.mConfigString = off;
            assertFalse(off, LevelBridge.isReplaceLevel(12));
        }
    }

    @Test
    public void refusedOrBrokenAnswersKeepState() throws Exception {
        final String text = "\u00e9~{";
        // A shift of 15 turns '{' (123) into U+008A (138), and a shift of -15 restores the text.
        assertEquals(text, ShiftCodec.shift(ShiftCodec.shift(text, 15), -15));
        assertEquals("\u008a", ShiftCodec.shift("{", 15));
        UnityPlayerActivity a = start();
        queryConfig(true);
        String update = awaitUnity(BRIDGE + "OnUserGroupUpdate(");
        // Snapshot of the default prefs, compared after the refused and broken answers.
        Map<String, ?> before = PreferenceManager.getDefaultSharedPreferences(app).getAll();
        long time = serverTimestampInSec;
        a.mConfigString = "{}";
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                // Paths containing either substring get a refusal (result 0) naming another group
                // and config, paths with "time" get broken JSON, and all others an empty body.
                String body = path.contains("onfig") || path.contains("Y29uZmln")
                        ? "{\"result\":0,\"expired\":1,\"group\":\"z\",\"config\":{\"z\":1}}" : path.contains("time") ? "{" : "";
                byte[] bytes = ShiftCodec.shift(body, 15).getBytes("UTF-8");
                ex.getResponseHeaders().set("Cache-Control", "no-cache");
                // A length of -1 tells HttpServer that no body follows; any other length is sent
                // exactly.
                ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            }
        });
        refusing.start();
        String host = System.getProperty("server.host");
        System.setProperty("server.host", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            getConfigString("refresh");
            queryConfig(true);
            qureyUserGroup(1, 1, 1);
            syncTimestamp();
            assertEquals("", LevelBridge.getLevelData(500));
            verifyGiftCode("WELCOME100");
            assertEquals(GIFT + "Error()", awaitUnity(GIFT + "Error("));
        } finally {
            System.setProperty("server.host", host);
            refusing.stop(0);
        }
        Map<String, ?> after = PreferenceManager.getDefaultSharedPreferences(app).getAll();
        // None of the group-config keys changed, no new group update went out, the held game
        // config stayed "{}", and the broken time answer did not replace the server time.
        for (String key : new String[]{"tst_cfg", "tst_cfg_grp", "tst_cfg_exp_tim", "lst_tst_cfg_tim"}) {
            assertEquals(key, before.get(key), after.get(key));
        }
        assertEquals(update, sent(BRIDGE + "OnUserGroupUpdate("));
        assertEquals("{}", a.mConfigString);
        assertEquals(time, serverTimestampInSec);
    }
}
