/*
 * Launches the Unity activity and checks that both singletons are set, the Unity player is first
 * in its layout under a visible splash, a server timestamp near the local clock reaches Unity and
 * is stored, and running the sync job leads to a user group update for Unity.
 */
package com.misaza.puzzle.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.misaza.puzzle.block.service.SyncServiceJbS;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void appAndGameScreenStartOnTheServer() {
        UnityPlayerActivity activity = launch();
        assertTrue(MyApplication.instance != null && UnityPlayerActivity.sPlayerActivity == activity);
        ViewGroup playerLayout = activity.findViewById(R.id.unity_player_layout);
        assertTrue(playerLayout.getChildAt(0) instanceof UnityPlayer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());

        String synced = sent("SyncData.OnTimestampSynced(");
        // The number between the first '(' and the last character is the timestamp in seconds; for
        // example "SyncData.OnTimestampSynced(42)" gives 42.
        long seconds = Long.parseLong(synced.substring(synced.indexOf('(') + 1, synced.length() - 1));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 60);
        assertEquals(seconds, UnityPlayerActivity.serverTimestampInSec);

        // The sync job runs by calling onStartJob directly with null parameters.
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        assertNotNull(awaitUnity("GameMaster(Clone)/BridgeChecker.OnUserGroupUpdate({"));
    }
}
