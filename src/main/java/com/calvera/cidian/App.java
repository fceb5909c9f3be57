package com.calvera.cidian;

import android.app.Application;
import android.content.Context;

import app.data.DataRepository;

/**
 * The application: holds the data component and the data repository that every screen reaches
 * through the static calls below.
 */
public class App extends Application {

    private static App instance;

    private AppComponent component;
    private DataRepository helper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        helper = new DataRepository(this);
        component = new AppComponent(helper);
    }

    public static App getInstance() {
        return instance;
    }

    public static AppComponent getAppComponent() {
        return instance.component;
    }

    public static DataRepository getHelper() {
        return instance.helper;
    }

    /**
     * True once the user has accepted the privacy terms in SplashFirst's consent dialog.
     */
    public static boolean isPrivacyAccepted() {
        return instance.getSharedPreferences("first_pref", Context.MODE_PRIVATE)
                .getInt("userTag", 0) > 0;
    }
}
