// Stands in for the app's platform server (Api.DOMAIN): the wallet (income, balance and recharge
// balance, recharge rules and recharge orders, withdrawals, points, vouchers) and the user's order list
// of every kind.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class WalletMethods {

    /** A points entry (the app's ScoreDetail). */
    static class Score {
        String reason;
        int score;
        long addTime;
    }

    /** A withdrawal (the app's WithdrawalRecord): state 0 in review, 1 done, 2 rejected. */
    static class Withdrawal {
        long applyTime;
        double money;
        int state;
    }

    /** A recharge order: state 0 unpaid, 1 paid (only a successful pay call marks it paid). */
    static class Recharge {
        int userId;
        String outTradeNo;
        String subject;
        double money;
        int state;
        long addTime;
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.methods.put("app/user/getUserIncome", params -> getUserIncome(store, params));
        server.methods.put("app/user/getRecharge", params -> BackendServer.ok(store.rechargeRules));
        server.methods.put("app/recharge/rechargeHandle", params -> rechargeHandle(store, params));
        server.methods.put("app/recharge/getRechargeRecord", params -> getRechargeRecord(store, params));
        server.methods.put("app/withdrawals/applyWithdrawals", params -> applyWithdrawals(store, params));
        server.methods.put("app/withdrawals/getWithdRecord", params -> BackendServer.ok(user(store, params).withdrawals));
        server.methods.put("app/integral/getUserIntegral", params -> BackendServer.ok(user(store, params).scores));
        server.methods.put("app/uvoucher/getUserVoucher", params -> BackendServer.ok(user(store, params).vouchers));
        server.methods.put("app/userOrder/getUserOrder", params -> getUserOrder(store, params));
        server.methods.put("app/userOrder/deleteOrder", params -> deleteOrder(store, params));
    }

    /** A new user's welcome: 10 points and a 5 yuan 快车 voucher for 30 days. */
    static void welcome(Store.User user) {
        Score score = new Score();
        score.reason = "新用户注册";
        score.score = 10;
        score.addTime = System.currentTimeMillis();
        user.scores.add(score);
        Store.Voucher voucher = new Store.Voucher();
        voucher.id = 1000 + user.userId;
        voucher.money = 5;
        voucher.vouchertype = 0;
        voucher.expireTime = score.addTime + 30L * 24 * 3600 * 1000;
        user.vouchers.add(voucher);
    }

    private static Store.User user(Store store, Map<String, String> params) {
        return store.user(BackendServer.intParam(params, "userId"));
    }

    private static BackendServer.Reply getUserIncome(Store store, Map<String, String> params) {
        Store.User user = user(store, params);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("income", user.income);
        data.put("balance", user.balance);
        data.put("recharge", user.recharge);
        return BackendServer.ok(data);
    }

    /** A new unpaid recharge order of money yuan (role "0", a user, is the only role here). */
    private static BackendServer.Reply rechargeHandle(Store store, Map<String, String> params) {
        Recharge recharge = new Recharge();
        recharge.userId = BackendServer.intParam(params, "userId");
        recharge.money = Double.parseDouble(params.get("money"));
        recharge.subject = "平台充值";
        recharge.addTime = System.currentTimeMillis();
        recharge.outTradeNo = String.format("CZ%tY%<tm%<td%06d", new Date(), store.recharges.size() + 1);
        store.recharges.add(recharge);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalFee", recharge.money);
        data.put("subject", recharge.subject);
        data.put("outTradeNo", recharge.outTradeNo);
        return BackendServer.ok(data);
    }

    private static BackendServer.Reply getRechargeRecord(Store store, Map<String, String> params) {
        List<Recharge> rows = new ArrayList<>();
        for (Recharge recharge : store.recharges) {
            if (recharge.userId == BackendServer.intParam(params, "userId")) {
                rows.add(recharge);
            }
        }
        return BackendServer.ok(rows);
    }

    /** Up to the user's income, which the withdrawal leaves at once; it waits for review (state 0). */
    private static BackendServer.Reply applyWithdrawals(Store store, Map<String, String> params) {
        Store.User user = user(store, params);
        double money = Double.parseDouble(params.get("money"));
        if (money <= 0) {
            return BackendServer.fail("请输入提现金额");
        }
        if (money > user.income) {
            return BackendServer.fail(String.format(Locale.CHINA, "提现金额不能超过收入%.2f元", user.income));
        }
        user.income -= money;
        Withdrawal withdrawal = new Withdrawal();
        withdrawal.applyTime = System.currentTimeMillis();
        withdrawal.money = money;
        user.withdrawals.add(withdrawal);
        return new BackendServer.Reply("0", "提现申请已提交，等待审核", null);
    }

    /** One row of the app's Order: orderType "0"–"7" as OrderAdpter reads it, state as the order's kind keeps it. */
    private static Map<String, Object> row(int orderId, int priId, long addTime, String startAdd, String endAdd,
                                           int state, int orderType) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("orderId", orderId);
        row.put("priId", priId);
        row.put("addTime", addTime);
        row.put("startAdd", startAdd);
        row.put("endAdd", endAdd);
        row.put("state", state);
        row.put("orderType", String.valueOf(orderType));
        return row;
    }

    /**
     * The user's special-car and taxi orders, hitch orders as passenger (type 1) and as owner (type 7,
     * with the published routes: orderId -1, priId the route), newest first, less those deleted.
     */
    private static BackendServer.Reply getUserOrder(Store store, Map<String, String> params) {
        int userId = BackendServer.intParam(params, "userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order order : store.orders) {
            if (order.userId == userId) {
                rows.add(row(order.orderId, 0, order.ordertime, order.startAdd, order.endAdd, order.state, order.orderType));
            }
        }
        for (HitchMethods.Trip ride : store.rides) {
            if (ride.userId == userId) {
                rows.add(row(ride.id, ride.priId, ride.time, ride.startAddress, ride.endAddress, ride.state(), 1));
            }
            if (ride.ownerId == userId) {
                rows.add(row(ride.id, ride.priId, ride.time, ride.startAddress, ride.endAddress, ride.state(), 7));
            }
        }
        for (HitchMethods.Trip path : store.paths) {
            if (path.userId == userId && path.state == 0) {
                rows.add(row(-1, path.id, path.time, path.startAddress, path.endAddress, 0, 7));
            }
        }
        rows.removeIf(row -> store.deletedOrders.contains(row.get("orderType") + ":" + row.get("orderId")));
        rows.sort(Comparator.comparing(row -> -(Long) row.get("addTime")));
        return BackendServer.ok(rows);
    }

    /** Only a finished order (6 to evaluate, 7 done, 8 cancelled) leaves the list. */
    private static BackendServer.Reply deleteOrder(Store store, Map<String, String> params) {
        int orderId = BackendServer.intParam(params, "orderId");
        String orderType = params.get("orderType");
        int state = "1".equals(orderType) || "7".equals(orderType) ? store.rides.get(orderId - 1).state()
                : store.orders.get(orderId - 1).state;
        if (state < 6) {
            return BackendServer.fail("订单未完成，不能删除");
        }
        store.deletedOrders.add(orderType + ":" + orderId);
        return new BackendServer.Reply("0", "删除成功", null);
    }
}
