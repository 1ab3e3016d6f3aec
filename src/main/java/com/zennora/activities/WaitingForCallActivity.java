/*
 * Shows a doctor whether they are available for incoming calls and lets them change it, plus a
 * second switch for pending consultations when the doctor is allowed to attend them. The doctor
 * comes from saved state or the launching intent; if neither holds one, it is fetched from the
 * server, and setupView runs only once a doctor is known. Each switch change disables the switch,
 * sends the change through the doctors service, and commits it locally only on success. On an
 * error or failure, the switch is set back without firing its listener again. The availability
 * switch and status text read the do-not-disturb flag in registration preferences, which is the
 * inverse of "available".
 */
package com.zennora.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.zennora.call.CallHelper;
import com.zennora.dev.R;
import com.zennora.endpoints.DoctorsService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.AvailableForPendingCallsBody;
import com.zennora.models.DndBodyRequest;
import com.zennora.models.Doctor;
import com.zennora.session.SessionHelper;
import com.zennora.util.ErrorsHelper;
import com.zennora.util.SharedPreferences.RegistrationSharedPreferences;
import com.zennora.util.analytics.EventLogger;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WaitingForCallActivity extends LADToolbarActivity {
    private final String TAG = WaitingForCallActivity.class.getSimpleName();
    /**
     * The key is built from the class name and used both as the intent extra and the saved-state
     * key, so init reads either bundle the same way.
     */
    private static final String EXTRA_DOCTOR = WaitingForCallActivity.class.getName() + ".EXTRA_DOCTOR";
    private TextView statusText;
    private SwitchCompat availableSwitch;
    private TextView waitingForCallsTitle;
    /**
     * This is null until it is restored or fetched; setupView and the availability success path
     * dereference it, so they must run only after it is set.
     */
    private Doctor currentDoctor;
    /**
     * This stays null unless the doctor can attend pending consultations, because setupView only
     * binds it in that case.
     */
    private SwitchCompat receivePendingCallsSwitch;

    /**
     * With no doctor extra, onCreate fetches the current doctor from the server before building
     * the view.
     */
    public static void start(Activity activity) {

        Intent intent = new Intent(activity, WaitingForCallActivity.class);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, Doctor doctor) {

        Intent intent = new Intent(activity, WaitingForCallActivity.class);
        intent.putExtra(EXTRA_DOCTOR, doctor);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the doctor lets a recreated activity skip the network fetch.
        if (currentDoctor != null) outState.putParcelable(EXTRA_DOCTOR, currentDoctor);
        super.onSaveInstanceState(outState);
    }

    /**
     * pack is either the saved state or the intent extras. Null extras, as from start(Activity),
     * leave currentDoctor null, and that triggers the fetch in onCreate.
     */
    private void init(Bundle pack) {
        if (pack != null) {
            currentDoctor = pack.getParcelable(EXTRA_DOCTOR);
        }
        else {
            currentDoctor = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent. If a saved bundle exists but holds no
        // doctor, the intent extra is ignored and the doctor is fetched.
        init(savedInstanceState != null? savedInstanceState : getIntent().getExtras());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_for_call);

        if (currentDoctor != null) {
            setupView();
        }
        else {
            // The fetch path: setupView runs only after a successful response supplies the doctor.
            final DoctorsService doctorsService = ServiceGenerator.createService(DoctorsService.class, SessionHelper.getInstance().getCredentials(this), this);
            Call<Doctor> doctorCall = doctorsService.getCurrent();
            doctorCall.enqueue(new Callback<Doctor>() {
                @Override
                public void onResponse(Call<Doctor> call, Response<Doctor> response) {
                    if (response.isSuccessful()) {
                        currentDoctor = response.body();
                        setupView();
                    }
                    else {
                        // Without a doctor the screen has nothing to show, so a failed lookup
                        // reports an error and closes the activity.
                        ErrorsHelper.show(WaitingForCallActivity.this, R.string.current_doctor_error);
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<Doctor> call, Throwable t) {
                    // Dismissing the dialog closes the activity; the retry handler adds nothing
                    // here.
                    ErrorsHelper.showConnectionErrorDialog(WaitingForCallActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                        @Override
                        public void onDismiss() {
                            finish();
                        }

                        @Override
                        public void onRetry() {

                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, including before the doctor has been loaded.
        CallHelper.getInstance(getBaseContext()).setAvailableStatus();
    }

    private void setupView() {

        statusText = (TextView) findViewById(R.id.available_for_calls_text);
        waitingForCallsTitle = (TextView) findViewById(R.id.waiting_for_calls_title);
        // Availability is the negation of the stored flag. For example, a stored DND of true gives
        // "not available" in gray, with the waiting title hidden.
        updateStatusText(!RegistrationSharedPreferences.getDND(getApplicationContext()));

        availableSwitch = (SwitchCompat) findViewById(R.id.available_for_calls_switch);

        // The checked state is set before the listener is attached, so showing the initial value
        // does not send a request.
        availableSwitch.setChecked(!RegistrationSharedPreferences.getDND(getApplicationContext()));
        availableSwitch.setOnCheckedChangeListener(changeListener);

        // The pending-calls layout is made visible only for doctors who may attend pending
        // consultations; otherwise it keeps its layout default.
        if (currentDoctor.canAttendToPendingConsultations()) {
            receivePendingCallsSwitch = (SwitchCompat) findViewById(R.id.available_for_pending_calls_switch);
            receivePendingCallsSwitch.setChecked(currentDoctor.isAvailableForPendingConsultations());
            receivePendingCallsSwitch.setOnCheckedChangeListener(receivePendingCallsSwitchListener);

            findGenericViewById(R.id.waiting_call_pending_calls_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both callers pass a primitive boolean, so unboxing here never meets null.
     */
    private void updateStatusText(Boolean available) {
        if (available) {
            statusText.setText(R.string.available);
            statusText.setTextColor(ContextCompat.getColor(this, R.color.green));
            waitingForCallsTitle.setVisibility(View.VISIBLE);
        }
        else {
            statusText.setText(R.string.not_available);
            statusText.setTextColor(ContextCompat.getColor(this, R.color.bpLight_gray));
            waitingForCallsTitle.setVisibility(View.GONE);
        }
    }

    /**
     * This reverts to the stored DND flag, which is the last value the server accepted. Detaching
     * the listener first keeps the revert from sending another request.
     */
    private void cancelChange() {
        availableSwitch.setOnCheckedChangeListener(null);
        availableSwitch.setChecked(!RegistrationSharedPreferences.getDND(getApplicationContext()));
        availableSwitch.setOnCheckedChangeListener(changeListener);
    }

    /**
     * This flips the switch rather than reading a stored value. The rejected change already
     * toggled it, so one more flip restores the earlier state, provided nothing changed it in
     * between.
     */
    private void cancelPendingCallSwitch() {
        receivePendingCallsSwitch.setOnCheckedChangeListener(null);
        receivePendingCallsSwitch.setChecked(!receivePendingCallsSwitch.isChecked());
        receivePendingCallsSwitch.setOnCheckedChangeListener(receivePendingCallsSwitchListener);
    }


    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

            // The switch is disabled so the user cannot start overlapping requests; both the
            // response and failure paths enable it again.
            availableSwitch.setEnabled(false);

            DoctorsService service = ServiceGenerator.createService(DoctorsService.class, SessionHelper.getInstance().getCredentials(WaitingForCallActivity.this), WaitingForCallActivity.this);
            // The body carries the DND value, the inverse of the switch. Turning the switch on
            // sends DND false.
            Call<Void> call = service.setDoNotDisturb(new DndBodyRequest(!isChecked));
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    availableSwitch.setEnabled(true);

                    if (response.isSuccessful()) {
                        // The model, the stored flag and the text are updated together, so a later
                        // cancelChange reads the newly accepted value.
                        currentDoctor.setAvailable(isChecked);
                        RegistrationSharedPreferences.setDND(getApplicationContext(), !isChecked);
                        updateStatusText(isChecked);
                    }
                    else {
                        ErrorsHelper.show(WaitingForCallActivity.this, R.string.error_cant_change_availability);
                        cancelChange();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e(TAG, t.toString());
                    availableSwitch.setEnabled(true);
                    // Dismissing the dialog reverts the switch to the stored flag.
                    ErrorsHelper.showConnectionErrorDialog(WaitingForCallActivity.this, call, this, new ErrorsHelper.ConnectionErrorDismiss() {
                        @Override
                        public void onDismiss() {
                            cancelChange();
                        }

                        @Override
                        public void onRetry() {

                        }
                    });
                }
            });
        }
    };

    private CompoundButton.OnCheckedChangeListener receivePendingCallsSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
            receivePendingCallsSwitch.setEnabled(false);
            DoctorsService service = ServiceGenerator.createService(DoctorsService.class, SessionHelper.getInstance().getCredentials(WaitingForCallActivity.this), WaitingForCallActivity.this);
            // Unlike the availability request, this body carries the switch value directly.
            Call<Void> call = service.setAvailableForPendingConsultations(new AvailableForPendingCallsBody(checked));
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // A rejected response or a failure silently reverts the switch; only success
                    // is logged as an analytics event.
                    if (!response.isSuccessful()) {
                        receivePendingCallsSwitch.setEnabled(true);
                        cancelPendingCallSwitch();
                    } else {
                        receivePendingCallsSwitch.setEnabled(true);
                        HashMap<String, String> eventInfo = new HashMap<>();
                        // The event map holds strings, so the boolean is written as "true" or
                        // "false".
                        eventInfo.put("receivePendingCalls", checked ? "true" : "false");
                        EventLogger.get().log(WaitingForCallActivity.this, EventLogger.Event.doctor_recibe_llamadas_pendientes, "EVENT", eventInfo);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    receivePendingCallsSwitch.setEnabled(true);
                    cancelPendingCallSwitch();
                }
            });
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_button, menu);
        MenuItem profileItem = menu.findItem(R.id.action_show_profile);
        // The click is handled on the item's action view, so the listener is attached to that view
        // rather than through options-item selection.
        View view = profileItem.getActionView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoctorProfileActivity.start(WaitingForCallActivity.this);
            }
        });
        return true;
    }

    @Override
    UserFAQS getActivityUserType() {
        return UserFAQS.DOCTOR;
    }
}
