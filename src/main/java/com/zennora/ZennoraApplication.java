package com.zennora;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app: initializes Firebase (from the project values in config.xml) once, at start.
 */
public class ZennoraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
