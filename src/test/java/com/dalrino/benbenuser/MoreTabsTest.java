/*
 * Walks the fast-car, designated-driver and wash tabs from a fixed pickup, then checks the
 * charge-rules page and the message centre. A location system property fixes the pickup. onTab
 * logs in and picks a tab, and a destination Runnable chooses the end. order then checks the
 * price, cancels, calls again and plays the driver's accept, start and end through AppHost.driver
 * until the pay screen opens.
 */
package com.dalrino.benbenuser;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrino.benbenuser.activity.MessageCenterActivity;
import com.dalrino.benbenuser.activity.OrderDetailActivity;
import com.dalrino.benbenuser.util.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 快车, 代驾 and 洗车 tabs from 杭州站, the charge rules and the message centre. Each test logs in a
 * phone of its own, so its orders and messages stay its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabsTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // The comma-separated pickup; its last field is the area code that the charge-rule URLs
        // below carry.
        System.setProperty("benben.location", "30.24391,120.18257,杭州站,330102");
    }

    @After
    public void tearDown() {
        host.close();
        // Clearing the property stops the pickup from leaking into later tests in the same JVM.
        System.clearProperty("benben.location");
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** Home, logged in with the phone, on the tab once the pickup is geocoded. */
    private void onTab(String phone, String tab) {
        host.start(MainActivity.class);
        host.waitFor(1500);
        host.click("back_btn");
        host.logIn(phone);
        host.click(tab);
        host.waitFor(1500);
    }

    private void toWulinSquare() {
        host.click("tv_end_location");
        host.type("et_keyword", "武林广场");
        // The first suggestion for the keyword becomes the destination.
        host.item("lv_place", 0);
    }

    private void call() {
        host.click("btn_call");
        // tv_right appears only on the waiting screen, so its presence shows the call was placed.
        assertTrue(host.waitUntil(3000, () -> host.view("tv_right") != null));
        assertEquals("等待应答", text("tv_title"));
    }

    /**
     * The price, a call cancelled from the title bar, a call again that the nearest driver of the kind
     * accepts, and the trip ending on the pay screen.
     */
    private void order(String phone, String tab, Runnable destination, String price, String driver, String amount) {
        onTab(phone, tab);
        destination.run();
        // The estimate is read before any call, so it is the price for the route alone.
        assertEquals("预估费用" + price + "元", text("tv_msg_2"));
        call();
        host.click("tv_right");
        // button1 is the dialog's positive button and confirms the cancel.
        host.click("android:id/button1");
        assertTrue(host.waitUntil(3000, () -> "订单已取消".equals(AppHost.toast())));
        // After the cancel, home shows the tabs again, and the destination is chosen anew before
        // the second call.
        assertTrue(host.view("tv_fast_train") != null);
        host.waitFor(1000);
        destination.run();
        call();
        // The driver acts on the order of the user id read after login.
        AppHost.driver("accept", "userId=" + GlobalData.getInstance().getUserId());
        assertTrue(host.waitUntil(3000, () -> host.view("driverHeadInfo") != null));
        assertEquals("等待司机到达", text("tv_title"));
        assertEquals(driver, text("tv_driver_name"));
        AppHost.driver("start", "userId=" + GlobalData.getInstance().getUserId());
        assertTrue(host.waitUntil(3000, () -> "正在为您服务".equals(text("tv_title"))));
        AppHost.driver("end", "userId=" + GlobalData.getInstance().getUserId());
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof OrderDetailActivity));
        assertEquals(amount, text("tv_amount"));
    }

    @Test
    public void aFastCarIsPricedCancelledCalledAgainAndPaidLessTheWelcomeVoucher() {
        // 9.14 − 4.14 = 5.00 is the welcome voucher named in the test, taken off only at payment.
        order("13800000811", "tv_fast_train", this::toWulinSquare, "9.14", "钱师傅", "4.14");
        assertEquals("钱师傅 浙A7E215", text("tv_name"));
    }

    @Test
    public void aDesignatedDriverCostsTheStartFeeWithinTenKilometres() {
        // Here the estimate and the amount due are both 39.00, so nothing is taken off.
        order("13800000812", "tv_designated_driver", this::toWulinSquare, "39.00", "孔师傅", "39.00");
        assertEquals("孔师傅", text("tv_name"));
    }

    @Test
    public void aWashAtThePickupIsPricedFromTheWashChosen() {
        order("13800000813", "tv_wash_car", () -> {
            host.click("tv_end_location");
            assertTrue(host.waitUntil(3000, () -> host.view("android:id/select_dialog_listview") != null));
            // The wash end is row 1 of a dialog list, not a place search.
            host.item("android:id/select_dialog_listview", 1);
        }, "50.00", "冯师傅", "50.00");
        assertEquals("洁车坊洗车店", text("tv_name"));
    }

    @Test
    public void theChargeRulesLoadEachTabsRuleForTheSavedAreaCode() {
        GlobalData.getInstance().saveUserId("8");
        host.start(MainActivity.class);
        host.waitFor(1500);
        host.click("back_btn");
        host.click("tv_accounting_rules");
        String[] tabs = {"tv_special_car", "tv_womain_special_car", "tv_taxi", "tv_hitching_ride"};
        String[] tags = {"special_car", "womain_special_car", "taxi", "hitching_ride"};
        // Parallel with tabs and tags: the rule type each tab's URL asks for, e.g. the taxi tab
        // loads type=6.
        int[] types = {3, 5, 6, 2};
        for (int i = 0; i < tabs.length; i++) {
            host.click(tabs[i]);
            // Each tab shows its rule in a fragment with that tag; its view is a WebView, and the
            // last URL it loaded is checked.
            WebView page = (WebView) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tags[i]).getView();
            assertEquals("http://rides.example/benben/rest/app/commonApp/getChargRule?type=" + types[i] + "&areaCode=330102",
                    shadowOf(page).getLastLoadedUrl());
        }
        // Back steps through the earlier tabs, marking each, and then leaves the page.
        for (int i = tabs.length - 2; i >= 0; i--) {
            // Starting at index 4 − 2 = 2, each back press returns to tab 2, 1 and then 0, and
            // checks that tab's fragment and its theme-coloured label.
            host.back();
            FragmentActivity rules = (FragmentActivity) host.top();
            assertEquals(tags[i], rules.getSupportFragmentManager().findFragmentById(R.id.navigate_car_rule).getTag());
            assertEquals(rules.getResources().getColor(R.color.color_theme), ((TextView) host.view(tabs[i])).getCurrentTextColor());
        }
        // Two more back presses from the first tab are needed before home is on top.
        host.back();
        host.back();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void theMessageCentreListsTheDriversAcceptAndTheTripsEnd() {
        // Paying for this trip adds the message rows checked below.
        order("13800000814", "tv_fast_train", this::toWulinSquare, "9.14", "钱师傅", "4.14");
        host.click("checkbox_cash");
        host.click("submit_pay");
        assertTrue(host.waitUntil(3000, () -> host.view("back_btn") != null));
        host.click("back_btn");
        assertTrue(host.waitUntil(3000, () -> host.view("right_btn") != null));
        host.click("right_btn");
        assertTrue(host.top() instanceof MessageCenterActivity);
        // Waits for two rows: the newer pay-pending message is at position 0 and the accept
        // message at 1.
        assertTrue(host.waitUntil(3000, () -> ((ListView) host.view("listview")).getCount() == 2));
        assertEquals("订单已接单", row(1, R.id.tv_mess_title));
        assertEquals("钱师傅已接单，正在赶来", row(1, R.id.tv_content));
        assertEquals("订单待支付", row(0, R.id.tv_mess_title));
    }

    private String row(int position, int id) {
        ListView list = host.view("listview");
        // Builds the row from the adapter with no recycled view, so it reads the data even for
        // rows that are not laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
