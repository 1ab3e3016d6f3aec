/*
 * Calls a specialty instead of one doctor and keeps trying until cancelled. A timeout or a
 * rejection starts a new makeCall at once with the stored details and no doctor. A non-2xx create
 * reply waits MILLIS_TO_WAIT on a Timer before retrying, while a network failure ends the attempt
 * with onCallFailed. The isCanceled flag stops delayed retries after cancelCall, and
 * alreadyCalling makes the calling animation start once per sequence.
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
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecialtyCaller extends BaseCaller {

    /**
     * Delay in milliseconds (30 seconds) before retrying after a non-successful create reply.
     */
    private final Long MILLIS_TO_WAIT = 30000L;

    public interface Listener extends BaseCaller.Listener {
        void startCallingAnimation();
        void onSpecialtyCallCreated(CallInfo callInfo, Doctor doctor);
    }

    private final String TAG = "SpecialtyCaller";

    private Timer timer;
    /**
     * Keeps the wider listener type so the specialty-only callbacks can be reached; the base class
     * holds the same object.
     */
    private SpecialtyCaller.Listener listener;
    private boolean isCanceled;
    private boolean alreadyCalling;

    public SpecialtyCaller(Context context, Listener listener) {
        super(context, listener);

        this.listener = listener;
        this.isCanceled = false;
        this.alreadyCalling = false;

        this.timer = new Timer();
    }

    @Override
    public void cancelCall() {
        // Set before the base cancel runs, so a retry already queued on the Timer or the handler
        // sees it and returns.
        isCanceled = true;
        alreadyCalling = false;

        super.cancelCall();
    }

    @Override
    public void clearTimeout() {
        // A cancelled Timer cannot schedule again, which is why waitForNextCall always makes a new
        // one.
        timer.cancel();
        super.clearTimeout();
    }

    @Override
    protected long getTimeoutLength() {
        // Uses the provider's infinite-call timeout rather than the regular call timeout used for
        // a single doctor.
        return currentProvider.getInfiniteCallTimeoutMilliseconds();
    }

    @Override
    protected void onCallTimeout() {
        // Reached from callTimeout after the status is back to AVAILABLE; calling makeCall
        // directly leaves callAttemps unchanged.
        makeCall(patient, null, specialty, records, motive);
    }

    /**
     * Reached from rejectedCall after the timeout is cleared, so the next doctor is tried right
     * away.
     */
    @Override
    protected void onCallRejected() {
        makeCall(patient, null, specialty, records, motive);
    }

    @Override
    protected void onCreateCallError() {
        listener.onCallFailed();
    }

    @Override
    protected void makeCall(Patient patient, Doctor doctor, Specialty specialty, String[] records,
                            String reason) {

        // Only the first attempt of a sequence resets isCanceled and starts the animation;
        // cancelCall clears alreadyCalling, so the next sequence starts it again.
        if (!alreadyCalling) {
            isCanceled = false;
            alreadyCalling = true;
            listener.startCallingAnimation();
        }

        HashMap<String, String> eventInfo = new HashMap<>();
        eventInfo.put("PatientId", patient.getId());
        eventInfo.put("specialtyId", specialty.getRealId());
        eventInfo.put("Attempt", ""+callAttemps);

        EventLogger.get().log(context,
                EventLogger.Event.creando_llamada,
                TAG,
                eventInfo);

        call = callService.createSpecialtyCall(specialty.getRealId(), patient.getId(), records, reason);
        call.enqueue(new Callback<CallInfo>() {

            @Override
            public void onResponse(Call<CallInfo> call, Response<CallInfo> response) {
                if (!response.isSuccessful()) {
                    waitForNextCall();
                    return;
                }

                SpecialtyCaller.this.call = null;
                CallHelper.getInstance(context).setCallingStatus(SpecialtyCaller.this);

                final CallInfo callInfo = response.body();
                currentCallId = callInfo.getId();
                // The doctor comes from the server's reply, since the request named only the
                // specialty.
                listener.onSpecialtyCallCreated(callInfo, callInfo.getDoctor());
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
                if (call.isCanceled()) return;
                errorCreatingCall();
            }
        });
    }

    /**
     * The TimerTask runs on the Timer's own thread, so the retry is posted to callTimeoutHandler
     * to run on the caller's thread. isCanceled is checked there, when the retry is about to run.
     */
    private void waitForNextCall() {
        // Cancelling and replacing the Timer keeps at most one delayed retry pending.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                callTimeoutHandler.post(() -> {
                    if (isCanceled)
                        return;

                    makeCall(patient, null, specialty, records, motive);
                });
            }
        }, MILLIS_TO_WAIT);
    }
}
