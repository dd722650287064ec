/*
 * Collects the server locations and endpoint paths the app uses. Host, socket address and port
 * come from JVM system properties with built-in defaults, and several full URLs are built by
 * appending fixed paths to DOMAIN. All values are static final constants computed once when the
 * class is first initialised, so changing a system property afterwards has no effect. Most entries
 * are relative paths with no leading slash, while the DOMAIN-prefixed ones and one external query
 * URL are complete on their own.
 */
package com.dalrino.benbenuser.request;

public class Api {
    /**
     * Falls back to the built-in default when the benben.domain property is not set; every
     * DOMAIN-derived constant below inherits whatever value this resolves to.
     */
    public static final String DOMAIN = System.getProperty("benben.domain", "http://service.example/app");
    /**
     * The socket host is resolved independently of DOMAIN, so overriding benben.domain does not
     * move it.
     */
    public static final String SOCKET_URL = System.getProperty("benben.socket.host", "203.0.113.10");
    /**
     * Integer.getInteger returns 8066 when the property is missing or cannot be parsed as an
     * integer, so a malformed value silently yields the default port.
     */
    public static final int PORT = Integer.getInteger("benben.socket.port", 8066);
    /**
     * Plain concatenation with no separator check: if benben.domain is given with a trailing
     * slash, the result contains a double slash before rest.
     */
    public static final String BASE_URL = DOMAIN + "/rest/app.server";
    public static final String SHARE = DOMAIN + "/resources/upload/share/user.html";

    /**
     * Relative paths start directly with app/ and carry no leading slash, so they are not usable
     * URLs by themselves.
     */
    public static final String SEND_CODE_SMS = "app/smscode/sendCodeSms";
    public static final String LOGIN = "app/user/login";
    public static final String GET_USER_INFO = "app/user/getUserInfo";
    public static final String MODIFY_USER_PHONE = "app/user/modifyUserPhone";
    public static final String CHECK_SMS = "app/smscode/checkSms";
    public static final String MODIFY_USER_INFO = "app/user/modifyUserInfo";
    public static final String GET_USER_VOUCHER = "app/uvoucher/getUserVoucher";
    public static final String CALL_TAXI = "app/taxicarp/callTaxi";
    public static final String PULL_PAGE_DATA = "app/homepage/pullPageData";
    public static final String GET_DRIVWE_AND_ORDER = "app/RideOrderApp/getDriverAndOrder";
    public static final String PERSONAL_CENTER = "app/driver/personal.center";
    public static final String GET_START_PAGE = "app/homepage/getStartPage";
    /**
     * Unlike most entries this is a full URL built from DOMAIN, reaching the admin notice path
     * under /rest rather than a relative app path.
     */
    public static final String GET_NOTICE_DATA = DOMAIN + "/rest/admin/notice/getNoticeDeta";
    public static final String GET_ERROR_DATA_FOR_USER = "app/user/getErrorDataForUser";
    public static final String REPEAT_CALL_TAXI = "app/taxi/repeatCall";
    public static final String GET_USER_ORDER = "app/userOrder/getUserOrder";
    public static final String GET_USER_INTEGRAL = "app/integral/getUserIntegral";
    public static final String ARRIVE = "app/providePathApp/endPoint";
    public static final String TAKE_IN_ORDER = "app/providePathApp/takeInOrder";
    public static final String SAVE_PROVIDE_PATH = "app/providePathApp/saveProvidePath";
    public static final String UPDATE_PROVIDE_PATH_STATE = "app/providePathApp/updateProvidePathState";
    public static final String CALL = "app/express/user/call";
    /**
     * These four differ only in the type query parameter; for example, GET_CHARG_RULE_5 is DOMAIN
     * followed by /rest/app/commonApp/getChargRule?type=5. GET_CHARY_RULE holds the same path as a
     * relative entry with no type attached.
     */
    public static final String GET_CHARG_RULE_2 = DOMAIN + "/rest/app/commonApp/getChargRule?type=2";
    public static final String GET_CHARG_RULE_3 = DOMAIN + "/rest/app/commonApp/getChargRule?type=3";
    public static final String GET_CHARG_RULE_5 = DOMAIN + "/rest/app/commonApp/getChargRule?type=5";
    public static final String GET_CHARG_RULE_6 = DOMAIN + "/rest/app/commonApp/getChargRule?type=6";
    public static final String GET_CHARY_RULE = "app/commonApp/getChargRule";
    /**
     * Entries under admin/ are relative like the app/ ones but use a different path prefix, as do
     * APPOINTMENT and UP_NOTICE_MSG.
     */
    public static final String GET_NOTICE = "admin/notice/getNotice";
    public static final String EXPRESS_REPEAT_CALL = "app/express/repeatCall";
    public static final String UP_NOTICE_MSG = "admin/notice/upNoticeMsg";
    public static final String CASH_PAY = "app/cash/cashPay";
    public static final String PLAT_PRO = DOMAIN + "/rest/admin/protocol/platpro";
    /**
     * This is the only absolute URL not derived from DOMAIN, so the benben.domain property does
     * not affect it.
     */
    public static final String JUHE_URL = "http://op.juhe.cn/idcard/query";
    public static final String USER_REAL_AUTH = "app/withdrawals/userRealAuth";
    public static final String DELETE_ORDER = "app/userOrder/deleteOrder";
    public static final String GET_RECHARGE_RECORD = "app/recharge/getRechargeRecord";
    public static final String GET_ORDER_DETAILS = "app/userOrder/getOrderDetails";
    public static final String APPLYWITHDRAWALS = "app/withdrawals/applyWithdrawals";
    public static final String GET_WITHD_RECORD = "app/withdrawals/getWithdRecord";
    public static final String SAVE_RIDE_ORDER = "app/RideOrderApp/saveRideOrder";
    public static final String HITCH_CANCEL_ORDER = "app/RideOrderApp/cancelOrder";
    public static final String GET_RIDE_MESSAGE = "app/RideApp/getRideMessage";//获取订单信息
    public static final String GET_RIDE_INCOME = "app/RideApp/getRideIncome";//获取车主收益
    public static final String SAVE_RIDE_MESSAGE = "app/RideApp/saveRideMessage";
    public static final String GET_USER_INCOME = "app/user/getUserIncome";
    public static final String GET_USER_AND_ORDER = "app/RideOrderApp/getUserAndOrder";
    public static final String GET_PAY_INFO = "app/pay/getPayInfo";
    public static final String CALC_EXPRESS = "app/exprescarp/calcExpress";
    public static final String GET_MESS_LIST = "app/message/getMessList";
    public static final String COUNT_MONEY_FREE_RIDE = "app/RideOrderApp/countMoneyFreeRide";
    public static final String HITCH_ORDER_LIST_FOR_USER = "app/RideOrderApp/rideOrderListForUser";//乘客拼车订单列表
    public static final String HITCH_ORDER_LIST_FOR_DRIVER = "app/RideOrderApp/rideOrderListForDriver";//车主订单
    public static final String DRIVER_ORDER_LIST = "app/RideOrderApp/driverOrderList";
    public static final String DRIVER_CANCEL_ORDER = "app/RideOrderApp/driverCancelOrder";//车主取消订单


    public static final String GET_TYPE_LIST = "app/cartype/getTypeList";
    public static final String GET_WASH_PRICE = "app/washu/getWashPrice";
    public static final String CALL_WASH_ORDER = "app/washu/callWashOrder";//保存洗车订单
    public static final String CALC_SPECLAL_PRICE ="app/expert/user/calcSpecialPrice" ;
    public static final String CALL_EXPERT_CAR ="app/expert/user/callExpertCar" ;
    public static final String EXPERT_REPEAT_CALL ="app/expert/repeatCall" ;
    public static final String CALL_EXPRESS ="app/exprescarp/callExpress" ;
    public static final String CALC_WASH ="app/washu/calcWash" ;
    public static final String CANCEL ="app/express/cancel" ;
    public static final String CANCEL_TAXI ="app/taxi/cancel" ;
    public static final String ADD_COMPLAINT ="app/complaint/addComplaint" ;
    public static final String WASH_CAR_CANCEL ="app/wash/cancel" ;//洗车取消
    public static final String CALC_GENERCTION_COST ="app/generation/calcGeneractionCost" ;//计算代驾费
    public static final String GENERATE_ORDER ="app/generation/generateOrder" ;//生成代驾订单
    public static final String NO_DRIVER_REPLY ="app/generation/noDriverReply" ;//绑定代驾超时
    public static final String CANCEL_ORDER ="app/generation/cancelOrder" ;//取消代驾订单（无人接单）
    public static final String EXPERT_CANCEL_ORDER ="app/expert/cancelOrder" ;
    public static final String ADD_FEEDBACK ="app/feedback/addFeedBack" ;//意见反馈
    public static final String ADD_EVALUATE ="app/evaluate/addEvaluate" ;
    public static final String APPOINTMENT ="admin/platOrder/appointment" ;//预约

    /**
     * Relative path under neither app/ nor admin/.
     */
    public static final String SINGLE_PAYMENT = "alipay/single_payment";
    public static final String GET_RECHARGE = "app/user/getRecharge";
    public static final String RECHARGE_HANDLE = "app/recharge/rechargeHandle";

    /**
     * Full URL built from DOMAIN, like PLAT_PRO, under the admin protocol path.
     */
    public static final String GET_ABOUT_WE = DOMAIN + "/rest/admin/protocol/getAboutWe";

}
