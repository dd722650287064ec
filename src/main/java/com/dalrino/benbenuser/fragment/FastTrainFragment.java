/*
 * Supplies the 快车 endpoints to OrderTabFragment under order type 0. The base class chooses when
 * each request runs and reads the answers, and every request uses its pickup, destination, adCode
 * and orderNum.
 */
package com.dalrino.benbenuser.fragment;

import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;

/**
 * 快车: from the pickup to a destination, priced by the distance.
 */
public class FastTrainFragment extends OrderTabFragment {

    public FastTrainFragment() {
        super(0, "呼叫快车", "你要去哪儿");
    }

    @Override
    protected void calcPrice(HttpUtils.ResultCallback<ResultData> callback) {
        // Same point format as the other tabs: "longitude,latitude", so latitude 30.5, longitude
        // 114.3 becomes "114.3,30.5".
        RequestManager.calcExpress(startLatLng.getLongitude() + "," + startLatLng.getLatitude(),
                endLatLng.getLongitude() + "," + endLatLng.getLatitude(), adCode, callback);
    }

    @Override
    protected void callOrder(HttpUtils.ResultCallback<ResultData> callback) {
        // Both ends' names and coordinates are sent with the user's phone and id, the id turned
        // into an int.
        RequestManager.callExpress(Utils.toInt(GlobalData.getInstance().getUserId()), GlobalData.getInstance().getPhone(),
                startLocation, endLocation, startLatLng.getLongitude(), startLatLng.getLatitude(),
                endLatLng.getLongitude(), endLatLng.getLatitude(), adCode, callback);
    }

    @Override
    protected void repeatCall(HttpUtils.ResultCallback<ResultData> callback) {
        // Both of these act on the orderNum set when callOrder answered.
        RequestManager.expressRepeatCall(orderNum, callback);
    }

    @Override
    protected void cancelOrder(HttpUtils.ResultCallback<ResultData> callback) {
        RequestManager.expressCancel(orderNum, callback);
    }
}
