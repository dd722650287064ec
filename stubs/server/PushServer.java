// Stands in for the app's platform push server (Api.SOCKET_URL:Api.PORT): one JSON object a line both
// ways, {"method":...,"code":0,"msg":"SUCCESS","con":...}. It remembers each user's connection by its
// login, answers the nearby-driver requests from the seed drivers, pushes beans to a user, and holds the
// driver action that reports a driver's position.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class PushServer {

    // Method names of the lines (the app's CoreService names the same).
    static final String LOGIN = "LOGIN";                    // con {"userId": as the app stores it}
    static final String SPE_UN_DRIVER = "SPE_UN_DRIVER";    // idle special-car drivers, men and women
    static final String SPE_UN_DRIVERN = "SPE_UN_DRIVERN";  // idle special-car women drivers
    static final String TAXI_UN_DRIVER = "TAXI_UN_DRIVER";  // idle taxi drivers
    static final String WAIT_FOR_THE_REPLY = "WAIT_FOR_THE_REPLY";
    static final String ROB_ORDER_SUCCESS = "ROB_ORDER_SUCCESS";
    static final String DRIVER_GRAB_LOCATION = "DRIVER_GRAB_LOCATION";
    static final String DRIVER_LOCATION = "DRIVER_LOCATION";
    static final String START_BILLING = "START_BILLING";
    static final String NOTICE_USER_TO_PAY = "NOTICE_USER_TO_PAY";
    static final String DRIVER_CANCEL_ORDER = "DRIVER_CANCEL_ORDER";
    static final String OFFLINE_NOTICE = "OFFLINE_NOTICE";

    /** Beans the app reads from the top level of the line instead of from con. */
    private static final Set<String> FLAT = Set.of(WAIT_FOR_THE_REPLY, DRIVER_GRAB_LOCATION, DRIVER_LOCATION,
            OFFLINE_NOTICE);

    static final double NEARBY = 5000; // metres around the pickup
    static final String OFFLINE_MESSAGE = "您的账号已在其他设备登录";

    /** One app's socket; userId stays 0 until a login names a user. */
    private static class Client {
        final Socket socket;
        final Writer out;
        int userId;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }
    }

    private final Store store;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final ServerSocket serverSocket;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Map<Integer, Client> byUser = new ConcurrentHashMap<>();

    PushServer(int port, Store store) throws IOException {
        this.store = store;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::acceptLoop, "push-accept");
        thread.setDaemon(true);
        thread.start();
    }

    static void register(BackendServer server) {
        server.driverActions.put("position", params -> server.push.position(params));
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Client client = new Client(serverSocket.accept());
                clients.add(client);
                Thread thread = new Thread(() -> serve(client), "push-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Client client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                BackendServer.log("push " + client.userId + " < " + line);
                receive(client, JsonParser.parseString(line).getAsJsonObject());
            }
        } catch (IOException | RuntimeException e) {
            BackendServer.log("push " + client.userId + " " + e);
        }
        clients.remove(client);
        byUser.remove(client.userId, client);
        close(client);
    }

    private void receive(Client client, JsonObject line) {
        String method = line.get("method").getAsString();
        JsonObject con = line.getAsJsonObject("con");
        if (LOGIN.equals(method)) {
            login(client, con.get("userId").getAsString());
        } else if (SPE_UN_DRIVER.equals(method) || SPE_UN_DRIVERN.equals(method) || TAXI_UN_DRIVER.equals(method)) {
            List<Map<String, Object>> drivers;
            synchronized (store) {
                drivers = nearby(method, con);
            }
            send(client, method, drivers);
        }
    }

    /** A user id that is no number ("" before a login) leaves the connection anonymous. */
    private void login(Client client, String userId) {
        if (userId.matches("\\d+")) {
            client.userId = Integer.parseInt(userId);
            Client before = byUser.put(client.userId, client);
            if (before != null && before != client) {
                Map<String, Object> notice = new LinkedHashMap<>();
                notice.put("message", OFFLINE_MESSAGE);
                send(before, OFFLINE_NOTICE, notice);
            }
        }
        send(client, LOGIN, null);
    }

    /** Idle drivers of the method's kind within NEARBY of con's point, of con's car type if it has an id; null when none. */
    private List<Map<String, Object>> nearby(String method, JsonObject con) {
        double lat = con.get("lat").getAsDouble();
        double lon = con.get("lon").getAsDouble();
        String typeName = null;
        if (con.has("id") && !con.get("id").isJsonNull()) {
            for (Store.CarType type : store.carTypes) {
                if (type.id == con.get("id").getAsInt()) {
                    typeName = type.typeName;
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Driver driver : store.drivers) {
            boolean kind = TAXI_UN_DRIVER.equals(method) ? "taxi".equals(driver.kind)
                    : "special".equals(driver.kind) && (SPE_UN_DRIVER.equals(method) || driver.sex == 0);
            if (kind && (typeName == null || typeName.equals(driver.cartypename))
                    && store.driverOrder(driver.id) == null
                    && Store.distance(lat, lon, driver.lat, driver.lon) <= NEARBY) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("driverId", driver.id);
                item.put("lat", driver.lat);
                item.put("lon", driver.lon);
                list.add(item);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Sends the user's connection one line; con is a bean's con, or for the flat beans (FLAT) its
     * fields. Tells whether the user was connected.
     */
    boolean push(int userId, String method, Object con) {
        Client client = byUser.get(userId);
        return client != null && send(client, method, con);
    }

    private boolean send(Client client, String method, Object con) {
        JsonObject line = new JsonObject();
        line.addProperty("method", method);
        line.addProperty("code", 0);
        line.addProperty("msg", "SUCCESS");
        JsonElement tree = gson.toJsonTree(con);
        if (FLAT.contains(method)) {
            for (Map.Entry<String, JsonElement> field : tree.getAsJsonObject().entrySet()) {
                line.add(field.getKey(), field.getValue());
            }
        } else {
            line.add("con", tree);
        }
        String text = gson.toJson(line);
        BackendServer.log("push " + client.userId + " > " + text);
        try {
            synchronized (client) {
                client.out.write(text + "\n");
                client.out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Driver action "position" (driverId, lat, lon): moves the driver; the passenger of the order the
     * driver serves sees the driver coming (DriverGrabLocation) or, on the trip, the metres and
     * seconds left to the end at 30 km/h (DriverLocation).
     */
    private BackendServer.Reply position(Map<String, String> params) {
        Store.Driver driver = store.driver(BackendServer.intParam(params, "driverId"));
        if (driver == null) {
            return BackendServer.fail("司机不存在");
        }
        driver.lat = Double.parseDouble(params.get("lat"));
        driver.lon = Double.parseDouble(params.get("lon"));
        Order order = store.driverOrder(driver.id);
        if (order != null && order.state <= Order.PICKED_UP) {
            Map<String, Object> grab = new LinkedHashMap<>();
            grab.put("lat", driver.lat);
            grab.put("lon", driver.lon);
            push(order.userId, DRIVER_GRAB_LOCATION, grab);
        } else if (order != null) {
            long distance = Math.round(Store.distance(driver.lat, driver.lon, order.endlat, order.endlon));
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("distance", distance);
            location.put("duration", Math.round(distance / (30 / 3.6)));
            location.put("dlat", String.valueOf(driver.lat));
            location.put("dlon", String.valueOf(driver.lon));
            push(order.userId, DRIVER_LOCATION, location);
        }
        return BackendServer.ok(null);
    }

    private static void close(Client client) {
        try {
            client.socket.close();
        } catch (IOException ignored) {
        }
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Client client : clients) {
            close(client);
        }
    }
}
