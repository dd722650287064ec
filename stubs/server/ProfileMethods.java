// Stands in for the app's platform server (Api.DOMAIN): the user's profile (modifyUserInfo), uploaded
// files (kept in memory, served back under /static/), the car types and the car owner's
// certification (saveRideMessage).
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProfileMethods {

    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("; filename=\"([^\"]*)\"");

    static void register(BackendServer server) {
        Store store = server.store;
        server.methods.put("app/user/modifyUserInfo", params -> modifyUserInfo(store, params));
        server.methods.put("app/RideApp/saveRideMessage", params -> saveRideMessage(store, params));
        server.methods.put("app/cartype/getTypeList", params -> getTypeList(store));
        // The file part was stored when the request was read; its param is the stored name.
        server.methods.put("upload", params -> new BackendServer.Reply("0",
                "http://127.0.0.1:" + server.httpPort() + "/static/" + params.get("file"), null));
    }

    /** An absent headPicPath keeps the picture. */
    private static BackendServer.Reply modifyUserInfo(Store store, Map<String, String> params) {
        Store.User user = store.user(BackendServer.intParam(params, "userId"));
        if (user == null) {
            return BackendServer.fail("用户不存在");
        }
        user.headUrl = params.getOrDefault("headPicPath", user.headUrl);
        user.nickname = params.get("nickname");
        user.sex = params.get("sex");
        user.autograph = params.get("signature");
        return new BackendServer.Reply("0", "修改成功", null);
    }

    /** Keeps the owner's name, ID number, plate and car type; the user becomes 个体车主 (role "1"). */
    private static BackendServer.Reply saveRideMessage(Store store, Map<String, String> params) {
        Store.User user = store.user(BackendServer.intParam(params, "userId"));
        if (user == null) {
            return BackendServer.fail("用户不存在");
        }
        user.rideMessage = new LinkedHashMap<>(params);
        user.role = "1";
        return new BackendServer.Reply("0", "提交成功", null);
    }

    private static BackendServer.Reply getTypeList(Store store) {
        List<Map<String, Object>> types = new ArrayList<>();
        for (Store.CarType carType : store.carTypes) {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("brandName", carType.brandName);
            type.put("typeName", carType.typeName);
            types.add(type);
        }
        return BackendServer.ok(types);
    }

    /**
     * The fields of a multipart/form-data body. Each file part's bytes go into files under a new
     * name, which becomes the field's value.
     */
    static Map<String, String> parseMultipart(byte[] body, String contentType, Map<String, byte[]> files) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps every byte as one char.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> params = new LinkedHashMap<>();
        for (String part : text.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue; // the empty start and the closing "--"
            }
            String headers = part.substring(0, headersEnd);
            // The part ends with the CRLF before the next boundary.
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            name.find();
            Matcher fileName = FILE_NAME.matcher(headers);
            if (fileName.find()) {
                String stored = (files.size() + 1) + "_" + fileName.group(1);
                files.put(stored, content);
                params.put(name.group(1), stored);
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
