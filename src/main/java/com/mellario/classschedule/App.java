package com.mellario.classschedule;

import android.app.Application;
import android.content.Context;

import org.litepal.LitePal;

/**
 * Initialises the database and keeps the application context for the static helpers.
 */
public class App extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        LitePal.initialize(this);
    }

    public static Context getContext() {
        return sContext;
    }
}
