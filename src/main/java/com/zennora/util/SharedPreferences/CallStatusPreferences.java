/*
 * Keeps the current call status and the last call time in a private file. The status is stored as
 * its string value and mapped back to the enum on read.
 */
package com.zennora.util.SharedPreferences;

import android.content.Context;

import com.zennora.call.CallHelper;

public class CallStatusPreferences extends BasePreferences {
    private final String LAST_CALL_KEY = "last_call_key";

    public CallStatusPreferences(Context context) {
        super(context);
    }

    @Override
    String fileName() {
        return "CallStatusPreferences";
    }

    @Override
    int mode() {
        return Context.MODE_PRIVATE;
    }

    public void save(CallHelper.CallStatus callStatus) {
        // The status is stored as the string from getValue() under a fixed key.
        save("call_status_key", callStatus.getValue());
    }

    public CallHelper.CallStatus getStatus() {
        String status = getString("call_status_key");
        // With nothing saved yet the status is AVAILABLE, and any stored string not listed in the
        // switch maps to AVAILABLE too.
        if (status == null) {
            return CallHelper.CallStatus.AVAILABLE;
        }

        switch (status) {
            case "calling": return CallHelper.CallStatus.CALLING;
            case "pending_call": return CallHelper.CallStatus.PENDING_CALL;
            case "in_call": return CallHelper.CallStatus.IN_CALL;
            case "call_ended": return CallHelper.CallStatus.CALL_ENDED;
            default: return CallHelper.CallStatus.AVAILABLE;
        }
    }

    public void saveLastCallTime(Long time) {
        save(LAST_CALL_KEY, time);
    }

    /**
     * Returns 0 when no call time has been saved.
     */
    public Long getLastCallTime() {
        return getLong(LAST_CALL_KEY);
    }
}
