package com.calvera.cidian;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import app.data.DataRepository;
import app.util.device.PrefStore;

import java.util.Locale;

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
        // Must be set before applyLanguage, which reads the stored language through instance.
        instance = this;
        applyLanguage(getResources());
        registerActivityLifecycleCallbacks(new LanguageCallbacks());
        // The component is built on the repository, so the repository must exist first.
        helper = new DataRepository(this);
        component = new AppComponent(helper);
    }

    /**
     * Puts the language stored by LanguageActivity on the resources: 0 the device's, 1 simplified
     * (zh_CN), 2 traditional (zh_TW).
     */
    static void applyLanguage(Resources resources) {
        // Any stored value other than 1 or 2 falls back to the device's first locale.
        int lang = PrefStore.getLang(instance);
        Configuration config = new Configuration(resources.getConfiguration());
        // The system resources keep the device's locale even after the app's resources have been
        // changed.
        config.setLocale(lang == 1 ? Locale.CHINA : lang == 2 ? Locale.TAIWAN
                : Resources.getSystem().getConfiguration().getLocales().get(0));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Each screen, as it is created, takes the stored language, and so does the app after a change. */
    class LanguageCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The application's resources and the activity's resources each hold their own
            // configuration, so both are updated.
            applyLanguage(getResources());
            applyLanguage(activity.getResources());
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * These static calls need onCreate to have run. Before that, instance is null.
     */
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
        // Any positive userTag counts as accepted. A missing key reads as 0.
        return instance.getSharedPreferences("first_pref", Context.MODE_PRIVATE)
                .getInt("userTag", 0) > 0;
    }
}
