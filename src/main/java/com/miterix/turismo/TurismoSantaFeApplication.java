package com.miterix.turismo;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application. Keeps the application context for the classes that have none at
 * hand, and gives the screen size in pixels.
 */
public class TurismoSantaFeApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    public static int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
