/*
 * Runs one video call over an OpenTok session, for either side of it. onCreate branches on the
 * user type: a doctor's screen reads the call's id, API key, duration, session and token from the
 * IncomingCall, shows InCallFragment and connects at once. A patient's screen starts at
 * CallingFragment and switches to InCallFragment when the first remote stream arrives. Session
 * callbacks publish the camera, subscribe to the other party and forward events to whichever
 * fragment registered as OpenTokListener, and several of them are ignored while none is set.
 * hangUp ends the call: it tears the session down, reports the call's length to the API and moves
 * on to diagnosis or rating.
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ar.com.euda.network.OpenTokStatusChecker;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.zennora.call.CallHelper;
import com.zennora.dev.R;
import com.zennora.endpoints.CallService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.fragments.CallingFragment;
import com.zennora.fragments.InCallFragment;
import com.zennora.models.DoctorCallEnd;
import com.zennora.models.Doctor;
import com.zennora.models.IncomingCall;
import com.zennora.models.Patient;
import com.zennora.models.PatientCallEnd;
import com.zennora.models.Specialty;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The video call. A patient calls from CallingFragment and talks in InCallFragment once the
 * doctor's stream arrives; a doctor who accepted an IncomingCall (extra "call") talks right away.
 */
public class CallActivity extends LADActivity implements Session.SessionListener, SubscriberKit.VideoListener {

    /**
     * Callbacks to the fragment showing the call, which receives the OpenTok views to place or
     * remove and the remote video state; while none is registered, stream drops, disconnects and
     * errors do not end the call.
     */
    public interface OpenTokListener {
        void onConnected(View publisherView);

        void onStreamDropped();

        void onStreamReceived(View subscriberView);

        void onVideoDisabled();

        void onVideoEnabled();

        void removeSubscriber(View subscriberView);

        void removePublisher(View publisherView);

        void onStopPublisherVideo();
    }

    public Doctor doctor;
    public Patient patient;
    public String[] records;
    public String motive;
    /**
     * Sent as the id of the end-call request and passed to the rating screen; onCreate sets it
     * only on the doctor's path.
     */
    public String callId;
    public UserType userType;

    private static final String TAG = "CallActivity";

    /**
     * Set only on the doctor's path; it supplies the patient data shown in InCallFragment and is
     * handed to DiagnosisActivity.
     */
    private IncomingCall incomingCall;
    private String openTokApiKey;
    /**
     * Set from the IncomingCall or through setCurrentMaxCallDuration, and read when InCallFragment
     * is built.
     */
    private int maxCallDuration;
    /**
     * Seconds reported in the end-call request; stays 0 unless setCallTime is called.
     */
    private int callTime;
    /**
     * Set by the first hangUp and never cleared, so later hangUps from session callbacks or the
     * user do nothing.
     */
    private boolean hangingUp = false;
    private OpenTokListener openTokListener;
    private Session session;
    private Publisher publisher;
    private Subscriber subscriber;
    /**
     * Non-null exactly while the ringtone plays, which is what keeps playBeep and stopBeep
     * idempotent.
     */
    private ToneGenerator beep;

    /**
     * Starts a call with a known doctor; the user type decides which branch onCreate takes.
     */
    public static void start(Activity activity, UserType userType, Doctor doctor, Patient patient, String motive, String[] records) {
        Intent intent = new Intent(activity, CallActivity.class);
        intent.putExtra("userType", userType);
        intent.putExtra("doctor", doctor);
        intent.putExtra("patient", patient);
        intent.putExtra("motive", motive);
        intent.putExtra("records", records);
        activity.startActivity(intent);
    }

    /**
     * Patient-only variant that puts a specialty and an infinite_call flag in place of a doctor.
     */
    public static void start(Activity activity, Specialty specialty, Patient patient, String motive, String[] records) {
        Intent intent = new Intent(activity, CallActivity.class);
        intent.putExtra("userType", UserType.PATIENT);
        intent.putExtra("infinite_call", true);
        intent.putExtra("specialty", specialty);
        intent.putExtra("patient", patient);
        intent.putExtra("motive", motive);
        intent.putExtra("records", records);
        activity.startActivity(intent);
    }

    public void playBeep() {
        if (beep != null) return;
        // Half of the maximum volume, on the voice-call stream.
        beep = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
        beep.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    public void stopBeep() {
        if (beep == null) return;
        beep.stopTone();
        // release frees the tone generator, and the field is cleared so the next playBeep builds a
        // new one.
        beep.release();
        beep = null;
    }

    /** In seconds, as the API gives it. */
    public void setCurrentMaxCallDuration(int maxCallDuration) {
        this.maxCallDuration = maxCallDuration;
    }

    /**
     * The listener removes the views before the session goes. this.session is nulled afterwards,
     * so the old session's disconnect and error callbacks no longer match it and are not taken as
     * a lost connection. Does nothing when no session exists.
     */
    public void disconnectSession() {
        if (session == null) return;
        if (subscriber != null && openTokListener != null) openTokListener.removeSubscriber(subscriber.getView());
        if (publisher != null && openTokListener != null) openTokListener.removePublisher(publisher.getView());
        session.disconnect();
        session = null;
        publisher = null;
        subscriber = null;
    }

    public void setOpenTokApiKey(String apiKey) {
        this.openTokApiKey = apiKey;
    }

    /**
     * Needs setOpenTokApiKey first, since the key is read while building. Any previous session is
     * dropped before connecting; connect is asynchronous, and onConnected follows.
     */
    public void initOpenTokSession(String sessionId, String token) {
        disconnectSession();
        this.session = new Session.Builder(this, openTokApiKey, sessionId).build();
        this.session.setSessionListener(this);
        this.session.connect(token);
    }

    public void setOpenTokListener(OpenTokListener listener) {
        this.openTokListener = listener;
    }

    /**
     * The order is: broadcast call-stopped, silence the ringtone, drop the session, then report
     * the end. connectionLost is true when a session disconnects or errors, and false when a
     * stream drops; userHungUp is only logged. Any response ends the call, whatever its status. A
     * network failure offers retry or dismiss, and dismissing also ends it.
     */
    public void hangUp(boolean userHungUp, boolean connectionLost) {
        if (hangingUp) return;
        hangingUp = true;
        Log.d(TAG, "hangUp: userHungUp=" + userHungUp + " connectionLost=" + connectionLost);

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("call-stopped"));
        stopBeep();
        disconnectSession();
        showProgressDialog(true);

        CallService callService = ServiceGenerator.createService(CallService.class, SessionHelper.getInstance().getCredentials(this), this);
        // Doctor and patient use different endpoints and body types, and both carry callTime and
        // connectionLost.
        Call<Object> call = userType == UserType.DOCTOR
                ? callService.endCallDoctor(callId, new DoctorCallEnd(callTime, connectionLost))
                : callService.endCallPatient(callId, new PatientCallEnd(callTime, connectionLost));
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // An error status is only logged; the screen still moves on.
                if (!response.isSuccessful()) Log.e(TAG, "end call error: " + response.code() + " - " + response.message());
                showProgressDialog(false);
                onCallEnded();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                showProgressDialog(false);
                ErrorsHelper.showConnectionErrorDialog(CallActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                    @Override
                    public void onDismiss() {
                        onCallEnded();
                    }

                    @Override
                    public void onRetry() {
                        // Shows the spinner again while the retry runs.
                        showProgressDialog(true);
                    }
                });
            }
        });
    }

    /**
     * Valid only once onConnected has built the publisher; getSubscriberView likewise needs a
     * received stream.
     */
    public View getPublisherView() {
        return publisher.getView();
    }

    public View getSubscriberView() {
        return subscriber.getView();
    }

    /** False when the pre-call quality test only allows audio. */
    public boolean showAudioAndVideo() {
        return CallHelper.getInstance(this).getTestCallStatus() == OpenTokStatusChecker.TestCallStatus.VIDEO_AND_AUDIO;
    }

    /**
     * Both toggles return false while no publisher exists yet, and true after flipping the current
     * state.
     */
    public boolean toggleVideo() {
        if (publisher == null) return false;
        publisher.setPublishVideo(!publisher.getPublishVideo());
        return true;
    }

    public boolean toggleAudio() {
        if (publisher == null) return false;
        publisher.setPublishAudio(!publisher.getPublishAudio());
        return true;
    }

    public void swapCamera() {
        if (publisher != null) publisher.cycleCamera();
    }

    public boolean streamHasVideo() {
        // False until a stream has been subscribed to.
        return subscriber != null && subscriber.getStream().hasVideo();
    }

    public void setCallTime(int seconds) {
        this.callTime = seconds;
    }

    /**
     * A headset turns the speakerphone off, and no headset turns it on.
     */
    public void useHeadsetAudio(boolean useHeadset) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(!useHeadset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        Bundle extras = getIntent().getExtras();
        // Both start methods write the user type as a Serializable extra; a doctor's intent must
        // also carry the IncomingCall under "call".
        userType = (UserType) extras.getSerializable("userType");
        if (userType == UserType.DOCTOR) {
            incomingCall = extras.getParcelable("call");
            callId = incomingCall.getCallId();
            setOpenTokApiKey(incomingCall.getOpenTokApiKey());
            // Must come before showInCallFragment, which copies maxCallDuration into the
            // fragment's arguments.
            setCurrentMaxCallDuration(incomingCall.getMaxDuration());
            showInCallFragment();
            initOpenTokSession(incomingCall.getSession(), incomingCall.getToken());
        } else {
            doctor = extras.getParcelable("doctor");
            patient = extras.getParcelable("patient");
            motive = extras.getString("motive");
            records = extras.getStringArray("records");
            // On the patient's path this only shows CallingFragment; no session is opened in
            // onCreate.
            getSupportFragmentManager().beginTransaction().replace(R.id.call_fragment_container, new CallingFragment()).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the camera is not ours in the background
        if (openTokListener != null && publisher != null && publisher.getPublishVideo()) {
            publisher.setPublishVideo(false);
            openTokListener.onStopPublisherVideo();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ringtone and leaves the session even when no hangUp ran.
        stopBeep();
        disconnectSession();
        super.onDestroy();
    }

    private void showInCallFragment() {
        Bundle args = new Bundle();
        // Converted to milliseconds: 900 seconds becomes 900000.
        args.putInt("maxDuration", maxCallDuration * 1000);
        // Only a doctor gets patient details; a patient's fragment receives just the time limit.
        if (userType == UserType.DOCTOR) {
            args.putString("gender", incomingCall.getGender());
            args.putString("name", incomingCall.getPatientName());
            args.putInt("age", incomingCall.getAge());
            args.putString("motive", incomingCall.getMotive());
            args.putString("records", incomingCall.getRecordsAsString(this));
            args.putBoolean("supportsPrescription", incomingCall.supportsPrescription());
            args.putBoolean("supportsMedicalOrder", incomingCall.supportsMedicalOrder());
            args.putBoolean("supportsMedicalCareRecord", incomingCall.supportsMedicalCareRecord());
        }
        InCallFragment fragment = new InCallFragment();
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment calling = fragmentManager.findFragmentById(R.id.call_fragment_container);
        if (calling != null) {
            // CallingFragment frees the calling status as it goes, before InCallFragment takes the call
            fragmentManager.beginTransaction().remove(calling).commitNowAllowingStateLoss();
        }
        // Allowing state loss lets the swap happen even when a session callback triggers it after
        // the state was saved.
        fragmentManager.beginTransaction().add(R.id.call_fragment_container, fragment).commitAllowingStateLoss();
    }

    private void onCallEnded() {
        // Marks the call ended in CallHelper before leaving. The doctor then goes on to the
        // diagnosis, and the patient to rating the call.
        CallHelper.getInstance(this).setCallEndedStatus();
        if (userType == UserType.DOCTOR) {
            DiagnosisActivity.start(this, incomingCall);
        } else {
            RateCallActivity.start(this, callId, false, false);
        }
        finish();
    }

    /******************** OpenTok *********************************/
    @Override
    public void onConnected(Session session) {
        // Video is published only when the pre-call test allowed it; the listener, if any, gets
        // the local view.
        publisher = new Publisher.Builder(this).build();
        publisher.setPublishVideo(showAudioAndVideo());
        session.publish(publisher);
        if (openTokListener != null) openTokListener.onConnected(publisher.getView());
    }

    @Override
    public void onDisconnected(Session session) {
        // not a session we ended ourselves: the connection was lost
        if (openTokListener == null || session != this.session) return;
        hangUp(false, true);
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Subscribes to each stream received, replacing the previous subscriber; video changes
        // come back through onVideoDisabled and onVideoEnabled.
        subscriber = new Subscriber.Builder(this, stream).build();
        subscriber.setVideoListener(this);
        session.subscribe(subscriber);
        // With a listener, the view goes to it. Without one, a patient's first stream switches the
        // screen from CallingFragment to InCallFragment.
        if (openTokListener != null) {
            openTokListener.onStreamReceived(subscriber.getView());
        } else if (userType == UserType.PATIENT) {
            // the doctor took the call
            showInCallFragment();
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // Ignored while no listener is set.
        if (openTokListener == null) return;
        openTokListener.onStreamDropped();
        // the other party left the call
        hangUp(false, false);
    }

    @Override
    public void onError(Session session, OpentokError error) {
        // Errors are always logged. They end the call, as a lost connection, only for the current
        // session and with a listener registered.
        Log.e(TAG, "session error: " + error.getMessage());
        if (openTokListener == null || session != this.session) return;
        hangUp(false, true);
    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriber, String reason) {
        // Both video callbacks forward the remote video state to the listener, if any.
        if (openTokListener != null) openTokListener.onVideoDisabled();
    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriber, String reason) {
        if (openTokListener != null) openTokListener.onVideoEnabled();
    }
}
