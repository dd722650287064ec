// Stands in for the app's platform server (Api.DOMAIN): 顺风车 — passengers' ride orders and their
// fare, car owners' routes, taking, arriving and cancelling, and the owners' ride income.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HitchMethods {

    /** The fare: START_FEE yuan covers START_KM km of straight-line distance, then KM_FEE a km. */
    static final double START_FEE = 8, START_KM = 3, KM_FEE = 1.6;
    /** An owner is shown the open orders that start within NEAR metres of the route's start and end within NEAR of its end. */
    static final double NEAR = 5000;
    static final int VOUCHER_TYPE = 2;
    static final int TAKEN = 1, ARRIVED = 3, CANCELLED = 8;

    /**
     * A passenger's order (state 0 untaken, 1 taken, 3 arrived, 8 cancelled; a taken order reads 2,
     * on the way, once its time has come) or an owner's route (state 0 published, 1 withdrawn).
     * Locations are "lon,lat".
     */
    static class Trip {
        int id;
        int userId;
        long time;
        String startLocation;
        String endLocation;
        String startAddress;
        String endAddress;
        int peopCount;
        int state;
        // Orders only: the fare, the voucher used, and the owner and route once taken.
        double orderMoney;
        double deducMoney;
        double payMoney;
        int deducId;
        int ownerId;
        int priId;

        int state() {
            return state == TAKEN && System.currentTimeMillis() >= time ? 2 : state;
        }

        /** The fields of the app's HitchPendingOrder, the seats and the time (for sorting). */
        Map<String, Object> row() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", id);
            map.put("state", state());
            map.put("traveltime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
            map.put("startaddress", startAddress);
            map.put("endaddress", endAddress);
            map.put("peopCount", peopCount);
            map.put("time", time);
            return map;
        }
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.methods.put("app/RideOrderApp/countMoneyFreeRide", params -> countMoneyFreeRide(store, params));
        server.methods.put("app/RideOrderApp/saveRideOrder", params -> saveRideOrder(store, params));
        server.methods.put("app/providePathApp/saveProvidePath", params -> saveProvidePath(store, params));
        server.methods.put("app/RideOrderApp/rideOrderListForUser", params -> listForUser(store, params));
        server.methods.put("app/RideOrderApp/rideOrderListForDriver", params -> listForDriver(store, params));
        server.methods.put("app/RideOrderApp/getDriverAndOrder", params -> getDriverAndOrder(store, params));
        server.methods.put("app/RideOrderApp/getUserAndOrder", params -> getUserAndOrder(store, params));
        server.methods.put("app/RideOrderApp/driverOrderList", params -> driverOrderList(store, params));
        server.methods.put("app/providePathApp/takeInOrder", params -> takeInOrder(store, params));
        server.methods.put("app/providePathApp/endPoint", params -> endPoint(store, params));
        server.methods.put("app/RideOrderApp/driverCancelOrder", params -> driverCancelOrder(store, params));
        server.methods.put("app/RideOrderApp/cancelOrder", params -> cancelOrder(store, params));
        server.methods.put("app/providePathApp/updateProvidePathState", params -> updateProvidePathState(store, params));
        server.methods.put("app/RideApp/getRideIncome", params -> BackendServer.ok(
                store.user(BackendServer.intParam(params, "userId")).rideIncomes));
    }

    /** pullPageData's answer while the user has an open hitch order or route, as passenger or owner; else empty. */
    static Map<String, Object> pageData(Store store, int userId) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Trip ride : store.rides) {
            if ((ride.userId == userId || ride.ownerId == userId) && ride.state() <= 2) {
                map.put("orderType", 1);
            }
        }
        for (Trip path : store.paths) {
            if (path.userId == userId && path.state == 0) {
                map.put("orderType", 1);
            }
        }
        return map;
    }

    /** Metres between two "lon,lat" points. */
    private static double distance(String a, String b) {
        String[] p = a.split(","), q = b.split(",");
        return Store.distance(Double.parseDouble(p[1]), Double.parseDouble(p[0]), Double.parseDouble(q[1]), Double.parseDouble(q[0]));
    }

    /** The user's largest unused, unexpired hitch voucher, or null. */
    private static Store.Voucher voucher(Store.User user) {
        Store.Voucher best = null;
        for (Store.Voucher voucher : user.vouchers) {
            if (voucher.state == 0 && voucher.vouchertype == VOUCHER_TYPE && voucher.expireTime > System.currentTimeMillis()
                    && (best == null || voucher.money > best.money)) {
                best = voucher;
            }
        }
        return best;
    }

    private static BackendServer.Reply countMoneyFreeRide(Store store, Map<String, String> params) {
        double km = distance(params.get("startLocation"), params.get("endLocation")) / 1000;
        double orderMoney = Math.round((START_FEE + Math.max(0, km - START_KM) * KM_FEE) * 10) / 10.0;
        Store.Voucher voucher = voucher(store.user(BackendServer.intParam(params, "userId")));
        double deducMoney = voucher == null ? 0 : Math.min(voucher.money, orderMoney);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderMoney", orderMoney);
        data.put("deducMoney", deducMoney);
        data.put("payMoney", Math.round((orderMoney - deducMoney) * 10) / 10.0);
        return BackendServer.ok(data);
    }

    private static Trip trip(List<Trip> trips, Map<String, String> params) {
        Trip trip = new Trip();
        trip.id = trips.size() + 1;
        trip.userId = BackendServer.intParam(params, "userId");
        trip.time = Long.parseLong(params.get("time"));
        trip.startLocation = params.get("startLocation");
        trip.endLocation = params.get("endLocation");
        trip.startAddress = params.get("startAddress");
        trip.endAddress = params.get("endAddress");
        trip.peopCount = BackendServer.intParam(params, "peopCount");
        trips.add(trip);
        return trip;
    }

    /** The quoted fare is kept; a deduction uses up the user's hitch voucher. */
    private static BackendServer.Reply saveRideOrder(Store store, Map<String, String> params) {
        Trip ride = trip(store.rides, params);
        ride.orderMoney = Double.parseDouble(params.get("orderMoney"));
        ride.deducMoney = Double.parseDouble(params.get("deducMoney"));
        ride.payMoney = Double.parseDouble(params.get("payMoney"));
        Store.Voucher voucher = voucher(store.user(ride.userId));
        if (ride.deducMoney > 0 && voucher != null) {
            voucher.state = 1;
            ride.deducId = voucher.id;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", ride.id);
        return new BackendServer.Reply("0", "发布成功", data);
    }

    private static BackendServer.Reply saveProvidePath(Store store, Map<String, String> params) {
        if (!"1".equals(store.user(BackendServer.intParam(params, "userId")).role)) {
            return BackendServer.fail("请先完成车主认证");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("priId", trip(store.paths, params).id);
        return new BackendServer.Reply("0", "发布成功", data);
    }

    /** The rows by time, page (from 1) of pageSize. */
    private static BackendServer.Reply page(List<Map<String, Object>> rows, Map<String, String> params) {
        rows.sort(Comparator.comparing(row -> (Long) row.get("time")));
        int page = BackendServer.intParam(params, "page");
        int pageSize = BackendServer.intParam(params, "pageSize");
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * pageSize));
        return BackendServer.ok(new ArrayList<>(rows.subList(from, Math.max(from, Math.min(rows.size(), page * pageSize)))));
    }

    /** The passenger's orders until paid: untaken, taken, on the way, arrived. */
    private static BackendServer.Reply listForUser(Store store, Map<String, String> params) {
        int userId = BackendServer.intParam(params, "userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Trip ride : store.rides) {
            if (ride.userId == userId && ride.state() <= ARRIVED) {
                rows.add(ride.row());
            }
        }
        return page(rows, params);
    }

    /** The owner's published routes (state 0, id the priId) and the orders taken, until paid. */
    private static BackendServer.Reply listForDriver(Store store, Map<String, String> params) {
        int userId = BackendServer.intParam(params, "userId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Trip path : store.paths) {
            if (path.userId == userId && path.state == 0) {
                rows.add(path.row());
            }
        }
        for (Trip ride : store.rides) {
            if (ride.ownerId == userId && ride.state() <= ARRIVED) {
                rows.add(ride.row());
            }
        }
        return page(rows, params);
    }

    private static Map<String, Object> order(Trip ride) {
        Map<String, Object> map = ride.row();
        map.put("orderMoney", ride.orderMoney);
        map.put("deducMoney", ride.deducMoney);
        map.put("payMoney", ride.payMoney);
        return map;
    }

    /** The passenger's order, with the owner once taken. */
    private static BackendServer.Reply getDriverAndOrder(Store store, Map<String, String> params) {
        Trip ride = store.rides.get(BackendServer.intParam(params, "orderId") - 1);
        Map<String, Object> map = order(ride);
        Store.User owner = store.user(ride.ownerId);
        if (owner != null) {
            map.put("driverName", owner.nickname);
            map.put("driverPhone", owner.phone);
            map.put("carNumber", owner.rideMessage == null ? "" : owner.rideMessage.get("carNumber"));
        }
        return BackendServer.ok(map);
    }

    /** The order the owner took, with its passenger. */
    private static BackendServer.Reply getUserAndOrder(Store store, Map<String, String> params) {
        Trip ride = store.rides.get(BackendServer.intParam(params, "orderId") - 1);
        Map<String, Object> map = order(ride);
        map.put("nickname", store.user(ride.userId).nickname);
        map.put("phone", store.user(ride.userId).phone);
        return BackendServer.ok(map);
    }

    /** Other passengers' untaken orders along the route. */
    private static BackendServer.Reply driverOrderList(Store store, Map<String, String> params) {
        Trip path = store.paths.get(BackendServer.intParam(params, "priId") - 1);
        if (path.state != 0) {
            return BackendServer.fail("行程已撤销");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Trip ride : store.rides) {
            if (ride.state() == 0 && ride.userId != path.userId && distance(ride.startLocation, path.startLocation) <= NEAR
                    && distance(ride.endLocation, path.endLocation) <= NEAR) {
                rows.add(ride.row());
            }
        }
        return BackendServer.ok(rows);
    }

    /** The route's seats must hold the order's passengers besides those already taken. */
    private static BackendServer.Reply takeInOrder(Store store, Map<String, String> params) {
        Trip path = store.paths.get(BackendServer.intParam(params, "priId") - 1);
        Trip ride = store.rides.get(BackendServer.intParam(params, "orderId") - 1);
        if (path.state != 0) {
            return BackendServer.fail("行程已撤销");
        }
        if (ride.state() != 0) {
            return BackendServer.fail("该订单已被接走");
        }
        int seats = path.peopCount - ride.peopCount;
        for (Trip taken : store.rides) {
            if (taken.priId == path.id && taken.state() >= TAKEN && taken.state() <= ARRIVED) {
                seats -= taken.peopCount;
            }
        }
        if (seats < 0) {
            return BackendServer.fail("座位不足");
        }
        ride.state = TAKEN;
        ride.ownerId = path.userId;
        ride.priId = path.id;
        return new BackendServer.Reply("0", "接单成功", null);
    }

    /** The order ends; its fare goes to the owner's income as a ride income entry. */
    private static BackendServer.Reply endPoint(Store store, Map<String, String> params) {
        Trip ride = store.rides.get(BackendServer.intParam(params, "orderId") - 1);
        if (ride.state() != TAKEN && ride.state() != 2) {
            return BackendServer.fail("订单状态已改变");
        }
        ride.state = ARRIVED;
        Store.User owner = store.user(ride.ownerId);
        owner.income += ride.orderMoney;
        Map<String, Object> income = new LinkedHashMap<>();
        income.put("orderId", ride.id);
        income.put("money", ride.orderMoney);
        income.put("addTime", System.currentTimeMillis());
        income.put("startaddress", ride.startAddress);
        income.put("endaddress", ride.endAddress);
        owner.rideIncomes.add(income);
        return new BackendServer.Reply("0", "已到达终点", null);
    }

    /** Before the trip starts the owner gives the order back to the untaken ones. */
    private static BackendServer.Reply driverCancelOrder(Store store, Map<String, String> params) {
        Trip ride = store.rides.get(BackendServer.intParam(params, "orderId") - 1);
        if (ride.state() != TAKEN) {
            return BackendServer.fail("行程已开始，无法取消");
        }
        ride.state = 0;
        ride.ownerId = 0;
        ride.priId = 0;
        return new BackendServer.Reply("0", "订单已取消", null);
    }

    /** Before the trip starts; the order's voucher becomes unused again. */
    private static BackendServer.Reply cancelOrder(Store store, Map<String, String> params) {
        Trip ride = store.rides.get(BackendServer.intParam(params, "orderId") - 1);
        if (ride.state() > TAKEN) {
            return BackendServer.fail("订单无法取消");
        }
        ride.state = CANCELLED;
        for (Store.Voucher voucher : store.user(ride.userId).vouchers) {
            if (voucher.id == ride.deducId) {
                voucher.state = 0;
            }
        }
        return new BackendServer.Reply("0", "订单已取消", null);
    }

    /** Withdraws a published route; orders already taken stay with the owner. */
    private static BackendServer.Reply updateProvidePathState(Store store, Map<String, String> params) {
        Trip path = store.paths.get(BackendServer.intParam(params, "priId") - 1);
        if (path.state != 0) {
            return BackendServer.fail("行程已撤销");
        }
        path.state = 1;
        return new BackendServer.Reply("0", "撤销成功", null);
    }
}
