/*
 * Pays for, rates and complains about finished special-car trips, and checks the cost detail and
 * OrderDetail2Activity. endedTrip drives a trip through the screens to the unpaid order and
 * returns its id from the driver's end response. order66 and call instead send RequestManager
 * requests directly and wait on their callbacks, so orders exist before OrderDetail2Activity is
 * opened on them.
 */
package com.dalrino.benbenuser;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrino.benbenuser.activity.CostDetailActivity;
import com.dalrino.benbenuser.activity.OnlinePayActivity;
import com.dalrino.benbenuser.activity.OrderDetail2Activity;
import com.dalrino.benbenuser.activity.OrderDetailActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.ridemodule.activity.ComplaintsActivity;
import com.dalrino.benbenuser.util.GlobalData;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying, evaluating and complaining after a special-car trip (杭州站 to 武林广场, 13.56 yuan with driver
 * 王师傅). Seed users 61 (balance 5), 62 (balance 100), 66 and the car owner 67; the others log in anew.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        System.setProperty("benben.location", "30.24391,120.18257,杭州站,330102");
    }

    @After
    public void tearDown() {
        host.close();
        System.clearProperty("benben.location");
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** Logs in from home, calls a 专车 to 武林广场 and plays the driver to the trip's end; the order id. */
    private int endedTrip(String phone) throws JSONException {
        host.start(MainActivity.class);
        host.waitFor(1500);
        host.click("back_btn");
        host.logIn(phone);
        host.click("tv_end_location");
        host.type("et_keyword", "武林广场");
        host.item("lv_place", 0);
        host.click("btn_call");
        assertTrue(host.waitUntil(3000, () -> host.view("tv_right") != null));
        // The id is read after login, so the driver acts for this phone's account.
        String user = "userId=" + GlobalData.getInstance().getUserId();
        AppHost.driver("accept", user);
        assertTrue(host.waitUntil(3000, () -> host.view("driverHeadInfo") != null));
        AppHost.driver("start", user);
        assertTrue(host.waitUntil(3000, () -> "正在为您服务".equals(text("tv_title"))));
        // The end response is kept because its data.orderId is the value returned.
        String end = AppHost.driver("end", user);
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof OrderDetailActivity));
        // A trip that has just ended is unpaid, which is the state the pay tests start from.
        assertEquals("订单状态：未支付", text("tv_order_state"));
        return new JSONObject(end).getJSONObject("data").getInt("orderId");
    }

    /** One of the app's requests, waited for; its data. */
    private JSONObject call(Consumer<HttpUtils.ResultCallback<ResultData>> request) {
        // A one-element array lets the anonymous callback pass the response out; waitUntil polls
        // it for up to 3000 ms and fails the test if nothing arrives.
        ResultData[] answer = new ResultData[1];
        request.accept(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {
                answer[0] = response;
            }
        });
        assertTrue(host.waitUntil(3000, () -> answer[0] != null));
        // Only the response's JSON object is returned, and callers read fields with optInt, which
        // yields 0 if a field is missing.
        return answer[0].getJsonObject();
    }

    /** User 66 calls a 专车 to 武林广场 and the driver acts; the order id. */
    private int order66(String... actions) throws JSONException {
        // Coordinates go longitude first, from the pickup to 武林广场, under the pickup's area code.
        call(cb -> RequestManager.callExpertCar(66, "13800000066", 120.18257, 30.24391, 120.1628, 30.2748, 0, 20,
                "杭州站", "武林广场", -1, 0, 1, "330102", cb));
        // actions needs at least one entry: the first action's response supplies the order id, and
        // later responses are dropped. For example, accept, start, end returns the id from accept.
        int orderId = new JSONObject(AppHost.driver(actions[0], "userId=66")).getJSONObject("data").getInt("orderId");
        for (int i = 1; i < actions.length; i++) {
            AppHost.driver(actions[i], "userId=66");
        }
        return orderId;
    }

    /** OrderDetail2Activity as the order list opens it, once the order is shown. */
    private void orderDetail2(int orderId, String orderType) {
        // Passes the orderId and orderType extras; the wait ends once tv_order_state has text,
        // meaning the order has loaded.
        host.start(OrderDetail2Activity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetail2Activity.class)
                .putExtra("orderId", orderId).putExtra("orderType", orderType));
        assertTrue(host.waitUntil(3000, () -> text("tv_order_state").length() > 0));
    }

    @Test
    public void theBackKeyWaitsForPaymentAShortBalanceIsRefusedCashPaysAndComingBackResetsHome() throws JSONException {
        endedTrip("13800000061");
        host.click("submit_pay");
        // Paying with no method chosen is refused at once, with no request.
        assertEquals("请选择支付方式", AppHost.toast());
        // The back key does not leave an unpaid order.
        host.back();
        assertTrue(host.top() instanceof OrderDetailActivity);
        host.click("checkbox_balance");
        host.click("submit_pay");
        // A balance of 5.00 is below the 13.56 fare, so the balance payment is refused after the
        // request.
        assertTrue(host.waitUntil(3000, () -> "余额不足，当前余额5.00元".equals(AppHost.toast())));
        host.click("checkbox_cash");
        host.click("submit_pay");
        assertTrue(host.waitUntil(3000, () -> "订单状态：已支付".equals(text("tv_order_state"))));
        assertEquals("支付成功", AppHost.toast());
        // Once the order is paid, the evaluation button and the back button appear.
        assertTrue(host.view("submit_evaluation") != null && host.view("back_btn") != null);
        host.back();
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof MainActivity));
        // Coming home after payment leaves the destination reset to its prompt.
        assertEquals("你要去哪儿", text("tv_end_location"));
    }

    @Test
    public void theBalancePaysAndTheEvaluationGoesToTheStandIn() throws JSONException {
        int orderId = endedTrip("13800000062");
        host.click("checkbox_balance");
        host.click("submit_pay");
        assertTrue(host.waitUntil(3000, () -> "订单状态：已支付".equals(text("tv_order_state"))));
        ((RatingBar) host.view("rb_evaluation")).setRating(4);
        host.type("et_content", "车很干净");
        host.click("submit_evaluation");
        assertTrue(host.waitUntil(3000, () -> "评价成功".equals(AppHost.toast())));
        // After a successful evaluation, the text is locked and the submit button is removed.
        assertFalse(host.view("et_content").isEnabled());
        assertNull(host.view("submit_evaluation"));

        // Opened again with type "2", the same order shows the saved rating and text as read-only.
        orderDetail2(orderId, "2");
        assertEquals("车很干净", text("et_content"));
        assertEquals(4, ((RatingBar) host.view("rb_evaluation")).getRating(), 0);
        assertFalse(host.view("rb_evaluation").isEnabled());
    }

    @Test
    public void onlinePayShowsTheAmountAndTheBillingStandInsAnswerUnpaid() throws JSONException {
        endedTrip("13800000631");
        host.click("checkbox_online");
        host.click("submit_pay");
        assertTrue(host.top() instanceof OnlinePayActivity);
        assertEquals("￥13.56", text("tv_balance"));
        host.click("rl_alipay");
        // With the payment app missing, the choice is refused; installing its package through the
        // shadow package manager lets the next click reach a payment attempt that fails.
        assertEquals("请先安装支付宝！或选择其他支付方式！", AppHost.toast());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        host.click("rl_alipay");
        assertTrue(host.waitUntil(3000, () -> "支付失败".equals(AppHost.toast())));
        host.click("rl_weixin");
        assertEquals("请先安装微信！或选择其他支付方式！", AppHost.toast());
        host.back();
        // Leaving online pay returns to the order screen, still unpaid.
        assertEquals("订单状态：未支付", text("tv_order_state"));
    }

    @Test
    public void aComplaintNeedsAReasonAndTextForOtherThenTheStandInAnswers() throws JSONException {
        endedTrip("13800000641");
        host.click("right_btn");
        assertTrue(host.top() instanceof ComplaintsActivity);
        host.click("confirm_btn");
        assertEquals("请选择投诉原因", AppHost.toast());
        // Row 6 is the reason that requires written content; the list is single-choice, so row 0
        // stays unchecked.
        host.item("listview", 6);
        ListView list = host.view("listview");
        assertTrue(((CheckedTextView) list.getAdapter().getView(6, null, list)).isChecked());
        assertFalse(((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());
        host.click("confirm_btn");
        assertEquals("请填写具体的内容", AppHost.toast());
        host.type("et_content", "绕路");
        host.click("confirm_btn");
        // A complete complaint returns to the order screen, and the toast names the driver.
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof OrderDetailActivity));
        assertEquals("已收到您对王师傅的投诉，我们会尽快处理", AppHost.toast());
    }

    @Test
    public void theCostDetailShowsTheFeesAndThePhoneButtonDialsTheDriver() throws JSONException {
        endedTrip("13800000651");
        host.click("ll_cost_detail");
        assertTrue(host.top() instanceof CostDetailActivity);
        String[] ids = {"tv_startmoney", "tv_startmileage", "tv_mileage", "tv_mileagemoney", "tv_waitmoney",
                "tv_ordermoney", "tv_remark", "tv_paymoney"};
        StringBuilder fees = new StringBuilder();
        for (String id : ids) {
            fees.append(text(id)).append(' ');
        }
        // The fees add up: start 12.00 + mileage 1.56 + waiting 0.00 = 13.56, the order and paid
        // amount. The 3.6 km driven is 0.6 km past the 3.0 km start distance.
        assertEquals("起步价：12.00元 起步里程：3.0公里 行驶里程：3.6公里 里程费：1.56元 等待费：0.00元 订单金额：13.56元 "
                + "备注：无 实付金额：13.56元 ", fees.toString());
        host.back();
        host.click("ib_phone");
        // host.outside records the intent sent out of the app; dialing carries the driver's number
        // as a tel: URI.
        assertEquals(Intent.ACTION_DIAL, host.outside.intent.getAction());
        assertEquals("tel:13900000101", host.outside.intent.getDataString());
    }

    @Test
    public void orderDetail2ShowsAnOrderOfEitherKindToPayPaidOrCancelled() throws JSONException {
        // Called before the direct requests below, which run before any screen is started.
        AppHost.server();
        // A saved id makes the app act as seed user 66 with no login.
        GlobalData.getInstance().saveUserId("66");
        int paid = order66("accept", "start", "end");
        orderDetail2(paid, "2");
        assertEquals("订单状态：未支付", text("tv_order_state"));
        host.click("checkbox_cash");
        host.click("submit_pay");
        assertTrue(host.waitUntil(3000, () -> "订单状态：已支付".equals(text("tv_order_state"))));
        host.click("back_btn");
        // This second order is accepted and then cancelled; the paid one is reopened afterwards to
        // show its paid state persisted.
        int cancelled = order66("accept", "cancel");
        orderDetail2(paid, "2");
        assertEquals("订单状态：已支付", text("tv_order_state"));
        assertTrue(host.view("submit_evaluation") != null);
        host.click("back_btn");
        orderDetail2(cancelled, "2");
        assertEquals("订单状态：已取消", text("tv_order_state"));
        // A cancelled order has no cost-detail row.
        assertNull(host.view("ll_cost_detail"));
        host.click("back_btn");

        // Points use the same longitude-first order as the special-car call.
        String from = "121.4737,31.2304", to = "121.5056,31.2453";
        // One hour earlier: 3,600,000 ms before now.
        long time = System.currentTimeMillis() - 3600000;
        // Car owner 67 offers a path, which gives priId, and user 66 books a ride, which gives id.
        // takeInOrder joins the two and arrive ends the trip, leaving an unpaid ride order.
        int priId = call(cb -> RequestManager.saveProvidePath(67, time, from, to, "人民广场", "陆家嘴", 3, cb)).optInt("priId");
        int rideId = call(cb -> RequestManager.saveRideOrder(66, time, from, to, "人民广场", "陆家嘴", 20, 0, 20, 1,
                "310101", cb)).optInt("id");
        call(cb -> RequestManager.takeInOrder(priId, rideId, cb));
        call(cb -> RequestManager.arrive(rideId, cb));
        // Type "1" opens the ride order, which shows the owner's name and 20.00 and has no cash
        // row.
        orderDetail2(rideId, "1");
        assertEquals("订单状态：未支付", text("tv_order_state"));
        assertEquals("老顺 ", text("tv_name"));
        assertEquals("20.00", text("tv_amount"));
        assertNull(host.view("rl_cash"));
    }
}
