/*
 * Maps each server operation to a static method that packs its arguments into an ordered
 * name/value form and posts it through HttpUtils. HttpUtils then delivers the parsed ResultData to
 * the given callback on the main thread. params builds the form and the private post sends it;
 * uploadFile goes through HttpUtils.uploadFile instead. The methods keep no state and can be
 * called in any order. Each call is one independent request whose result arrives later, so none of
 * them returns a value.
 */
package com.dalrino.benbenuser.request;

import android.content.Context;

import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.result.ResultData;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every call posts to Api.BASE_URL a form with "method" (the Api path) and the call's parameters
 * under their own names.
 */
public class RequestManager {

    /**
     * The form of method plus the alternating name/value pairs; a null value is left out.
     */
    private static Map<String, String> params(String method, Object... nameValues) {
        // A LinkedHashMap keeps insertion order, so method is sent first and the pairs follow in
        // the order written; a repeated name overwrites the earlier value but keeps its first
        // position.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", method);
        // nameValues must alternate name and value and have an even length: an odd count throws
        // ArrayIndexOutOfBoundsException on the last i + 1, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < nameValues.length; i += 2) {
            // Only reference arguments can be null here, because primitives arrive boxed and are
            // always sent; for example, params("m", "a", 1, "b", null) gives {method=m, a=1}.
            if (nameValues[i + 1] != null) {
                // String.valueOf gives Java's text form: an int 5 becomes "5", a double 2.0
                // becomes "2.0", and 0.0001 becomes "1.0E-4".
                params.put((String) nameValues[i], String.valueOf(nameValues[i + 1]));
            }
        }
        return params;
    }

    private static void post(HttpUtils.ResultCallback<ResultData> callback, String method, Object... nameValues) {
        // Every call shares one URL; the server can tell operations apart only by the method
        // field.
        HttpUtils.post(Api.BASE_URL, params(method, nameValues), callback);
    }

    public static void sendCodeSms(String phone, HttpUtils.ResultCallback<ResultData> callback) {
        // A null phone is dropped, leaving a form with method alone.
        post(callback, Api.SEND_CODE_SMS, "phone", phone);
    }

    public static void login(String phone, String code, HttpUtils.ResultCallback<ResultData> callback) {
        // Sends phone and code; either one that is null is left out rather than sent empty.
        post(callback, Api.LOGIN, "phone", phone, "code", code);
    }

    public static void getUserInfo(String userId, HttpUtils.ResultCallback<ResultData> callback) {
        // userId is a String here, so a null one is dropped, while the methods that take an int
        // userId always send a number.
        post(callback, Api.GET_USER_INFO, "userId", userId);
    }

    public static void getErrorDataForUser(int userId, HttpUtils.ResultCallback<ResultData> callback) {
        // The int userId is always present in the form, even when it is 0.
        post(callback, Api.GET_ERROR_DATA_FOR_USER, "userId", userId);
    }

    public static void pullPageData(int userId, int type, HttpUtils.ResultCallback<ResultData> callback) {
        // type is sent as its decimal text, e.g. 2 becomes "2".
        post(callback, Api.PULL_PAGE_DATA, "userId", userId, "type", type);
    }

    public static void callTaxi(int userId, String phone, String startLocation, String endLocation,
                                double startLon, double startLat, double endLon, double endLat, String adCode,
                                HttpUtils.ResultCallback<ResultData> callback) {
        // Coordinates go out as double text, e.g. 116.5 as "116.5"; only phone, the two locations
        // and adCode can be dropped when null.
        post(callback, Api.CALL_TAXI, "userId", userId, "phone", phone, "startLocation", startLocation,
                "endLocation", endLocation, "startLon", startLon, "startLat", startLat, "endLon", endLon,
                "endLat", endLat, "adCode", adCode);
    }

    public static void repeatCallTaxi(String orderNum, HttpUtils.ResultCallback<ResultData> callback) {
        // Sends orderNum with a capital N, unlike cashPay.
        post(callback, Api.REPEAT_CALL_TAXI, "orderNum", orderNum);
    }

    public static void cancelTaxi(int type, String orderNum, HttpUtils.ResultCallback<ResultData> callback) {
        // type comes before orderNum; expertCancelOrder sends the same shape under its own method
        // constant.
        post(callback, Api.CANCEL_TAXI, "type", type, "orderNum", orderNum);
    }

    public static void calcSpecialPrice(int userId, String start, String end, int carcataId, int sex, String adCode,
                                        HttpUtils.ResultCallback<ResultData> callback) {
        // start and end are passed as the strings given, not as the separate lon and lat numbers
        // that callTaxi sends.
        post(callback, Api.CALC_SPECLAL_PRICE, "userId", userId, "start", start, "end", end,
                "carcataId", carcataId, "sex", sex, "adCode", adCode);
    }

    public static void callExpertCar(int userId, String phone, double startLon, double startLat, double endLon,
                                     double endLat, double voucher, double price, String startLocation,
                                     String endLocation, int carcataId, int deducId, int sex, String adCode,
                                     HttpUtils.ResultCallback<ResultData> callback) {
        // voucher and price are doubles sent as text, so 12.0 arrives as "12.0", not "12";
        // carcataId, deducId and sex are always sent.
        post(callback, Api.CALL_EXPERT_CAR, "userId", userId, "phone", phone, "startLon", startLon,
                "startLat", startLat, "endLon", endLon, "endLat", endLat, "voucher", voucher, "price", price,
                "startLocation", startLocation, "endLocation", endLocation, "carcataId", carcataId,
                "deducId", deducId, "sex", sex, "adCode", adCode);
    }

    public static void expertRepeatCall(String orderNum, HttpUtils.ResultCallback<ResultData> callback) {
        // Same single orderNum form as repeatCallTaxi, under a different method constant.
        post(callback, Api.EXPERT_REPEAT_CALL, "orderNum", orderNum);
    }

    public static void expertCancelOrder(int type, String orderNum, HttpUtils.ResultCallback<ResultData> callback) {
        // Same shape as cancelTaxi: type, then orderNum.
        post(callback, Api.EXPERT_CANCEL_ORDER, "type", type, "orderNum", orderNum);
    }

    public static void personalCenter(int driverId, int role, HttpUtils.ResultCallback<ResultData> callback) {
        // The id goes out under the name driverId, together with role.
        post(callback, Api.PERSONAL_CENTER, "driverId", driverId, "role", role);
    }

    public static void calcExpress(String start, String end, String adCode, HttpUtils.ResultCallback<ResultData> callback) {
        // Three strings; any null one is left out.
        post(callback, Api.CALC_EXPRESS, "start", start, "end", end, "adCode", adCode);
    }

    public static void callExpress(int userId, String phone, String startLocation, String endLocation, double startLon,
                                   double startLat, double endLon, double endLat, String adCode,
                                   HttpUtils.ResultCallback<ResultData> callback) {
        // Same fields in the same order as callTaxi, posted under CALL_EXPRESS.
        post(callback, Api.CALL_EXPRESS, "userId", userId, "phone", phone, "startLocation", startLocation,
                "endLocation", endLocation, "startLon", startLon, "startLat", startLat, "endLon", endLon,
                "endLat", endLat, "adCode", adCode);
    }

    public static void expressRepeatCall(String orderNum, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.EXPRESS_REPEAT_CALL, "orderNum", orderNum);
    }

    public static void expressCancel(String orderNum, HttpUtils.ResultCallback<ResultData> callback) {
        // Posts under Api.CANCEL, not under an express-specific constant.
        post(callback, Api.CANCEL, "orderNum", orderNum);
    }

    public static void calcGenerctionCost(String start, String end, String adCode, HttpUtils.ResultCallback<ResultData> callback) {
        // Same field set as calcExpress, under CALC_GENERCTION_COST.
        post(callback, Api.CALC_GENERCTION_COST, "start", start, "end", end, "adCode", adCode);
    }

    public static void generateOrder(int userId, String phone, String startLocation, String endLocation, double startLon,
                                     double startLat, double endLon, double endLat, String adCode,
                                     HttpUtils.ResultCallback<ResultData> callback) {
        // Same fields as callTaxi and callExpress, posted under GENERATE_ORDER.
        post(callback, Api.GENERATE_ORDER, "userId", userId, "phone", phone, "startLocation", startLocation,
                "endLocation", endLocation, "startLon", startLon, "startLat", startLat, "endLon", endLon,
                "endLat", endLat, "adCode", adCode);
    }

    public static void noDriverReply(String orderNum, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.NO_DRIVER_REPLY, "orderNum", orderNum);
    }

    public static void cancelGenerationOrder(String orderNum, HttpUtils.ResultCallback<ResultData> callback) {
        // Uses Api.CANCEL_ORDER, which is distinct from the Api.CANCEL that expressCancel uses.
        post(callback, Api.CANCEL_ORDER, "orderNum", orderNum);
    }

    public static void getWashPrice(String adCode, HttpUtils.ResultCallback<ResultData> callback) {
        // Only adCode is sent; if it is null, the form carries method alone.
        post(callback, Api.GET_WASH_PRICE, "adCode", adCode);
    }

    public static void calcWash(String start, int washId, String adCode, HttpUtils.ResultCallback<ResultData> callback) {
        // washId is an int and always sent; start and adCode may be dropped.
        post(callback, Api.CALC_WASH, "start", start, "washId", washId, "adCode", adCode);
    }

    public static void callWashOrder(int userId, String phone, String startLocation, double startLon, double startLat,
                                     int washId, String adCode, HttpUtils.ResultCallback<ResultData> callback) {
        // Only one location and its coordinates are sent, with no end point.
        post(callback, Api.CALL_WASH_ORDER, "userId", userId, "phone", phone, "startLocation", startLocation,
                "startLon", startLon, "startLat", startLat, "washId", washId, "adCode", adCode);
    }

    public static void washCarCancel(String orderNum, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.WASH_CAR_CANCEL, "orderNum", orderNum);
    }

    public static void getMessList(int userId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.GET_MESS_LIST, "userId", userId);
    }

    public static void getTypeList(HttpUtils.ResultCallback<ResultData> callback) {
        // With no pairs, the form holds method only.
        post(callback, Api.GET_TYPE_LIST);
    }

    public static void cashPay(String ordernum, HttpUtils.ResultCallback<ResultData> callback) {
        // The field name is lowercase ordernum, unlike the orderNum used elsewhere in this class.
        post(callback, Api.CASH_PAY, "ordernum", ordernum);
    }

    public static void getPayInfo(String payType, String orderNum, String subject, String body, double amount,
                                  HttpUtils.ResultCallback<ResultData> callback) {
        // amount is a double sent as text, e.g. 9.9 as "9.9"; payType, subject and body are
        // strings that are dropped when null.
        post(callback, Api.GET_PAY_INFO, "payType", payType, "orderNum", orderNum, "subject", subject,
                "body", body, "amount", amount);
    }

    public static void addEvaluate(int orderId, int userId, int driverId, String orderType, int score, String content,
                                   HttpUtils.ResultCallback<ResultData> callback) {
        // orderType is a String here, while addComplaint takes it as an int; score is an int and
        // always sent.
        post(callback, Api.ADD_EVALUATE, "orderId", orderId, "userId", userId, "driverId", driverId,
                "orderType", orderType, "score", score, "content", content);
    }

    public static void getOrderDetails(String orderId, String orderType, HttpUtils.ResultCallback<ResultData> callback) {
        // Both ids are strings here, so either may be dropped when null.
        post(callback, Api.GET_ORDER_DETAILS, "orderId", orderId, "orderType", orderType);
    }

    public static void getStartPage(String type, HttpUtils.ResultCallback<ResultData> callback) {
        // type is a String, so a null one is left out.
        post(callback, Api.GET_START_PAGE, "type", type);
    }

    public static void getUserIncome(int userId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.GET_USER_INCOME, "userId", userId);
    }

    public static void getRecharge(HttpUtils.ResultCallback<ResultData> callback) {
        // The form holds method only, like getTypeList.
        post(callback, Api.GET_RECHARGE);
    }

    public static void rechargeHandle(int userId, double money, String role, HttpUtils.ResultCallback<ResultData> callback) {
        // money is a double, so 50 arrives as "50.0"; role is a String and may be dropped.
        post(callback, Api.RECHARGE_HANDLE, "userId", userId, "money", money, "role", role);
    }

    public static void getUserOrder(int userId, HttpUtils.ResultCallback<ResultData> callback) {
        // This call and the user-scoped reads after it send only method and the int userId.
        post(callback, Api.GET_USER_ORDER, "userId", userId);
    }

    public static void getUserIntegral(int userId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.GET_USER_INTEGRAL, "userId", userId);
    }

    public static void getUserVoucher(int userId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.GET_USER_VOUCHER, "userId", userId);
    }

    public static void getWithdRecord(int userId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.GET_WITHD_RECORD, "userId", userId);
    }

    public static void getRechargeRecord(int userId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.GET_RECHARGE_RECORD, "userId", userId);
    }

    public static void applyWithdrawals(int userId, double money, HttpUtils.ResultCallback<ResultData> callback) {
        // money goes out as double text, e.g. 100.5 as "100.5".
        post(callback, Api.APPLYWITHDRAWALS, "userId", userId, "money", money);
    }

    public static void addFeedBack(int userId, String type, String content, HttpUtils.ResultCallback<ResultData> callback) {
        // type and content are strings and may be dropped when null; userId is always sent.
        post(callback, Api.ADD_FEEDBACK, "userId", userId, "type", type, "content", content);
    }

    public static void modifyUserInfo(int userId, String headPicPath, String nickname, String sex, String signature,
                                      HttpUtils.ResultCallback<ResultData> callback) {
        // Any null among headPicPath, nickname, sex and signature is left out, so only the
        // non-null fields appear in the form.
        post(callback, Api.MODIFY_USER_INFO, "userId", userId, "headPicPath", headPicPath, "nickname", nickname,
                "sex", sex, "signature", signature);
    }

    /**
     * Uploads the file (part "file"); the answer's message is the stored file's path.
     */
    public static void uploadFile(Context context, File file, HttpUtils.ResultCallback<ResultData> callback) {
        // The fields come from params("upload") with no pairs, so the multipart form holds method
        // and the file part only.
        HttpUtils.uploadFile(Api.BASE_URL, params("upload"), file, callback);
    }

    public static void saveRideMessage(int userId, String realName, String idNumber, String carNumber, String brandName,
                                       String typeName, HttpUtils.ResultCallback<ResultData> callback) {
        // The six fields after userId are all strings, and each is dropped when null.
        post(callback, Api.SAVE_RIDE_MESSAGE, "userId", userId, "realName", realName, "idNumber", idNumber,
                "carNumber", carNumber, "brandName", brandName, "typeName", typeName);
    }

    public static void addComplaint(int userId, String type, int coverId, String reason, String description,
                                    int orderType, int orderId, HttpUtils.ResultCallback<ResultData> callback) {
        // Seven values: type, reason and description are strings that may be dropped, while the
        // ints are always sent.
        post(callback, Api.ADD_COMPLAINT, "userId", userId, "type", type, "coverId", coverId, "reason", reason,
                "description", description, "orderType", orderType, "orderId", orderId);
    }

    public static void rideOrderListForDriver(int userId, int page, int pageSize, HttpUtils.ResultCallback<ResultData> callback) {
        // page and pageSize are sent as given; nothing here checks that they are positive.
        post(callback, Api.HITCH_ORDER_LIST_FOR_DRIVER, "userId", userId, "page", page, "pageSize", pageSize);
    }

    public static void rideOrderListForUser(int userId, int page, int pageSize, HttpUtils.ResultCallback<ResultData> callback) {
        // Same paging fields as rideOrderListForDriver, under HITCH_ORDER_LIST_FOR_USER.
        post(callback, Api.HITCH_ORDER_LIST_FOR_USER, "userId", userId, "page", page, "pageSize", pageSize);
    }

    public static void countMoneyFreeRide(int userId, String startLocation, String endLocation, String startAdCode,
                                          HttpUtils.ResultCallback<ResultData> callback) {
        // The location strings are sent as given, with the start's code under the name
        // startAdCode.
        post(callback, Api.COUNT_MONEY_FREE_RIDE, "userId", userId, "startLocation", startLocation,
                "endLocation", endLocation, "startAdCode", startAdCode);
    }

    public static void saveRideOrder(int userId, long time, String startLocation, String endLocation,
                                     String startAddress, String endAddress, double orderMoney, double deducMoney,
                                     double payMoney, int peopCount, String startAdCode,
                                     HttpUtils.ResultCallback<ResultData> callback) {
        // time is a long sent as its decimal text, e.g. 123 as "123"; the three money doubles go
        // out in the form "8.0".
        post(callback, Api.SAVE_RIDE_ORDER, "userId", userId, "time", time, "startLocation", startLocation,
                "endLocation", endLocation, "startAddress", startAddress, "endAddress", endAddress,
                "orderMoney", orderMoney, "deducMoney", deducMoney, "payMoney", payMoney, "peopCount", peopCount,
                "startAdCode", startAdCode);
    }

    public static void saveProvidePath(int userId, long time, String startLocation, String endLocation,
                                       String startAddress, String endAddress, int peopCount,
                                       HttpUtils.ResultCallback<ResultData> callback) {
        // Same time and address fields as saveRideOrder, but without any money.
        post(callback, Api.SAVE_PROVIDE_PATH, "userId", userId, "time", time, "startLocation", startLocation,
                "endLocation", endLocation, "startAddress", startAddress, "endAddress", endAddress,
                "peopCount", peopCount);
    }

    public static void deleteOrder(int orderId, String orderType, HttpUtils.ResultCallback<ResultData> callback) {
        // orderId is an int and always sent; orderType is a String.
        post(callback, Api.DELETE_ORDER, "orderId", orderId, "orderType", orderType);
    }

    public static void hitchCancelOrder(int orderId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.HITCH_CANCEL_ORDER, "orderId", orderId);
    }

    public static void updateProvidePathState(int priId, HttpUtils.ResultCallback<ResultData> callback) {
        // priId is always sent, here and in driverOrderList and takeInOrder.
        post(callback, Api.UPDATE_PROVIDE_PATH_STATE, "priId", priId);
    }

    public static void getDriverAndOrder(int orderId, HttpUtils.ResultCallback<ResultData> callback) {
        // Posts under GET_DRIVWE_AND_ORDER with orderId alone.
        post(callback, Api.GET_DRIVWE_AND_ORDER, "orderId", orderId);
    }

    public static void getUserAndOrder(int orderId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.GET_USER_AND_ORDER, "orderId", orderId);
    }

    public static void driverOrderList(int priId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.DRIVER_ORDER_LIST, "priId", priId);
    }

    public static void takeInOrder(int priId, int orderId, HttpUtils.ResultCallback<ResultData> callback) {
        // priId comes before orderId in the form.
        post(callback, Api.TAKE_IN_ORDER, "priId", priId, "orderId", orderId);
    }

    public static void arrive(int orderId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.ARRIVE, "orderId", orderId);
    }

    public static void getRideIncome(int userId, HttpUtils.ResultCallback<ResultData> callback) {
        post(callback, Api.GET_RIDE_INCOME, "userId", userId);
    }

    public static void driverCancelOrder(int orderId, HttpUtils.ResultCallback<ResultData> callback) {
        // Sends orderId alone; every int id in this class is sent even when it is 0.
        post(callback, Api.DRIVER_CANCEL_ORDER, "orderId", orderId);
    }
}
