/*
 * Collects seven strings through a Builder. On start2 it registers the app id with the WeChat SDK
 * and, on a new thread, sends a PayReq built from those strings. The Builder's names don't match
 * the request fields they fill: channel goes to partnerId, deviceId to prepayId, appVersion to
 * packageValue, userId to nonceStr, token to timeStamp and imei to sign. build() keeps a reference
 * to the Builder itself, so setters called later still change what gets sent.
 */
package com.prirerix.dict.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AnalyticsTracker
{
    private IWXAPI tracker;

    private Builder config;

    private AnalyticsTracker(Builder builder)
    {
        this.config = builder;
    }

    /**
     * tracker is only created here, so this must run before anything else touches it. The request
     * is built inside the Runnable, so it reads the Builder's values when the thread runs, not
     * when start2 is called.
     */
    public void start2(Context context)
    {
        // A null app id creates the API object unbound, and registerApp on the next line supplies
        // the id.
        tracker = WXAPIFactory.createWXAPI(context, null);

        tracker.registerApp(config.getAppId());

        final Runnable runnable = new Runnable(){
            @Override
            public void run()
            {
                PayReq appInfo = new PayReq();

                appInfo.appId = config.getAppId();

                appInfo.partnerId = config.getChannel();
                appInfo.prepayId = config.getDeviceId();
                appInfo.packageValue = config.getAppVersion();
                appInfo.nonceStr = config.getUserId();
                appInfo.timeStamp = config.getToken();
                appInfo.sign = config.getImei();

                tracker.sendReq(appInfo);
            }
        };

        new Thread(runnable).start();
    }

    public static class Builder
    {
        public String appId;
        public String channel;
        public String deviceId;
        public String appVersion;
        public String userId;
        public String token;
        public String imei;

        /**
         * The parameter is named channel, but it sets appId.
         */
        public Builder setAppId(String channel)
        {
            this.appId = channel;
            return this;
        }

        public AnalyticsTracker build()
        {
            return new AnalyticsTracker(this);
        }

        public Builder setUserId(String userId)
        {
            this.userId = userId;
            return this;
        }

        public String getAppId()
        {
            return appId;
        }

        public Builder setAppVersion(String appVersion)
        {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setChannel(String channel)
        {
            this.channel = channel;
            return this;
        }

        public String getUserId()
        {
            return userId;
        }

        public Builder setDeviceId(String deviceid)
        {
            this.deviceId = deviceid;
            return this;
        }

        public String getAppVersion()
        {
            return appVersion;
        }

        public String getChannel()
        {
            return channel;
        }

        public Builder setImei(String imei)
        {
            this.imei = imei;
            return this;
        }

        public String getDeviceId()
        {
            return deviceId;
        }

        public Builder setToken(String token)
        {
            this.token = token;
            return this;
        }

        public String getImei() {
            return imei;
        }

        public String getToken() {
            return token;
        }
    }
}
