package me.twig.twigme.global;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for the classes that have none of
 * their own (ConfigHelper, Constants).
 */
public class TwigMe extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
