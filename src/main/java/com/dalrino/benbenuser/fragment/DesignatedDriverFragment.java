/*
 * Supplies the 代驾 endpoints to OrderTabFragment, which decides when each one runs and reads its
 * answer. All four use the base class's pickup, destination, adCode and orderNum fields.
 */
package com.dalrino.benbenuser.fragment;

import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;

/**
 * 代驾: a driver meets the user at the pickup and drives the user's car to the destination,
 * priced by the distance.
 */
public class DesignatedDriverFragment extends OrderTabFragment {

    public DesignatedDriverFragment() {
        // Order type 3, then the call button's text and the destination's placeholder.
        super(3, "呼叫代驾", "你要去哪儿");
    }

    @Override
    protected void calcPrice(HttpUtils.ResultCallback<ResultData> callback) {
        // Points go as "longitude,latitude" strings, longitude first: a pickup at latitude 30.5,
        // longitude 114.3 is sent as "114.3,30.5".
        RequestManager.calcGenerctionCost(startLatLng.getLongitude() + "," + startLatLng.getLatitude(),
                endLatLng.getLongitude() + "," + endLatLng.getLatitude(), adCode, callback);
    }

    @Override
    protected void callOrder(HttpUtils.ResultCallback<ResultData> callback) {
        // The stored user id is a string and is turned into an int here; the coordinates go as
        // separate numbers, longitude before latitude.
        RequestManager.generateOrder(Utils.toInt(GlobalData.getInstance().getUserId()), GlobalData.getInstance().getPhone(),
                startLocation, endLocation, startLatLng.getLongitude(), startLatLng.getLatitude(),
                endLatLng.getLongitude(), endLatLng.getLatitude(), adCode, callback);
    }

    @Override
    protected void repeatCall(HttpUtils.ResultCallback<ResultData> callback) {
        // orderNum is the number that callOrder's answer put there.
        RequestManager.noDriverReply(orderNum, callback);
    }

    @Override
    protected void cancelOrder(HttpUtils.ResultCallback<ResultData> callback) {
        RequestManager.cancelGenerationOrder(orderNum, callback);
    }
}
