/*
 * Connects CallingFragment's annotated fields to views in the inflated layout and routes three
 * button clicks to its handlers. Each lookup uses a required-view helper that throws when the id
 * is absent or of the wrong type, so the layout must contain every listed id. The string argument
 * only names the field or method in that error message. CallingFragment binds before
 * showProperView because that method reads these fields.
 */
package com.zennora.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import ar.com.euda.views.CircleImageView;
import ar.com.euda.views.RateView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class CallingFragment_ViewBinding implements Unbinder {
    @UiThread
    public CallingFragment_ViewBinding(final CallingFragment target, View source) {
        // CircleImageView and RateView are checked against their exact classes, so changing the
        // widget type in the layout throws at bind time.
        target.profilePicture = Utils.findRequiredViewAsType(source, R.id.calling_profile_image, "field 'profilePicture'", CircleImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.calling_doctor_name, "field 'name'", TextView.class);
        target.specialtyView = Utils.findRequiredViewAsType(source, R.id.calling_doctor_specialty, "field 'specialtyView'", TextView.class);
        target.cv = Utils.findRequiredViewAsType(source, R.id.calling_doctor_cv, "field 'cv'", TextView.class);
        target.reputation = Utils.findRequiredViewAsType(source, R.id.calling_doctor_reputation, "field 'reputation'", RateView.class);
        // The call button is stored as a field and also gets a click listener; the same view
        // variable is then reused for the cancel and another-doctor buttons.
        View view = Utils.findRequiredView(source, R.id.calling_call_button, "field 'createCallButton' and method 'onCreateCall'");
        target.createCallButton = view;
        // Debouncing listeners ignore a second click delivered in quick succession, so a double
        // tap does not start two calls.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCreateCall();
            }
        });
        view = Utils.findRequiredView(source, R.id.calling_cancel_button, "field 'cancelCallButton' and method 'cancelCall'");
        target.cancelCallButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.cancelCall();
            }
        });
        view = Utils.findRequiredView(source, R.id.calling_another_doctor_button, "field 'callAnotherDoctorButton' and method 'onCallAnotherDoctorButton'");
        target.callAnotherDoctorButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCallAnotherDoctorButton();
            }
        });
        // Views used only for visibility changes are fetched as plain View, with no type check.
        target.callingIcon = Utils.findRequiredView(source, R.id.calling_icon, "field 'callingIcon'");
        target.callingSpecialtyName = Utils.findRequiredViewAsType(source, R.id.calling_specialty_name, "field 'callingSpecialtyName'", TextView.class);
        target.callingByNameConnectionMessage = Utils.findRequiredView(source, R.id.calling_by_name_connection_message, "field 'callingByNameConnectionMessage'");
        target.callingLowerPanel = Utils.findRequiredView(source, R.id.calling_lower_panel, "field 'callingLowerPanel'");
        target.callingByNameLowerPanel = Utils.findRequiredView(source, R.id.calling_by_name_lower_panel, "field 'callingByNameLowerPanel'");
        target.callingUpperPanel = Utils.findRequiredView(source, R.id.calling_upper_panel, "field 'callingUpperPanel'");
        target.callingByNameUpperPanel = Utils.findRequiredView(source, R.id.calling_by_name_upper_panel, "field 'callingByNameUpperPanel'");
        target.callingPleaseWaitMessage = Utils.findRequiredView(source, R.id.calling_please_wait_message, "field 'callingPleaseWaitMessage'");
    }

    @Override
    public void unbind() {
    }
}
