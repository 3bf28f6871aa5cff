/*
 * Builds a Retrofit implementation of a service interface. It reads the api.host system property
 * on every call, so a host set later applies to the next create.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.app;

import retrofit.RestAdapter;

public class RetrofitUtils {

    /**
     * 服务器地址可用系统属性 api.host 指定
     */
    public static <T> T create(Class<T> service) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("api.host", "http://wx.service.example")).build();
        return restAdapter.create(service);
    }
}
