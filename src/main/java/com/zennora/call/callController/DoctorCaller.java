/*
 * Calls one chosen doctor in a single attempt. A failed create, a timeout and a rejection are each
 * passed straight to the listener with no retry. The timeout length is the provider's regular call
 * timeout.
 */
package com.zennora.call.callController;

import android.content.Context;

import com.zennora.call.CallHelper;
import com.zennora.models.CallInfo;
import com.zennora.models.Doctor;
import com.zennora.models.Patient;
import com.zennora.models.Specialty;
import com.zennora.util.analytics.EventLogger;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorCaller extends BaseCaller {

    private final String TAG = "DoctorCaller";

    public DoctorCaller(Context context, Listener listener) {
        super(context, listener);
    }

    @Override
    protected long getTimeoutLength() {
        // currentProvider is only set in call(), so this needs call() to have run first.
        return currentProvider.getCallTimeoutMilliseconds();
    }

    @Override
    protected void onCallTimeout() {
        listener.onCallTimeout();
    }

    @Override
    protected void onCallRejected() {
        listener.onCallRejected();
    }

    @Override
    protected void onCreateCallError() {
        listener.onCallFailed();
    }

    @Override
    protected void makeCall(Patient patient, Doctor doctor, Specialty specialty, String[] recordIds,
                            String reason) {

        HashMap<String, String> eventInfo = new HashMap<>();
        eventInfo.put("PatientId", patient.getId());
        eventInfo.put("DoctorId", doctor.getId());
        eventInfo.put("Attempt", ""+callAttemps);

        EventLogger.get().log(context,
                EventLogger.Event.creando_llamada,
                TAG,
                eventInfo);

        call = callService.createCall(doctor.getId(), patient.getId(), recordIds, reason);
        call.enqueue(new Callback<CallInfo>() {

            @Override
            public void onResponse(Call<CallInfo> call, Response<CallInfo> response) {
                // A non-2xx reply goes through errorCreatingCall, which resets the status to
                // AVAILABLE, logs the attempt and reports onCallFailed.
                if (!response.isSuccessful()) {
                    errorCreatingCall();
                    return;
                }

                // Clearing the finished request makes a later cancelCall skip the local abort and
                // send a server cancel for currentCallId instead.
                DoctorCaller.this.call = null;
                // The result is ignored; the status only moves to CALLING if it is still
                // AVAILABLE.
                CallHelper.getInstance(context).setCallingStatus(DoctorCaller.this);

                final CallInfo callInfo = response.body();
                currentCallId = callInfo.getId();
                listener.onCallCreated(callInfo, doctor);
                listener.onFetchedMaxCallDuration(callInfo.getMaxDuration());

                HashMap<String, String> eventInfo = new HashMap<>();
                eventInfo.put("CallId", callInfo.getId());
                eventInfo.put("Attempt", ""+callAttemps);

                EventLogger.get().log(context,
                        EventLogger.Event.llamada_creada,
                        TAG,
                        eventInfo);

                setCallingTimeout(callInfo);
            }

            @Override
            public void onFailure(Call<CallInfo> call, Throwable t) {
                // A request aborted by cancelCall is not reported as a failure.
                if (call.isCanceled()) return;
                errorCreatingCall();
            }
        });
    }
}
