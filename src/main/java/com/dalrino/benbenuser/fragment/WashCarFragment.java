/*
 * Supplies the wash-specific requests for an order tab whose "end" is a chosen wash rather than a
 * destination. chooseEnd fetches the price list for the current adCode and shows it as a dialog.
 * The picked wash's id is stored and then carried by the price, order and cancel requests that the
 * superclass hands callbacks to.
 */
package com.dalrino.benbenuser.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;

import okhttp3.Call;

import org.json.JSONArray;

/**
 * 洗车: the car is washed at the pickup, so there is no destination; the user chooses a wash from
 * the price list instead, and the wash chosen prices the order.
 */
public class WashCarFragment extends OrderTabFragment {

    /**
     * Id of the picked wash. It stays 0 until a wash is chosen, and calcPrice and callOrder send
     * it as it stands.
     */
    private int washId;

    public WashCarFragment() {
        super(4, "预约洗车", "选择洗车项目");
    }

    @Override
    protected void chooseEnd() {
        // The list is fetched again on every call, so the dialog always shows the server's current
        // prices for this adCode.
        RequestManager.getWashPrice(adCode, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                final JSONArray washes = resultData.getJsonArray();
                // Items are built in array order, so the dialog's `which` index points back at the
                // same JSON object below.
                String[] items = new String[washes.length()];
                for (int i = 0; i < items.length; i++) {
                    // optDouble formats as a double. For example, price 25 with name "A" shows as
                    // "A 25.0元".
                    items[i] = washes.optJSONObject(i).optString("name") + " " + washes.optJSONObject(i).optDouble("price") + "元";
                }
                new AlertDialog.Builder(getActivity()).setTitle("选择洗车项目").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // washId is set before calcPrice runs so that the price request carries
                        // the newly chosen wash.
                        washId = washes.optJSONObject(which).optInt("id");
                        // endLocation holds the wash name because there is no destination.
                        endLocation = washes.optJSONObject(which).optString("name");
                        tv_end_location.setText(endLocation);
                        calcPrice();
                    }
                }).show();
            }

            @Override
            public void onError(Call call, String e) {
                // The parent callback runs first, and then the message is shown as a toast.
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    @Override
    protected void calcPrice(HttpUtils.ResultCallback<ResultData> callback) {
        // Coordinates are sent as "longitude,latitude". For example, lon 116.4 and lat 39.9 become
        // "116.4,39.9".
        RequestManager.calcWash(startLatLng.getLongitude() + "," + startLatLng.getLatitude(), washId, adCode, callback);
    }

    @Override
    protected void callOrder(HttpUtils.ResultCallback<ResultData> callback) {
        // The stored user id is a string and is converted with Utils.toInt before sending.
        RequestManager.callWashOrder(Utils.toInt(GlobalData.getInstance().getUserId()), GlobalData.getInstance().getPhone(),
                startLocation, startLatLng.getLongitude(), startLatLng.getLatitude(), washId, adCode, callback);
    }

    /** 洗车 has no call-again endpoint: the order simply goes on waiting. */
    @Override
    protected void repeatCall(HttpUtils.ResultCallback<ResultData> callback) {
    }

    @Override
    protected void cancelOrder(HttpUtils.ResultCallback<ResultData> callback) {
        // Cancellation needs only the order number kept by the superclass.
        RequestManager.washCarCancel(orderNum, callback);
    }
}
