package com.mivalio.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivalio.appdata.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API interface on the server chosen by {@link Config#getServerUrl(Context)}. The
 * instance is kept and rebuilt only when that address changes. Replies reach their callbacks on the
 * main thread.
 */
public class RestClient {
    private static String baseUrl;
    private static ApiInterface apiInterface;

    public static synchronized ApiInterface getApiInterface(Context context) {
        String url = Config.getServerUrl(context);
        if (apiInterface == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            apiInterface = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiInterface.class);
            baseUrl = url;
        }
        return apiInterface;
    }

    /** The interface for the geo-IP country lookup, answered by the same server. */
    public static ApiInterface getZohoApiInterface(Context context) {
        return getApiInterface(context);
    }
}
