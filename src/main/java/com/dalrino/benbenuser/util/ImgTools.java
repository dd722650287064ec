/*
 * Fetches images over HTTP with one shared OkHttpClient and shows the decoded Bitmap in an
 * ImageView. The request and the decoding run on OkHttp's background threads. Only the final
 * setImageBitmap is posted to the main thread, because views may only be changed there.
 */
package com.dalrino.benbenuser.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from the network into ImageViews.
 */
public class ImgTools {

    private static ImgTools instance;

    /**
     * One client is reused for every load, so its connection pool and threads are shared.
     */
    private OkHttpClient client = new OkHttpClient();

    private ImgTools() {
    }

    public static synchronized ImgTools getInstance() {
        if (instance == null) {
            instance = new ImgTools();
        }
        return instance;
    }

    /**
     * Shows the placeholder, then the image once it has loaded.
     */
    public void getImgFromNetByUrl(String url, ImageView imageView, int placeholderResId) {
        // Set at once, before the request starts, so the view shows the placeholder while the
        // download runs.
        imageView.setImageResource(placeholderResId);
        getImgFromNetByUrl(url, imageView);
    }

    /**
     * Fetches the image on a background thread and sets it on the main thread. On any failure,
     * a url that is not a http(s) url included, the view keeps what it shows.
     */
    public void getImgFromNetByUrl(String url, final ImageView imageView) {
        // HttpUrl.parse returns null for anything that is not an http or https URL, and that ends
        // the call here.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap;
                try {
                    // A non-2xx response and bytes that BitmapFactory cannot decode both end as
                    // null, and the view is then left alone.
                    bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                } finally {
                    // Closed in finally so the connection is released even if decoding throws.
                    response.close();
                }
                if (bitmap != null) {
                    // OkHttp calls back off the main thread, so the view is changed through a
                    // Handler on the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
