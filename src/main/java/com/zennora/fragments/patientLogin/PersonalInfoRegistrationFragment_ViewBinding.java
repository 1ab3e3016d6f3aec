/*
 * Connects a PersonalInfoRegistrationFragment to its view. It assigns the gender spinner, date
 * field, phone input and name field, and sets click listeners that call datePicked for the date
 * field and continueButton for the continue button. Each lookup throws if the id is missing or the
 * view has a different type.
 */
package com.zennora.fragments.patientLogin;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

import net.rimoto.intlphoneinput.IntlPhoneInput;

public class PersonalInfoRegistrationFragment_ViewBinding implements Unbinder
{

	@UiThread
	public PersonalInfoRegistrationFragment_ViewBinding(
			PersonalInfoRegistrationFragment target, View source)
	{
		target.genderSpinner = Utils.findRequiredViewAsType(source,
				R.id.info_registration_gender_spinner, "field 'genderSpinner'",
				Spinner.class);
		View view;

		// The date field is both a bound field and a click target, so it is looked up once, cast
		// to EditText and then given the click listener.
		view = Utils.findRequiredView(source, R.id.info_registration_date_text,
				"field 'dateText' and method 'datePicked'");
		target.dateText = Utils.castView(view, R.id.info_registration_date_text,
				"field 'dateText'", EditText.class);
		// Debounced, so a fast double tap does not open the date picker twice.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.datePicked(p0);
			}
		});
		target.phoneNumber = Utils.findRequiredViewAsType(source,
				R.id.info_registration_phone_number, "field 'phoneNumber'",
				IntlPhoneInput.class);
		target.fullName = Utils
				.findRequiredViewAsType(source, R.id.info_registration_full_name,
						"field 'fullName'", EditText.class);
		view = Utils.findRequiredView(source,
				R.id.info_registration_continue_button, "method 'continueButton'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.continueButton(p0);
			}
		});
	}

	@Override public void unbind() {

	}

}
