/*
 * Robolectric tests of the push connection between the app and the server that AppHost.server()
 * runs. Each test starts MainActivity through AppHost and waits for the ConnectSuccessful event
 * that follows the socket login. It then taps tabs, posts driver reports over HTTP or logs in
 * again from a second socket, and checks the map markers, the message line or the logout dialog.
 * The Logins subscriber counts those events on the default EventBus: setUp registers it, and
 * tearDown unregisters it, closes the host and clears benben.location. As a result, neither a
 * count nor a location carries into the next test.
 */
package com.dalrino.benbenuser;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalrino.benbenuser.netty.CoreService;
import com.dalrino.benbenuser.netty.nettybean.ConnectSuccessful;
import com.dalrino.benbenuser.util.GlobalData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.buffer.ByteBuf;
import io.reactivex.netty.channel.ObservableConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own AppHost and
     * Logins, and tearDown closes only the host it started.
     */
    private final AppHost host = new AppHost();
    private final Logins logins = new Logins();

    public static class Logins {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void connectSuccessful(ConnectSuccessful event) {
            count.incrementAndGet();
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(logins);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(logins);
        host.close();
        System.clearProperty("benben.location");
    }

    /** Starts home and waits for CoreService's login to be answered. */
    private MainActivity startHome() {
        MainActivity main = host.start(MainActivity.class);
        // Exactly one login is expected. The drop test then waits for the count to reach 2 and
        // takes that as proof of a fresh connection.
        assertTrue(host.waitUntil(3000, () -> logins.count.get() == 1));
        return main;
    }

    /** The titles of the driver markers on the shown map, sorted. */
    private String drivers() {
        List<String> titles = new ArrayList<>();
        MapView map = host.view("map");
        // Untitled markers are skipped, so only titled markers are compared. Sorting makes the
        // result independent of the map's order: titles 105 and 101 give "[101, 105]".
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (marker.getTitle() != null) {
                titles.add(marker.getTitle());
            }
        }
        Collections.sort(titles);
        return titles.toString();
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void nearbyIdleDriversOfEachTabAreMarked() {
        // The property is set before the activity starts, so the app sees this location from the
        // first fix.
        System.setProperty("benben.location", "30.2441,120.1827,定位点,330102"); // 杭州站
        startHome();
        host.click("tv_woman_special_car");
        // Each tab marks its own set of nearby idle drivers. waitUntil polls for up to 3 s because
        // the markers arrive after the click.
        assertTrue(host.waitUntil(3000, () -> "[105]".equals(drivers())));
        host.click("tv_special_car");
        assertTrue(host.waitUntil(3000, () -> "[101, 102, 103, 105]".equals(drivers())));
        host.click("tv_taxi");
        assertTrue(host.waitUntil(3000, () -> "[201]".equals(drivers())));
    }

    @Test
    public void aCarTypePickedBeforeThePickupIsFoundMarksItsDriversOnceItIs() {
        System.setProperty("benben.location", "30.2441,120.1827,定位点,330102"); // 杭州站
        // startHome is skipped here on purpose: the car type is tapped after only 100 ms, so the
        // pickup may not be known yet. The assertion shows the drivers still appear once it is.
        host.start(MainActivity.class);
        host.waitFor(100);
        host.click("iv_comfortable_car");
        assertTrue(host.waitUntil(3000, () -> "[101]".equals(drivers())));
    }

    @Test
    public void noDriverNearTillOneReportsItsPosition() throws Exception {
        System.setProperty("benben.location", "30.1749,120.2912,杭州南站,330109");
        startHome();
        host.click("tv_taxi");
        assertTrue(host.waitUntil(3000, () -> "附近暂无空闲司机，不能呼叫出租车".equals(text("tv_msg_1"))));
        try {
            // A driver reporting a position near the pickup is expected to be accepted with HTTP
            // 200.
            assertEquals(200, driver("position", "driverId=202&lat=30.1800&lon=120.2900"));
            // The test leaves the taxi tab and opens it again, so the tab shows its list anew
            // after the report.
            host.click("tv_special_car");
            host.click("tv_taxi");
            assertTrue(host.waitUntil(3000, () -> "[202]".equals(drivers())));
            assertEquals("从这里出发", text("tv_msg_1"));
        } finally {
            // This runs in finally so driver 202 is moved away even when an assertion fails.
            // Otherwise the server, which is shared across tests, would keep it near this pickup.
            driver("position", "driverId=202&lat=30.2873&lon=120.1635");
        }
    }

    /**
     * Writes "action=<action>&<form>" as the request body to /driver on the server's HTTP port and
     * returns the status code. setDoOutput with getOutputStream makes the request a POST. The body
     * stream is closed before getResponseCode sends the request and reads the answer.
     */
    private static int driver(String action, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:"
                + AppHost.server().httpPort() + "/driver").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("action=" + action + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        return post.getResponseCode();
    }

    @Test
    public void secondLoginOfTheUserLogsTheAppOut() throws Exception {
        GlobalData.getInstance().saveUserId("1");
        MainActivity main = startHome();
        // A second client logs in as user "1", the same id saved before startHome, which the app
        // must treat as a login elsewhere.
        try (Socket other = new Socket("127.0.0.1", AppHost.server().socketPort())) {
            other.getOutputStream().write("{\"method\":\"LOGIN\",\"code\":0,\"msg\":\"SUCCESS\",\"con\":{\"userId\":\"1\"}}\n"
                    .getBytes(StandardCharsets.UTF_8));
            // The emptied user id shows the app logged out. The extra 100 ms lets the
            // MessageDialog fragment be shown before it is looked up by tag.
            assertTrue(host.waitUntil(3000, () -> "".equals(GlobalData.getInstance().getUserId())));
            host.waitFor(100);
            Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MessageDialog")).getDialog();
            assertEquals("下线通知", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
            assertEquals("您的账号已在其他设备登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void unlockingTheScreenAfterADropConnectsAgain() {
        startHome();
        // The old connection is kept so the test can prove afterwards that a different, active one
        // replaced it.
        ObservableConnection<ByteBuf, ByteBuf> dropped = CoreService.mConnection;
        host.drop();
        assertTrue(!dropped.getChannel().isActive());
        host.unlock();
        // A count of 2 means the first login plus a new one made after unlocking.
        assertTrue(host.waitUntil(3000, () -> logins.count.get() == 2));
        assertTrue(CoreService.mConnection != dropped && CoreService.mConnection.getChannel().isActive());
    }
}
