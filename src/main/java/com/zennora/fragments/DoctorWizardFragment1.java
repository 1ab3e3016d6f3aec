/*
 * Shows the wizard's first page, with the doctor's name and a continue button that reports to the
 * inherited actionCallback. The doctor comes in through setExtraDoctor as a fragment argument.
 * onCreate reads it back from saved state when there is some, and onSaveInstanceState writes it
 * out again.
 */
package com.zennora.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.dev.R;
import com.zennora.models.Doctor;

public class DoctorWizardFragment1 extends WizardFragment {

	private static final String EXTRA_DOCTOR = "com.zennora.fragments.DoctorWizardFragment1.EXTRA_DOCTOR";

	private Doctor currentDoctor;

	/**
	 * Call this before the fragment is attached, since it replaces the whole arguments bundle with
	 * one holding only the doctor.
	 */
	public void setExtraDoctor(Doctor currentDoctor) {
		Bundle b = new Bundle();
		b.putParcelable(EXTRA_DOCTOR, currentDoctor);
		setArguments(b);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A null doctor is not written, so a later restore falls back to null through init.
		if (currentDoctor != null) {
			outState.putParcelable(EXTRA_DOCTOR, currentDoctor);
		}
		super.onSaveInstanceState(outState);
	}

	private void init(Bundle params) {
		if (params != null) {
			this.currentDoctor = params.getParcelable(EXTRA_DOCTOR);
		} else {
			this.currentDoctor = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state takes priority over the original arguments, so a recreated fragment keeps
		// the doctor it had rather than reading the arguments again.
		Bundle params = savedInstanceState != null ? savedInstanceState : getArguments();
		init(params);
		super.onCreate(savedInstanceState);
		// Only this page clears the inherited flag; the later pages in this wizard leave it
		// unchanged.
		showNavigationBar = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wizard_page_1, container, false);
		TextView name = rootView.findViewById(R.id.doctor_wizard_name);
		name.setText(currentDoctor.toString());

		rootView.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// With no callback set, the tap does nothing.
				if (actionCallback != null) {
					actionCallback.onContinue();
				}
			}
		});
		return rootView;
	}

}
