/*
 * Robolectric tests that drive the hitch-ride screens through AppHost as a person would. They log
 * in on the login screen, publish passenger trips or owner routes through publish, find orders in
 * lists with row, take or cancel them, and check the texts on the top screen. Tests that need both
 * roles log in one account after another in the same host, which works because logIn closes
 * everything first. The backend outlives each test, so separate ids, phones and places keep the
 * tests apart, and tearDown resets the screens and the location property.
 */
package com.dalrino.benbenuser;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrino.benbenuser.activity.LoginActivity;
import com.dalrino.benbenuser.bean.HitchPendingOrder;
import com.dalrino.benbenuser.fragment.HitchRideFragment;
import com.dalrino.benbenuser.fragment.SpecialCarFragment;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.ridemodule.activity.HitchDriverOrderInfoActivity;
import com.dalrino.benbenuser.ridemodule.activity.OnTheWayActivity;
import com.dalrino.benbenuser.ridemodule.activity.PendingOrderActivity;
import com.dalrino.benbenuser.ridemodule.activity.ReleaseStrokeActivity;
import com.dalrino.benbenuser.ridemodule.activity.TravelDriverRouteActivity;
import com.dalrino.benbenuser.ridemodule.activity.TravelRouteActivity;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Seed owners 92 and 93 (role "1", driver accounts) and passenger 91 (a 5 yuan hitch voucher) are
 * this class's own; other passengers are fresh phones. Each test's places keep its orders off the
 * other tests' routes.
 */
@RunWith(RobolectricTestRunner.class)
public class HitchRideTest {
    /**
     * A new host for each test instance; the backend it reaches is static and shared.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
        // Removing the location property gives later tests the app's default current place, which
        // the passenger test expects to be 杭州东站.
        System.clearProperty("benben.location");
    }

    /** The text of the top screen's view (a list row may hold a view of the same id). */
    private String text(String idName) {
        // Looks only through the top activity, not its dialogs, and a missing view throws.
        int id = host.top().getResources().getIdentifier(idName, "id", host.top().getPackageName());
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private void logIn(String phone) {
        // Closing first leaves the login screen alone on the stack while logIn waits for it to be
        // left.
        host.close();
        host.start(LoginActivity.class);
        host.logIn(phone);
    }

    /** The 顺风车 tab's row (tv_release or tv_pending), from home. */
    private void openHitchTab(String row) {
        // MainActivity is started on top of whatever is open. The tab's row then opens the publish
        // or pending screen, or the login screen when no one is logged in.
        host.start(MainActivity.class);
        host.click("tv_hitching_ride");
        host.click(row);
    }

    private void pickEnd(String keyword) {
        host.click("end_place");
        host.type("et_keyword", keyword);
        // Waits until the first suggestion starts with the keyword, so results still showing from
        // before are not picked.
        assertTrue(host.waitUntil(3000, () -> ((ListView) host.view("lv_place")).getCount() > 0
                && ((ListView) host.view("lv_place")).getItemAtPosition(0).toString().startsWith(keyword)));
        host.item("lv_place", 0);
    }

    /** From the place given (the current one), 明天 08:30, count people or seats, to the place found; the order or route id. */
    private int publish(String here, int count, String end) {
        // Set before the hitch screen opens, so from_place is filled from it; the wait below
        // checks that it was.
        System.setProperty("benben.location", here);
        openHitchTab("tv_release");
        assertTrue(host.waitUntil(3000, () -> !text("from_place").isEmpty()));
        host.click("select_clock");
        // Minute rows go in tens: in the passenger test, row 5 shows as :50, so row 3 is :30. The
        // day and the hour are left as offered.
        host.item("lv_minute", 3);
        host.click("tv_sure");
        host.click("select_personnel");
        // Row count - 1 picks count people or seats, just as row 1 shows "2人".
        host.item("lv_number", count - 1);
        pickEnd(end);
        // A driver account (isIdentity) shows no fare, so only passengers need the fare to appear
        // before confirming.
        assertTrue(host.waitUntil(3000, () -> host.top().getIntent().getBooleanExtra("isIdentity", false)
                || !text("tv_price").isEmpty()));
        host.click("confirm_release");
        assertTrue(host.waitUntil(3000, () -> !(host.top() instanceof ReleaseStrokeActivity)));
        // An owner's route lands on OnTheWayActivity with its id under priId, and a passenger's
        // order lands with it under id; the result is 0 when the extra is absent.
        return host.top().getIntent().getIntExtra(host.top() instanceof OnTheWayActivity ? "priId" : "id", 0);
    }

    /** The row of the shown list whose order has that id, taken or not (an owner's routes and orders count ids apart). */
    private int row(String idName, int id, boolean taken) {
        // Only HitchPendingOrder rows count, which skips header and footer rows. A state above 0
        // counts as taken, and -1 means no row has that id in that state.
        ListView list = host.view(idName);
        for (int i = 0; i < list.getCount(); i++) {
            Object order = list.getItemAtPosition(i);
            if (order instanceof HitchPendingOrder && ((HitchPendingOrder) order).getId() == id
                    && ((HitchPendingOrder) order).getState() > 0 == taken) {
                return i;
            }
        }
        return -1;
    }

    private static String tomorrow(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // %tF gives the date as year-month-day with dashes, the form the trip screen shows before
        // the time.
        return String.format("%tF %s", calendar, time);
    }

    @Test
    public void hitchTabAsksToLogInFirst() {
        // With no login first, the pending row opens the login screen instead of the list.
        openHitchTab("tv_pending");
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void passengerPublishesATripWithItsFareAndVoucher() {
        logIn("13800000091");
        openHitchTab("tv_release");
        // The default of true makes a missing extra fail, so this proves that the passenger screen
        // carries isIdentity false.
        assertFalse(host.top().getIntent().getBooleanExtra("isIdentity", true));
        assertTrue(host.waitUntil(3000, () -> text("from_place").equals("杭州东站")));
        // The checks come in a fixed order, time then count then end, and each confirm made
        // without the next field gives that field's toast.
        host.click("confirm_release");
        assertEquals("请选择出发时间", AppHost.toast());
        host.click("select_clock");
        host.item("lv_day", 0);
        host.item("lv_hour", 0);
        host.click("tv_sure");
        assertEquals("出发时间已过", AppHost.toast());
        // Day row 0 with hour row 0 lay in the past, so the picker stayed open and is reused here
        // without reopening it.
        host.item("lv_day", 1);
        host.item("lv_hour", 7);
        host.item("lv_minute", 5);
        host.click("tv_sure");
        assertEquals("明天 07:50", text("select_clock"));
        host.click("confirm_release");
        assertEquals("请选择人数", AppHost.toast());
        host.click("select_personnel");
        host.item("lv_number", 1);
        assertEquals("2人", text("select_personnel"));
        host.click("confirm_release");
        assertEquals("请选择终点", AppHost.toast());

        // 5.16 km: 8 yuan for 3 km and 1.6 a km more is 11.5, less the 5 yuan voucher
        pickEnd("武林广场");
        assertTrue(host.waitUntil(3000, () -> text("tv_price").equals("行程车费：6.50元")));
        assertEquals("券已抵扣：5.00元", text("tv_vouchers"));
        ((TextView) host.view("tv_price")).setText("");
        // The fare was cleared just above, so the wait below sees a fare computed after the swap;
        // 6.50 in both directions shows that the direction does not change it.
        host.click("reversion");
        assertEquals("武林广场", text("from_place"));
        assertEquals("杭州东站", text("end_place"));
        assertTrue(host.waitUntil(3000, () -> text("tv_price").equals("行程车费：6.50元")));

        host.click("confirm_release");
        // The state text is filled after the trip screen opens, so the wait covers both.
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof TravelRouteActivity && !text("tv_state").isEmpty()));
        assertEquals("等待车主接单", text("tv_state"));
        assertEquals(tomorrow("07:50"), text("tv_time"));
        assertEquals("武林广场", text("tv_start_location"));
        assertEquals("杭州东站", text("tv_end_location"));
        assertEquals("2人  车费：6.50元（券已抵扣5.00元）", text("tv_money"));
    }

    @Test
    public void ownerPublishesARouteTakesAnOrderAndThePassengerSeesTheOwner() {
        logIn("13800009301");
        // Passenger 9301's order and owner 92's route both end at 黄龙体育中心, so the order shows up
        // among the route's matches.
        int order = publish("30.2426,120.1708,河坊街,330102", 1, "黄龙体育中心");
        logIn("13800000092");
        publish("30.24391,120.18257,杭州站,330102", 3, "黄龙体育中心");
        assertTrue(host.top() instanceof OnTheWayActivity);
        assertEquals("明天 08:30", text("tv_time"));
        assertEquals("杭州站", text("tv_start_location"));
        assertEquals("黄龙体育中心", text("tv_end_location"));
        assertTrue(host.waitUntil(3000, () -> row("lv_order", order, false) >= 0));
        host.item("lv_order", row("lv_order", order, false));
        assertTrue(host.waitUntil(3000, () -> "接单成功".equals(AppHost.toast()) && row("lv_order", order, false) < 0));

        logIn("13800009301");
        openHitchTab("tv_pending");
        // The pending list has a header row at position 0, so a real match is above 0.
        assertTrue(host.waitUntil(3000, () -> row("listview", order, true) > 0));
        host.item("listview", row("listview", order, true));
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof TravelRouteActivity && !text("tv_person").isEmpty()));
        assertEquals("车主已接单，待出行", text("tv_state"));
        assertEquals("车主：老王  13800000092  ", text("tv_person"));
    }

    @Test
    public void pendingOrdersComeTenAPageWithLoadMoreAndRefresh() {
        logIn("13800009302");
        AtomicInteger saved = new AtomicInteger();
        for (int i = 0; i < 11; i++) {
            // Saved straight through RequestManager rather than through the screens. Start times
            // are one minute apart (i * 60000 ms) and addresses carry i, so the list order can be
            // checked.
            RequestManager.saveRideOrder(Utils.toInt(GlobalData.getInstance().getUserId()), 4102444800000L + i * 60000,
                    "121.0,31.0", "121.1,31.1", "起点" + i, "终点" + i, 20, 0, 20, 1, "310101",
                    new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData response) {
                            saved.incrementAndGet();
                        }
                    });
        }
        // Only saves that reach onResponse are counted, so all 11 must be answered before the list
        // opens.
        assertTrue(host.waitUntil(3000, () -> saved.get() == 11));
        openHitchTab("tv_pending");
        assertTrue(host.top() instanceof PendingOrderActivity);
        ListView list = host.view("listview");
        // the header row, 10 orders, the footer row
        assertTrue(host.waitUntil(3000, () -> list.getCount() == 12));
        assertEquals("加载更多", text("xlistview_footer"));
        // Position 11 is the footer, so clicking it loads the next page; after that, 13 rows hold
        // all 11 orders, and the footer moves to 12.
        host.item("listview", 11);
        assertTrue(host.waitUntil(3000, () -> list.getCount() == 13));
        // Position 11 now holds the 11th order, 起点10, so the second page continues the first in
        // saved order.
        assertEquals("起点10", ((HitchPendingOrder) list.getItemAtPosition(11)).getStartaddress());
        host.item("listview", 12);
        assertTrue(host.waitUntil(3000, () -> text("xlistview_footer").equals("没有更多了")));
        // Clicking the header row refreshes, back to one page of 10 with more to load.
        host.item("listview", 0);
        assertTrue(host.waitUntil(3000, () -> list.getCount() == 12 && text("xlistview_footer").equals("加载更多")));

        // Row 1 is built straight from the adapter so its status text can be read without opening
        // it.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("待接单", ((TextView) row.findViewById(R.id.tv_statu)).getText().toString());
        host.item("listview", 1);
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof TravelRouteActivity && !text("tv_state").isEmpty()));
        assertEquals("起点0", text("tv_start_location"));
    }

    @Test
    public void ownerArrivesAndSeesTheIncome() {
        logIn("13800009303");
        int order = publish("30.2569,120.1265,杭州植物园,330106", 1, "西溪国家湿地公园");
        logIn("13800000092");
        publish("30.26312,120.1227,浙江大学玉泉校区,330106", 2, "西溪国家湿地公园");
        assertTrue(host.waitUntil(3000, () -> row("lv_order", order, false) >= 0));
        host.item("lv_order", row("lv_order", order, false));
        assertTrue(host.waitUntil(3000, () -> "接单成功".equals(AppHost.toast())));
        // close keeps owner 92 logged in, so the pending list below opens as a driver's.
        host.close();

        openHitchTab("tv_pending");
        assertTrue(host.top().getIntent().getBooleanExtra("isIdentity", false));
        assertTrue(host.waitUntil(3000, () -> row("listview", order, true) > 0));
        host.item("listview", row("listview", order, true));
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof TravelDriverRouteActivity && !text("tv_person").isEmpty()));
        assertEquals("乘客：用户9303  13800009303  1人", text("tv_person"));
        // 6.27 km
        assertEquals("车费：13.20元", text("tv_money"));
        // tv_arrive ends the trip and opens the income screen with the same fare.
        host.click("tv_arrive");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof HitchDriverOrderInfoActivity && !text("tv_money").isEmpty()));
        assertEquals("本单收入：13.20元", text("tv_money"));
        // Back returns to the pending list, where the order reloads with state 3 and now opens the
        // income screen directly.
        host.back();
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof PendingOrderActivity && row("listview", order, true) > 0
                && ((HitchPendingOrder) ((ListView) host.view("listview")).getItemAtPosition(row("listview", order, true))).getState() == 3));
        host.item("listview", row("listview", order, true));
        assertTrue(host.top() instanceof HitchDriverOrderInfoActivity);
    }

    @Test
    public void ownerGivesBackAnOrderThenThePassengerCancelsIt() {
        logIn("13800009304");
        int order = publish("30.1749,120.2912,杭州南站,330109", 1, "杭州奥体中心");
        logIn("13800000092");
        // The same start and end as the order, with one seat.
        publish("30.1749,120.2912,杭州南站,330109", 1, "杭州奥体中心");
        assertTrue(host.waitUntil(3000, () -> row("lv_order", order, false) >= 0));
        host.item("lv_order", row("lv_order", order, false));
        assertTrue(host.waitUntil(3000, () -> "接单成功".equals(AppHost.toast())));
        host.close();
        openHitchTab("tv_pending");
        assertTrue(host.waitUntil(3000, () -> row("listview", order, true) > 0));
        host.item("listview", row("listview", order, true));
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof TravelDriverRouteActivity && !text("tv_person").isEmpty()));
        // On the owner's trip screen, right_btn gives the order back, with the same toast as a
        // cancel.
        host.click("right_btn");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof PendingOrderActivity));
        assertEquals("订单已取消", AppHost.toast());

        logIn("13800009304");
        openHitchTab("tv_pending");
        assertTrue(host.waitUntil(3000, () -> row("listview", order, false) > 0));
        host.item("listview", row("listview", order, false));
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof TravelRouteActivity && !text("tv_state").isEmpty()));
        assertEquals("等待车主接单", text("tv_state"));
        // The empty person text shows that no owner is attached after the give-back.
        assertEquals("", text("tv_person"));
        host.click("right_btn");
        assertTrue(host.waitUntil(3000, () -> text("tv_state").equals("已取消")));
        assertEquals("订单已取消", AppHost.toast());
        // Once the order is cancelled, right_btn is hidden.
        assertEquals(View.GONE, host.top().findViewById(R.id.right_btn).getVisibility());
        host.click("back_btn");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof PendingOrderActivity && row("listview", order, false) < 0));
    }

    @Test
    public void driverAccountWithAnOpenRouteLandsOnTheHitchTabUntilItIsWithdrawn() {
        logIn("13800000093");
        // A route with four seats, so publish lands on OnTheWayActivity and returns the route's
        // priId.
        int route = publish("30.2774,120.1645,西湖文化广场,330105", 4, "湖滨银泰in77");
        host.close();
        MainActivity main = host.start(MainActivity.class);
        // While a route is open, the home screen switches to the hitch tab on its own.
        assertTrue(host.waitUntil(3000, () -> tab(main) instanceof HitchRideFragment));

        host.click("tv_pending");
        assertTrue(host.waitUntil(3000, () -> row("listview", route, false) > 0));
        host.item("listview", row("listview", route, false));
        assertTrue(host.top() instanceof OnTheWayActivity);
        // right_btn on OnTheWayActivity withdraws the route.
        host.click("right_btn");
        assertTrue(host.waitUntil(3000, () -> "撤销成功".equals(AppHost.toast())));
        host.close();
        MainActivity again = host.start(MainActivity.class);
        // A fixed wait instead of waitUntil, because the check is that the tab does not switch.
        host.waitFor(1500);
        assertTrue(tab(again) instanceof SpecialCarFragment);
    }

    private static Fragment tab(MainActivity main) {
        // The fragment currently in the home screen's navigate_container is the tab being shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.navigate_container);
    }
}
