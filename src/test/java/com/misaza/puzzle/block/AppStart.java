package com.misaza.puzzle.block;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.misaza.puzzle.block.service.SyncServiceJbS;

import gameserver.GameServer;

/**
 * The start command (mvn -q test -Dtest=AppStart): Robolectric, the app's Android host, creates
 * MyApplication and launches UnityPlayerActivity against the game-server stand-in, then prints the log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("game server: " + GameServer.start());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("splash shown: " + (activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE));
        // Android runs the sync job that the app scheduled at start.
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
