// Stands in for the app's platform server (Api.DOMAIN): one taxi or special-car order of the backend
// stand-in, and the flat object pullPageData answers for it.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

class Order {

    // States as the app reads them (pullPageData, order list); after TO_PAY come 6 paid, 7 finished,
    // 8 cancelled.
    static final int WAITING = 0;       // waiting for a driver
    static final int ACCEPTED = 1;      // a driver took it and is on the way
    static final int PICKED_UP = 2;     // the driver reached the passenger
    static final int BILLING = 3;       // the trip is running
    static final int ENDED = 4;         // the driver ended the trip
    static final int TO_PAY = 5;        // fees computed, unpaid
    static final int PAID = 6;          // paid, the driver not yet evaluated
    static final int EVALUATED = 7;     // 已评价
    static final int CANCELLED = 8;     // by the passenger or the driver

    static final int WAIT_TIME = 2 * 60 * 1000; // ms a passenger waits before the no-driver dialog

    int orderId;
    String ordernum;
    int userId;
    int orderType;                      // 2 专车, 6 出租车, 8 女士专车; 0 快车, 3 代驾, 4 洗车 (MoreRideMethods)
    int otype;
    int state;
    long ordertime;
    int waitTime;                       // ms, from the setting benben.wait.time (default WAIT_TIME)
    String startAdd;
    String endAdd;
    double startlat;
    double startlon;
    double endlat;
    double endlon;

    // Special car only: the chosen car type and the driver sex asked for.
    int carcataId;
    int sex;
    // The voucher the order uses (0 for none) and its amount.
    int deducId;
    double voucher;

    // The driver, once one accepted (0 before).
    int driverId;

    // Fees, once the trip ended.
    double startmoney;
    double startmileage;
    double mileage;
    double mileagemoney;
    double waitmoney;
    double ordermoney;
    double deducmoney;
    double paymoney;
    String remark;

    /**
     * The flat object the app parses as WaitForTheReply (state 0), RobOrderSuccessRsp.ConBean (1, 2),
     * StartBillingRsp.ConBean (3, 4) or NoticeUserToPay.ConBean (5).
     */
    Map<String, Object> pageData(Store.Driver driver, long now) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("state", state);
        map.put("orderType", orderType);
        map.put("otype", otype);
        map.put("orderId", orderId);
        map.put("ordernum", ordernum);
        map.put("startAdd", startAdd);
        map.put("endAdd", endAdd);
        map.put("startlat", startlat);
        map.put("startlon", startlon);
        map.put("endlat", endlat);
        map.put("endlon", endlon);
        if (state == WAITING) {
            map.put("ordertime", ordertime);
            map.put("currentTime", now);
            map.put("waitTime", waitTime);
            return map;
        }
        map.put("driverId", driver.id);
        map.put("dname", driver.name);
        map.put("dphone", driver.phone);
        map.put("carnum", driver.carnum);
        map.put("cartypename", driver.cartypename);
        map.put("companyName", driver.companyName);
        map.put("mername", driver.companyName);
        map.put("score", driver.score);
        map.put("orderCount", driver.orderCount);
        if (state == ACCEPTED || state == PICKED_UP) {
            // km from the driver to the passenger, one decimal
            map.put("distance", Math.round(Store.distance(driver.lat, driver.lon, startlat, startlon) / 100) / 10.0);
        } else if (state == BILLING || state == ENDED) {
            // metres and seconds to the end point, at 30 km/h
            long dur = Math.round(Store.distance(driver.lat, driver.lon, endlat, endlon));
            map.put("dur", dur);
            map.put("time", Math.round(dur / (30 / 3.6)));
        } else {
            map.put("startmoney", startmoney);
            map.put("startmileage", startmileage);
            map.put("mileage", mileage);
            map.put("mileagemoney", mileagemoney);
            map.put("waitmoney", waitmoney);
            map.put("ordermoney", ordermoney);
            map.put("deducmoney", deducmoney);
            map.put("paymoney", paymoney);
            map.put("remark", remark);
        }
        return map;
    }
}
