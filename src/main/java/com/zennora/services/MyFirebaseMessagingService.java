/*
 * Receives push messages and device-token refreshes. Messages from the doctors topic become a
 * shown notification; for other messages, the "type" field of the data payload chooses an action.
 * For a new call, if the doctor is unavailable, the call is rejected on the server and the
 * do-not-disturb state is sent again. Otherwise the payload is turned into an IncomingCall and
 * passed to the IncomingCallController, which also handles the reject, cancel and timeout pushes.
 * The controller is built in onCreate, before any message is handled.
 */
package com.zennora.services;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennora.activities.IncomingCallActivity;
import com.zennora.call.CallHelper;
import com.zennora.call.incomingCallController.IncomingCallController;
import com.zennora.dataControllers.ReceiveCallController;
import com.zennora.endpoints.CallService;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.DndBodyRequest;
import com.zennora.models.IncomingCall;
import com.zennora.models.RejectCallBody;
import com.zennora.session.SessionHelper;
import com.zennora.util.SharedPreferences.RegistrationSharedPreferences;
import com.zennora.util.analytics.EventLogger;
import com.zennora.util.notification.DoctorNotification;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    static String TAG = "MessagingService";
    /**
     * Created in onCreate and shared by every call-related push.
     */
    private IncomingCallController incomingCallController;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before any message is handled, since the NEW_CALL branch and its callbacks log
        // events.
        EventLogger.get().initialize(this, getApplication());
        this.incomingCallController = new IncomingCallController(getBaseContext());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stores the token locally and then tries to register it with the backend through
        // MyFirebaseTokenId.
        MyFirebaseTokenId.saveAndUpdateToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();

        // Notification.
        Log.d(TAG, "From: " + from);
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // topics
        if (from != null) {
            // Topic messages are handled entirely here and return early, so their data payload is
            // never parsed.
            switch (from) {
                case "/topics/doctors_dev":
                    DoctorNotification notification = new DoctorNotification(getBaseContext());
                    notification.show(remoteMessage);
                    return;
            }
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() <= 0) { return; }

        Map<String, String> data = remoteMessage.getData();

        Log.d(TAG, "Message data payload: " + data);
        String type = data.get("type");
        // A missing or unknown type gives null, and the message is dropped.
        PushType pushType = PushType.fromName(type);
        if (pushType == null) { return; }

        switch (pushType) {
            case NEW_CALL:
                // When the doctor is not available, the call is rejected on the server instead of
                // being shown, and the method returns before any UI is started.
                if (!ReceiveCallController.isAvailable(getBaseContext())) {

                    final String callId = data.get("callId");
                    HashMap<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("CallId", callId);
                    // Records the DND flag and call status so the rejection event shows the state
                    // at that moment.
                    eventInfo.put("DND", RegistrationSharedPreferences.getDND(getApplicationContext()) ? "true" : "false");
                    eventInfo.put("CallStatus", CallHelper.getInstance(getBaseContext()).getStatus().getValue());
                    EventLogger.get().log(this, EventLogger.Event.rechazando_llamada_no_disponible, "EVENT", eventInfo);
                    CallService callService = ServiceGenerator.createService(CallService.class, SessionHelper.getInstance().getCredentials(this), this);
                    Call<Object> call = callService.rejectCall(callId, new RejectCallBody(false));
                    // Runs asynchronously; callId is final so the callbacks can capture it after
                    // this method has returned.
                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            HashMap<String, String> eventInfo = new HashMap<>();
                            eventInfo.put("CallId", callId);
                            // Only an exact 200 counts as accepted. Any other code, including
                            // other 2xx codes, is logged as an error with its code and message.
                            if (response.code() == 200) {
                                EventLogger.get().log(MyFirebaseMessagingService.this, EventLogger.Event.llamanda_rechazada_no_disponible, "EVENT", eventInfo);
                                Log.d("IncomingCallActivity", "call rejected error: " + response.code() + " - " + response.message());
                            } else {
                                eventInfo.put("code", "" + response.code());
                                eventInfo.put("message", response.message());
                                EventLogger.get().log(MyFirebaseMessagingService.this, EventLogger.Event.error_rechazada_llamada_no_disponible, "EVENT", eventInfo);
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            HashMap<String, String> eventInfo = new HashMap<>();
                            eventInfo.put("CallId", callId);
                            eventInfo.put("message", t.getLocalizedMessage());
                            EventLogger.get().log(MyFirebaseMessagingService.this, EventLogger.Event.error_rechazada_llamada_no_disponible, "EVENT", eventInfo);
                            Log.d("IncomingCallActivity", "call rejected error: " + t.getLocalizedMessage());
                        }
                    });

                    //notify backend about this dnd change:
                    final boolean inDoNotDisturb = RegistrationSharedPreferences.getDND(getApplicationContext());
                    // Enqueued right after the reject request without waiting for it, so the two
                    // requests run independently and either may finish first.
                    Call<Void> dndCall = ServiceGenerator.createService(DoctorsService.class, SessionHelper.getInstance().getCredentials(this), this).setDoNotDisturb(
                            new DndBodyRequest(inDoNotDisturb)
                    );
                    dndCall.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // Logged as sent for any server reply, because onResponse runs
                            // whatever the HTTP status is.
                            EventLogger.get().log(MyFirebaseMessagingService.this.getBaseContext(), EventLogger.Event.dnd_enviado, TAG, "" + inDoNotDisturb);
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Log.e(TAG, t.toString());
                            EventLogger.get().log(MyFirebaseMessagingService.this.getBaseContext(), EventLogger.Event.error_enviando_dnd, TAG, "" + inDoNotDisturb);
                        }
                    });
                    return;
                }

                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                // The intent goes to the controller, which decides how to show the call.
                Intent i = new Intent(this, IncomingCallActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Built from the string fields of the payload. "age" and "maxDuration" must be
                // integer strings or parseInt throws, and "records" must be present. Missing
                // boolean fields parse as false. "records" arrives as an array-like string:
                // brackets, quotes and all whitespace are removed, then it is split on commas, so
                // ["a", "b c"] becomes [a, bc].
                IncomingCall incomingCall = new IncomingCall(
                        data.get("callId"),
                        data.get("patientName"),
                        data.get("image"),
                        data.get("gender"),
                        Integer.parseInt(data.get("age")),
                        Arrays.asList(data.get("records").toString().replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "").replaceAll("\\s", "").split(",")),
                        data.get("motive"),
                        data.get("token"),
                        data.get("session"),
                        Boolean.parseBoolean(data.get("supportsPrescription")),
                        Boolean.parseBoolean(data.get("supportsMedicalOrder")),
                        Boolean.parseBoolean(data.get("supportsMedicalCareRecord")),
                        data.get("openTokApiKey") != null ? data.get("openTokApiKey") : "YOUR_OPENTOK_API_KEY",
                        Integer.parseInt(data.get("maxDuration")),
                        data.get("providerId")
                );
                // Carried as an intent extra, so IncomingCall must be Parcelable or Serializable.
                i.putExtra("call", incomingCall);
                incomingCallController.onNewCall(i);
                break;
            case REJECT_CALL:
                incomingCallController.onCallRejected();
                break;
            case CANCEL_CALL:
                incomingCallController.onCallCanceled();
                break;
            case TIMEOUT_CALL:
                incomingCallController.onCallTimeout();
                break;
        }
    }

    /**
     * Maps the payload's "type" string to an action; the match is exact and case-sensitive.
     */
    public enum PushType {
        NEW_CALL("new_call"), REJECT_CALL("reject_call"), CANCEL_CALL("cancel_call"), TIMEOUT_CALL("timeout_call");
        private String name;
        PushType(String name) {
            this.name = name;
        }

        /**
         * Returns null for any unknown name, including null, and the caller then ignores the
         * message.
         */
        public static PushType fromName(String name) {
            for (PushType type : PushType.values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
