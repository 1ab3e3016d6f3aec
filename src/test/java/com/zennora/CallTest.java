/*
 * Robolectric tests of video calls. In each test the app plays one side and the test plays the
 * other: it calls the REST services with that party's credentials and hands the server's queued
 * pushes to the app's FCM service. It also joins the call's OpenTok session as a Party. The
 * CallHelper status carries across steps and is reset to available in setUp, while the pushes list
 * buffers pushes until a lookup matches them. Time moves in two ways: idle advances the looper
 * clock, and waitUpTo waits in real time for work that looper time alone does not bring.
 */
package com.zennora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.auth0.android.result.Credentials;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.zennora.activities.CallActivity;
import com.zennora.activities.DiagnosisActivity;
import com.zennora.activities.IncomingCallActivity;
import com.zennora.activities.RateCallActivity;
import com.zennora.call.CallHelper;
import com.zennora.dataControllers.ReceiveCallController;
import com.zennora.dev.R;
import com.zennora.endpoints.CallService;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.PatientsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.fragments.InCallFragment;
import com.zennora.models.CallInfo;
import com.zennora.models.DndBodyRequest;
import com.zennora.models.Doctor;
import com.zennora.models.Patient;
import com.zennora.models.RejectCallBody;
import com.zennora.models.UserType;
import com.zennora.services.MyFirebaseMessagingService;
import com.zennora.util.SharedPreferences.FirebasePreferences;
import com.zennora.util.SharedPreferences.RegistrationSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Video calls, one device per test: the app plays one side, the test the other party through the
 * stand-in's endpoints, its pushes and a second stand-in OpenTok session with the call's id.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Push addresses for the doctor's and the patient's devices, matched against each push's "to".
     */
    private static final String MARIANA = "device-dr-mariana", LAURA = "device-patient-laura";

    private StandInServer server;
    private Application app;
    private Credentials doctor, patient;
    /**
     * Pushes taken from the outbox but not yet matched stay here, so a later lookup for another
     * type or device still finds them.
     */
    private final List<Map<String, Object>> pushes = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = TestSupport.restartServer();
        app = RuntimeEnvironment.getApplication();
        // Each test starts from available, because the lifecycle refuses some moves from other
        // states.
        CallHelper.getInstance(app).setAvailableStatus();
        // Any ringtone the app plays reports a length of 30 s and no preparation delay, so
        // MediaPlayer can play it under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        doctor = TestSupport.doctorCredentials("mariana.lopez@zennora.example");
        patient = TestSupport.patientCredentials("laura.fernandez@gmail.com");
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void patientCallsADoctorWhoTakesTheCall() throws IOException {
        CallActivity call = startPatientCall();

        JsonObject created = lastCall();
        assertEquals("d1", created.get("doctor").getAsString());
        assertEquals("Laura Fernández", push(MARIANA, "new_call").getData().get("patientName"));
        // The patient hears a ringback tone while the doctor's device is reached.
        assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == ToneGenerator.TONE_SUP_RINGTONE));

        // The test accepts as the doctor, and then joins the session with the doctor's token.
        calls(doctor).acceptCall(id(created)).execute();
        Party doctorSide = new Party(created, "doctorToken");
        // Both conditions are needed: the doctor side sees the app's stream, and the app has moved
        // to its in-call screen.
        TestSupport.await(() -> doctorSide.stream != null && fragment(call) instanceof InCallFragment);
        assertEquals(CallHelper.CallStatus.IN_CALL, CallHelper.getInstance(app).getStatus());

        idle(Duration.ofSeconds(61)); // past the provider's 60 s: the calling timeout is no longer armed
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("validando_llamada"))); // not at the start
        idle(Duration.ofMinutes(2)); // three minutes in
        // By three minutes of looper time the app has marked the call validated on the server.
        TestSupport.await(() -> "validated".equals(lastCall().get("status").getAsString()));
    }

    @Test
    public void patientCallsASpecialtyAndRetriesAfterTheWait() throws IOException {
        Credentials javier = TestSupport.doctorCredentials("javier.pereyra@zennora.example"); // the only pediatrician
        callPediatricsWhileNobodyIsFree(javier);
        // The refused create leaves no call record, but the tone has already played.
        assertTrue(server.state().getAsJsonArray("calls").size() == 0);
        assertTrue(ShadowToneGenerator.getPlayedTones().size() > 0);

        service(DoctorsService.class, javier).setDoNotDisturb(new DndBodyRequest(false)).execute();
        // The do-not-disturb change is awaited for up to 40 s of real time, until the app tries
        // again and reaches calling.
        waitUpTo(40, () -> CallHelper.getInstance(app).getStatus() == CallHelper.CallStatus.CALLING);
        // The retry goes to the second specialty that was chosen, and reaches the one doctor who
        // has it.
        assertEquals("2", lastCall().get("specialty").getAsString());
        assertEquals("d2", lastCall().get("doctor").getAsString());
        assertEquals("new_call", push("device-dr-javier", "new_call").getData().get("type"));
    }

    @Test
    public void canceledSpecialtyWaitDoesNotCallAgainBesideTheNextCall() throws IOException {
        Credentials javier = TestSupport.doctorCredentials("javier.pereyra@zennora.example");
        CallActivity call = callPediatricsWhileNobodyIsFree(javier); // the next try waits 30 s

        // Cancelling during the wait, then freeing the doctor, must not let the pending retry
        // fire.
        TestSupport.click(call.findViewById(R.id.calling_cancel_button));
        service(DoctorsService.class, javier).setDoNotDisturb(new DndBodyRequest(false)).execute();
        dialogButton(app.getString(R.string.patient_call_error_message), DialogAction.POSITIVE);
        // Confirming the error dialog starts a new call, which reaches calling.
        TestSupport.await(() -> CallHelper.getInstance(app).getStatus() == CallHelper.CallStatus.CALLING);
        // Waits the whole 31 s with a condition that never holds, to outlast the 30 s retry.
        waitUpTo(31, () -> false);
        // Exactly two creations are logged: the refused first try and the call after the dialog.
        // The cancelled wait adds none.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("SpecialtyCaller: creando_llamada")).count());
    }

    /** Laura calls pediatrics while its only doctor, Javier, is on do-not-disturb: the create is refused. */
    private CallActivity callPediatricsWhileNobodyIsFree(Credentials javier) throws IOException {
        // With its only doctor on do-not-disturb, the specialty has nobody free, so the app's
        // create is refused.
        service(DoctorsService.class, javier).setDoNotDisturb(new DndBodyRequest(true)).execute();
        TestSupport.login(patient, UserType.PATIENT, null);
        Patient laura = service(PatientsService.class, patient).getCurrent().execute().body();
        Activity wizard = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 is the patient's second supported specialty; the history ids are empty.
        CallActivity.start(wizard, laura.getProvider().getSupportedSpecialties().get(1), laura, "Tos", new String[0]);
        CallActivity call = TestSupport.follow(wizard);
        TestSupport.click(call.findViewById(R.id.calling_call_button));
        // Two seconds of real time let the refused create and its tone settle.
        waitUpTo(2, () -> false);
        return call;
    }

    @Test
    public void doctorTakesTheCallFromThePushUntilThePatientHangsUp() throws IOException {
        TestSupport.login(doctor, UserType.DOCTOR, null);
        // History ids 1 and 2 come back as the names listed on the call screen.
        CallInfo info = calls(patient).createCall("d1", "p1", new String[]{"1", "2"}, "Fiebre").execute().body();

        IncomingCallActivity ringing = ring();
        assertTrue(TestSupport.visibleTexts(ringing).contains("Laura Fernández"));
        // Ringing asks for audio focus.
        assertNotNull(shadowOf(audio()).getLastAudioFocusRequest());

        TestSupport.click(ringing.findViewById(R.id.incoming_call_accept_button));
        CallActivity call = TestSupport.follow(ringing);
        // Accepting from the ringing screen sets the server's call to accepted before the call
        // screen is checked.
        assertEquals("accepted", lastCall().get("status").getAsString());
        Party patientSide = new Party(lastCall(), "token");
        // The container holds one child once the patient's video has arrived.
        TestSupport.await(() -> patientSide.stream != null
                && ((ViewGroup) call.findViewById(R.id.background_magic_stream_container)).getChildCount() == 1);
        List<String> texts = TestSupport.visibleTexts(call);
        assertTrue(texts.contains("Laura Fernández - Femenino / 34 años"));
        assertTrue(texts.contains("Motivo: Fiebre"));
        assertTrue(texts.contains("Antecedentes: Hipertensión arterial, Diabetes"));
        assertEquals(CallHelper.CallStatus.IN_CALL, CallHelper.getInstance(app).getStatus());

        // The patient's side leaving ends the call. The app closes it on the server and opens the
        // diagnosis for the same call id.
        patientSide.session.disconnect();
        TestSupport.await(() -> shadowOf(call).peekNextStartedActivity() != null);
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(DiagnosisActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(info.getId(), next.getStringExtra("callId"));
        assertEquals("ended", lastCall().get("status").getAsString());
        assertTrue(lastCall().has("doctorEnd"));
        assertEquals(CallHelper.CallStatus.CALL_ENDED, CallHelper.getInstance(app).getStatus());
    }

    @Test
    public void inCallTimerControlsAndHangingUp() throws IOException {
        CallActivity call = startPatientCall();
        JsonObject created = lastCall();
        calls(doctor).acceptCall(id(created)).execute();
        Party doctorSide = new Party(created, "doctorToken");
        TestSupport.await(() -> doctorSide.stream != null && fragment(call) instanceof InCallFragment);
        // One second in, the 20-minute countdown has dropped into 19:5x.
        idle(Duration.ofSeconds(1));
        View screen = fragment(call).getView();
        assertTrue(text(screen, R.id.time).matches("19:5\\d")); // counting down from 20 minutes

        TestSupport.click(screen.findViewById(R.id.button_mute_stream));
        // Muting stops the audio of the stream the other side receives.
        assertFalse(doctorSide.stream.hasAudio());
        assertEquals(app.getString(R.string.ic_mic_off), text(screen, R.id.button_mute_stream));
        TestSupport.click(screen.findViewById(R.id.button_hide_stream));
        // Hiding twice turns video off and back on; the other side records the two changes in that
        // order.
        TestSupport.click(screen.findViewById(R.id.button_hide_stream));
        TestSupport.await(() -> doctorSide.video.equals(List.of("off", "on")));
        // When the other side stops its own video, the app hides its view without removing it.
        doctorSide.publisher.setPublishVideo(false);
        ViewGroup doctorVideo = screen.findViewById(R.id.background_magic_stream_container);
        TestSupport.await(() -> doctorVideo.getChildAt(0).getVisibility() == View.INVISIBLE);
        TestSupport.click(screen.findViewById(R.id.fragment_incall_switch_camera));
        // Switching camera is checked through the log line it leaves.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("publisher camera 0")));

        // Nineteen more minutes, 1141 s in all, leave one minute.
        idle(Duration.ofMinutes(19));
        assertEquals(app.getString(R.string.in_call_one_minute_left), text(screen, R.id.top_label));
        TestSupport.await(() -> "validated".equals(lastCall().get("status").getAsString()));

        TestSupport.click(screen.findViewById(R.id.button_hang_up));
        Activity rate = TestSupport.follow(call);
        assertTrue(rate instanceof RateCallActivity);
        assertTrue(doctorSide.dropped);
        // At least 19 × 60 = 1140 s elapsed by the time of hanging up.
        assertTrue(lastCall().getAsJsonObject("patientEnd").get("patientDuration").getAsInt() >= 1140);
        assertEquals(CallHelper.CallStatus.CALL_ENDED, CallHelper.getInstance(app).getStatus());
    }

    @Test
    public void topicMessageNotifiesAndANewPushTokenIsSent() {
        TestSupport.login(doctor, UserType.DOCTOR, null);
        // A bundle laid out the way FCM delivers a topic notification; RemoteMessage reads it as
        // is.
        Bundle topic = new Bundle();
        topic.putString("from", "/topics/doctors_dev");
        topic.putString("gcm.n.e", "1");
        topic.putString("gcm.n.title", "Guardia");
        topic.putString("gcm.n.body", "Esta noche hay más consultas");
        fcm().onMessageReceived(new RemoteMessage(topic));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Guardia", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        // A new token is sent to the server for this doctor and saved locally.
        fcm().onNewToken("device-dr-mariana-2");
        TestSupport.await(() -> "device-dr-mariana-2".equals(TestSupport.record("doctors", "d1").get("deviceToken").getAsString()));
        assertEquals("device-dr-mariana-2", new FirebasePreferences(app).getToken());
    }

    // ------------------------------------------------------------------ rules and branches

    @Test
    public void callStatusMovesOnlyAlongTheCallsLifecycle() {
        CallHelper helper = CallHelper.getInstance(app);
        // From available, ending is refused. Pending may be set again while already pending.
        assertFalse(helper.setCallEndedStatus());
        assertTrue(helper.setPendingCallStatus());
        assertTrue(helper.setPendingCallStatus());
        // Ringing refuses calling out, and in-call may not be entered twice.
        assertFalse(helper.setCallingStatus(null)); // ringing: no call out
        assertTrue(helper.setInCallStatus());
        assertFalse(helper.setInCallStatus());
        assertFalse(helper.setPendingCallStatus()); // talking: no new call
        assertTrue(helper.setCallEndedStatus());
        // After a call ends the device is not available until it returns to available.
        assertFalse(ReceiveCallController.isAvailable(app)); // until the call is rated
        assertTrue(helper.setAvailableStatus());
        assertFalse(helper.setAvailableStatus());
        assertTrue(ReceiveCallController.isAvailable(app));
        RegistrationSharedPreferences.setDND(app, true);
        // Do-not-disturb makes the device unavailable even while available.
        assertFalse(ReceiveCallController.isAvailable(app));
    }

    @Test
    public void busyOrDoNotDisturbDoctorRejectsThePushOnTheSpot() throws IOException {
        TestSupport.login(doctor, UserType.DOCTOR, null);
        calls(patient).createCall("d1", "p1", new String[0], "Fiebre").execute();
        // The first call rings, which keeps the doctor from taking another.
        IncomingCallActivity ringing = ring();

        CallInfo second = calls(patient).createCall("d1", "p1", new String[0], "Tos").execute().body();
        // The matched push is removed from the buffer, so this lookup gets the second call's push.
        fcm().onMessageReceived(push(MARIANA, "new_call"));
        // A busy doctor's device opens no screen and rejects through the API on its own.
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.await(() -> "rejected".equals(TestSupport.record("calls", second.getId()).get("status").getAsString()));
        // An automatic rejection is stored with manual false, unlike a tap on reject.
        assertFalse(TestSupport.record("calls", second.getId()).get("manual").getAsBoolean());
        assertFalse(ringing.isFinishing());

        CallHelper.getInstance(app).setAvailableStatus();
        RegistrationSharedPreferences.setDND(app, true);
        CallInfo third = calls(patient).createCall("d1", "p1", new String[0], "Tos").execute().body();
        fcm().onMessageReceived(push(MARIANA, "new_call"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With do-not-disturb on, the rejection also sends do-not-disturb again, so the server
        // marks the doctor unavailable.
        TestSupport.await(() -> "rejected".equals(TestSupport.record("calls", third.getId()).get("status").getAsString())
                && !TestSupport.record("doctors", "d1").get("available").getAsBoolean()); // DND sent again
    }

    @Test
    public void ringingScreenClosesOnRejectCancelOrTimeout() throws IOException {
        TestSupport.login(doctor, UserType.DOCTOR, null);
        CallInfo first = calls(patient).createCall("d1", "p1", new String[0], "Fiebre").execute().body();
        IncomingCallActivity ringing = ring();
        // A tap on reject is stored with manual true, and the patient's device gets a push.
        TestSupport.click(ringing.findViewById(R.id.incoming_call_reject_button));
        TestSupport.await(ringing::isFinishing);
        assertTrue(TestSupport.record("calls", first.getId()).get("manual").getAsBoolean());
        assertEquals("reject_call", push(LAURA, "reject_call").getData().get("type"));
        assertEquals(CallHelper.CallStatus.AVAILABLE, CallHelper.getInstance(app).getStatus());

        CallInfo second = calls(patient).createCall("d1", "p1", new String[0], "Fiebre").execute().body();
        IncomingCallActivity canceled = ring();
        calls(patient).cancelCall(second.getId()).execute();
        // A cancel push closes the ringing screen and gives back the audio focus.
        fcm().onMessageReceived(push(MARIANA, "cancel_call"));
        assertTrue(canceled.isFinishing());
        assertNotNull(shadowOf(audio()).getLastAbandonedAudioFocusRequest());
        assertEquals(CallHelper.CallStatus.AVAILABLE, CallHelper.getInstance(app).getStatus());

        CallInfo third = calls(patient).createCall("d1", "p1", new String[0], "Fiebre").execute().body();
        IncomingCallActivity timedOut = ring();
        calls(patient).timeoutCall(third.getId()).execute();
        // A timeout push closes it the same way, and the doctor is available again.
        fcm().onMessageReceived(push(MARIANA, "timeout_call"));
        assertTrue(timedOut.isFinishing());
        assertEquals(CallHelper.CallStatus.AVAILABLE, CallHelper.getInstance(app).getStatus());
    }

    @Test
    public void ringtoneThatLostTheFocusForAMomentGivesItBackWhenTheCallIsCanceled() throws IOException {
        TestSupport.login(doctor, UserType.DOCTOR, null);
        CallInfo info = calls(patient).createCall("d1", "p1", new String[0], "Fiebre").execute().body();
        IncomingCallActivity ringing = ring();
        // The ringtone's own focus listener is told the focus was lost for a moment.
        shadowOf(audio()).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        calls(patient).cancelCall(info.getId()).execute();
        fcm().onMessageReceived(push(MARIANA, "cancel_call"));
        assertTrue(ringing.isFinishing());
        assertNotNull(shadowOf(audio()).getLastAbandonedAudioFocusRequest()); // else the focus coming back rings again
    }

    @Test
    public void callWithoutDateOrRatingsGoesThroughAParcel() {
        // Minimal JSON: no date and no ratings, so those fields are null when it is written to the
        // parcel.
        CallInfo info = new Gson().fromJson("{\"id\": \"c9\", \"status\": \"calling\", \"maxDuration\": 600}", CallInfo.class);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The parcel's position is reset so reading starts at the first written value.
        parcel.setDataPosition(0);
        CallInfo back = CallInfo.CREATOR.createFromParcel(parcel);
        assertEquals(600, back.getMaxDuration());
        assertNull(back.getDate());
    }

    @Test
    public void unansweredCallTimesOutThenCallsAnotherDoctorOfTheSpecialty() throws IOException {
        CallActivity call = startPatientCall();
        String first = id(lastCall());

        // Sixty seconds of looper time with no answer time the call out on the server.
        idle(Duration.ofSeconds(60));
        TestSupport.await(() -> "timeout".equals(TestSupport.record("calls", first).get("status").getAsString())
                && CallHelper.getInstance(app).getStatus() == CallHelper.CallStatus.AVAILABLE);
        assertEquals("timeout_call", push(MARIANA, "timeout_call").getData().get("type"));
        dialogButton(app.getString(R.string.patient_call_error_message), DialogAction.POSITIVE);
        // After the error dialog, the choice of another doctor starts a new call.
        TestSupport.click(anotherDoctorDialog(call).findViewById(R.id.call_another));

        TestSupport.await(() -> CallHelper.getInstance(app).getStatus() == CallHelper.CallStatus.CALLING);
        // The new call goes to a specialty, not to a named doctor.
        assertEquals("1", lastCall().get("specialty").getAsString()); // the doctor's main specialty
        assertEquals("calling", lastCall().get("status").getAsString());
    }

    @Test
    public void rejectedCallStopsTheTimeoutAndACanceledOneTellsTheDoctor() throws IOException {
        CallActivity call = startPatientCall();
        String first = id(lastCall());
        // The doctor rejects through the API, and the push reaches the patient's app.
        calls(doctor).rejectCall(first, new RejectCallBody(true)).execute();
        fcm().onMessageReceived(push(LAURA, "reject_call"));
        assertEquals(CallHelper.CallStatus.AVAILABLE, CallHelper.getInstance(app).getStatus());
        idle(Duration.ofSeconds(61));
        // The reject disarmed the calling timeout, so 61 s later no timeout cancel is logged.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("cancelando_por_timeout_llamada")));

        dialogButton(app.getString(R.string.patient_call_error_message), DialogAction.POSITIVE);
        // Calling the same doctor again creates a new call to d1.
        TestSupport.click(anotherDoctorDialog(call).findViewById(R.id.call_same));
        TestSupport.await(() -> CallHelper.getInstance(app).getStatus() == CallHelper.CallStatus.CALLING);
        String second = id(lastCall());
        assertEquals("d1", lastCall().get("doctor").getAsString());

        // Cancelling while calling marks the call canceled and tells the doctor by push.
        TestSupport.click(call.findViewById(R.id.calling_cancel_button));
        TestSupport.await(() -> "canceled".equals(TestSupport.record("calls", second).get("status").getAsString()));
        assertEquals("cancel_call", push(MARIANA, "cancel_call").getData().get("type"));
        // The dialog that follows offers another call, with call_another on its positive button.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).getText()
                .toString().equals(app.getString(R.string.call_another)));
    }

    // ------------------------------------------------------------------ the other party

    /** The other device's video: a stand-in session with the call's id that publishes and subscribes. */
    private final class Party implements Session.SessionListener, SubscriberKit.VideoListener {
        /**
         * Joined to the call's session by id. It sees the app's stream and shows the app its own.
         */
        final Session session;
        /**
         * Video changes of the subscribed stream, in order: "off" or "on".
         */
        final List<String> video = new ArrayList<>();
        Publisher publisher;
        /**
         * The app's stream once received; null until then, which the tests await.
         */
        Stream stream;
        /**
         * Set when the app's stream leaves the session, as on hanging up.
         */
        boolean dropped;

        Party(JsonObject call, String token) {
            // The session id and the token both come from the server's call record. The token
            // field is named by the caller, as "doctorToken" or "token".
            session = new Session.Builder(app, "standin-key", call.get("session").getAsString()).build();
            session.setSessionListener(this);
            session.connect(call.get(token).getAsString());
        }

        @Override
        public void onConnected(Session session) {
            // Publishing starts only once connected, so the app receives this side's stream.
            publisher = new Publisher.Builder(app).build();
            session.publish(publisher);
        }

        @Override
        public void onStreamReceived(Session session, Stream stream) {
            this.stream = stream;
            // Subscribes with this Party as video listener, so video changes are recorded in
            // `video`.
            Subscriber subscriber = new Subscriber.Builder(app, stream).build();
            subscriber.setVideoListener(this);
            session.subscribe(subscriber);
        }

        @Override
        public void onStreamDropped(Session session, Stream stream) {
            dropped = true;
        }

        @Override
        public void onDisconnected(Session session) {
        }

        @Override
        public void onError(Session session, OpentokError error) {
        }

        @Override
        public void onVideoDisabled(SubscriberKit subscriber, String reason) {
            video.add("off");
        }

        @Override
        public void onVideoEnabled(SubscriberKit subscriber, String reason) {
            video.add("on");
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Laura calls Dra. Mariana López as SearchDoctorActivity hands her in, and presses call. */
    private CallActivity startPatientCall() throws IOException {
        TestSupport.login(patient, UserType.PATIENT, null);
        Patient laura = service(PatientsService.class, patient).getCurrent().execute().body();
        Doctor mariana = service(DoctorsService.class, patient).getDoctor("d1").execute().body();
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        // The patient calls doctor d1 with motive and history id 1, as a patient.
        CallActivity.start(search, UserType.PATIENT, mariana, laura, "Fiebre", new String[]{"1"});
        CallActivity call = TestSupport.follow(search);
        TestSupport.click(call.findViewById(R.id.calling_call_button));
        // Returns once the app reports calling, so the call record exists on the server.
        TestSupport.await(() -> CallHelper.getInstance(app).getStatus() == CallHelper.CallStatus.CALLING);
        return call;
    }

    /** Hands the new_call push to the app as FCM would and brings up the ringing screen. */
    private IncomingCallActivity ring() {
        fcm().onMessageReceived(push(MARIANA, "new_call"));
        // The FCM service starts the ringing screen through the application, and that intent is
        // launched here.
        return (IncomingCallActivity) TestSupport.launch(shadowOf(app).getNextStartedActivity());
    }

    private MyFirebaseMessagingService fcm() {
        // A fresh service instance for each push.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @SuppressWarnings("unchecked")
    private RemoteMessage push(String device, String type) {
        // Everything queued since the last lookup is added to the buffer, and the first match in
        // arrival order wins.
        pushes.addAll(server.takeOutbox());
        for (Map<String, Object> p : pushes) {
            Map<String, String> data = (Map<String, String>) p.get("data");
            if (device.equals(p.get("to")) && type.equals(data.get("type"))) {
                // Removing during the for-each is followed at once by a return, so iteration never
                // resumes after the change.
                pushes.remove(p);
                return new RemoteMessage.Builder(device).setData(data).build();
            }
        }
        throw new AssertionError("no " + type + " push to " + device);
    }

    private void dialogButton(String content, DialogAction which) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's text is checked before the click, so the wrong dialog fails the test.
        assertEquals(content, dialog.getContentView().getText().toString());
        TestSupport.click(dialog.getActionButton(which));
    }

    private View anotherDoctorDialog(CallActivity call) {
        // The dialog is added asynchronously, so its fragment is awaited before its view is read.
        TestSupport.await(() -> call.getSupportFragmentManager().findFragmentByTag("CallAnotherDoctorDialog") != null);
        return ((DialogFragment) call.getSupportFragmentManager().findFragmentByTag("CallAnotherDoctorDialog")).getView();
    }

    private Fragment fragment(CallActivity call) {
        // The fragment on screen, which shows whether the app is still calling or already in the
        // call.
        return call.getSupportFragmentManager().findFragmentById(R.id.call_fragment_container);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Idles the main looper for up to `seconds` of real time, until the condition holds. */
    private static void waitUpTo(int seconds, BooleanSupplier condition) {
        // Uses real time, not looper time. It returns at the deadline without failing, so callers
        // pass () -> false to wait the full time.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep between idles lets background work run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private JsonObject lastCall() {
        // The newest call record; an empty list makes get(-1) throw.
        JsonArray calls = server.state().getAsJsonArray("calls");
        return calls.get(calls.size() - 1).getAsJsonObject();
    }

    private static String id(JsonObject call) {
        return call.get("id").getAsString();
    }

    private CallService calls(Credentials who) {
        return service(CallService.class, who);
    }

    private <S> S service(Class<S> type, Credentials who) {
        // A new service for each call, authorized with the given credentials.
        return ServiceGenerator.createService(type, who, app);
    }
}
