package com.misaza.puzzle.block;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import gameserver.GameServer;

/**
 * Shared test setup: the game-server stand-in, the app's launch, and bounded waits on the main
 * looper for background work and for what Java sends to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<UnityPlayerActivity> controller;

    @Before
    public void startServer() {
        GameServer.start();
    }

    @After
    public void reset() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(MyApplication.instance);
        GameServer.setPurchasesPaid(false);
        BillingClient.resetForTests();
        LoginManager.signInForTests(null);
        MobileAds.setLoadsFailForTest(false);
        MobileAds.setClickOnShowForTest(false);
    }

    protected UnityPlayerActivity launch() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent("SyncData.OnTimestampSynced(") != null;
            }
        });
        return controller.get();
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The messages logged under the tag, one per line. */
    protected static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    /** Waits for a log posted to the server after the first `from` logs that contains the text. */
    protected static String awaitLog(final int from, final String text) {
        final String[] found = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> logs = GameServer.getReceivedLogs();
                for (String log : logs.subList(from, logs.size())) {
                    if (log.contains(text)) found[0] = log;
                }
                return found[0] != null;
            }
        });
        assertNotNull(text, found[0]);
        return found[0];
    }

    /** What Java sent to Unity, as the Unity stand-in logged it: object.method(arg). */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The last message to Unity starting with the prefix, or null. */
    protected static String sent(String prefix) {
        String found = null;
        for (String msg : unity()) {
            if (msg.startsWith(prefix)) found = msg;
        }
        return found;
    }

    /** Waits for a message to Unity starting with the prefix and returns it (null when none came). */
    protected static String awaitUnity(final String prefix) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent(prefix) != null;
            }
        });
        return sent(prefix);
    }
}
