package com.zennora.dataControllers;

import android.content.Context;

import com.zennora.util.SharedPreferences.CallStatusPreferences;

public class ReceiveCallController {

    public static boolean isAvailable(Context context) {
        throw new UnsupportedOperationException("F");
    }

    public static void registerLastCall(Context context) {
        new CallStatusPreferences(context).saveLastCallTime(System.currentTimeMillis());
    }
}
