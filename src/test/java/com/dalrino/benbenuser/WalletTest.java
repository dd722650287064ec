/*
 * Drives the wallet, recharge, withdrawal, points, vouchers, income, record and order screens
 * through AppHost, with seeded users and with users it creates and logs in itself, and checks the
 * texts, toasts and top screen that result. wallet() and host.start() open a screen for the user
 * id saved in GlobalData. call() runs one RequestManager request and blocks until its callback
 * answers, which lets ownerIncome() and the order test build server-side history before any screen
 * opens. rows(), row() and checked() read list and RecyclerView content straight from adapters and
 * view holders. Each test gets its own AppHost, which tearDown() closes.
 */
package com.dalrino.benbenuser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrino.benbenuser.activity.IncomeDetailActivity;
import com.dalrino.benbenuser.activity.LoginActivity;
import com.dalrino.benbenuser.activity.MyOrderActivity;
import com.dalrino.benbenuser.activity.MyWalletActivity;
import com.dalrino.benbenuser.activity.OrderDetail2Activity;
import com.dalrino.benbenuser.activity.RechargeActivity;
import com.dalrino.benbenuser.activity.RechargeOrWithdrawalRecordActivity;
import com.dalrino.benbenuser.activity.ScoreDetailActivity;
import com.dalrino.benbenuser.activity.VouchersActivity;
import com.dalrino.benbenuser.activity.WithdrawalActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.ridemodule.activity.HitchDriverOrderInfoActivity;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The wallet, its screens and the order list. Seed users 71 (wallet figures) and 73 (income to
 * withdraw), 74 a hitch passenger; the other tests log in users of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Shared start and end of every hitch route these tests post, in the same "a,b" coordinate
     * form RequestManager takes.
     */
    private static final String FROM = "121.4737,31.2304", TO = "121.5056,31.2453";
    /**
     * JUnit builds a new test instance for each test, so each test runs on a fresh host.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs after every test, including one that failed, so a host is never left open.
     */
    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The view must be a TextView or the cast throws; the text is copied out as a String.
     */
    private String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    /**
     * Three amounts joined by single spaces, in the order tv_amount, tv_balance, tv_rebalance; for
     * user 71 this is "￥120.00 ￥30.00 ￥50.00".
     */
    private String figures() {
        return text("tv_amount") + " " + text("tv_balance") + " " + text("tv_rebalance");
    }

    private void wallet(String userId) {
        // The id is saved before the screen starts, so the screen opens as that user.
        GlobalData.getInstance().saveUserId(userId);
        host.start(MyWalletActivity.class);
        // An empty tv_amount is taken to mean the figures have not loaded; the test fails if they
        // are not there within 3000 ms.
        assertTrue(host.waitUntil(3000, () -> !text("tv_amount").isEmpty()));
    }

    /** A new user through the login screen; the user's id. */
    private int logIn(String phone) {
        host.start(LoginActivity.class);
        host.logIn(phone);
        // The id the login left in GlobalData, turned into an int.
        return Utils.toInt(GlobalData.getInstance().getUserId());
    }

    /** One of the app's requests, waited for; its answer. */
    private ResultData call(Consumer<HttpUtils.ResultCallback<ResultData>> request) {
        // One-element array because the anonymous callback can only capture effectively final
        // locals, yet it has to hand back a value.
        ResultData[] answer = new ResultData[1];
        request.accept(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {
                answer[0] = response;
            }
        });
        // Only onResponse is overridden, so a request that never answers, or answers null, leaves
        // the slot empty and fails here after 3 s.
        assertTrue(host.waitUntil(3000, () -> answer[0] != null));
        return answer[0];
    }

    /** The user becomes a car owner, takes passenger 74's ride (20 yuan) on a route of its own and arrives. */
    private void ownerIncome(int owner) {
        // The ride starts one hour before now.
        long time = System.currentTimeMillis() - 3600000;
        call(cb -> RequestManager.saveRideMessage(owner, "钱多多", "330102199001011234", "浙A12345", "大众", "帕萨特", cb));
        // The path id priId from this response is what takeInOrder later pairs with the
        // passenger's order; optInt gives 0 if the key is missing.
        int priId = call(cb -> RequestManager.saveProvidePath(owner, time, FROM, TO, "人民广场", "陆家嘴", 3, cb))
                .getJsonObject().optInt("priId");
        // Passenger 74 books 20 yuan on the same route, and the order id comes back as "id".
        int orderId = call(cb -> RequestManager.saveRideOrder(74, time, FROM, TO, "人民广场", "陆家嘴", 20, 0, 20, 1,
                "310101", cb)).getJsonObject().optInt("id");
        // Take, then arrive: the order has to be taken before arrive is called.
        call(cb -> RequestManager.takeInOrder(priId, orderId, cb));
        call(cb -> RequestManager.arrive(orderId, cb));
    }

    /** The shown texts of the list's rows, by the given view ids, absent or empty ones left out. */
    private List<String> rows(int... ids) {
        // Rows come from adapter.getView with no recycled view, so every row is read, including
        // ones off screen, and the list never needs a layout pass.
        ListView list = host.view("listview");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list.getAdapter().getView(i, null, list), ids));
        }
        return rows;
    }

    private static String row(View row, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            TextView view = row.findViewById(id);
            // Skips views that are missing, not VISIBLE (GONE or INVISIBLE) or empty. For example,
            // tv_amount "- ￥40.00" and tv_statu "审核中" give "- ￥40.00 审核中".
            if (view != null && view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                texts.append(texts.length() > 0 ? " " : "").append(view.getText());
            }
        }
        return texts.toString();
    }

    private boolean checked(int position) {
        RecyclerView recycler = host.view("rv_recharge");
        // Measures at 1080 px wide and at most 1920 px high, then lays out, so the RecyclerView
        // creates view holders; a position that is not bound after this has no holder, and the
        // line below throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return ((CheckBox) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void theWalletShowsItsFiguresAgainAfterEachScreenItOpens() {
        // User 71's seeded wallet.
        wallet("71");
        String[] opens = {"btn_withdrawal", "btn_recharge", "rl_score", "rl_vouchers", "rl_detail", "rl_record"};
        List<Class<?>> screens = Arrays.asList(WithdrawalActivity.class, RechargeActivity.class, ScoreDetailActivity.class,
                VouchersActivity.class, IncomeDetailActivity.class, RechargeOrWithdrawalRecordActivity.class);
        for (int i = 0; i < opens.length; i++) {
            assertEquals("￥120.00 ￥30.00 ￥50.00", figures());
            ((TextView) host.view("tv_amount")).setText("");
            host.click(opens[i]);
            // opens and screens are paired by index.
            assertEquals(screens.get(i), host.top().getClass());
            host.click("back_btn");
            assertTrue(opens[i], host.waitUntil(3000, () -> host.top() instanceof MyWalletActivity && !text("tv_amount").isEmpty()));
        }
        assertEquals("￥120.00 ￥30.00 ￥50.00", figures());
    }

    @Test
    public void rechargeChoosesAPresetOrATypedAmountOfAtLeastTenThenAsksForThePayApp() {
        wallet("71");
        host.click("btn_recharge");
        // Waits for the recharge screen to show a ￥50.00 balance (the wallet's third figure) and
        // four preset amounts.
        assertTrue(host.waitUntil(3000, () -> "￥50.00".equals(text("tv_current_balance"))
                && ((RecyclerView) host.view("rv_recharge")).getAdapter().getItemCount() == 4));
        // The first preset starts out checked, and typing any amount unchecks it.
        assertTrue(checked(0));
        host.type("et_input", "5");
        assertFalse(checked(0));
        host.click("rl_alipay");
        // 5 is under the minimum of 10, so it is refused before any pay app is tried.
        assertEquals("最低充值10元", AppHost.toast());
        // With the input cleared and no preset checked, there is no amount to recharge.
        host.type("et_input", "");
        host.click("rl_weixin");
        assertEquals("请选择充值金额", AppHost.toast());
        // Picks preset 1, which then counts as the chosen amount.
        host.item("rv_recharge", 1);
        assertTrue(checked(1));
        host.click("rl_alipay");
        // No pay app (TPayUtil) is installed here.
        assertEquals("请先安装支付宝！或选择其他支付方式！", AppHost.toast());
        // A typed 20 is accepted and reaches the check for the pay app.
        host.type("et_input", "20");
        host.click("rl_weixin");
        assertEquals("请先安装微信！或选择其他支付方式！", AppHost.toast());
        host.click("back_btn");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof MyWalletActivity && !text("tv_amount").isEmpty()));
        assertEquals("￥120.00 ￥30.00 ￥50.00", figures());
    }

    @Test
    public void aWithdrawalWaitsForReviewAndMoreThanTheIncomeIsRefused() {
        // User 73 has 100.00 of income, which the refusal message below quotes.
        wallet("73");
        host.click("btn_withdrawal");
        host.click("btn_submit");
        assertTrue(host.waitUntil(3000, () -> "请输入提现金额".equals(AppHost.toast())));
        host.type("et_money", "150");
        host.click("btn_submit");
        // 150 is more than the 100.00 income, so it is refused.
        assertTrue(host.waitUntil(3000, () -> "提现金额不能超过收入100.00元".equals(AppHost.toast())));
        host.type("et_money", "40");
        host.click("btn_submit");
        // 40 is accepted and the app goes back to the wallet, where the amount reads 100 − 40 =
        // ￥60.00.
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof MyWalletActivity && "￥60.00".equals(text("tv_amount"))));
        assertEquals("提现申请已提交，等待审核", AppHost.toast());
        host.click("rl_record");
        // The record screen shows the withdrawal as a single row that is still under review.
        assertTrue(host.waitUntil(3000, () -> rows(R.id.tv_amount, R.id.tv_statu).equals(Arrays.asList("- ￥40.00 审核中"))));
    }

    @Test
    public void pointsVouchersIncomeAndRecordsListWhatTheUserHas() {
        // A fresh user, so nothing but the history built below shows up.
        int me = logIn("13800000075");
        ownerIncome(me);
        call(cb -> RequestManager.applyWithdrawals(me, 5, cb));
        call(cb -> RequestManager.rechargeHandle(me, 100, "0", cb));
        wallet(String.valueOf(me));
        // 20 of ride income minus the 5 withdrawn gives ￥15.00; the 100 recharge is left unpaid,
        // so both other figures stay at ￥0.00.
        assertEquals("￥15.00 ￥0.00 ￥0.00", figures());
        String[] opens = {"rl_score", "rl_vouchers", "rl_detail", "rl_record", "tv_recharge"};
        // Expected single row for each opened screen, in the same order as opens.
        String[] shown = {"新用户注册 +10分", "快车券 ￥5 仅限快车服务使用", "+ ￥20.00", "- ￥5.00 审核中", "+ ￥100.00 待支付"};
        for (int i = 0; i < opens.length; i++) {
            host.click(opens[i]);
            String row = shown[i];
            // The listview may not exist yet right after the click, so that is checked first;
            // comparing against a one-element list also requires exactly one row.
            assertTrue(row, host.waitUntil(3000, () -> host.view("listview") != null
                    && rows(R.id.tv_voucher_style, R.id.tv_amount, R.id.tv_instructions, R.id.tv_statu).equals(Arrays.asList(row))));
            // The first three screens go back to the wallet. rl_record does not, so tv_recharge is
            // clicked on the record screen, and the loop ends there.
            if (i < 3) {
                host.back();
            }
        }
    }

    @Test
    public void myOrdersShowEachKindWithItsButtonsDeleteAFinishedOneAndOpenThePayScreens() {
        // Builds five orders: the owner-side pair from ownerIncome, a 10-yuan hitch ride of the
        // user's own, a taxi that is called and then cancelled, and an expert car taken through to
        // its end.
        int me = logIn("13800000076");
        ownerIncome(me);
        call(cb -> RequestManager.saveRideOrder(me, System.currentTimeMillis() - 1800000, FROM, TO, "人民广场", "外滩",
                10, 0, 10, 1, "310101", cb));
        String taxi = call(cb -> RequestManager.callTaxi(me, "13800000076", "杭州站", "武林广场", 120.18257, 30.24391,
                120.1628, 30.2748, "330102", cb)).getJsonObject().optString("ordernum");
        call(cb -> RequestManager.cancelTaxi(1, taxi, cb));
        call(cb -> RequestManager.callExpertCar(me, "13800000076", 120.18257, 30.24391, 120.1628, 30.2748, 0, 20,
                "杭州站", "武林广场", -1, 0, 1, "330102", cb));
        // The driver steps go in this order: accept, start, end.
        for (String action : new String[]{"accept", "start", "end"}) {
            AppHost.driver(action, "userId=" + me);
        }
        GlobalData.getInstance().saveUserId(String.valueOf(me));
        host.start(MyOrderActivity.class);
        int[] ids = {R.id.tv_typle, R.id.tv_statu, R.id.tv_start_location, R.id.tv_delete, R.id.tv_cancel, R.id.tv_pay};
        // Waits for all five orders, whose rows are listed newest kind first in the assertion
        // below.
        assertTrue(host.waitUntil(3000, () -> rows(ids).size() == 5));
        assertEquals(Arrays.asList("专车·乘客 待支付 杭州站 去支付", "出租车·乘客 已取消 杭州站 删除订单",
                "顺风车·乘客 发布中 人民广场 取消订单", "顺风车·车主 待支付 人民广场 去支付", "顺风车·车主 发布中 人民广场 取消订单"), rows(ids));

        // The list is taken once; its adapter reflects the delete, so the later getView calls use
        // the new positions.
        ListView list = host.view("listview");
        // Row 1 is the cancelled taxi, the only row with a delete button.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delete).performClick();
        assertTrue(host.waitUntil(3000, () -> rows(ids).size() == 4 && "删除成功".equals(AppHost.toast())));
        // After the delete, row 0 is the expert-car order waiting for payment.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_pay).performClick();
        // Gives the click time to open the next screen before the top is checked.
        host.waitFor(100);
        assertTrue(host.top() instanceof OrderDetail2Activity);
        host.click("back_btn");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof MyOrderActivity && rows(ids).size() == 4));
        // Index 2 is now the owner's hitch order that is waiting for payment.
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_pay).performClick();
        host.waitFor(100);
        assertTrue(host.top() instanceof HitchDriverOrderInfoActivity);
    }
}
