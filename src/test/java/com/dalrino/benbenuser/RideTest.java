/*
 * Drives whole rides on MainActivity. home() starts the app and waits for the pickup; logIn signs
 * in through the title's left button; call picks a destination and presses call until the waiting
 * title shows. AppHost.driver then posts the driver's accept, start, end and cancel, and the tests
 * assert how the screens change. setUp fixes benben.location for every test. tearDown closes the
 * host and clears both that property and benben.wait.time, which some tests set to change how long
 * the app waits before offering to call again. call needs a home screen whose pickup is already
 * known, so home() always comes first.
 */
package com.dalrino.benbenuser;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalrino.benbenuser.activity.DriverHomeActivity;
import com.dalrino.benbenuser.activity.LoginActivity;
import com.dalrino.benbenuser.activity.MessageCenterActivity;
import com.dalrino.benbenuser.activity.OrderDetailActivity;
import com.dalrino.benbenuser.activity.OrderDetailExceptionActivity;
import com.dalrino.benbenuser.util.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Calling a special car or a taxi from the home screen, the stand-in's driver actions playing the
 * driver. Each test has its own passenger, so the orders of one do not show in another.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * A new AppHost for each test, because JUnit builds a new instance per test method; tearDown
     * closes it.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        System.setProperty("benben.location", "30.24391,120.18257,杭州站,330102");
    }

    @After
    public void tearDown() {
        host.close();
        System.clearProperty("benben.location");
        System.clearProperty("benben.wait.time");
    }

    /** Home, once the pickup (杭州站) is geocoded. */
    private void home() {
        host.start(MainActivity.class);
        // This is a fixed wait rather than a condition, so every caller reaches home with the
        // pickup already named before it picks anything.
        host.waitFor(1500);
    }

    /** The title's left button opens the login when nobody is logged in. */
    private void logIn(String phone) {
        host.click("back_btn");
        host.logIn(phone);
    }

    /** Opens the search from the field and picks the first place the keyword finds. */
    private void pick(String field, String keyword) {
        host.click(field);
        host.type("et_keyword", keyword);
        // Picks row 0 of lv_place after typing. The same search screen serves both the start and
        // the end field.
        host.item("lv_place", 0);
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private void call(String destination) {
        pick("tv_end_location", destination);
        host.click("btn_call");
        // tv_right appears once the order is placed; cancelInTheTitleBar later taps it to cancel.
        assertTrue(host.waitUntil(3000, () -> host.view("tv_right") != null));
        assertEquals("等待应答", text("tv_title"));
    }

    private void cancelInTheTitleBar() {
        host.click("tv_right");
        // android:id/button1 is the positive button of the confirmation dialog.
        host.click("android:id/button1");
        assertTrue(host.waitUntil(3000, () -> "订单已取消".equals(AppHost.toast())));
        assertEquals("你要去哪儿", text("tv_end_location"));
        // The reset screen locates the pickup again before a person calls anew.
        host.waitFor(1000);
    }

    private List<String> markers() {
        List<String> titles = new ArrayList<>();
        // Unlike the PushChannelTest helper, this keeps every marker, untitled ones too, so
        // contains can find a driver's title among them.
        for (Marker marker : ((MapView) host.view("map")).getMap().getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void searchedPlacesArePricedPerCarTypeAndTheVoucherShowsAfterTheLogin() {
        home();
        pick("tv_end_location", "黄龙");
        assertEquals("黄龙体育中心", text("tv_end_location"));
        // The price follows the chosen trip and car type. Changing the start lowers it to 12.52,
        // then the business and luxury types raise it to 18.70 and 25.96. Those two checks wait
        // because the new price arrives after the tap.
        assertEquals("打车费约18.24元", text("tv_generation_cost"));
        assertEquals("登录后优惠券可见", text("tv_vouchers_cost"));
        host.click("tv_start_location");
        // Before any keyword is typed, the start search lists the place picked earlier as the
        // destination, followed by two spaces and its district.
        assertEquals("黄龙体育中心  西湖区", ((TextView) host.view("lv_place").findViewById(android.R.id.text1)).getText().toString());
        host.type("et_keyword", "湖滨");
        host.item("lv_place", 0);
        assertEquals("湖滨银泰in77", text("tv_start_location"));
        assertEquals("打车费约12.52元", text("tv_generation_cost"));
        host.click("iv_business_car");
        assertTrue(host.waitUntil(3000, () -> "打车费约18.70元".equals(text("tv_generation_cost"))));
        host.click("iv_luxury_car");
        assertTrue(host.waitUntil(3000, () -> "打车费约25.96元".equals(text("tv_generation_cost"))));

        host.click("btn_call");
        // Calling while logged out opens LoginActivity. After the login the voucher replaces the
        // hint text, while the luxury price stays as it was.
        assertTrue(host.top() instanceof LoginActivity);
        host.logIn("13800000051");
        assertTrue(host.waitUntil(3000, () -> "券已抵扣8.0元".equals(text("tv_vouchers_cost"))));
        assertEquals("打车费约25.96元", text("tv_generation_cost"));
    }

    @Test
    public void atTheStandInsWaitTimeTheAppOffersToCallAgainAndTheTitleBarCancels() {
        // A 2000 ms wait makes the "no idle driver" dialog appear well inside the 5000 ms that
        // waitUntil allows below.
        System.setProperty("benben.wait.time", "2000");
        home();
        logIn("13800000561");
        host.click("tv_woman_special_car");
        // This gives the newly chosen tab time to locate the pickup before call picks a
        // destination.
        host.waitFor(1000);
        call("武林广场");
        assertTrue(host.waitUntil(5000, () -> host.view("android:id/message") != null));
        assertEquals("当前无空闲司机，是否继续等待？", text("android:id/message"));
        // Choosing to keep waiting returns to the waiting text rather than resetting the order.
        host.click("android:id/button1");
        assertTrue(text("tv_msg_1").startsWith("正为您寻找司机,等待"));
        cancelInTheTitleBar();
        assertNull(host.view("tv_right"));
    }

    @Test
    public void theAcceptingDriverShowsAndTheTripEndsInTheOrderDetail() {
        home();
        logIn("13800000562");
        call("武林广场");
        // The cancel confirmation is opened on purpose: the assertNull below shows that the
        // driver's accepting removes it.
        host.click("tv_right");
        // Accept is keyed by the passenger's user id. Start and end use driverId=101, the
        // accepting driver whose marker is titled "101".
        AppHost.driver("accept", "userId=" + GlobalData.getInstance().getUserId());
        assertTrue(host.waitUntil(3000, () -> host.view("driverHeadInfo") != null));
        assertNull(host.view("android:id/message"));
        assertEquals("等待司机到达", text("tv_title"));
        assertEquals("王师傅", text("tv_driver_name"));
        assertEquals("浙A3K721 舒适型", text("tv_car_info"));
        assertEquals("4.8分", text("tv_driver_score"));
        assertTrue(host.waitUntil(3000, () -> markers().contains("101")));
        assertTrue(text("tv_msg_1").startsWith("距离您4.6"));

        host.click("headportrait");
        assertTrue(host.top() instanceof DriverHomeActivity);
        assertTrue(host.waitUntil(3000, () -> "326单".equals(text("tv_order_count"))));
        assertEquals("王师傅", text("tv_driver_name"));
        // Back returns to MainActivity, so the later start and end are seen on the ride screen.
        host.back();

        AppHost.driver("start", "driverId=101");
        assertTrue(host.waitUntil(3000, () -> "正在为您服务".equals(text("tv_title"))));
        assertEquals("距离终点2 公里", text("tv_msg_1"));
        assertEquals("预计行驶5 分钟", text("tv_msg_2"));
        AppHost.driver("end", "driverId=101");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof OrderDetailActivity));
        assertEquals("王师傅 浙A3K721", text("tv_name"));
        assertEquals("13.56", text("tv_amount"));
    }

    @Test
    public void aWaitLeftForAnotherScreenOffersToCallAgainOnceOnReturn() {
        System.setProperty("benben.wait.time", "2000");
        home();
        logIn("13800000565");
        call("武林广场");
        host.start(MessageCenterActivity.class);
        // 3000 ms is longer than the 2000 ms wait time, so the wait ends while
        // MessageCenterActivity is on top. The dialog must only appear after going back.
        host.waitFor(3000);
        host.back();
        assertTrue(host.waitUntil(3000, () -> host.view("android:id/message") != null));
        // The page pulled 90 s later opens no second dialog.
        host.waitFor(92000);
        // Counting the window roots that hold a message view proves that exactly one dialog is
        // open, not a stack of them.
        assertEquals(1, host.roots().stream().filter(root -> root.findViewById(android.R.id.message) != null).count());
        host.click("android:id/button1");
        cancelInTheTitleBar();
    }

    @Test
    public void theDriverCancellingResetsTheScreen() {
        home();
        logIn("13800000563");
        call("武林广场");
        String user = "userId=" + GlobalData.getInstance().getUserId();
        AppHost.driver("accept", user);
        assertTrue(host.waitUntil(3000, () -> host.view("driverHeadInfo") != null));
        AppHost.driver("cancel", user);
        assertTrue(host.waitUntil(3000, () -> host.view("android:id/message") != null));
        assertEquals("司机已取消订单", text("android:id/message"));
        host.click("android:id/button1");
        assertNull(host.view("driverHeadInfo"));
        assertEquals("你要去哪儿", text("tv_end_location"));
        assertTrue(host.view("tv_special_car") != null);
    }

    @Test
    public void reopeningTheAppRestoresEachStateOfTheOrder() {
        // A long wait, so that the restored waiting screen opens no dialog.
        System.setProperty("benben.wait.time", "3600000");
        home();
        logIn("13800000564");
        call("武林广场");
        String user = "userId=" + GlobalData.getInstance().getUserId();
        // Closing and starting again reopens the app. Each driver action is posted while it is
        // closed, so the restored screen can only come from the order state it loads.
        host.close();
        home();
        assertEquals("等待应答", text("tv_title"));
        assertTrue(text("tv_msg_1").startsWith("正为您寻找司机"));
        host.close();
        AppHost.driver("accept", user);
        home();
        assertEquals("等待司机到达", text("tv_title"));
        assertEquals("王师傅", text("tv_driver_name"));
        host.close();
        // start and end are posted with the user's id here, where other tests use driverId.
        AppHost.driver("start", user);
        home();
        assertEquals("正在为您服务", text("tv_title"));
        assertEquals("距离终点2 公里", text("tv_msg_1"));
        host.close();
        AppHost.driver("end", user);
        home();
        // A trip that ended while the app was closed opens OrderDetailExceptionActivity, not the
        // OrderDetailActivity seen when the end arrives live.
        assertTrue(host.top() instanceof OrderDetailExceptionActivity);
        assertEquals("13.56", text("tv_amount"));
    }

    @Test
    public void aTaxiIsCancelledCalledAgainAndDrivenWithTheTaxiVoucher() {
        home();
        logIn("13800000053");
        host.click("tv_taxi");
        host.waitFor(1500);
        call("武林广场");
        cancelInTheTitleBar();
        call("武林广场");
        // The literal userId 53 relies on this login giving user 53.
        AppHost.driver("accept", "userId=53");
        assertTrue(host.waitUntil(3000, () -> host.view("driverHeadInfo") != null));
        assertEquals("吴师傅", text("tv_driver_name"));
        assertEquals("浙AT1086 出租车", text("tv_car_info"));
        AppHost.driver("start", "driverId=201");
        assertTrue(host.waitUntil(3000, () -> "正在为您服务".equals(text("tv_title"))));
        AppHost.driver("end", "driverId=201");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof OrderDetailActivity));
        assertEquals("杭州大众出租", text("tv_car_style"));
        // The taxi trip uses the voucher amount of 6.0 and charges 6.50.
        assertEquals("券已抵扣6.0元", text("tv_vouchers"));
        assertEquals("6.50", text("tv_amount"));
    }

    /** TaxiFragment waits a fixed two minutes of real time before it offers to call again. */
    @Test
    public void aTaxiWithNoDriverForTwoMinutesIsCalledAgain() {
        home();
        logIn("13800000559");
        host.click("tv_taxi");
        host.waitFor(1500);
        call("武林广场");
        // 125 s covers TaxiFragment's two-minute wait plus some slack.
        assertTrue(host.waitUntil(125000, () -> host.view("android:id/message") != null));
        host.click("android:id/button1");
        assertEquals("等待应答", text("tv_title"));
        AppHost.driver("accept", "userId=" + GlobalData.getInstance().getUserId());
        assertTrue(host.waitUntil(3000, () -> host.view("driverHeadInfo") != null));
        AppHost.driver("cancel", "userId=" + GlobalData.getInstance().getUserId());
        assertTrue(host.waitUntil(3000, () -> host.view("android:id/message") != null));
        host.click("android:id/button1");
    }

    @Test
    public void aDriverAccountWithAWomensSpecialCarOrderStartsOnThatTab() {
        // An hour-long wait keeps the restored waiting screen free of the call-again dialog.
        System.setProperty("benben.wait.time", "3600000");
        home();
        logIn("13800000052");
        host.click("tv_woman_special_car");
        host.waitFor(1000);
        call("武林广场");
        host.close();
        home();
        // The tab is found by its tag and must be resumed, meaning the app opened on the women's
        // special car tab without being tapped.
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("woman_special_car").isResumed());
        assertEquals("等待应答", text("tv_title"));
        // The same jump, answered while another screen of the app is on top.
        host.close();
        host.start(MainActivity.class);
        // MessageCenterActivity is started on top of home before the restored order is answered;
        // back then shows that home has already switched tabs.
        host.start(MessageCenterActivity.class);
        host.waitFor(1500);
        host.back();
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("woman_special_car").isResumed());
        cancelInTheTitleBar();
    }
}
