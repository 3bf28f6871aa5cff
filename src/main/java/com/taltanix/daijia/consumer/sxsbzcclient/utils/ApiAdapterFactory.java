package com.taltanix.daijia.consumer.sxsbzcclient.utils;

import android.content.SharedPreferences;

public class ApiAdapterFactory {

    private static final ApiAdapter apiAdapter = new ApiAdapter();

    public static ApiAdapter getApiAdapter() {
        return apiAdapter;
    }

    public static class ApiAdapter {

        /**
         * 异步保存偏好设置
         */
        public void applyPreferenceChanges(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }
}
