/*
 * Base for outgoing call attempts. call() records the request details, counts the attempt and
 * delegates to the subclass's makeCall. After a call is created, the subclass stores currentCallId
 * and calls setCallingTimeout; if the timeout fires, a timeout request goes to the server and
 * CallTimeoutCallback then ends in callTimeout. The fields call (the single in-flight request),
 * currentCallId and the timeout handler are shared by these paths, and cancelCall tears down all
 * three. Every way of ending an attempt resets CallHelper's status to AVAILABLE.
 */
package com.zennora.call.callController;

import android.content.Context;
import android.os.Handler;

import com.zennora.call.CallHelper;
import com.zennora.endpoints.CallService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.CallInfo;
import com.zennora.models.Doctor;
import com.zennora.models.Patient;
import com.zennora.models.Provider;
import com.zennora.models.Specialty;
import com.zennora.session.SessionHelper;
import com.zennora.util.analytics.EventLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCaller {

    public interface Listener {
        void onFetchedMaxCallDuration(int maxDuration);
        void onCallRejected();
        void onCallTimeout();
        void onCallFailed();
        void onCallCanceled(boolean success);
        void onCallCreated(CallInfo callInfo, Doctor doctor);
    }

    private final String TAG = "Caller";

    /**
     * Made with the no-argument Handler constructor, so it runs posted work on the looper of the
     * thread that built this caller; that thread must have a Looper.
     */
    protected Handler callTimeoutHandler;
    protected CallService callService;
    /**
     * The one request in flight, replaced by each create, cancel or timeout request; cancelCall
     * aborts whatever is stored here.
     */
    protected Call call;
    protected Context context;
    protected Listener listener;
    /**
     * Counted only by call(), so retries that go straight to makeCall are logged under the same
     * attempt number.
     */
    protected int callAttemps;
    protected String currentCallId;

    protected Provider currentProvider;
    protected Patient patient;
    protected Specialty specialty;
    protected String[] records;
    protected String motive;

    public BaseCaller(Context context, Listener listener) {
        this.context = context;
        this.callTimeoutHandler = new Handler();
        this.callAttemps = 0;
        callService = ServiceGenerator.createService(CallService.class,
                SessionHelper.getInstance().getCredentials(context), context);
        this.listener = listener;
    }

    protected abstract void makeCall(Patient patient, Doctor doctor, Specialty specialty, String[] recordIds,
                                     String reason);
    protected abstract long getTimeoutLength();
    protected abstract void onCallTimeout();
    protected abstract void onCallRejected();
    protected abstract void onCreateCallError();

    /**
     * Called from CallHelper.onCallRejected; clears the id so a later cancelCall does not ask the
     * server to cancel a call that was already rejected.
     */
    public void rejectedCall() {
        clearTimeout();
        currentCallId = null;
        onCallRejected();
    }

    /**
     * Besides dropping any pending timeout runnable, this always resets the shared status to
     * AVAILABLE.
     */
    public  void clearTimeout() {
        CallHelper.getInstance(context).setAvailableStatus();
        callTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clearing the timeout first stops a pending timeout from sending its own request after the
     * cancel. With no server call id yet, only the local request is aborted and success is
     * reported right away; otherwise the server is asked to cancel.
     */
    public void cancelCall() {
        clearTimeout();

        if (call != null) {
            call.cancel();
            call = null;
        }

        if (currentCallId == null) {
            listener.onCallCanceled(true);
            return;
        }

        EventLogger.get().log(context,
                                EventLogger.Event.cancelando_llamada,
                                TAG,
                                "CallId", currentCallId);

        call = callService.cancelCall(currentCallId);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                EventLogger.get().log(context,
                                        EventLogger.Event.llamada_cancelada,
                                        TAG,
                                        "CallId", currentCallId);

                // Any non-2xx reply is reported as an unsuccessful cancel rather than as a
                // failure.
                listener.onCallCanceled(response.isSuccessful());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                EventLogger.get().log(context,
                                        EventLogger.Event.error_cancelando_llamada,
                                        TAG,
                                        "CallId", currentCallId);

                listener.onCallCanceled(false);
            }
        });
    }

    /**
     * The patient's provider is stored here because getTimeoutLength in the subclasses reads it,
     * so makeCall must be reached through this method at least once.
     */
    public void call(Patient patient, Doctor doctor, Specialty specialty, String[] recordIds, String reason) {
        this.callAttemps++;
        this.currentProvider = patient.getProvider();

        this.patient = patient;
        this.specialty = specialty;
        this.records = recordIds;
        this.motive = reason;

        makeCall(patient, doctor, specialty, recordIds, reason);
    }

    protected void errorCreatingCall() {
        CallHelper.getInstance(context).setAvailableStatus();
        EventLogger.get().log(context,
                                EventLogger.Event.error_creando_llamada,
                                TAG,
                                "Attempt", ""+callAttemps);

        onCreateCallError();
    }

    /**
     * Any earlier timeout is removed, so only the newest call can time out; for example, a length
     * of 30000 fires the runnable after 30 seconds.
     */
    protected void setCallingTimeout(final CallInfo callInfo) {
        callTimeoutHandler.removeCallbacksAndMessages(null);
        callTimeoutHandler.postDelayed(() -> {
            EventLogger.get().log(context,
                    EventLogger.Event.cancelando_por_timeout_llamada,
                    TAG,
                    "CallId", callInfo.getId());

            call = callService.timeoutCall(callInfo.getId());
            call.enqueue(new CallTimeoutCallback(this, callInfo));
        }, getTimeoutLength());
    }

    /**
     * Package-private and final so that only CallTimeoutCallback ends a timed-out attempt, and it
     * always resets state before the subclass reacts.
     */
    final void callTimeout() {
        call = null;
        currentCallId = null;
        CallHelper.getInstance(context).setAvailableStatus();
        onCallTimeout();
    }
}
