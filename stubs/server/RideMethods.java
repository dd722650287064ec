// Stands in for the app's platform server (Api.DOMAIN): calling a special car (专车, 女士专车) or a
// taxi (price, call, call again, cancel), the driver's page, and what a driver's app would send
// (accept, start billing, end the trip, cancel), each pushed to the passenger as its bean.
package server;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class RideMethods {

    private static final String DRIVER_PICTURE = "driver.png";

    static void register(BackendServer server) {
        Store store = server.store;
        server.methods.put("app/expert/user/calcSpecialPrice", params -> calcSpecialPrice(store, params));
        server.methods.put("app/expert/user/callExpertCar", params -> call(store, params,
                BackendServer.intParam(params, "sex") == 1 ? 2 : 8));
        server.methods.put("app/expert/repeatCall", params -> repeatCall(store, params));
        server.methods.put("app/expert/cancelOrder", params -> cancel(store, params));
        server.methods.put("app/taxicarp/callTaxi", params -> call(store, params, 6));
        server.methods.put("app/taxi/repeatCall", params -> repeatCall(store, params));
        server.methods.put("app/taxi/cancel", params -> cancel(store, params));
        server.methods.put("app/driver/personal.center", params -> personalCenter(server, params));
        server.driverActions.put("accept", params -> accept(server, params));
        server.driverActions.put("start", params -> start(server, params));
        server.driverActions.put("end", params -> end(server, params));
        server.driverActions.put("cancel", params -> driverCancel(server, params));
    }

    /** The flat object of pullPageData and of the pushed beans: the order's, plus the driver's picture. */
    static Map<String, Object> pageData(BackendServer server, Order order) {
        Map<String, Object> map = order.pageData(server.store.driver(order.driverId), System.currentTimeMillis());
        if (order.state != Order.WAITING) {
            map.put("headUrl", "http://127.0.0.1:" + server.httpPort() + "/static/" + DRIVER_PICTURE);
        }
        return map;
    }

    // ---- Prices ----

    /**
     * Special-car type -1 (none chosen) is 舒适型 (1); a taxi order uses the taxi type; the kinds of
     * MoreRideMethods their service type (carcataId).
     */
    static Store.CarType carType(Store store, Order order) {
        for (Store.CarType type : MoreRideMethods.kind(order.orderType) != null ? store.serviceTypes : store.carTypes) {
            if (order.orderType == 6 ? "taxi".equals(type.kind) : type.id == order.carcataId) {
                return type;
            }
        }
        throw new IllegalArgumentException("carcataId " + order.carcataId);
    }

    /** Straight-line km between the order's points, one decimal. */
    static double km(Order order) {
        return Math.round(Store.distance(order.startlat, order.startlon, order.endlat, order.endlon) / 100) / 10.0;
    }

    /** startFee covers startMileage km, then kmFee per km; cents. */
    static double mileageFee(Store.CarType type, double km) {
        return Math.round(Math.max(0, km - type.startMileage) * type.kmFee * 100) / 100.0;
    }

    /** The user's largest unused, unexpired voucher of that type, or null (also for no user). */
    private static Store.Voucher bestVoucher(Store.User user, int vouchertype) {
        if (user == null) {
            return null;
        }
        Store.Voucher best = null;
        for (Store.Voucher voucher : user.vouchers) {
            if (voucher.state == 0 && voucher.vouchertype == vouchertype && voucher.expireTime > System.currentTimeMillis()
                    && (best == null || voucher.money > best.money)) {
                best = voucher;
            }
        }
        return best;
    }

    /** start and end are "lon,lat"; voucher and deducId are those of the user's best voucher (0 without). */
    private static BackendServer.Reply calcSpecialPrice(Store store, Map<String, String> params) {
        Order order = new Order();
        String[] start = params.get("start").split(",");
        String[] end = params.get("end").split(",");
        order.startlon = Double.parseDouble(start[0]);
        order.startlat = Double.parseDouble(start[1]);
        order.endlon = Double.parseDouble(end[0]);
        order.endlat = Double.parseDouble(end[1]);
        order.orderType = 2;
        order.carcataId = specialType(BackendServer.intParam(params, "carcataId"));
        Store.CarType type = carType(store, order);
        Store.Voucher voucher = bestVoucher(store.user(BackendServer.intParam(params, "userId")),
                BackendServer.intParam(params, "sex") == 1 ? 1 : 8);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderMoney", type.startFee + mileageFee(type, km(order)));
        data.put("voucher", voucher == null ? 0 : voucher.money);
        data.put("deducId", voucher == null ? 0 : voucher.id);
        return BackendServer.ok(data);
    }

    private static int specialType(int carcataId) {
        return carcataId == -1 ? 1 : carcataId;
    }

    // ---- The passenger's calls ----

    /**
     * A new order waiting for a driver (orderType 2 专车, 8 女士专车, 6 出租车, or MoreRideMethods'
     * kinds); a special car takes
     * its voucher (deducId) now. Nothing is pushed: the answer starts the app's waiting timer.
     */
    static BackendServer.Reply call(Store store, Map<String, String> params, int orderType) {
        Store.User user = store.user(BackendServer.intParam(params, "userId"));
        if (user == null) {
            return BackendServer.fail("请先登录");
        }
        if (store.currentOrder(user.userId) != null) {
            return BackendServer.fail("您还有未完成的订单");
        }
        Order order = new Order();
        order.orderId = store.orders.size() + 1;
        order.ordernum = String.format("%tY%<tm%<td%06d", new Date(), order.orderId);
        order.userId = user.userId;
        order.orderType = orderType;
        order.state = Order.WAITING;
        order.ordertime = System.currentTimeMillis();
        order.waitTime = Integer.getInteger("benben.wait.time", Order.WAIT_TIME);
        order.startAdd = params.get("startLocation");
        order.endAdd = params.get("endLocation");
        order.startlon = Double.parseDouble(params.get("startLon"));
        order.startlat = Double.parseDouble(params.get("startLat"));
        order.endlon = Double.parseDouble(params.get("endLon"));
        order.endlat = Double.parseDouble(params.get("endLat"));
        if (orderType == 2 || orderType == 8) {
            order.carcataId = specialType(BackendServer.intParam(params, "carcataId"));
            order.sex = BackendServer.intParam(params, "sex");
            for (Store.Voucher voucher : user.vouchers) {
                if (voucher.id == BackendServer.intParam(params, "deducId") && voucher.state == 0) {
                    voucher.state = 1;
                    order.deducId = voucher.id;
                    order.voucher = voucher.money;
                }
            }
        }
        store.orders.add(order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ordernum", order.ordernum);
        data.put("waitTime", order.waitTime);
        return BackendServer.ok(data);
    }

    private static Order byNumber(Store store, String ordernum) {
        for (Order order : store.orders) {
            if (order.ordernum.equals(ordernum)) {
                return order;
            }
        }
        return null;
    }

    /** The wait starts again. */
    private static BackendServer.Reply repeatCall(Store store, Map<String, String> params) {
        Order order = byNumber(store, params.get("orderNum"));
        if (order == null || order.state != Order.WAITING) {
            return BackendServer.fail("订单已不在等待应答");
        }
        order.ordertime = System.currentTimeMillis();
        return BackendServer.ok(null);
    }

    /** Before the trip starts; the order's voucher becomes unused again. */
    private static BackendServer.Reply cancel(Store store, Map<String, String> params) {
        Order order = byNumber(store, params.get("orderNum"));
        if (order == null || order.state > Order.PICKED_UP) {
            return BackendServer.fail("订单无法取消");
        }
        cancelled(store, order);
        return new BackendServer.Reply("0", "订单已取消", null);
    }

    private static void cancelled(Store store, Order order) {
        order.state = Order.CANCELLED;
        for (Store.Voucher voucher : store.user(order.userId).vouchers) {
            if (voucher.id == order.deducId) {
                voucher.state = 0;
            }
        }
    }

    /** The driver's page (role: 0 special car, 4 taxi; the driver is found by id). */
    private static BackendServer.Reply personalCenter(BackendServer server, Map<String, String> params) {
        Store.Driver driver = server.store.driver(BackendServer.intParam(params, "driverId"));
        if (driver == null) {
            return BackendServer.fail("司机不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("driverId", driver.id);
        data.put("dname", driver.name);
        data.put("headUrl", "http://127.0.0.1:" + server.httpPort() + "/static/" + DRIVER_PICTURE);
        data.put("carnum", driver.carnum);
        data.put("cartypename", driver.cartypename);
        data.put("companyName", driver.companyName);
        data.put("score", driver.score);
        data.put("orderCount", driver.orderCount);
        return BackendServer.ok(data);
    }

    // ---- Driver actions ----

    /** The order named by orderNum, else the user's (userId) current order, else the driver's (driverId). */
    private static Order order(Store store, Map<String, String> params) {
        if (params.containsKey("orderNum")) {
            return byNumber(store, params.get("orderNum"));
        }
        if (params.containsKey("userId")) {
            return store.currentOrder(BackendServer.intParam(params, "userId"));
        }
        return store.driverOrder(BackendServer.intParam(params, "driverId"));
    }

    /** The idle driver of the order's kind (women only for 女士专车, the chosen car type) nearest the pickup. */
    private static Store.Driver nearestIdle(Store store, Order order) {
        Store.Driver nearest = null;
        double best = Double.MAX_VALUE;
        String serviceKind = MoreRideMethods.kind(order.orderType);
        for (Store.Driver driver : store.drivers) {
            boolean kind = serviceKind != null ? serviceKind.equals(driver.kind)
                    : order.orderType == 6 ? "taxi".equals(driver.kind) : "special".equals(driver.kind)
                    && (order.orderType == 2 || driver.sex == 0)
                    && carType(store, order).typeName.equals(driver.cartypename);
            double distance = Store.distance(order.startlat, order.startlon, driver.lat, driver.lon);
            if (kind && store.driverOrder(driver.id) == null && distance < best) {
                nearest = driver;
                best = distance;
            }
        }
        return nearest;
    }

    /** accept (orderNum | userId, driverId optional): ROB_ORDER_SUCCESS, then DRIVER_GRAB_LOCATION. */
    private static BackendServer.Reply accept(BackendServer server, Map<String, String> params) {
        Store store = server.store;
        Order order = params.containsKey("orderNum") ? byNumber(store, params.get("orderNum"))
                : store.currentOrder(BackendServer.intParam(params, "userId"));
        if (order == null || order.state != Order.WAITING) {
            return BackendServer.fail("没有等待应答的订单");
        }
        Store.Driver driver = params.containsKey("driverId")
                ? store.driver(BackendServer.intParam(params, "driverId")) : nearestIdle(store, order);
        if (driver == null || store.driverOrder(driver.id) != null) {
            return BackendServer.fail("没有空闲的司机");
        }
        order.driverId = driver.id;
        order.state = Order.ACCEPTED;
        MoreRideMethods.message(store.user(order.userId), "订单已接单", driver.name + "已接单，正在赶来");
        Map<String, Object> page = pageData(server, order);
        server.push.push(order.userId, PushServer.ROB_ORDER_SUCCESS, page);
        Map<String, Object> grab = new LinkedHashMap<>();
        grab.put("lat", driver.lat);
        grab.put("lon", driver.lon);
        server.push.push(order.userId, PushServer.DRIVER_GRAB_LOCATION, grab);
        return BackendServer.ok(page);
    }

    /** start: the driver has the passenger on board; billing starts (START_BILLING). */
    private static BackendServer.Reply start(BackendServer server, Map<String, String> params) {
        Order order = order(server.store, params);
        if (order == null || (order.state != Order.ACCEPTED && order.state != Order.PICKED_UP)) {
            return BackendServer.fail("没有待开始的行程");
        }
        order.state = Order.BILLING;
        Map<String, Object> page = pageData(server, order);
        server.push.push(order.userId, PushServer.START_BILLING, page);
        return BackendServer.ok(page);
    }

    /**
     * end: the trip is over; the fees of the trip's straight-line distance (pickup to destination) by the
     * car type's rule, less the voucher (a special car's own, a taxi's or 快车's best unused one of its kind),
     * and the order waits to be paid (NOTICE_USER_TO_PAY).
     */
    private static BackendServer.Reply end(BackendServer server, Map<String, String> params) {
        Store store = server.store;
        Order order = order(store, params);
        if (order == null || order.state != Order.BILLING) {
            return BackendServer.fail("没有进行中的行程");
        }
        if (order.orderType == 6 || order.orderType == 0) {
            Store.Voucher voucher = bestVoucher(store.user(order.userId), order.orderType);
            if (voucher != null) {
                voucher.state = 1;
                order.deducId = voucher.id;
                order.voucher = voucher.money;
            }
        }
        Store.CarType type = carType(store, order);
        order.mileage = km(order);
        order.startmoney = type.startFee;
        order.startmileage = type.startMileage;
        order.mileagemoney = mileageFee(type, order.mileage);
        order.waitmoney = 0;
        order.ordermoney = order.startmoney + order.mileagemoney + order.waitmoney;
        order.deducmoney = Math.min(order.voucher, order.ordermoney);
        order.paymoney = Math.round((order.ordermoney - order.deducmoney) * 100) / 100.0;
        order.remark = "";
        order.state = Order.TO_PAY;
        MoreRideMethods.message(store.user(order.userId), "订单待支付", String.format("本次费用%.2f元，请及时支付", order.paymoney));
        Map<String, Object> page = pageData(server, order);
        server.push.push(order.userId, PushServer.NOTICE_USER_TO_PAY, page);
        return BackendServer.ok(page);
    }

    /** cancel: the driver gives the order up before the trip (DRIVER_CANCEL_ORDER). */
    private static BackendServer.Reply driverCancel(BackendServer server, Map<String, String> params) {
        Order order = order(server.store, params);
        if (order == null || (order.state != Order.ACCEPTED && order.state != Order.PICKED_UP)) {
            return BackendServer.fail("没有可取消的订单");
        }
        cancelled(server.store, order);
        server.push.push(order.userId, PushServer.DRIVER_CANCEL_ORDER, null);
        return new BackendServer.Reply("0", "订单已取消", null);
    }
}
