/*
 * Drives the ad bridge through a launched UnityPlayerActivity. It checks the results through
 * messages sent to Unity, the bridge's state queries, banner view visibility and logs received by
 * the game server. Tests turn on MobileAds test switches for failing loads or a click on show, and
 * AppTestBase turns them off after each test. Placements 11 and 12 load and show full-screen ads,
 * while 14, 98 and 99 report failure.
 */
package com.misaza.puzzle.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.misaza.puzzle.block.adbridge.UnityAdBridge;
import com.misaza.puzzle.block.ads.AdLogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import gameserver.GameServer;

public class AdsTest extends AppTestBase {
    @Test
    public void fullScreenAdLoadsShowsRewardsAndCloses() {
        launch();
        // Counts the server logs first, so that awaitLog looks only at logs posted after this
        // point.
        int logs = GameServer.getReceivedLogs().size();
        UnityAdBridge.loadAd(11);
        assertNotNull(awaitUnity("AdBridge.OnAdLoaded(11)"));
        assertTrue(UnityAdBridge.isAdLoaded(11) && UnityAdBridge.isAdLoadedWhenShow(11));
        // Makes the show also click the ad, which is what produces the OnAdClk message checked
        // below.
        MobileAds.setClickOnShowForTest(true);
        UnityAdBridge.showAd(11);
        assertNotNull(awaitUnity("AdBridge.OnAdClosed(11)"));
        assertNotNull(sent("AdBridge.OnAdRewarded(11)"));
        assertNotNull(sent("PaymentController.OnAdClk("));
        assertNull(sent("PaymentController.OnInterstitialAdClose("));
        // Showing consumes the loaded ad, so placement 11 is no longer loaded after it closes.
        assertFalse(UnityAdBridge.isAdLoaded(11));
        // The impression with bid arrives late: it is absent right after close and present once
        // the main looper clock has moved 2000 ms.
        assertNull(sent("PaymentController.OnAdImpressionWithBid("));
        advance(2000);
        assertEquals("PaymentController.OnAdImpressionWithBid(1200)", sent("PaymentController.OnAdImpressionWithBid("));
        String log = awaitLog(logs, "rv_reward");
        assertTrue(log, log.contains("\"adType\":1"));

        UnityAdBridge.loadAd(12);
        awaitUnity("AdBridge.OnAdLoaded(12)");
        UnityAdBridge.showAd(12);
        // Placement 12 closes with the interstitial message carrying 2 and sends no reward.
        assertEquals("PaymentController.OnInterstitialAdClose(2)", awaitUnity("PaymentController.OnInterstitialAdClose("));
        assertNotNull(sent("AdBridge.OnAdClosed(12)"));
        assertNull(sent("AdBridge.OnAdRewarded(12)"));
    }

    @Test
    public void unknownOrUnitlessPlacementsAndFailedLoadsReportFailure() {
        launch();
        UnityAdBridge.loadAd(99);
        UnityAdBridge.loadAd(14);
        UnityAdBridge.showAd(98);
        assertNotNull(sent("AdBridge.OnAdFailure(99)"));
        assertNotNull(sent("AdBridge.OnAdFailure(14)"));
        assertNotNull(sent("AdBridge.OnAdFailure(98)"));
        // None of the failures leave placement 14 loaded or any flag set for the unknown placement
        // 99.
        assertFalse(UnityAdBridge.isAdLoaded(14) || UnityAdBridge.isAdLoadedWhenShow(99)
                || UnityAdBridge.isShowLoading(99) || UnityAdBridge.isLoadAdOnVideoClose(99));
        // Placements 14 and 12 have opposite flags: 14 reports show-loading without
        // reload-on-close, and 12 the reverse.
        assertTrue(UnityAdBridge.isShowLoading(14) && !UnityAdBridge.isLoadAdOnVideoClose(14));
        assertTrue(!UnityAdBridge.isShowLoading(12) && UnityAdBridge.isLoadAdOnVideoClose(12));

        // With loads failing, even placement 12, which normally works, reports failure and never
        // reports loaded.
        MobileAds.setLoadsFailForTest(true);
        UnityAdBridge.loadAd(12);
        assertNotNull(awaitUnity("AdBridge.OnAdFailure(12)"));
        assertNull(sent("AdBridge.OnAdLoaded(12)"));
    }

    @Test
    public void loadedAdCountsForShowOnlyWithinAnHourOfItsLoad() {
        launch();
        UnityAdBridge.loadAd(11);
        UnityAdBridge.loadAd(12);
        awaitUnity("AdBridge.OnAdLoaded(11)");
        awaitUnity("AdBridge.OnAdLoaded(12)");
        long now = System.currentTimeMillis();
        // A stored last_ad_load_time 61 minutes back makes placement 11 not count for show,
        // although it stays loaded. Placement 12 is unaffected, and at 59 minutes placement 11
        // counts again.
        MyApplication.instance.getPrefs().edit().putLong("last_ad_load_time", now - 61 * 60000).apply();
        assertFalse(UnityAdBridge.isAdLoadedWhenShow(11));
        assertTrue(UnityAdBridge.isAdLoaded(11) && UnityAdBridge.isAdLoadedWhenShow(12));
        MyApplication.instance.getPrefs().edit().putLong("last_ad_load_time", now - 59 * 60000).apply();
        assertTrue(UnityAdBridge.isAdLoadedWhenShow(11));

        // Destroying an activity clears show-readiness for both placements but leaves both loaded.
        Robolectric.buildActivity(UnityPlayerActivity.class).create().destroy();
        assertFalse(UnityAdBridge.isAdLoadedWhenShow(11) || UnityAdBridge.isAdLoadedWhenShow(12));
        assertTrue(UnityAdBridge.isAdLoaded(11) && UnityAdBridge.isAdLoaded(12));
    }

    @Test
    public void bannerShowsTheBannerPlacementAndHides() {
        UnityPlayerActivity activity = launch();
        UnityPlayerActivity.showBanner();
        assertNotNull(awaitUnity("AdBridge.OnBannerLoaded(0)"));
        assertNotNull(sent("AdBridge.OnBannerImpression(0)"));
        assertEquals(View.VISIBLE, activity.mBannerContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.mBannerBg.getVisibility());
        // The AdView must be attached inside the banner container for the banner to appear.
        assertEquals(activity.mBannerContainer, activity.mAdview.getParent());
        assertTrue(logs("MobileAds").contains("AdView.setAdUnitId ca-app-pub-0000000000000000/1000000003"));
        UnityPlayerActivity.hideBanner();
        assertEquals(View.GONE, activity.mBannerContainer.getVisibility());
    }

    @Test
    public void bannerResultAfterHideChangesNothingAndFailureWhileShownHides() {
        UnityPlayerActivity activity = launch();
        UnityPlayerActivity.showBanner();
        UnityPlayerActivity.hideBanner();
        // Idling lets the load result that arrives after hide run, and it must neither be
        // forwarded to Unity nor reshow the container.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sent("AdBridge.OnBannerLoaded("));
        assertEquals(View.GONE, activity.mBannerContainer.getVisibility());

        MobileAds.setLoadsFailForTest(true);
        UnityPlayerActivity.showBanner();
        UnityPlayerActivity.hideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        // A failure that arrives after hide sends no HideBanner. Only a failure while the banner
        // is shown does, which hides the container and clears isShowBanner.
        assertNull(sent("PaymentController.HideBanner("));
        UnityPlayerActivity.showBanner();
        assertEquals(View.VISIBLE, activity.mBannerContainer.getVisibility());
        assertNotNull(awaitUnity("PaymentController.HideBanner("));
        assertEquals(View.GONE, activity.mBannerContainer.getVisibility());
        assertFalse(activity.isShowBanner);
    }

    @Test
    public void installedPackageReachesUnity() {
        launch();
        // The package-added broadcast is forwarded to Unity with the package name taken from the
        // URI.
        MyApplication.instance.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newgame")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AdBridge.OnNewPkgInstalled(com.example.newgame)", sent("AdBridge.OnNewPkgInstalled("));
    }

    @Test
    public void adLogsAreUploadedToTheServer() {
        int logs = GameServer.getReceivedLogs().size();
        // Runs without launch(), and the uploads are checked only among the logs posted after the
        // count taken above.
        AdLogUtils.onImpression("int_level_end", 7, 2);
        AdLogUtils.sendImpressionLog("banner_bottom", "install", 3);
        String imp = awaitLog(logs, "int_level_end");
        // The impression log must carry adType 2 and slotId "7-0" for slot 7.
        assertTrue(imp, imp.contains("\"adType\":2") && imp.contains("\"slotId\":\"7-0\""));
        String event = awaitLog(logs, "banner_bottom");
        assertTrue(event, event.contains("\"action\":\"imp\"") && event.contains("\"callToAction\":\"install\"")
                && event.contains("\"sourceId\":3"));
    }

}
