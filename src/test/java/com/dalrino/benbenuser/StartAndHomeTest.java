/*
 * Robolectric checks of the start page and the home screen: when the start page hands over to home
 * or does not, and which tabs, menu and back behaviour home has. They also cover how the pickup is
 * named from a fix and how the profile is refreshed for a saved user id. tearDown closes the host
 * and clears benben.location, which only the pickup test sets.
 */
package com.dalrino.benbenuser;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrino.benbenuser.activity.AdvertisingActivity;
import com.dalrino.benbenuser.fragment.MenuLeftFragment;
import com.dalrino.benbenuser.fragment.SpecialCarFragment;
import com.dalrino.benbenuser.fragment.TaxiFragment;
import com.dalrino.benbenuser.util.GlobalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
        System.clearProperty("benben.location");
    }

    private Fragment tab(MainActivity main) {
        // The tab shown is whatever fragment currently fills navigate_container.
        return main.getSupportFragmentManager().findFragmentById(R.id.navigate_container);
    }

    @Test
    public void startPageShowsTheImageThenOpensHome() {
        AdvertisingActivity start = host.start(AdvertisingActivity.class);
        ImageView image = start.findViewById(R.id.iv_start);
        assertTrue(host.waitUntil(3000, () -> image.getDrawable() != null));
        // Still on the start page a second after the image shows, and on home 2.5 s later.
        // Together these bound when the hand-over happens.
        host.waitFor(1000);
        assertSame(start, host.top());
        host.waitFor(2500);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(start.isDestroyed());
    }

    @Test
    public void startPageLeftWithBackOpensNoHome() {
        AdvertisingActivity start = host.start(AdvertisingActivity.class);
        host.waitFor(500);
        host.back();
        // 3.5 s is longer than the start page stays up. No next started activity therefore shows
        // that leaving with back cancels the jump to home.
        host.waitFor(3500);
        assertTrue(start.isDestroyed());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void homeShowsTabsMenuAndLeavesOnTwoBacks() {
        MainActivity main = host.start(MainActivity.class);
        host.waitFor(200);
        assertTrue(tab(main) instanceof SpecialCarFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment_left_menu") instanceof MenuLeftFragment);
        host.click("tv_woman_special_car");
        // The women's special car tab is a fragment built with the argument sex = 0.
        assertEquals(0, tab(main).getArguments().getInt("sex"));
        host.click("tv_taxi");
        assertTrue(tab(main) instanceof TaxiFragment);

        // Idling the main looper 11 s lets the delayed update check run; its first log line under
        // UpdateHelper reports no update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(ShadowLog.getLogsForTag("UpdateHelper").get(0).msg.startsWith("no update"));

        MainActivity.slidingMenu.toggle();
        assertTrue(MainActivity.slidingMenu.isMenuShowing());
        // The first back only closes the open menu. The second shows the exit hint without
        // finishing, and the third destroys the activity.
        host.back();
        assertFalse(MainActivity.slidingMenu.isMenuShowing());
        host.back();
        assertEquals("再按一次退出程序", AppHost.toast());
        assertFalse(main.isFinishing());
        host.back();
        assertTrue(main.isDestroyed());
    }

    @Test
    public void pickupIsNamedFromTheFixOnBothMapTabs() {
        System.setProperty("benben.location", "30.2441,120.1827,定位点,330102");
        MainActivity main = host.start(MainActivity.class);
        assertTrue(host.waitUntil(3000, () -> "杭州站".equals(text("tv_start_location"))));
        // The fix's code is stored in GlobalData once the pickup is named.
        assertEquals("330102", GlobalData.getInstance().getAdCode());
        host.click("tv_taxi");
        assertTrue(host.waitUntil(3000, () -> tab(main) instanceof TaxiFragment && "杭州站".equals(text("tv_start_location"))));
    }

    @Test
    public void profileIsRefreshedFromTheServer() {
        // A saved user id makes home fetch the profile into the login message. An id the server
        // does not know yields the toast instead.
        GlobalData.getInstance().saveUserId("1");
        host.start(MainActivity.class);
        assertTrue(host.waitUntil(3000, () -> GlobalData.getInstance().getLoginMessage().containsKey("nickname")));
        assertEquals("13800000001", GlobalData.getInstance().getLoginMessage().get("phone"));
        host.close();

        GlobalData.getInstance().saveUserId("999");
        host.start(MainActivity.class);
        assertTrue(host.waitUntil(3000, () -> "用户不存在".equals(AppHost.toast())));
    }

    private String text(String id) {
        TextView view = host.view(id);
        // The id is the failure message, so a missing view is named in the test report.
        assertNotNull(id, view);
        return view.getText().toString();
    }
}
