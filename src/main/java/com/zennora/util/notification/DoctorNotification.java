package com.zennora.util.notification;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class DoctorNotification {

    public DoctorNotification(Context context) {
        throw new UnsupportedOperationException("F");
    }

    public void show(RemoteMessage message) {
        throw new UnsupportedOperationException("F");
    }
}
