/*
 * Drives the patient side of an outgoing video call, either to one chosen doctor or, in
 * infinite-call mode, to any doctor of a specialty. onCreate reads the mode from the host
 * CallActivity's intent and picks a DoctorCaller or SpecialtyCaller; the buttons start or cancel a
 * call through that caller, which reports back through the listener methods. Those callbacks
 * toggle the ringing animation and buttons and copy a created call's session details into
 * CallActivity, which holds the patient, doctor and session. After a rejection, timeout or cancel
 * the user can retry, or switch to calling the doctor's main specialty.
 */
package com.zennora.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ar.com.euda.views.CircleImageView;
import ar.com.euda.views.RateView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.activities.CallActivity;
import com.zennora.activities.SearchDoctorActivity;
import com.zennora.call.CallHelper;
import com.zennora.call.callController.BaseCaller;
import com.zennora.call.callController.DoctorCaller;
import com.zennora.call.callController.SpecialtyCaller;
import com.zennora.dev.R;
import com.zennora.dialogs.CallAnotherDoctorDialog;
import com.zennora.models.CallInfo;
import com.zennora.models.Doctor;
import com.zennora.models.Specialty;
import com.zennora.util.ErrorsHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CallingFragment extends Fragment implements BaseCaller.Listener, SpecialtyCaller.Listener {
    @BindView(R.id.calling_doctor_name)
    TextView name;
    @BindView(R.id.calling_doctor_cv)
    TextView cv;
    @BindView(R.id.calling_doctor_specialty)
    TextView specialtyView;
    @BindView(R.id.calling_doctor_reputation)
    RateView reputation;
    @BindView(R.id.calling_profile_image)
    CircleImageView profilePicture;
    @BindView(R.id.calling_call_button)
    View createCallButton;
    @BindView(R.id.calling_cancel_button)
    View cancelCallButton;
    @BindView(R.id.calling_another_doctor_button)
    View callAnotherDoctorButton;
    @BindView(R.id.calling_icon)
    View callingIcon;
    @BindView(R.id.calling_specialty_name)
    TextView callingSpecialtyName;
    @BindView(R.id.calling_by_name_connection_message)
    View callingByNameConnectionMessage;
    @BindView(R.id.calling_please_wait_message)
    View callingPleaseWaitMessage;
    @BindView(R.id.calling_upper_panel)
    View callingUpperPanel;
    @BindView(R.id.calling_lower_panel)
    View callingLowerPanel;
    @BindView(R.id.calling_by_name_upper_panel)
    View callingByNameUpperPanel;
    @BindView(R.id.calling_by_name_lower_panel)
    View callingByNameLowerPanel;

    /**
     * Replaced by switchToInfiniteCall; every call, retry and cancel goes through the current
     * instance.
     */
    private BaseCaller caller;

    private CallActivity callActivity;
    /**
     * true when calling by specialty, false when calling the single doctor in callActivity.doctor;
     * it selects both the caller type and which panels are visible.
     */
    private boolean infiniteCall = false;
    private Specialty specialty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be CallActivity with intent extras, or the cast and getExtras() fail;
        // specialty is read only in infinite mode and stays null for a doctor call.
        this.callActivity = (CallActivity) getActivity();
        infiniteCall = callActivity.getIntent().getExtras().getBoolean("infinite_call");
        if (infiniteCall) {
            specialty = callActivity.getIntent().getExtras().getParcelable("specialty");
            caller = new SpecialtyCaller(getContext(), this);
        } else {
            caller = new DoctorCaller(getContext(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_calling, container, false);

        ButterKnife.bind(this, rootView);
        // Runs after binding because showProperView writes to the bound views.
        showProperView();

        return rootView;
    }


    private void showProperView() {
        // Exactly one pair of panels is shown: the by-name pair for a doctor call, the other pair
        // for a specialty call.
        callingByNameUpperPanel.setVisibility(infiniteCall ? View.GONE : View.VISIBLE);
        callingByNameLowerPanel.setVisibility(infiniteCall ? View.GONE : View.VISIBLE);
        callingUpperPanel.setVisibility(infiniteCall ? View.VISIBLE : View.GONE);
        callingLowerPanel.setVisibility(infiniteCall ? View.VISIBLE : View.GONE);
        if (infiniteCall)
            fillSpecialtyDetails();
        else
            fillDoctorDetails(callActivity.doctor);
    }

    @OnClick(R.id.calling_another_doctor_button)
    public void onCallAnotherDoctorButton() {
        // Forwards the current extras plus goToCallActivity to SearchDoctorActivity, then finishes
        // this activity.
        Bundle bundle = callActivity.getIntent().getExtras();
        bundle.putBoolean("goToCallActivity", true);
        SearchDoctorActivity.start(callActivity, bundle);
        callActivity.finish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the ring tone and the caller's timeout so neither fires after the fragment has
        // left CallActivity.
        callActivity.stopBeep();
        caller.clearTimeout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the ring tone on return to the foreground only while CallHelper still reports
        // CALLING.
        if (CallHelper.getInstance(getContext()).getStatus() == CallHelper.CallStatus.CALLING)
            callActivity.playBeep();
    }

    private void fillDoctorDetails(Doctor doctor) {
        if (doctor == null)
            return;
        name.setText(doctor.toString());
        cv.setText(doctor.getCv());
        reputation.setRating(doctor.getRoundedToHalfReputation());
        Specialty mainSpecialty = doctor.getMainSpecialty();
        // The specialty text is left unchanged when the doctor has no valid main specialty.
        if (mainSpecialty != null && mainSpecialty.isValid())
            specialtyView.setText(mainSpecialty.getName());
        // A missing or empty image URL falls back to the placeholder drawable.
        if (doctor.getImage() == null || doctor.getImage().isEmpty())
            setProfilePicture(R.drawable.profile_pic_placeholder);
        else
            setProfilePicture(doctor.getImage());
    }

    /**
     * Green border, pulsing icon and wait messages mark the ringing state; hideCallingAnimation
     * undoes each of these and sets a magenta border.
     */
    private void showCallingAnimation() {
        callActivity.playBeep();
        profilePicture.setBorderColor(ContextCompat.getColor(getContext(), R.color.green));
        callingIcon.setVisibility(View.VISIBLE);
        callingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse));
        callingByNameConnectionMessage.setVisibility(View.VISIBLE);
        callingPleaseWaitMessage.setVisibility(View.VISIBLE);

    }

    private void hideCallingAnimation() {
        callActivity.stopBeep();
        profilePicture.setBorderColor(ContextCompat.getColor(getContext(), R.color.magenta));
        callingIcon.setVisibility(View.INVISIBLE);
        callingIcon.clearAnimation();
        callingByNameConnectionMessage.setVisibility(View.GONE);
        callingPleaseWaitMessage.setVisibility(View.GONE);
    }

    ///******************************* OnClick ****************************/

    @OnClick(R.id.calling_call_button)
    public void onCreateCall() {
        // Shows the cancel button before the request so the user can cancel while it is pending;
        // the result arrives through the listener methods below.
        showCancelButton(true);
        callActivity.showProgressDialog(true);
        // specialty is null for a doctor call until switchToInfiniteCall fills it.
        caller.call(callActivity.patient, callActivity.doctor, specialty, callActivity.records, callActivity.motive);
    }

    @OnClick(R.id.calling_cancel_button)
    public void cancelCall(){
        callActivity.showProgressDialog(true);
        caller.cancelCall();
    }

    /******************** BaseCaller Listener *********************************/
    @Override
    public void onCallCreated(CallInfo callInfo, Doctor currentDoctor) {
        callActivity.showProgressDialog(false);
        setupCall(callInfo, currentDoctor);
        showCallingAnimation();
    }

    @Override
    public void onCallFailed() {
        hideCallingAnimation();
        showCancelButton(false);
        callActivity.showProgressDialog(false);
        ErrorsHelper.showPatientCallErrorWithRetryDialog(getContext(), new ErrorsHelper.ConnectionErrorDismiss() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onRetry() {
                // Retry calls the caller directly, so unlike onCreateCall it keeps the buttons as
                // onCallFailed left them and shows no progress dialog.
                showCallingAnimation();
                caller.call(callActivity.patient, callActivity.doctor, specialty, callActivity.records, callActivity.motive);
            }
        });
    }

    @Override
    public void onCallTimeout() {
        callRejectedOrTimeout(true); //Timeout
    }

    @Override
    public void onCallRejected() {
        callRejectedOrTimeout(false);
    }

    @Override
    public void onCallCanceled(boolean cancelledOk){
        // A false cancelledOk only adds a toast; the UI is reset and the continue dialog shown
        // either way.
        if (!cancelledOk)
            Toast.makeText(getActivity(), R.string.error_canceling_call, Toast.LENGTH_SHORT).show();
        hideCallingAnimation();
        showCancelButton(false);
        callActivity.showProgressDialog(false);
        // Continuing calls the specialty again when already in specialty mode; after a doctor call
        // it switches to the doctor's main specialty. The second lambda does nothing.
        ErrorsHelper.showPatientCallErrorDialogWithContinue(callActivity, ()->{
            if (infiniteCall)
                onCreateCall();
            else
                switchToInfiniteCall();
        }, ()->{});
    }

    @Override
    public void onFetchedMaxCallDuration(int maxCallDuration) {
        callActivity.setCurrentMaxCallDuration(maxCallDuration);
    }

    /******************** SpecialtyCaller Listener *********************************/
    @Override
    public void onSpecialtyCallCreated(CallInfo callInfo, Doctor currentDoctor) {
        // Unlike onCallCreated, this does not start the ringing state; that happens only when
        // startCallingAnimation is called.
        setupCall(callInfo, currentDoctor);

    }

    @Override
    public void startCallingAnimation() {
        callActivity.showProgressDialog(false);
        showCallingAnimation();
    }

    /*********************** Misc **************************/
    private void showCancelButton(Boolean show) {
        if (show) {
            createCallButton.setVisibility(View.INVISIBLE);
            callAnotherDoctorButton.setVisibility(View.INVISIBLE);
            cancelCallButton.setVisibility(View.VISIBLE);
        } else {
            createCallButton.setVisibility(View.VISIBLE);
            callAnotherDoctorButton.setVisibility(View.VISIBLE);
            cancelCallButton.setVisibility(View.INVISIBLE);
        }
    }

    private void switchToInfiniteCall() {
        // Requires callActivity.doctor to be non-null; if its main specialty is null,
        // fillSpecialtyDetails leaves the specialty panel unfilled, and the new call starts at
        // once.
        specialty = callActivity.doctor.getMainSpecialty();
        infiniteCall = true;
        showProperView();
        caller = new SpecialtyCaller(getContext(), this);
        onCreateCall();
    }

    private void fillSpecialtyDetails() {
        if (specialty == null)
            return;
        String specialtyName;
        // The coronavirus specialty is shown under the general medicine name
        if (specialty.getName().equals(getString(R.string.coronavirus)))
            specialtyName = getString(R.string.general_medicine_name);
        else
            specialtyName = specialty.getName();
        callingSpecialtyName.setText(specialtyName);
        setProfilePicture(specialty.getImageIcon());
    }

    /**
     * Timeout and rejection end the same way; only the log line differs. runOnUiThread keeps the
     * view updates on the main thread whichever thread delivered the callback.
     */
    private void callRejectedOrTimeout(boolean isTimeout) {
        if (isTimeout)
            Log.d("CallingFragment", "callRejectedOrTimeout: Timeout");
        else
            Log.d("CallingFragment", "callRejectedOrTimeout: Rejected");
        callActivity.disconnectSession();
        callActivity.runOnUiThread(() -> {
            hideCallingAnimation();
            showCancelButton(false);
            callActivity.showProgressDialog(false);
            // Dismissing the error dialog offers calling another doctor, calling the same one
            // again, or giving up.
            ErrorsHelper.showPatientCallErrorDialog(callActivity, () -> showCallAnotherDoctorDialog());
        });
    }

    private void showCallAnotherDoctorDialog() {
        // getFragmentManager() can be null once the fragment is detached; the activity's support
        // manager is the fallback, and with neither the dialog is skipped.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null)
            if (getActivity() == null)
                return;
            else
                if (getActivity().getSupportFragmentManager() == null)
                    return;
        CallAnotherDoctorDialog dialog = new CallAnotherDoctorDialog();
        dialog.setCallback(new CallAnotherDoctorDialog.Callback() {
            @Override
            public void onCallAnother() {
                switchToInfiniteCall();
            }

            @Override
            public void onCallSame() {
                onCreateCall();
            }

            @Override
            public void onCallCancel() {
                // Giving up resets CallHelper to available before closing the call screen.
                CallHelper.getInstance(getContext()).setAvailableStatus();
                callActivity.finish();
            }
        });
        dialog.show(fragmentManager != null ? fragmentManager : getActivity().getSupportFragmentManager(), "CallAnotherDoctorDialog");
    }

    private void setProfilePicture(String url) {
        RequestCreator creator = Picasso.with(getContext()).load(url);
        // A white placeholder fills the circle while the URL loads.
        creator.placeholder(R.color.white);
        creator.into(profilePicture);
    }

    private void setProfilePicture(int res) {
        Picasso.with(getContext()).load(res).into(profilePicture);
    }

    /**
     * Copies the server's call info into CallActivity: API key, then doctor and call id, then
     * opens the session with its session id and token, so the key is in place before
     * initOpenTokSession runs.
     */
    private void setupCall(CallInfo callInfo, Doctor doctor) {
        callActivity.showProgressDialog(false);
        callActivity.setOpenTokApiKey(callInfo.getOpentokApiKey());
        callActivity.doctor = doctor;
        callActivity.callId = callInfo.getId();
        callActivity.initOpenTokSession(callInfo.getSession(), callInfo.getToken());
    }

}
