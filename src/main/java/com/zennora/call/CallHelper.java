/*
 * Holds the app's call state as a single shared instance. The status is read from and written to
 * CallStatusPreferences on every access, while the current outgoing caller and the incoming call
 * screen are only kept in memory. Each transition method reads the current status and returns
 * false without changing anything when the move is not allowed. Rejections and cancellations also
 * notify the stored caller or screen before clearing them.
 */
package com.zennora.call;

import android.content.Context;

import ar.com.euda.network.OpenTokStatusChecker;

import com.zennora.activities.IncomingCallActivity;
import com.zennora.call.callController.BaseCaller;
import com.zennora.util.SharedPreferences.CallStatusPreferences;

public class CallHelper {

    public enum CallStatus {
        AVAILABLE("available"),
        CALLING("calling"),
        PENDING_CALL("pending_call"),
        IN_CALL("in_call"),
        CALL_ENDED("call_ended");

        private final String value;

        CallStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private Context context;
    /**
     * Created lazily by the first getInstance call; later calls ignore their context argument.
     */
    private static CallHelper instance;
    private BaseCaller caller;
    private IncomingCallActivity incomingCallActivity;
    private OpenTokStatusChecker.TestCallStatus testCallStatus;

    public static CallHelper getInstance(Context context) {
        if (instance == null) instance = new CallHelper(context);
        return instance;
    }

    private CallHelper(Context context) {
        // Keeps the application context rather than the passed one, so the shared instance does
        // not hold on to an activity.
        this.context = context.getApplicationContext();

        testCallStatus = OpenTokStatusChecker.TestCallStatus.VIDEO_AND_AUDIO;
    }

    public CallHelper.CallStatus getStatus() {
        return new CallStatusPreferences(context).getStatus();
    }

    private void setStatus(CallHelper.CallStatus status) {
        new CallStatusPreferences(context).save(status);
    }

    public OpenTokStatusChecker.TestCallStatus getTestCallStatus() {
        return testCallStatus;
    }

    /**
     * Returns false if already AVAILABLE; otherwise it resets the status and drops both the caller
     * and the incoming screen references.
     */
    public Boolean setAvailableStatus() {
        CallStatus status = getStatus();
        if (status == CallStatus.AVAILABLE) {
            return false;
        }

        setStatus(CallStatus.AVAILABLE);
        caller = null;
        incomingCallActivity = null;
        return true;
    }

    /**
     * Only allowed from AVAILABLE; the caller is stored so that onCallRejected can tell it about a
     * rejection.
     */
    public Boolean setCallingStatus(BaseCaller caller) {
        CallStatus status = getStatus();
        if (status != CallStatus.AVAILABLE) {
            return false;
        }
        setStatus(CallStatus.CALLING);
        this.caller = caller;
        return true;
    }

    /**
     * Allowed from any status except IN_CALL; the caller reference is dropped because its call has
     * been picked up.
     */
    public Boolean setInCallStatus() {
        CallStatus status = getStatus();
        if (status == CallStatus.IN_CALL) {
            return false;
        }

        setStatus(CallStatus.IN_CALL);
        caller = null;
        return true;
    }

    /**
     * Only allowed from IN_CALL.
     */
    public Boolean setCallEndedStatus() {
        CallStatus status = getStatus();
        if (status != CallStatus.IN_CALL) {
            return false;
        }

        setStatus(CallStatus.CALL_ENDED);
        return true;
    }

    /**
     * Allowed from AVAILABLE or PENDING_CALL; calling it again while pending replaces the stored
     * screen, and null is stored when none is given.
     */
    public Boolean setPendingCallStatus(IncomingCallActivity incomingCallActivity) {
        CallStatus status = getStatus();
        if (status != CallStatus.AVAILABLE && status != CallStatus.PENDING_CALL) return false;
        setStatus(CallStatus.PENDING_CALL);
        this.incomingCallActivity = incomingCallActivity;
        return true;
    }

    public Boolean setPendingCallStatus() {
        return setPendingCallStatus(null);
    }

    /**
     * Only acts in CALLING. The status is reset to AVAILABLE even when no caller is stored, which
     * then returns false. Otherwise the caller's rejectedCall clears its timeout and runs its
     * subclass-specific rejection handling.
     */
    public Boolean onCallRejected() {
        CallStatus status = getStatus();
        if (status != CallStatus.CALLING) return false;

        setStatus(CallStatus.AVAILABLE);
        if (caller == null) return false;
        caller.rejectedCall();
        caller = null;
        return true;
    }

    /**
     * Unconditional, unlike the other transitions: it always resets to AVAILABLE, returns true,
     * and tells the incoming screen only if one is stored.
     */
    public Boolean onCallCanceled() {
        setStatus(CallStatus.AVAILABLE);

        if (incomingCallActivity != null) {
            incomingCallActivity.onCallCanceled();
            incomingCallActivity = null;
        }
        return true;
    }
}
