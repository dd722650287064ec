/*
 * Drives the login, side-menu and feedback screens through AppHost, which starts activities,
 * clicks and types into views by id name, waits on async work and reads toasts. GlobalData holds
 * the login state that these screens read, so each test either logs in or saves a user id before
 * it asserts.
 */
package com.dalrino.benbenuser;

import android.widget.TextView;

import com.dalrino.benbenuser.activity.AccountingRulesActivity;
import com.dalrino.benbenuser.activity.AdviceFeedback;
import com.dalrino.benbenuser.activity.LoginActivity;
import com.dalrino.benbenuser.activity.MessageCenterActivity;
import com.dalrino.benbenuser.activity.MyOrderActivity;
import com.dalrino.benbenuser.activity.MyWalletActivity;
import com.dalrino.benbenuser.activity.PersonalInfoActivity;
import com.dalrino.benbenuser.util.GlobalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginMenuFeedbackTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Closing the host after every test keeps one test's screens out of the next test's
        // activity stack.
        host.close();
    }

    @Test
    public void logInFromTheHomeLeftButtonThenTheMenuShowsTheNickname() {
        host.start(MainActivity.class);
        // While logged out, both title-bar buttons on home open LoginActivity; the checks before
        // any typing cover the right button and then the left.
        host.click("right_btn");
        assertTrue(host.top() instanceof LoginActivity);
        host.back();
        host.click("back_btn");
        assertTrue(host.top() instanceof LoginActivity);
        host.type("et_phone", "13800000077");
        host.click("btn_code");
        // The code is fetched from the server only after the sent toast, so it exists by then.
        assertTrue(host.waitUntil(3000, () -> "验证码已发送".equals(AppHost.toast())));
        host.type("et_code", AppHost.server().smsCode("13800000077"));
        host.click("btn_login");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof MainActivity));
        // host.finished is the LoginActivity that closed; this checks the result code it set.
        assertEquals(104, shadowOf(host.finished).getResultCode());
        assertEquals("13800000077", GlobalData.getInstance().getPhone());
        assertEquals(GlobalData.getInstance().getUserId(), GlobalData.getInstance().getLoginMessage().get("userId"));

        // Once logged in, the same two buttons open the message centre and the side menu instead.
        host.click("right_btn");
        assertTrue(host.top() instanceof MessageCenterActivity);
        host.back();
        host.click("back_btn");
        assertTrue(MainActivity.slidingMenu.isMenuShowing());
        // The expected nickname ends with the last four digits of the phone just used.
        assertEquals("用户0077", ((TextView) host.view("tv_nickname")).getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongCode() {
        host.start(LoginActivity.class);
        host.click("btn_login");
        // An empty phone is refused at once, so the toast is read with no wait.
        assertEquals("请输入手机号", AppHost.toast());
        host.type("et_phone", "13800000078");
        host.click("btn_login");
        host.waitFor(500);
        assertEquals("请输入验证码", AppHost.toast());
        host.type("et_code", "123456");
        host.click("btn_login");
        // Only the wrong code goes to the server, hence the wait; the user id stays empty because
        // no login happened.
        assertTrue(host.waitUntil(3000, () -> "验证码错误".equals(AppHost.toast())));
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals("", GlobalData.getInstance().getUserId());
    }

    @Test
    public void eachMenuRowOpensItsScreenOrLoginWhenLoggedOut() {
        host.start(MainActivity.class);
        MainActivity.slidingMenu.toggle();
        // rows and screens are parallel arrays: entry i is the view clicked and the activity it
        // should open. Both the head picture and the info row lead to PersonalInfoActivity.
        String[] rows = {"iv_head", "tv_personal_info", "tv_my_order", "tv_my_wallet", "tv_accounting_rules", "tv_advice_feedback"};
        Class<?>[] screens = {PersonalInfoActivity.class, PersonalInfoActivity.class, MyOrderActivity.class,
                MyWalletActivity.class, AccountingRulesActivity.class, AdviceFeedback.class};
        for (String row : rows) {
            host.click(row);
            // The row id is the assertion message, so a failure names the row.
            assertEquals(row, LoginActivity.class, host.top().getClass());
            host.back();
        }
        // Saving a user id alone makes the menu treat the user as logged in; no server login takes
        // place.
        GlobalData.getInstance().saveUserId("1");
        for (int i = 0; i < rows.length; i++) {
            host.click(rows[i]);
            assertEquals(rows[i], screens[i], host.top().getClass());
            // Finishing the screen and pausing puts home back on top before the next row is
            // clicked.
            host.top().finish();
            host.waitFor(100);
        }
    }

    @Test
    public void feedbackCountsRefusesEmptySendsAndKeepsTheTextOnAnError() {
        GlobalData.getInstance().saveUserId("1");
        host.start(MainActivity.class);
        MainActivity.slidingMenu.toggle();
        host.click("tv_advice_feedback");
        host.click("right_btn");
        assertEquals("请输入反馈内容", AppHost.toast());
        host.type("et_advice", "   ");
        // The three spaces count as three characters, so 200 − 3 = 197 remain.
        assertEquals("还可以输入197字", ((TextView) host.view("tv_residue")).getText().toString());
        host.click("right_btn");
        // Blank text passes the local empty check but is refused after a wait, and the screen
        // keeps the spaces that were typed.
        assertTrue(host.waitUntil(3000, () -> "反馈内容不能为空".equals(AppHost.toast())));
        assertTrue(host.top() instanceof AdviceFeedback);
        assertEquals("   ", ((TextView) host.view("et_advice")).getText().toString());
        host.type("et_advice", "司机很准时");
        host.click("right_btn");
        assertTrue(host.waitUntil(3000, () -> host.top() instanceof MainActivity));
        assertEquals("感谢您的反馈", AppHost.toast());
    }
}
