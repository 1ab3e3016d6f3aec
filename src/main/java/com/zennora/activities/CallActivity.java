package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zennora.models.Doctor;
import com.zennora.models.Patient;
import com.zennora.models.Specialty;
import com.zennora.models.UserType;

public class CallActivity extends LADActivity {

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
    public String callId;
    public UserType userType;

    public static void start(Activity activity, UserType userType, Doctor doctor, Patient patient, String motive, String[] records) {
        Intent intent = new Intent(activity, CallActivity.class);
        intent.putExtra("userType", userType);
        intent.putExtra("doctor", doctor);
        intent.putExtra("patient", patient);
        intent.putExtra("motive", motive);
        intent.putExtra("records", records);
        activity.startActivity(intent);
    }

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
        throw new UnsupportedOperationException("F");
    }

    public void stopBeep() {
        throw new UnsupportedOperationException("F");
    }

    public void setCurrentMaxCallDuration(int maxCallDuration) {
        throw new UnsupportedOperationException("F");
    }

    public void disconnectSession() {
        throw new UnsupportedOperationException("F");
    }

    public void setOpenTokApiKey(String apiKey) {
        throw new UnsupportedOperationException("F");
    }

    public void initOpenTokSession(String session, String token) {
        throw new UnsupportedOperationException("F");
    }

    public void setOpenTokListener(OpenTokListener listener) {
        throw new UnsupportedOperationException("F");
    }

    public void hangUp(boolean userHungUp, boolean connectionLost) {
        throw new UnsupportedOperationException("F");
    }

    public View getPublisherView() {
        throw new UnsupportedOperationException("F");
    }

    public View getSubscriberView() {
        throw new UnsupportedOperationException("F");
    }

    public boolean showAudioAndVideo() {
        throw new UnsupportedOperationException("F");
    }

    public boolean toggleVideo() {
        throw new UnsupportedOperationException("F");
    }

    public boolean toggleAudio() {
        throw new UnsupportedOperationException("F");
    }

    public void swapCammera() {
        throw new UnsupportedOperationException("F");
    }

    public boolean streamHasVideo() {
        throw new UnsupportedOperationException("F");
    }

    public void setCallTime(int seconds) {
        throw new UnsupportedOperationException("F");
    }

    public void useHeadsetAudio(boolean useHeadset) {
        throw new UnsupportedOperationException("F");
    }
}
