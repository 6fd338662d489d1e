/*
 * Replacement for ActiveAndroid's Application (no registry serves ActiveAndroid): opens the database
 * when the app starts.
 */
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Unlike ActiveAndroid's Application, nothing here closes the database in onTerminate.
        ActiveAndroid.initialize(this);
    }
}
