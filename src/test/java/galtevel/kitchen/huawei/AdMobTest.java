/*
 * Robolectric tests of the AdMob calls that Lua makes through LuaJavaBridge. Each test starts
 * AppActivity, calls the bridge and lets the main looper run for ANSWER milliseconds so the ad
 * callbacks arrive. It then checks the JSON events a numbered Lua handle received, the loaded
 * flags, or the AdView found in the window. The banner test also reads the RelativeLayout rules
 * set on that view.
 */
package galtevel.kitchen.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galtevel.sdk.LuaJavaBridge;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class AdMobTest extends AppTestBase {
    /**
     * Milliseconds passed per idleFor, long enough for one ad answer to reach the main looper.
     */
    private static final long ANSWER = 150;

    @Test
    public void rewardedVideoRewardsTheViewerAndReloads() {
        start();
        LuaJavaBridge.setAdMobRewardedVideoListener(301);
        LuaJavaBridge.preloadAdMobRewardedVideo("video-unit");
        // A preload answers asynchronously, so the video counts as loaded only after the looper
        // has run.
        assertFalse(LuaJavaBridge.isAdMobRewardedVideoLoaded());
        idleFor(ANSWER);
        assertTrue(LuaJavaBridge.isAdMobRewardedVideoLoaded());

        LuaJavaBridge.displayAdMobRewardedVideo();
        idleFor(ANSWER);
        // Showing a video uses it up, so loaded is false right afterwards. A second wait lets the
        // automatic reload report loaded again, and that event ends the expected list.
        assertFalse(LuaJavaBridge.isAdMobRewardedVideoLoaded());
        idleFor(ANSWER);
        // The reward event carries a count of 10 and arrives between started and closed.
        assertEquals(Arrays.asList(event("loaded"), event("started"), "{\"event\":\"rewarded\",\"count\":10}",
                event("closed"), event("loaded")), lua(301));
    }

    @Test
    public void rewardedVideoWithoutAnIdFailsToLoad() {
        start();
        LuaJavaBridge.setAdMobRewardedVideoListener(302);
        // An empty unit id produces a loadfailed event and leaves the video unloaded.
        LuaJavaBridge.preloadAdMobRewardedVideo("");
        idleFor(ANSWER);
        assertEquals(Arrays.asList(event("loadfailed")), lua(302));
        assertFalse(LuaJavaBridge.isAdMobRewardedVideoLoaded());
    }

    @Test
    public void interstitialShowsOnlyOnceLoadedThenReloads() {
        start();
        LuaJavaBridge.setAdMobInterstitialListener(311);
        // Displaying before any preload sends no event, which is why the expected list begins with
        // loaded.
        LuaJavaBridge.displayAdMobInterstitial();
        LuaJavaBridge.preloadAdMobInterstitial("interstitial-unit");
        idleFor(ANSWER);
        assertTrue(LuaJavaBridge.isAdMobInterstitialLoaded());

        LuaJavaBridge.displayAdMobInterstitial();
        idleFor(ANSWER);
        assertFalse(LuaJavaBridge.isAdMobInterstitialLoaded());
        idleFor(ANSWER);
        assertTrue(LuaJavaBridge.isAdMobInterstitialLoaded());

        // An empty id after a successful load adds loadfailed to the same listener.
        LuaJavaBridge.preloadAdMobInterstitial("");
        idleFor(ANSWER);
        assertEquals(Arrays.asList(event("loaded"), event("opened"), event("closed"), event("loaded"),
                event("loadfailed")), lua(311));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bannerTakesTheNamedOrComputedSizeAtTheTopOrBottom() {
        // The 360dp by 640dp screen set by the qualifiers fixes the numbers the computed size is
        // checked against.
        AppActivity activity = start();
        LuaJavaBridge.displayAdMobBanner("banner-unit", "LARGE_BANNER", "LAYOUT_BOTTOM");
        AdView banner = banner(activity.getWindow().getDecorView());
        assertEquals("banner-unit", banner.getAdUnitId());
        assertSame(AdSize.LARGE_BANNER, banner.getAdSize());
        // A set rule holds a nonzero value in getRules(), so nonzero means the banner is pinned to
        // the bottom.
        assertNotEquals(0, rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));

        AdView replaced = banner;
        // A blank size name falls back to BANNER. The new display replaces the old banner, whose
        // request is expected to be null afterwards.
        LuaJavaBridge.displayAdMobBanner("banner-unit", " ", "LAYOUT_TOP");
        assertNull(replaced.getRequest());
        banner = banner(activity.getWindow().getDecorView());
        assertSame(AdSize.BANNER, banner.getAdSize());
        assertEquals(0, rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertNotEquals(0, rule(banner, RelativeLayout.ALIGN_PARENT_TOP));

        LuaJavaBridge.displayAdMobBanner("banner-unit", "FULL_WIDTH", "LAYOUT_TOP");
        // FULL_WIDTH keeps the width constant itself rather than a pixel count, with a height of
        // 50.
        assertEquals(AdSize.FULL_WIDTH, banner(activity.getWindow().getDecorView()).getAdSize().getWidth());
        assertEquals(50, banner(activity.getWindow().getDecorView()).getAdSize().getHeight());

        // The test expects "1,0.1" to be read as fractions of the screen: 1 × 360 gives a width of
        // 360, and 0.1 × 640 gives a height of 64.
        LuaJavaBridge.displayAdMobBanner("banner-unit", "1,0.1", "LAYOUT_TOP");
        AdSize computed = banner(activity.getWindow().getDecorView()).getAdSize();
        assertEquals(360, computed.getWidth());
        assertEquals(64, computed.getHeight());

        // An unknown size name also falls back to BANNER.
        LuaJavaBridge.displayAdMobBanner("banner-unit", "UNKNOWN_SIZE", "LAYOUT_TOP");
        assertSame(AdSize.BANNER, banner(activity.getWindow().getDecorView()).getAdSize());

        // After removeAllAdBanner, no AdView is left anywhere in the window.
        LuaJavaBridge.removeAllAdBanner();
        assertNull(banner(activity.getWindow().getDecorView()));
    }

    @Test
    public void requestsCarryThisDeviceOnlyWhenTestDevicesAreOn() {
        AppActivity activity = start();
        // The ANDROID_ID is fixed before test devices are turned on and before the banner request
        // is built.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "kitchen-device");
        LuaJavaBridge.enableAdTestDevice("TRUE");
        LuaJavaBridge.displayAdMobBanner("banner-unit", "BANNER", "LAYOUT_TOP");
        assertEquals(Arrays.asList("E048DBA95553F2A99FE79DBAFB2EB535"),
                banner(activity.getWindow().getDecorView()).getRequest().getTestDevices());

        // Only the exact text "TRUE" turns test devices on. "yes" turns them off again, so the
        // next request's list is empty.
        LuaJavaBridge.enableAdTestDevice("yes");
        LuaJavaBridge.displayAdMobBanner("banner-unit", "BANNER", "LAYOUT_TOP");
        assertEquals(Collections.emptyList(), banner(activity.getWindow().getDecorView()).getRequest().getTestDevices());
    }

    @Test
    public void debugTipsShowAdEventsOnlyWhileOn() {
        start();
        LuaJavaBridge.enableDebugTip(true);
        LuaJavaBridge.preloadAdMobRewardedVideo("video-unit");
        idleFor(ANSWER);
        // With tips on, the loaded callback shows its name as a toast.
        assertEquals("onRewardedVideoAdLoaded", ShadowToast.getTextOfLatestToast());

        LuaJavaBridge.enableDebugTip(false);
        // The count is taken after tips are turned off, so any toast from the display would raise
        // it.
        int shown = ShadowToast.shownToastCount();
        LuaJavaBridge.displayAdMobRewardedVideo();
        idleFor(ANSWER);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    private static int rule(View view, int verb) {
        // The cast assumes the banner sits in a RelativeLayout. verb indexes the rules array,
        // where an unset rule reads 0.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
    }

    /**
     * Depth-first search from the given view that returns the first AdView found, or null if there
     * is none. The removal check relies on that null.
     */
    private static AdView banner(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdView found = banner(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
