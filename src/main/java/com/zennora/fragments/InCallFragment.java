/*
 * Runs the on-screen part of a video call: it places the publisher and subscriber views that
 * CallActivity supplies, shows doctor or patient details from the arguments, and drives a
 * countdown capped at the maxDuration argument. Each countdown tick reports the elapsed seconds to
 * CallActivity, validates the call with the server three minutes in, and warns at one minute left,
 * and the countdown hangs up when it ends. A separate 45-second check hangs up if no tick has
 * moved the elapsed time. For a patient the countdown starts as soon as the view is built; for a
 * doctor it starts when the remote stream arrives. While resumed, a proximity sensor and
 * screen-off wake lock toggle CallActivity's headset audio, and a local "call-stopped" broadcast
 * stops both the timer and the sensor.
 */
package com.zennora.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennora.activities.CallActivity;
import com.zennora.call.CallHelper;
import com.zennora.dev.R;
import com.zennora.endpoints.CallService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Gender;
import com.zennora.models.Specialty;
import com.zennora.models.UserType;
import com.zennora.session.SessionHelper;
import com.zennora.util.analytics.EventLogger;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InCallFragment extends Fragment implements CallActivity.OpenTokListener, SensorEventListener {

    /**
     * Total call length in milliseconds, read from the maxDuration argument; it is both the
     * countdown length and the base for validateCallTime.
     */
    private int maxCallDuration;
    /**
     * Milliseconds since the countdown began, updated on each tick; it stays 0 until a tick moves
     * it, which is what the 45-second check in initTimer tests.
     */
    private long elapsedTime;
    private CountDownTimer timer;
    private CallActivity callActivity;

    /**
     * Each flag makes a one-time action happen once: the one-minute label, the hang-up click, and
     * server validation (validatedCall is reset only when the request fails, so it can be
     * retried).
     */
    private Boolean alreadyInOneMinuteLeft = false, hangingUp = false, sendingAudio = true, sendingVideo = true, validatedCall = false;

    private GLSurfaceView publisherView, subscriberView;
    private ViewGroup publisherViewContainer, subscriberViewContainer;
    private TextView timerView, topLabel, hideVideoButton;

    /**
     * Time left on the countdown at which the call is validated: three minutes into it
     */
    private int validateCallTime;

    Sensor proximitySensor;
    SensorManager sensorManager;
    PowerManager.WakeLock proximityWakeLock;
    /**
     * usingHeadset holds the last value passed to useHeadsetAudio, so only changes are reported;
     * usingProximitySensor gates every sensor and wake lock call.
     */
    boolean usingHeadset = false, usingProximitySensor = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callActivity = (CallActivity) getActivity();
        callActivity.setOpenTokListener(this);
        CallHelper.getInstance(getContext()).setInCallStatus();

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The sensor is used only when the device has one and runs Lollipop or later; otherwise
        // proximityWakeLock stays null and registerProximitySensor returns at once.
        usingProximitySensor = proximitySensor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (usingProximitySensor) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "LAD:tag");
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(callStopReceiver, new IntentFilter("call-stopped"));
    }

    private BroadcastReceiver callStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the countdown so it can no longer hang up or validate, and releases the sensor
            // and wake lock.
            timer.cancel();
            registerProximitySensor(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_incall, container, false);

        publisherViewContainer = rootView.findViewById(R.id.small_magic_stream_container);
        subscriberViewContainer = rootView.findViewById(R.id.background_magic_stream_container);
        timerView = rootView.findViewById(R.id.time);
        topLabel = rootView.findViewById(R.id.top_label);

        View hangUpButton = rootView.findViewById(R.id.button_hang_up);
        hangUpButton.setOnClickListener(view -> {
            // Ignores repeated taps so CallActivity.hangUp runs only once from this button.
            if (hangingUp) return;

            hangingUp = true;
            callActivity.hangUp(true, false);
        });

        Bundle args = getArguments();
        hideVideoButton = rootView.findViewById(R.id.button_hide_stream);

        maxCallDuration = args.getInt("maxDuration");
        // Example: maxDuration 600000 gives 420000, so validation fires once 3 minutes have run; a
        // duration under 3 minutes gives a negative value that no remaining time reaches.
        validateCallTime = maxCallDuration - (60000 * 3);
        // The timer must exist before either branch below starts it; initTimer also arms the
        // 45-second check from this moment.
        initTimer();

        if (callActivity.userType == UserType.DOCTOR) {

            String gender = args.getString("gender");
            // Any value other than M, including a missing gender, is shown with the female label.
            if (Gender.M.toString().equals(gender)) {
                gender = getString(R.string.gender_m);
            } else {
                gender = getString(R.string.gender_f);
            }

            topLabel.setText(args.getString("name") + " - " + gender + " / "
                    + getResources().getString(R.string.profile_age, args.getInt("age")));

            View doctorBottomLabels = rootView.findViewById(R.id.bottom_labels_doctor);
            doctorBottomLabels.setVisibility(View.VISIBLE);

            TextView symptoms = rootView.findViewById(R.id.bottom_label_symptoms);
            symptoms.setText(getString(R.string.in_call_motive) + " " + args.getString("motive"));

            TextView antecedents = rootView.findViewById(R.id.bottom_label_antecedents);
            antecedents.setText(getString(R.string.in_call_records) + " " + args.getString("records"));


            rootView.findViewById(R.id.fragment_incall_supports_label_layout).setVisibility(View.VISIBLE);
            // Each of the three flags picks one of two colors for its label: the support color
            // when true, the no-support color when false or absent.
            rootView.findViewById(R.id.support_prescription_label).setBackgroundResource(
                    args.getBoolean("supportsPrescription") ? R.color.support_prescription : R.color.no_support_prescription
            );
            rootView.findViewById(R.id.support_order_label).setBackgroundResource(
                    args.getBoolean("supportsMedicalOrder") ? R.color.support_prescription : R.color.no_support_prescription
            );
            rootView.findViewById(R.id.supports_medical_care_record_label).setBackgroundResource(
                    args.getBoolean("supportsMedicalCareRecord") ? R.color.support_prescription : R.color.no_support_prescription
            );
        } else {
            topLabel.setVisibility(View.INVISIBLE);

            View patientBottomLabels = rootView.findViewById(R.id.bottom_labels_patient);
            patientBottomLabels.setVisibility(View.VISIBLE);

            TextView doctorInfo = rootView.findViewById(R.id.bottom_label_name);
            String specialty = "";
            Specialty mainSpecialty = callActivity.doctor.getMainSpecialty();
            if (mainSpecialty != null && mainSpecialty.isValid()) {
                specialty = mainSpecialty.getName();
            }
            doctorInfo.setText(callActivity.doctor.toString() + " - " + specialty);
            // Patients take both video views from CallActivity after a 50 ms delay;
            // onStreamReceived then only makes this subscriber view visible instead of adding a
            // new one.
            new Handler().postDelayed(() -> {
                publisherView = (GLSurfaceView) callActivity.getPublisherView();
                subscriberView = (GLSurfaceView) callActivity.getSubscriberView();

                publisherViewContainer.addView(publisherView);
                publisherView.setZOrderMediaOverlay(true);
                publisherView.setZOrderOnTop(true);

                subscriberViewContainer.addView(subscriberView);

                // If the call is not set to show audio and video, the local video starts hidden
                // and the button shows the off icon.
                if(!callActivity.showAudioAndVideo()) {
                    sendingVideo = false;
                    hideVideoButton.setText(R.string.ic_videocam_off);
                    publisherView.setVisibility(View.INVISIBLE);
                }
            }, 50);

            // For patients the countdown starts here; for doctors it starts in onStreamReceived.
            timer.start();
        }
        hideVideoButton.setOnClickListener(view -> {
            // The UI changes only when CallActivity reports that the video toggle took effect.
            if (!callActivity.toggleVideo()) {
                return;
            }

            if (sendingVideo) {
                sendingVideo = false;
                hideVideoButton.setText(R.string.ic_videocam_off);
                publisherView.setVisibility(View.INVISIBLE);
            } else {
                sendingVideo = true;
                hideVideoButton.setText(R.string.ic_videocam);
                publisherView.setVisibility(View.VISIBLE);
            }

        });
        TextView hideAudioButton = rootView.findViewById(R.id.button_mute_stream);

        hideAudioButton.setOnClickListener(view -> {
            // Same as the video button: the mic icon flips only when toggleAudio succeeds.
            if (!callActivity.toggleAudio()) {
                return;
            }

            if (sendingAudio) {
                sendingAudio = false;
                hideAudioButton.setText(R.string.ic_mic_off);
            } else {
                sendingAudio = true;
                hideAudioButton.setText(R.string.ic_mic);
            }

        });
        View switchCamera = rootView.findViewById(R.id.fragment_incall_switch_camera);
        switchCamera.setOnClickListener(view -> callActivity.swapCamera());

        return rootView;
    }

    /**
     * Places the local camera view in the small container, above the remote view.
     */
    @Override
    public void onConnected(View view) {
        publisherView = (GLSurfaceView) view;
        publisherView.setZOrderMediaOverlay(true);
        publisherView.setZOrderOnTop(true);

        publisherViewContainer.addView(view);
    }

    @Override
    public void onStreamDropped() {
        // Clears the whole remote container, not just one view.
        subscriberViewContainer.removeAllViews();
    }

    @Override
    public void onStreamReceived(View view) {
        // Patients already hold a subscriber view from the delayed setup in onCreateView, so they
        // only show it again; the doctor path adds the new view and starts the countdown.
        if (callActivity.userType == UserType.PATIENT) {
            if (subscriberView != null) subscriberView.setVisibility(View.VISIBLE);

            return;
        }

        this.subscriberView = (GLSurfaceView) view;
        subscriberViewContainer.addView(view);
        // Keeps the view attached but hidden when the remote stream has no video.
        if (!callActivity.streamHasVideo()) {
            view.setVisibility(View.INVISIBLE);
        }

        this.timer.start();
    }

    @Override
    public void onVideoDisabled() {
        if (subscriberView != null) subscriberView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onVideoEnabled() {
        if (subscriberView != null) subscriberView.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeSubscriber(View subscriberView) {
        subscriberViewContainer.removeView(subscriberView);
    }

    @Override
    public void removePublisher(View publisherView) {
        publisherViewContainer.removeView(publisherView);
    }

    @Override
    public void onStopPublisherVideo() {
        // Acts only while video is being sent, so repeated calls leave the button and view
        // unchanged.
        if (sendingVideo) {
            sendingVideo = false;
            hideVideoButton.setText(R.string.ic_videocam_off);
            if (this.publisherView != null) publisherView.setVisibility(View.INVISIBLE);
        }
    }

    private void initTimer() {
        // Counts down maxCallDuration with a tick every second.
        this.timer = new CountDownTimer(maxCallDuration, 1000L) {
            public void onTick(long millisUntilFinished) {
                // Example: max 600000 and 599000 left gives 1000 ms elapsed.
                elapsedTime = maxCallDuration - millisUntilFinished;
                // The cast applies before the division, so CallActivity receives whole elapsed
                // seconds.
                callActivity.setCallTime((int) elapsedTime / 1000);

                if (!validatedCall && millisUntilFinished <= validateCallTime) {
                    validatedCall = true;
                    validateCall();
                }

                if (!alreadyInOneMinuteLeft && millisUntilFinished <= 60000L) {
                    alreadyInOneMinuteLeft = true;
                    showOneMinuteLeftLabel();
                }

                // Example: 125000 ms left gives 125 s, 2 min, 0 h, shown as minutes and seconds
                // (2, 5); 3725000 ms left gives 1 h and 2 min, shown as hours and minutes.
                int totalSeconds = (int) (millisUntilFinished / 1000);
                int minutes = (totalSeconds / 60) % 60;
                int hours = (totalSeconds / 60) / 60;
                if (hours == 0) {
                    timerView.setText(String.format(getString(R.string.hh_mm), minutes, totalSeconds % 60));
                } else {
                    timerView.setText(String.format(getString(R.string.hh_mm), hours, minutes));
                }
            }

            public void onFinish() {
                // Reports the full duration in seconds before hanging up, since the last tick may
                // fall short of it.
                callActivity.setCallTime(maxCallDuration / 1000);
                callActivity.hangUp(true, false);
            }
        };

        // Watchdog: if 45 s after the timer is built no tick has moved elapsedTime above 0, the
        // event is logged and the call is hung up with the second flag set.
        new Handler().postDelayed(() -> {
            if (elapsedTime > 0) return;

            HashMap<String, String> info = new HashMap<>();
            info.put("CallId", callActivity.callId);
            EventLogger.get().log(getContext(), EventLogger.Event.desconectando_porque_no_empezo_la_llamada_despues_de_aceptar, "EVENT", info);

            callActivity.hangUp(false, true);
        }, 45000L);
    }

    private void showOneMinuteLeftLabel() {
        topLabel.setVisibility(View.VISIBLE);
        topLabel.setText(getString(R.string.in_call_one_minute_left));
    }

    /**
     * Logs the attempt, then sends an asynchronous validation request with the session
     * credentials; results arrive in the callback below and only affect logging and the retry
     * flag.
     */
    private void validateCall() {
        HashMap<String, String> info = new HashMap<>();
        info.put("CallId", callActivity.callId);
        EventLogger.get().log(callActivity, EventLogger.Event.validando_llamada, "EVENT", info);

        CallService callService = ServiceGenerator.createService(CallService.class, SessionHelper.getInstance().getCredentials(callActivity), callActivity);
        Call<Object> call = callService.validateCall(callActivity.callId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                HashMap<String, String> info = new HashMap<>();
                info.put("CallId", callActivity.callId);
                // Only HTTP 200 counts as validated; any other code is logged with its code and
                // message and validatedCall stays true, so it is not sent again.
                if (response.code() == 200) {
                    EventLogger.get().log(callActivity, EventLogger.Event.llamada_validada, "EVENT", info);
                } else {
                    info.put("code", "" + response.code());
                    info.put("message", response.message());
                    EventLogger.get().log(callActivity, EventLogger.Event.error_validando_llamada, "EVENT", info);
                }

                Log.d("InCallFragment", "validateCall -> onResponse =)");
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

                HashMap<String, String> info = new HashMap<>();
                info.put("CallId", callActivity.callId);
                info.put("message", t.getLocalizedMessage());
                EventLogger.get().log(callActivity, EventLogger.Event.error_validando_llamada, "EVENT", info);


                Log.e("InCallFragment", "validateCall -> onFailure =(");
                // Clearing the flag lets the next tick that is still past the threshold send the
                // request again.
                validatedCall = false;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancels the countdown so its callbacks stop reaching CallActivity after detach.
        timer.cancel();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(callStopReceiver);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the proximity distance; a reading below the sensor's maximum range is
        // treated as near.
        Float value = event.values[0];

        // Example: with max range 5, a reading of 0 turns headset audio on, and 5 turns it off;
        // repeated readings on the same side return early.
        if (value < proximitySensor.getMaximumRange()) {
            if (usingHeadset) return;
            usingHeadset = true;
        } else {
            if (!usingHeadset) return;
            usingHeadset = false;
        }

        callActivity.useHeadsetAudio(usingHeadset);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) { }

    @Override
    public void onResume() {
        super.onResume();
        // Sensor and wake lock are held only between onResume and onPause.
        registerProximitySensor(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        registerProximitySensor(false);
    }





    /**
     * Enabling registers this fragment as the listener and takes the wake lock if not held;
     * disabling unregisters it and releases the lock only if held, so repeated calls do not double
     * acquire or release.
     */
    private void registerProximitySensor(boolean enabled) {
        if (!usingProximitySensor) return;

        if (enabled) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            if (!proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        } else {
            sensorManager.unregisterListener(this);
            if (proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
        }
    }
}
