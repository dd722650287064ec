// Stands in for the app's platform server (Api.DOMAIN): paying an order from the balance or in cash, the
// pay data that the Alipay and WeChat stand-ins take (for an order or a recharge), evaluating the driver,
// an order's details and complaints.
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class PayMethods {

    /** The merchant's WeChat pay account: the app id the app registers, the merchant number and signing key. */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_PARTNER_ID = "1900000109";
    private static final String WX_KEY = "benben-stand-in";

    /** A special-car or taxi order, or a hitch order (numbered "SF" and its id), in the app's order states. */
    private static class Bill {
        final Order order;
        final HitchMethods.Trip ride;

        Bill(Order order, HitchMethods.Trip ride) {
            this.order = order;
            this.ride = ride;
        }

        String ordernum() {
            return order != null ? order.ordernum : String.format("SF%06d", ride.id);
        }

        /** An arrived hitch order (3) waits to be paid (5). */
        int state() {
            return order != null ? order.state : ride.state() == HitchMethods.ARRIVED ? Order.TO_PAY : ride.state();
        }

        void state(int state) {
            if (order != null) {
                order.state = state;
            } else {
                ride.state = state;
            }
        }
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.methods.put("app/pay/getPayInfo", params -> getPayInfo(store, params));
        server.methods.put("app/cash/cashPay", params -> cashPay(store, params));
        server.methods.put("app/evaluate/addEvaluate", params -> addEvaluate(store, params));
        server.methods.put("app/userOrder/getOrderDetails", params -> getOrderDetails(server, params));
        server.methods.put("app/complaint/addComplaint", params -> addComplaint(store, params));
    }

    private static Bill bill(Store store, String ordernum) {
        for (Order order : store.orders) {
            if (order.ordernum.equals(ordernum)) {
                return new Bill(order, null);
            }
        }
        for (HitchMethods.Trip ride : store.rides) {
            if (new Bill(null, ride).ordernum().equals(ordernum)) {
                return new Bill(null, ride);
            }
        }
        return null;
    }

    /** orderType "1" is a hitch order; the others (2, 6, 8) are in the orders. */
    private static Bill bill(Store store, int orderId, String orderType) {
        return "1".equals(orderType) ? new Bill(null, store.rides.get(orderId - 1))
                : new Bill(store.orders.get(orderId - 1), null);
    }

    /**
     * payType "2" pays an order from the user's balance; "0" (Alipay) and "1" (WeChat) answer the pay
     * data for an unpaid order or recharge, which stays unpaid until a pay call succeeds.
     */
    private static BackendServer.Reply getPayInfo(Store store, Map<String, String> params) {
        String orderNum = params.get("orderNum");
        String payType = params.get("payType");
        Bill bill = bill(store, orderNum);
        double money = -1;
        if (bill != null && bill.state() == Order.TO_PAY) {
            money = bill.order != null ? bill.order.paymoney : bill.ride.payMoney;
        } else if (!"2".equals(payType)) {
            for (WalletMethods.Recharge recharge : store.recharges) {
                if (recharge.outTradeNo.equals(orderNum) && recharge.state == 0) {
                    money = recharge.money;
                }
            }
        }
        if (money < 0) {
            return BackendServer.fail("订单不存在或已支付");
        }
        if ("2".equals(payType)) {
            Store.User user = store.user(bill.order != null ? bill.order.userId : bill.ride.userId);
            if (user.balance < money) {
                return BackendServer.fail(String.format(Locale.CHINA, "余额不足，当前余额%.2f元", user.balance));
            }
            user.balance = Math.round((user.balance - money) * 100) / 100.0;
            bill.state(Order.PAID);
            return new BackendServer.Reply("0", "支付成功", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        String amount = String.format(Locale.CHINA, "%.2f", money);
        if ("0".equals(payType)) {
            data.put("orderInfo", "out_trade_no=" + orderNum + "&subject=" + params.get("subject") + "&body="
                    + params.get("body") + "&total_amount=" + amount);
        } else {
            data.put("appid", WX_APP_ID);
            data.put("partnerid", WX_PARTNER_ID);
            data.put("prepayid", "wx" + orderNum + amount.replace(".", ""));
            data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("package", "Sign=WXPay");
            data.put("sign", sign(data));
        }
        return BackendServer.ok(data);
    }

    /** MD5 of the fields in name order and the key, upper-case hex. */
    private static String sign(Map<String, Object> data) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> field : new TreeMap<>(data).entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append("key=").append(WX_KEY)
                    .toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The passenger pays the driver in cash; the order is paid. */
    private static BackendServer.Reply cashPay(Store store, Map<String, String> params) {
        Bill bill = bill(store, params.get("ordernum"));
        if (bill == null || bill.state() != Order.TO_PAY) {
            return BackendServer.fail("订单不存在或已支付");
        }
        bill.state(Order.PAID);
        return new BackendServer.Reply("0", "支付成功", null);
    }

    /** A paid order's evaluation (score, content) is kept; the order is done (已评价). */
    private static BackendServer.Reply addEvaluate(Store store, Map<String, String> params) {
        Bill bill = bill(store, BackendServer.intParam(params, "orderId"), params.get("orderType"));
        if (bill.state() != Order.PAID) {
            return BackendServer.fail(bill.state() == Order.EVALUATED ? "订单已评价" : "订单未支付");
        }
        store.evaluations.put(bill.ordernum(), params);
        bill.state(Order.EVALUATED);
        return new BackendServer.Reply("0", "评价成功", null);
    }

    /** The app's OrderDetail of an order in any state: fees, driver (a hitch order's car owner), evaluation. */
    private static BackendServer.Reply getOrderDetails(BackendServer server, Map<String, String> params) {
        Store store = server.store;
        Bill bill = bill(store, Integer.parseInt(params.get("orderId")), params.get("orderType"));
        Order order = bill.order;
        Map<String, Object> map;
        if (order != null) {
            map = order.driverId == 0 ? new LinkedHashMap<>() : RideMethods.pageData(server, order);
            map.put("gordernum", map.get("orderCount"));
            map.put("orderId", order.orderId);
            map.put("orderType", order.orderType);
            map.put("otype", order.otype);
            map.put("totalFee", order.paymoney);
            map.put("startmoney", order.startmoney);
            map.put("startmileage", order.startmileage);
            map.put("mileage", order.mileage);
            map.put("mileagemoney", order.mileagemoney);
            map.put("waitmoney", order.waitmoney);
            map.put("ordermoney", order.ordermoney);
            map.put("deducmoney", order.deducmoney);
            map.put("remark", order.remark);
        } else {
            map = owner(store, bill.ride.ownerId);
            map.put("orderId", bill.ride.id);
            map.put("orderType", 1);
            map.put("totalFee", bill.ride.payMoney);
            map.put("ordermoney", bill.ride.orderMoney);
            map.put("deducmoney", bill.ride.deducMoney);
        }
        map.put("ordernum", bill.ordernum());
        map.put("orderState", bill.state());
        Map<String, String> evaluation = store.evaluations.get(bill.ordernum());
        if (evaluation != null) {
            map.put("escore", Integer.parseInt(evaluation.get("score")));
            map.put("content", evaluation.get("content"));
        }
        return BackendServer.ok(map);
    }

    /** A hitch order's car owner as its driver: score the mean of the owner's evaluations (5 without), orders taken. */
    private static Map<String, Object> owner(Store store, int ownerId) {
        Map<String, Object> map = new LinkedHashMap<>();
        Store.User owner = store.user(ownerId);
        if (owner == null) {
            return map;
        }
        double scores = 0;
        int evaluated = 0;
        int taken = 0;
        for (HitchMethods.Trip ride : store.rides) {
            Map<String, String> evaluation = store.evaluations.get(new Bill(null, ride).ordernum());
            taken += ride.ownerId == ownerId ? 1 : 0;
            if (ride.ownerId == ownerId && evaluation != null) {
                scores += Integer.parseInt(evaluation.get("score"));
                evaluated++;
            }
        }
        map.put("driverId", ownerId);
        map.put("dname", owner.nickname);
        map.put("dphone", owner.phone);
        map.put("headUrl", owner.headUrl);
        map.put("carnum", owner.rideMessage == null ? "" : owner.rideMessage.get("carNumber"));
        map.put("cartypename", owner.rideMessage == null ? "" : owner.rideMessage.get("brandName")
                + owner.rideMessage.get("typeName"));
        map.put("score", evaluated == 0 ? 5 : scores / evaluated);
        map.put("gordernum", taken);
        return map;
    }

    /** Kept as sent, against the order's driver (coverId), whose name the answer gives. */
    private static BackendServer.Reply addComplaint(Store store, Map<String, String> params) {
        int coverId = BackendServer.intParam(params, "coverId");
        Bill bill = bill(store, BackendServer.intParam(params, "orderId"), params.get("orderType"));
        int driverId = bill.order != null ? bill.order.driverId : bill.ride.ownerId;
        if (coverId != driverId || driverId == 0) {
            return BackendServer.fail("该订单没有此司机");
        }
        store.complaints.add(params);
        String name = bill.order != null ? store.driver(driverId).name : store.user(driverId).nickname;
        return new BackendServer.Reply("0", "已收到您对" + name + "的投诉，我们会尽快处理", null);
    }
}
