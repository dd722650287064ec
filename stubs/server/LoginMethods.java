// Stands in for the app's platform server (Api.DOMAIN): login by phone and SMS code (the code goes to
// the log, as the SMS gateway is outside) and the users' feedback.
package server;

import java.util.Collections;
import java.util.Map;
import java.util.Random;

class LoginMethods {

    private static final Random RANDOM = new Random();

    static void register(BackendServer server) {
        Store store = server.store;
        server.methods.put("app/smscode/sendCodeSms", params -> sendCodeSms(store, params));
        server.methods.put("app/user/login", params -> login(store, params));
        server.methods.put("app/feedback/addFeedBack", params -> addFeedBack(store, params));
    }

    /** A new 6-digit code per request replaces the phone's previous one. */
    private static BackendServer.Reply sendCodeSms(Store store, Map<String, String> params) {
        String phone = params.get("phone");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.smsCodes.put(phone, code);
        BackendServer.log("SMS to " + phone + ": 验证码 " + code);
        return new BackendServer.Reply("0", "验证码已发送", null);
    }

    /** A code is good once; a phone that logs in for the first time becomes a new user (with a welcome). */
    private static BackendServer.Reply login(Store store, Map<String, String> params) {
        String phone = params.get("phone");
        String code = store.smsCodes.get(phone);
        if (code == null || !code.equals(params.get("code"))) {
            return BackendServer.fail("验证码错误");
        }
        store.smsCodes.remove(phone);
        Store.User user = store.usersByPhone.get(phone);
        if (user == null) {
            user = new Store.User();
            user.userId = Collections.max(store.usersById.keySet()) + 1;
            user.phone = phone;
            user.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            user.headUrl = "";
            user.sex = "";
            user.autograph = "";
            user.role = "0";
            user.isauth = "0";
            user.onlinestate = "0";
            user.username = phone;
            user.isTriver = 0;
            store.users.add(user);
            store.usersById.put(user.userId, user);
            store.usersByPhone.put(phone, user);
            WalletMethods.welcome(user);
        }
        return BackendServer.ok(user.loginMap(store.platPhone));
    }

    private static BackendServer.Reply addFeedBack(Store store, Map<String, String> params) {
        Store.User user = store.user(BackendServer.intParam(params, "userId"));
        String content = params.get("content");
        if (user == null) {
            return BackendServer.fail("用户不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return BackendServer.fail("反馈内容不能为空");
        }
        user.feedbacks.add(content);
        return new BackendServer.Reply("0", "感谢您的反馈", null);
    }
}
