/*
 * Receives the server's reply to a call-timeout request, logs whether the timeout was accepted,
 * and then hands control back to the caller's callTimeout. Both successful and error responses end
 * the attempt the same way, so only a network failure is treated differently.
 */
package com.zennora.call.callController;

import com.zennora.models.CallInfo;
import com.zennora.util.analytics.EventLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CallTimeoutCallback implements Callback<Object> {

    final BaseCaller caller;
    final CallInfo callInfo;

    CallTimeoutCallback(BaseCaller caller, CallInfo callInfo) {
        this.caller = caller;
        this.callInfo = callInfo;
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        if (response.isSuccessful()) {
            EventLogger.get().log(caller.context,
                    EventLogger.Event.llamada_cancelada_timeout,
                    "Caller",
                    "CallId", callInfo.getId());
        } else {
            EventLogger.get().log(caller.context,
                    EventLogger.Event.error_cancelando_llamada_timeout,
                    "Caller",
                    "CallId", callInfo.getId());
        }
        caller.callTimeout();
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        // A request cancelled by cancelCall stops here, so the caller's timeout handling, and any
        // retry that would follow it, does not run after a user cancel.
        if (call.isCanceled()) return;
        EventLogger.get().log(caller.context,
                EventLogger.Event.error_cancelando_llamada_timeout,
                "Caller",
                "CallId", callInfo.getId());
        caller.callTimeout();
    }
}
