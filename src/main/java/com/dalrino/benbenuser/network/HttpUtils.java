/*
 * Turns a parameter map, and optionally a file, into a POST sent asynchronously on one shared
 * OkHttp client. The body is parsed as a JSON object into ResultData and handed back on the main
 * thread. post and uploadFile only build the request; enqueue owns the call and closes the
 * response; deliver picks the callback method. Every request ends in exactly one of onResponse or
 * onError, followed by onResult.
 */
package com.dalrino.benbenuser.network;

import android.os.Handler;
import android.os.Looper;

import com.dalrino.benbenuser.request.result.ResultData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts requests and hands the parsed answer to a ResultCallback on the main thread.
 */
public class HttpUtils {

    private static final String NETWORK_ERROR = "网络连接失败";
    private static final String DATA_ERROR = "服务器数据异常";

    /**
     * One client serves all calls, so its connection pool and threads are shared; a new client per
     * request would lose that.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the params as a form.
     */
    public static void post(String url, Map<String, String> params, ResultCallback<ResultData> callback) {
        // Entries are added in the map's iteration order; RequestManager passes a LinkedHashMap,
        // so method comes first, and it has already dropped null values.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    /**
     * Posts the params and the file (as part "file") as a multipart form.
     */
    public static void uploadFile(String url, Map<String, String> params, File file, ResultCallback<ResultData> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // The file is sent as application/octet-stream whatever its real type, and the part
        // carries the file's own name as its filename.
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    private static void enqueue(Request request, final ResultCallback<ResultData> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, null, NETWORK_ERROR, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The whole body is read into a string before parsing, so a reply that is not a
                // JSON object, such as an array, also ends as DATA_ERROR.
                try {
                    deliver(call, new ResultData(new JSONObject(response.body().string())), null, callback);
                } catch (IOException e) {
                    deliver(call, null, NETWORK_ERROR, callback);
                } catch (JSONException e) {
                    deliver(call, null, DATA_ERROR, callback);
                } finally {
                    // Closing in finally releases the connection even when reading or parsing
                    // throws.
                    response.close();
                }
            }
        });
    }

    /**
     * On the main thread: onResponse for result_code "0", onError otherwise, then onResult.
     */
    private static void deliver(final Call call, final ResultData resultData, final String errorMsg,
                                final ResultCallback<ResultData> callback) {
        // OkHttp calls back on a worker thread; posting to the main looper lets callbacks touch
        // views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null resultData only comes from a transport or parse failure, so errorMsg is
                // one of the two fixed texts.
                if (resultData == null) {
                    callback.onError(call, errorMsg);
                } else if ("0".equals(resultData.getResult_code())) {
                    // Reached only when result_code is exactly "0"; a missing result_code reads as
                    // an empty string and, like any other value, goes to onError with the server's
                    // message.
                    callback.onResponse(resultData);
                } else {
                    callback.onError(call, resultData.getMessage());
                }
                // Runs after either branch, so code placed here sees every outcome exactly once.
                callback.onResult();
            }
        });
    }

    public static abstract class ResultCallback<T> {

        public abstract void onResponse(T response);

        /**
         * Does nothing: the callers show the message themselves after calling super.
         */
        public void onError(Call call, String errorMsg) {
        }

        /**
         * Called last, after onResponse or onError.
         */
        public void onResult() {
        }
    }
}
