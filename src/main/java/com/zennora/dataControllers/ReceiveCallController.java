package com.zennora.dataControllers;

import android.content.Context;

public class ReceiveCallController {

    public static boolean isAvailable(Context context) {
        throw new UnsupportedOperationException("F");
    }

    public static void registerLastCall(Context context) {
        throw new UnsupportedOperationException("F");
    }
}
