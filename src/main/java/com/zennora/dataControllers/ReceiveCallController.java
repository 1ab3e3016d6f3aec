package com.zennora.dataControllers;

import android.content.Context;

import com.zennora.call.CallHelper;
import com.zennora.util.SharedPreferences.CallStatusPreferences;
import com.zennora.util.SharedPreferences.RegistrationSharedPreferences;

public class ReceiveCallController {

    /** A doctor takes a new call when not in do-not-disturb and not busy with another one. */
    public static boolean isAvailable(Context context) {
        return !RegistrationSharedPreferences.getDND(context)
                && CallHelper.getInstance(context).getStatus() == CallHelper.CallStatus.AVAILABLE;
    }

    public static void registerLastCall(Context context) {
        new CallStatusPreferences(context).saveLastCallTime(System.currentTimeMillis());
    }
}
