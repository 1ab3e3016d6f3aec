/*
 * Runs the second wizard page, which collects the doctor's CV text and main specialty. The doctor
 * comes in through the same arguments and saved-state path as the other pages, and its CV prefills
 * a length-limited text field. The specialties load asynchronously once the view exists. A failed
 * load opens a retry dialog, and that dialog's try-again calls this fragment to fetch again. When
 * the page is valid, onNext hands the trimmed CV and the chosen specialty to the host activity
 * through OnDataPass.
 */
package com.zennora.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennora.dataControllers.DataControllerCallback;
import com.zennora.dataControllers.SpecialtyController;
import com.zennora.dev.R;
import com.zennora.dialogs.BasicTryAgainDialog;
import com.zennora.models.Doctor;
import com.zennora.models.Specialty;
import com.zennora.util.SpinnerInterface;
import com.zennora.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class DoctorWizardFragment2 extends WizardFragment implements BasicTryAgainDialog.Listener {

	private static final String EXTRA_DOCTOR = "com.zennora.fragments.DoctorWizardFragment2.EXTRA_DOCTOR";

	private Spinner specialtySpinner;
	private EditText cv;
	private OnDataPass dataPasser;
	private Doctor currentDoctor;
	/**
	 * Specialties actually shown in the spinner; it stays null until the first successful fetch,
	 * and onNext reads a null list as not valid.
	 */
	private List<Specialty> visibleSpecialtyList;

	public void setExtraDoctor(Doctor currentDoctor) {
		Bundle b = new Bundle();
		b.putParcelable(EXTRA_DOCTOR, currentDoctor);
		setArguments(b);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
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
		// Saved state takes priority over the arguments, so a recreated page keeps its doctor.
		Bundle params = savedInstanceState != null ? savedInstanceState : getArguments();
		init(params);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wizard_page_2, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView charCounter = view.findViewById(R.id.doctor_wizard_records_char_counter);
		// The same limit sets the starting counter value and the input filter, so the two always
		// agree.
		final int descriptionMaxLength = 250;
		TextView title = view.findViewById(R.id.doctor_wizard_records_title);
		title.setText(TextUtil.fromHtml(getString(R.string.doctor_wizard_records_label)));
		int currentCVLength;
		if (currentDoctor.getCv() == null) {
			currentCVLength = 0;
		} else {
			currentCVLength = currentDoctor.getCv().length();
		}
		// Starting value only: a stored CV of 40 characters shows 210. The length is taken before
		// trimming, while the field gets the trimmed text.
		charCounter.setText(String.valueOf(descriptionMaxLength - currentCVLength));

		cv = view.findViewById(R.id.doctor_wizard_records);
		cv.setText(currentDoctor.getCv() == null ? "" : currentDoctor.getCv().trim(), TextView.BufferType.EDITABLE);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(descriptionMaxLength);
		cv.setFilters(filters);

		specialtySpinner = view.findViewById(R.id.doctor_wizard_specialties_selector);
		// The fetch starts after the spinner view is looked up, because the success callback sets
		// the adapter on it.
		fetchAllSpecialties();
	}

	@Override
	public Boolean onNext() {
		String cv = this.cv.getText().toString().trim();
		// Both a non-blank CV and a loaded list are required; a CV of only spaces trims to empty
		// and fails.
		Boolean isValid = cv.length() > 0 && visibleSpecialtyList != null;
		if (isValid) {
			// The spinner's position indexes visibleSpecialtyList, because that same list backs
			// its adapter.
			dataPasser.onData(cv, visibleSpecialtyList.get(specialtySpinner.getSelectedItemPosition()));
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		return isValid;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnDataPass, or this cast throws ClassCastException as
		// the fragment attaches.
		dataPasser = (OnDataPass) getActivity();
	}

	/**
	 * Extends SpinnerInterface so the same host also shows and hides the loading indicator during
	 * the fetch.
	 */
	public interface OnDataPass extends SpinnerInterface {
		void onData(String cv, Specialty specialty);
	}

	@Override
	public void onTryAgainPress() {
		fetchAllSpecialties();
	}

	@Override
	public void onCancelPress() {
		// No effect
	}

	private void fetchAllSpecialties() {
		// The indicator is hidden at the start of both callbacks, before the isAdded check, so it
		// is dismissed even if the fragment has left in the meantime.
		dataPasser.showSpinner();
		SpecialtyController.getInstance(getContext()).getAllSpecialties(getContext(),
				new DataControllerCallback<List<Specialty>>() {

					@Override
					public void onSuccess(List<Specialty> specialtyList) {
						dataPasser.hideSpinner();
						// Once the fragment is detached, getString and getActivity can no longer
						// be used, so the result is dropped.
						if (!isAdded())
							return;
						// A new list is built on each fetch, so a retry replaces the earlier
						// contents instead of adding to them.
						visibleSpecialtyList = new ArrayList<>();
						for (Specialty speciality : specialtyList) {
							// The coronavirus specialty is not offered in the wizard
							if (!(speciality.getName().equals(getString(R.string.coronavirus)))){
								visibleSpecialtyList.add(speciality);
							}
						}
						ArrayAdapter<Specialty> spinnerArrayAdapter = new ArrayAdapter<Specialty>(
								getActivity(),
								android.R.layout.simple_spinner_item,
								visibleSpecialtyList);
						spinnerArrayAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						specialtySpinner.setAdapter(spinnerArrayAdapter);
						// With no valid stored specialty, the spinner keeps its default first
						// item.
						if (currentDoctor.getMainSpecialty().isValid()) {
							specialtySpinner.setSelection(getSpecialtyPosition(currentDoctor
									.getMainSpecialty().getId(), visibleSpecialtyList));
						}
					}

					@Override
					public void onFailure(String message) {
						dataPasser.hideSpinner();
						if (!isAdded())
							return;
						BasicTryAgainDialog dialog = new BasicTryAgainDialog();
						// The dialog reports back here, so try-again runs fetchAllSpecialties
						// again and cancel leaves the page with no list.
						dialog.setListener(DoctorWizardFragment2.this);
						dialog.setTitle(getContext().getString(R.string.failed_to_fetch_specialties));
						dialog.show(getFragmentManager(), "BasicTryAgainDialog");
					}
				});
	}

	/**
	 * Linear search by id; an id that is not found, such as the filtered-out specialty, gives 0,
	 * the first item.
	 */
	private int getSpecialtyPosition(String specialtyID, List<Specialty> specialtyList) {
		for (int i = 0; i < specialtyList.size(); i++) {
			if (specialtyID.equals(specialtyList.get(i).getId())) {
				return i;
			}
		}
		return 0;
	}

}
