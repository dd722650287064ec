// Stands in for the app's platform server (Api.DOMAIN): the in-memory state of the backend stand-in,
// filled from the seed data in /server/seed.json.
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    // Seed data (field names are the keys of seed.json).
    String startPage;
    String platPhone;
    List<CarType> carTypes = new ArrayList<>();
    /** The fee rules of 快车, 代驾 and each wash (kind "wash": startFee is its price), MoreRideMethods. */
    List<CarType> serviceTypes = new ArrayList<>();
    List<RechargeRule> rechargeRules = new ArrayList<>();
    List<Driver> drivers = new ArrayList<>();
    List<User> users = new ArrayList<>();

    // Live state.
    transient Map<Integer, User> usersById = new HashMap<>();
    transient Map<String, User> usersByPhone = new HashMap<>();
    transient List<Order> orders = new ArrayList<>();
    /** 顺风车: passengers' orders and owners' routes (HitchMethods), each id its place in the list from 1. */
    transient List<HitchMethods.Trip> rides = new ArrayList<>();
    transient List<HitchMethods.Trip> paths = new ArrayList<>();
    /** Uploaded files by their stored name, served under /static/. */
    transient Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone, until it is used. */
    transient Map<String, String> smsCodes = new HashMap<>();
    /** Recharge orders (WalletMethods) and the orders users deleted from their list, as "orderType:orderId". */
    transient List<WalletMethods.Recharge> recharges = new ArrayList<>();
    transient Set<String> deletedOrders = new HashSet<>();
    /** Evaluations by order number and complaints (PayMethods), the fields as the app sent them. */
    transient Map<String, Map<String, String>> evaluations = new HashMap<>();
    transient List<Map<String, String>> complaints = new ArrayList<>();

    static Store load() {
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/server/seed.json"),
                StandardCharsets.UTF_8)) {
            Store store = new Gson().fromJson(reader, Store.class);
            for (User user : store.users) {
                store.usersById.put(user.userId, user);
                store.usersByPhone.put(user.phone, user);
            }
            return store;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    User user(int userId) {
        return usersById.get(userId);
    }

    Driver driver(int driverId) {
        for (Driver driver : drivers) {
            if (driver.id == driverId) {
                return driver;
            }
        }
        return null;
    }

    /** The user's latest order that is not yet paid, finished or cancelled, or null. */
    Order currentOrder(int userId) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.userId == userId && order.state <= Order.TO_PAY) {
                return order;
            }
        }
        return null;
    }

    /** The order the driver has accepted and not yet ended, or null when the driver is idle. */
    Order driverOrder(int driverId) {
        for (Order order : orders) {
            if (order.driverId == driverId && order.state >= Order.ACCEPTED && order.state <= Order.ENDED) {
                return order;
            }
        }
        return null;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static class User {
        int userId;
        String phone;
        String nickname;
        String headUrl;
        String sex;
        String autograph;
        String role;
        String isauth;
        double income;
        double balance;
        /** 充值余额: what the user's paid recharges brought in. */
        double recharge;
        String onlinestate;
        String username;
        int isTriver;
        List<Voucher> vouchers = new ArrayList<>();
        /** The car owner's certification (saveRideMessage), null until sent. */
        transient Map<String, String> rideMessage;
        transient List<String> feedbacks = new ArrayList<>();
        /** A car owner's income entries from hitch orders (orderId, money, addTime, startaddress, endaddress). */
        transient List<Map<String, Object>> rideIncomes = new ArrayList<>();
        /** Points entries and withdrawals (WalletMethods). */
        transient List<WalletMethods.Score> scores = new ArrayList<>();
        transient List<WalletMethods.Withdrawal> withdrawals = new ArrayList<>();
        /** The message centre's messages (title, content, addTime), newest first. */
        transient List<Map<String, Object>> messages = new ArrayList<>();

        /** The fields of the app's login map: balance a number, isTriver an int, the rest strings. */
        Map<String, Object> loginMap(String platPhone) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("userId", String.valueOf(userId));
            map.put("phone", phone);
            map.put("nickname", nickname);
            map.put("headUrl", headUrl);
            map.put("sex", sex);
            map.put("autograph", autograph);
            map.put("role", role);
            map.put("isauth", isauth);
            map.put("income", String.valueOf(income));
            map.put("balance", balance);
            map.put("onlinestate", onlinestate);
            map.put("username", username);
            map.put("isTriver", isTriver);
            map.put("platPhone", platPhone);
            return map;
        }
    }

    /** A car type with its price rule: startFee covers startMileage km, then kmFee per km, minuteFee per waiting minute. */
    static class CarType {
        int id;
        String brandName;
        String typeName;
        String kind;
        double startFee;
        double startMileage;
        double kmFee;
        double minuteFee;
    }

    /** A voucher: money yuan off an order of vouchertype (1 专车, 2 顺风车, 6 出租车, 8 女士专车), state 0 unused, 1 used. */
    static class Voucher {
        int id;
        double money;
        int state;
        int vouchertype;
        long expireTime;
    }

    static class RechargeRule {
        String rulename;
        String explains;
    }

    /** A driver; kind is "special", "taxi" or a kind of MoreRideMethods, sex 0 = woman, 1 = man. */
    static class Driver {
        int id;
        String name;
        int sex;
        String kind;
        String carnum;
        String cartypename;
        String companyName;
        String phone;
        double score;
        int orderCount;
        double lat;
        double lon;
    }
}
