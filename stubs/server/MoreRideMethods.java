// Stands in for the app's platform server (Api.DOMAIN): 快车, 代驾 and 洗车 orders (price, call, call
// again, cancel), which RideMethods' driver actions then move like the other kinds, the wash price
// list, and the users' messages (one when a driver accepts an order and one when a trip ends).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MoreRideMethods {

    // Order types as OrderAdpter labels them.
    static final int EXPRESS = 0;       // 快车
    static final int GENERATION = 3;    // 代驾
    static final int WASH = 4;          // 洗车: a place, no destination

    static void register(BackendServer server) {
        Store store = server.store;
        // Calling again and cancelling work as for a taxi (RideMethods, registered before).
        BackendServer.Handler repeatCall = server.methods.get("app/taxi/repeatCall");
        BackendServer.Handler cancel = server.methods.get("app/taxi/cancel");
        server.methods.put("app/exprescarp/calcExpress", params -> calc(store, params, EXPRESS));
        server.methods.put("app/exprescarp/callExpress", params -> call(store, params, EXPRESS));
        server.methods.put("app/express/repeatCall", repeatCall);
        server.methods.put("app/express/cancel", cancel);
        server.methods.put("app/generation/calcGeneractionCost", params -> calc(store, params, GENERATION));
        server.methods.put("app/generation/generateOrder", params -> call(store, params, GENERATION));
        server.methods.put("app/generation/noDriverReply", repeatCall);
        server.methods.put("app/generation/cancelOrder", cancel);
        server.methods.put("app/washu/getWashPrice", params -> getWashPrice(store));
        server.methods.put("app/washu/calcWash", params -> calc(store, params, WASH));
        server.methods.put("app/washu/callWashOrder", params -> call(store, params, WASH));
        server.methods.put("app/wash/cancel", cancel);
        server.methods.put("app/message/getMessList", params -> getMessList(store, params));
    }

    /** The seed drivers' and service types' kind of an order type here; null for RideMethods' kinds. */
    static String kind(int orderType) {
        return orderType == EXPRESS ? "express" : orderType == GENERATION ? "generation"
                : orderType == WASH ? "wash" : null;
    }

    /** The fee rule of the kind, for 洗车 the wash chosen (washId). */
    private static Store.CarType type(Store store, Map<String, String> params, int orderType) {
        for (Store.CarType type : store.serviceTypes) {
            if (orderType == WASH ? type.id == BackendServer.intParam(params, "washId") : type.kind.equals(kind(orderType))) {
                return type;
            }
        }
        throw new IllegalArgumentException("washId " + params.get("washId"));
    }

    /** start and end are "lon,lat" (a wash has its place only): the rule's fee for the straight-line km. */
    private static BackendServer.Reply calc(Store store, Map<String, String> params, int orderType) {
        Order order = new Order();
        String[] start = params.get("start").split(",");
        String[] end = params.getOrDefault("end", params.get("start")).split(",");
        order.startlon = Double.parseDouble(start[0]);
        order.startlat = Double.parseDouble(start[1]);
        order.endlon = Double.parseDouble(end[0]);
        order.endlat = Double.parseDouble(end[1]);
        Store.CarType type = type(store, params, orderType);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderMoney", type.startFee + RideMethods.mileageFee(type, RideMethods.km(order)));
        return BackendServer.ok(data);
    }

    /** RideMethods' new order, priced at its end by the kind's rule; a wash's place is also its end. */
    private static BackendServer.Reply call(Store store, Map<String, String> params, int orderType) {
        Store.CarType type = type(store, params, orderType);
        if (orderType == WASH) {
            params.put("endLon", params.get("startLon"));
            params.put("endLat", params.get("startLat"));
        }
        BackendServer.Reply reply = RideMethods.call(store, params, orderType);
        if ("0".equals(reply.code)) {
            store.orders.get(store.orders.size() - 1).carcataId = type.id;
        }
        return reply;
    }

    /** The washes of the seed price list: id, name, price. */
    private static BackendServer.Reply getWashPrice(Store store) {
        List<Map<String, Object>> washes = new ArrayList<>();
        for (Store.CarType type : store.serviceTypes) {
            if ("wash".equals(type.kind)) {
                Map<String, Object> wash = new LinkedHashMap<>();
                wash.put("id", type.id);
                wash.put("name", type.typeName);
                wash.put("price", type.startFee);
                washes.add(wash);
            }
        }
        return BackendServer.ok(washes);
    }

    static void message(Store.User user, String title, String content) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("title", title);
        message.put("content", content);
        message.put("addTime", System.currentTimeMillis());
        user.messages.add(0, message);
    }

    private static BackendServer.Reply getMessList(Store store, Map<String, String> params) {
        Store.User user = store.user(BackendServer.intParam(params, "userId"));
        if (user == null) {
            return BackendServer.fail("用户不存在");
        }
        return BackendServer.ok(new ArrayList<>(user.messages));
    }
}
