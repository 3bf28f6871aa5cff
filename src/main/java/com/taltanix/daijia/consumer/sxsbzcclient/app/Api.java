/*
 * Fetches one order over plain HTTP on a new background thread and parses the body into an
 * ApiResult with Gson. The outcome goes back to the callback on the main thread. A zero code calls
 * doSuccess with the data, and any other code calls doError with the message. Any exception while
 * connecting, reading or parsing calls connErr instead.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.app;

import android.os.Handler;
import android.os.Looper;

import com.taltanix.daijia.consumer.sxsbzcclient.params.ApiResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Api {

    private static final Api instance = new Api();
    /**
     * The handler is bound to the main looper, so every callback runs on the UI thread whatever
     * thread called findOne.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Api getInstance() {
        return instance;
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }

    /**
     * 查询订单，回调在主线程
     */
    public void findOne(final String urlHost, final long orderId, final ApiCallbackJson1 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlHost + "orderId=" + orderId).openConnection();
                    final ApiResult result;
                    try (Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                        result = new Gson().fromJson(reader, ApiResult.class);
                    } finally {
                        conn.disconnect();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.code == 0) {
                                callback.doSuccess(result.data);
                            } else {
                                callback.doError(result.message);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.connErr();
                        }
                    });
                }
            }
        }).start();
    }
}
