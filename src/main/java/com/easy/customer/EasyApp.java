/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.easy.customer;

import android.app.Application;

public class EasyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
