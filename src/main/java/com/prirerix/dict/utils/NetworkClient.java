/*
 * Sends GET requests through OkHttp to a base server and to a second fixed host, and hands the
 * parsed replies to a caller's Callback. The three payment queries share one shape: a 5-second
 * connect and read timeout, a URL carrying yzid and a fixed product parameter, and a Gson parse of
 * the body into a HashMap. They pass null on network failure or parse error. checkPurchase also
 * copies cost and origin_cost into AppSettings before calling back. checkShowAd reports true only
 * when the body is exactly "true". Every callback runs on OkHttp's background dispatcher thread,
 * not the main thread.
 */
package com.prirerix.dict.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.calvera.cidian.AppSettings;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkClient
{
    private static String baseUrl = "http://pay.example";

    /**
     * Works like AppChannel.getChannelId and differs only in its default. Only
     * NameNotFoundException is caught, so a missing meta-data bundle or a missing CSAD_ID entry
     * makes this method throw NullPointerException.
     */
    public static String getChannelId(Context context)
    {
        String result = "com_calvera_cidian_baidu";

        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);

            result = appInfo.metaData.getString("CSAD_ID");
            result = result.replaceAll("\\.", "_");

        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        return result;
    }

    /**
     * Returns a new default client on each call. Each request method derives its own client from
     * it with newBuilder and adds timeouts.
     */
    private static OkHttpClient buildClient()
    {
        // 使用系统默认的证书和主机名校验
        return new OkHttpClient.Builder().build();
    }

    public static void queryAlipay(String yzid, final Callback<Map> callback)
    {
        OkHttpClient.Builder builder = buildClient().newBuilder();

        OkHttpClient client = builder
            .connectTimeout(5000L, TimeUnit.MILLISECONDS)
            .readTimeout(5000L, TimeUnit.MILLISECONDS)
            .build();

        // yzid is joined in without encoding, so it must already be URL-safe. HttpUrl.get throws
        // IllegalArgumentException if the result isn't a valid http or https URL.
        String url = baseUrl + "/alipay/pay/aliClient_cy.php?yzid=" + yzid + "&product=CHENGYUCIDIAN";

        HttpUrl httpUrl = HttpUrl.get(url);

        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        // Rebuilding through the builder gives the canonical encoded form of the same URL, and
        // that form is both logged and requested.
        url = urlBuilder.build().toString();

        Log.e("url",url);

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        Request request = reqBuilder.build();

        // enqueue returns at once. Later, on a background thread, either onFailure or onResponse
        // is called.
        Call call = client.newCall(request);

        call.enqueue(new com.prirerix.dict.utils.Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Any HTTP status reaches onResponse, so an error page also goes to the Gson
                // parse. string() reads the whole body and closes it.
                String resultJson = response.body().string();

                try
                {
                    Gson gson = new Gson();

                    // Parsing into a raw HashMap turns JSON numbers into Double and nested objects
                    // into maps. A body that isn't a JSON object throws, and the catch reports
                    // null. An empty body makes fromJson return null, which is passed on as a null
                    // map.
                    Map result = gson.fromJson(resultJson, HashMap.class);

                    callback.onResult(result);
                }
                catch (Exception e)
                {
                    callback.onResult(null);
                }


            }
        });
    }

    public static void checkPurchase(String yzid, final Callback<Map> callback)
    {
        OkHttpClient.Builder builder = buildClient().newBuilder();

        OkHttpClient client = builder
            .connectTimeout(5000L, TimeUnit.MILLISECONDS)
            .readTimeout(5000L, TimeUnit.MILLISECONDS)
            .build();

        String url = baseUrl + "/check_cy.php?yzid=" + yzid + "&product=CHENGYUCIDIAN";

        HttpUrl httpUrl = HttpUrl.get(url);

        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        url = urlBuilder.build().toString();

        Log.e("url", url);

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        Request request = reqBuilder.build();

        Call call = client.newCall(request);

        call.enqueue(new com.prirerix.dict.utils.Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String resultJson = response.body().string();

                try
                {
                    Gson gson = new Gson();

                    Map result = gson.fromJson(resultJson, HashMap.class);

                    // The casts expect cost and origin_cost to be JSON strings, and a number
                    // arrives as Double and throws ClassCastException. The catch then reports
                    // null, but firstValue stays set if only the second cast fails. A null map
                    // also lands in the catch.
                    AppSettings.getInstance().firstValue = (String) result.get("cost");
                    AppSettings.getInstance().secondValue = (String) result.get("origin_cost");

                    callback.onResult(result);
                }
                catch (Exception e)
                {
                    callback.onResult(null);
                }


            }
        });
    }

    /**
     * A single-method listener. Each request calls onResult from a background thread, where null
     * or false marks failure.
     */
    public interface Callback<T>
    {
        void onResult(T response);
    }

    public static void queryWxPay(String yzid, final Callback<Map> callback)
    {
        OkHttpClient.Builder builder = buildClient().newBuilder();

        OkHttpClient client = builder
            .connectTimeout(5000L, TimeUnit.MILLISECONDS)
            .readTimeout(5000L, TimeUnit.MILLISECONDS)
            .build();

        String url = baseUrl + "/wxpay_cy.php?yzid=" + yzid + "&product=CHENGYUCIDIAN";

        HttpUrl httpUrl = HttpUrl.get(url);

        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        url = urlBuilder.build().toString();

        Log.e("url", url);

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        Request request = reqBuilder.build();

        Call call = client.newCall(request);

        call.enqueue(new com.prirerix.dict.utils.Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String resultJson = response.body().string();

                try
                {
                    Gson gson = new Gson();

                    Map result = gson.fromJson(resultJson, HashMap.class);

                    callback.onResult(result);
                }
                catch (Exception e)
                {
                    callback.onResult(null);
                }


            }
        });
    }

    public static void checkShowAd(final String channel, final Callback<Boolean> callback)
    {
        OkHttpClient.Builder builder = buildClient().newBuilder();

        // Only a connect timeout is set, so reads keep OkHttp's default timeout.
        OkHttpClient client = builder
            .connectTimeout(3000L, TimeUnit.MILLISECONDS)
            .build();

        // channel is sent without encoding as the appId parameter.
        String url = "http://ads.example/cyshowad.php?appId=" + channel;

        HttpUrl httpUrl = HttpUrl.get(url);

        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        url = urlBuilder.build().toString();

        Log.e("url", url);

        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        Request request = reqBuilder.build();

        Call call = client.newCall(request);

        call.enqueue(new com.prirerix.dict.utils.Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String resultStr = response.body().string();

                // The test is exact and case-sensitive, so "True" or "true\n" counts as false.
                if (resultStr.equals("true"))
                {
                    callback.onResult(true);
                }
                else
                {
                    callback.onResult(false);
                }
            }
        });
    }
}
