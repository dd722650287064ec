/*
 * Keeps one TCP connection whose frames are newline-terminated JSON lines and bridges it to
 * EventBus. onCreate registers for events and connects. Each new connection is subscribed for
 * input, sends a login line, and then flushes lines queued while offline. Incoming lines are
 * routed by their method: login replies become ConnectSuccessful, known methods are parsed into
 * their bean, and others are dropped. All writes and connection swaps share the `pending` lock
 * with onDestroy, which keeps outgoing order and stops a late connection from outliving the
 * service.
 */
package com.dalrino.benbenuser.netty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalrino.benbenuser.eventbus.ReConnectNetty;
import com.dalrino.benbenuser.netty.nettybean.ConnectSuccessful;
import com.dalrino.benbenuser.netty.nettybean.DriverCancelOrder;
import com.dalrino.benbenuser.netty.nettybean.DriverGrabLocation;
import com.dalrino.benbenuser.netty.nettybean.DriverLocation;
import com.dalrino.benbenuser.netty.nettybean.DriverPositionListRsp;
import com.dalrino.benbenuser.netty.nettybean.MessageEvent;
import com.dalrino.benbenuser.netty.nettybean.NoticeUserToPay;
import com.dalrino.benbenuser.netty.nettybean.OfflineNotice;
import com.dalrino.benbenuser.netty.nettybean.RobOrderSuccessRsp;
import com.dalrino.benbenuser.netty.nettybean.StartBillingRsp;
import com.dalrino.benbenuser.netty.nettybean.WaitForTheReply;
import com.dalrino.benbenuser.request.Api;
import com.dalrino.benbenuser.util.GlobalData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.util.CharsetUtil;
import io.reactivex.netty.RxNetty;
import io.reactivex.netty.channel.ObservableConnection;
import io.reactivex.netty.pipeline.PipelineConfigurator;
import rx.functions.Action1;

/**
 * 长连接: 一行一个JSON对象 {"method":...,"code":0,"msg":"SUCCESS","con":...}。
 * 连接后先发登录，收到的消息按method转成对应的bean发到EventBus。
 */
public class CoreService extends Service {

    // Method names of the lines (the server names the same).
    public static final String LOGIN = "LOGIN";
    public static final String SPE_UN_DRIVER = "SPE_UN_DRIVER";
    public static final String SPE_UN_DRIVERN = "SPE_UN_DRIVERN";
    public static final String TAXI_UN_DRIVER = "TAXI_UN_DRIVER";
    public static final String WAIT_FOR_THE_REPLY = "WAIT_FOR_THE_REPLY";
    public static final String ROB_ORDER_SUCCESS = "ROB_ORDER_SUCCESS";
    public static final String DRIVER_GRAB_LOCATION = "DRIVER_GRAB_LOCATION";
    public static final String DRIVER_LOCATION = "DRIVER_LOCATION";
    public static final String START_BILLING = "START_BILLING";
    public static final String NOTICE_USER_TO_PAY = "NOTICE_USER_TO_PAY";
    public static final String DRIVER_CANCEL_ORDER = "DRIVER_CANCEL_ORDER";
    public static final String OFFLINE_NOTICE = "OFFLINE_NOTICE";

    /**
     * The bean of each method. Gson reads the whole line into it: the flat beans take their fields
     * from the top level, the others their con.
     */
    private static final Map<String, Class<?>> BEANS = new HashMap<>();

    static {
        // Three driver-list methods share one bean, so subscribers cannot tell them apart by type
        // alone.
        BEANS.put(SPE_UN_DRIVER, DriverPositionListRsp.class);
        BEANS.put(SPE_UN_DRIVERN, DriverPositionListRsp.class);
        BEANS.put(TAXI_UN_DRIVER, DriverPositionListRsp.class);
        BEANS.put(WAIT_FOR_THE_REPLY, WaitForTheReply.class);
        BEANS.put(ROB_ORDER_SUCCESS, RobOrderSuccessRsp.class);
        BEANS.put(DRIVER_GRAB_LOCATION, DriverGrabLocation.class);
        BEANS.put(DRIVER_LOCATION, DriverLocation.class);
        BEANS.put(START_BILLING, StartBillingRsp.class);
        BEANS.put(NOTICE_USER_TO_PAY, NoticeUserToPay.class);
        BEANS.put(DRIVER_CANCEL_ORDER, DriverCancelOrder.class);
        BEANS.put(OFFLINE_NOTICE, OfflineNotice.class);
    }

    /**
     * This is null until the first connection succeeds. It is replaced by each later connection,
     * and it keeps pointing at a closed connection after a close.
     */
    public static ObservableConnection<ByteBuf, ByteBuf> mConnection;

    private final Gson gson = new Gson();
    /**
     * Lines to send while no connection is up (the first pickup is often found before it is);
     * they follow the login line.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Read and written only under the `pending` lock. It makes a connection that completes after
     * onDestroy get closed instead of kept.
     */
    private boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        connect();
    }

    private void connect() {
        RxNetty.<ByteBuf, ByteBuf>createTcpClient(Api.SOCKET_URL, Api.PORT, new PipelineConfigurator<ByteBuf, ByteBuf>() {
            @Override
            public void configureNewPipeline(ChannelPipeline pipeline) {
                // The input is split into lines at line breaks, and a frame longer than 64 * 1024
                // bytes is rejected by the decoder.
                pipeline.addLast(new LineBasedFrameDecoder(64 * 1024));
            }
        }).connect().subscribe(new Action1<ObservableConnection<ByteBuf, ByteBuf>>() {
            @Override
            public void call(ObservableConnection<ByteBuf, ByteBuf> connection) {
                connected(connection);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failure is only logged here. A new attempt happens only when a ReConnectNetty
                // event arrives.
                Log.e("CoreService", "连接失败", throwable);
            }
        });
    }

    private void connected(ObservableConnection<ByteBuf, ByteBuf> connection) {
        // Holding the lock makes sendMessage wait until login and the queued lines are written.
        // The order is therefore always login, then queued lines in order, then new ones.
        synchronized (pending) {
            if (destroyed) {
                connection.close();
                return;
            }
            // Input is subscribed before the login is sent so that the login reply cannot be
            // missed.
            connection.getInput().subscribe(new Action1<ByteBuf>() {
                @Override
                public void call(ByteBuf line) {
                    receive(line.toString(CharsetUtil.UTF_8));
                }
            });
            mConnection = connection;
            // The user id as stored: "" when nobody is logged in, which still gets nearby drivers.
            JsonObject con = new JsonObject();
            con.addProperty("userId", GlobalData.getInstance().getUserId());
            JsonObject login = new JsonObject();
            login.addProperty("method", LOGIN);
            login.addProperty("code", 0);
            login.addProperty("msg", "SUCCESS");
            login.add("con", con);
            write(login.toString());
            for (String msg : pending) {
                write(msg);
            }
            pending.clear();
        }
    }

    private void receive(String line) {
        Log.e("CoreService", "收到: " + line);
        // Each line must be a JSON object with a string "method". Any other line throws here.
        String method = JsonParser.parseString(line).getAsJsonObject().get("method").getAsString();
        if (LOGIN.equals(method)) {
            EventBus.getDefault().post(new ConnectSuccessful());
        } else if (BEANS.containsKey(method)) {
            // The bean is chosen by method and filled from the whole line, and methods not in
            // BEANS are silently ignored.
            EventBus.getDefault().post(gson.fromJson(line, BEANS.get(method)));
        }
    }

    private void write(String line) {
        // A line break is appended so each message is one frame, matching the line framing used
        // for input.
        mConnection.writeStringAndFlush(line + "\n");
    }

    @Subscribe
    public void sendMessage(MessageEvent event) {
        synchronized (pending) {
            // A connection that exists but is closed also causes the line to be queued rather than
            // lost.
            if (mConnection != null && mConnection.getChannel().isActive()) {
                write(event.getMsg());
            } else {
                pending.add(event.getMsg());
            }
        }
    }

    @Subscribe
    public void reConnect(ReConnectNetty event) {
        // The old connection is closed first. Until the new one arrives, sendMessage sees an
        // inactive channel and queues.
        if (mConnection != null) {
            mConnection.close();
        }
        connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        synchronized (pending) {
            // Because this is set under the lock, a connection in progress either has already
            // finished or will see the flag and close itself.
            destroyed = true;
            if (mConnection != null) {
                mConnection.close();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only by starting it.
        return null;
    }
}
