/*
 * Wires a CredentialFragment to its inflated view. It looks up the three required views by id and
 * assigns them to the fragment's fields, then attaches a click listener to the continue button
 * that calls continueButtonPressed. The string arguments only name the field or method in the
 * error raised when a required view is missing or has the wrong type.
 */
package com.zennora.fragments.patientLogin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class CredentialFragment_ViewBinding implements Unbinder
{
	@UiThread
	public CredentialFragment_ViewBinding(CredentialFragment target, View source)
	{
		target.providerExampleCredential = Utils.findRequiredViewAsType(source,
				R.id.fragment_credential_example_image,
				"field 'providerExampleCredential'", ImageView.class);
		target.credentialExplanation = Utils.findRequiredViewAsType(source,
				R.id.fragment_credential_credential_info_explanation,
				"field 'credentialExplanation'", TextView.class);
		target.dniExplanation = Utils.findRequiredViewAsType(source,
				R.id.fragment_credential_dni_explain, "field 'dniExplanation'",
				TextView.class);

		View view;
		view = Utils.findRequiredView(source, R.id.fragment_credential_continue,
				"method 'continueButtonPressed'");
		// DebouncingOnClickListener drops rapid repeat taps, so a double tap does not call
		// continueButtonPressed twice in a row.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.continueButtonPressed(p0);
			}
		});
	}

	@Override
	public void unbind()
	{

	}
}
