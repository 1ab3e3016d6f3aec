/*
 * Shows an example credential image and header and footer explanation texts taken from the
 * provider login info in the inherited data holder, then hands that same holder back to the host
 * activity when the user taps continue. build packs the holder into the fragment's arguments,
 * onViewCreated binds the views and fills them, and onAttach casts the host context to Listener.
 * The host activity must therefore implement Listener or the cast throws ClassCastException.
 */
package com.zennora.fragments.patientLogin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.dev.R;
import com.zennora.models.FirstTimeLoginDataHolder;
import com.zennora.models.ProviderLoginInfo;
import com.squareup.picasso.Picasso;

public class CredentialFragment extends BaseDataHolderFragment
{
	@BindView(R.id.fragment_credential_example_image)
	ImageView providerExampleCredential;
	@BindView(R.id.fragment_credential_credential_info_explanation)
	TextView credentialExplanation;
	@BindView(R.id.fragment_credential_dni_explain)
	TextView dniExplanation;

	private Listener listener;

	/**
	 * Stores the holder as a Parcelable under the "firstTimeLogin" key in the arguments bundle, so
	 * the system can recreate the fragment from its arguments instead of through a constructor.
	 */
	public static CredentialFragment build(FirstTimeLoginDataHolder firstTimeLoginDataHolder)
	{
		CredentialFragment credentialFragment = new CredentialFragment();
		Bundle args = new Bundle();
		args.putParcelable("firstTimeLogin", firstTimeLoginDataHolder);
		credentialFragment.setArguments(args);
		return credentialFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_credential, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Binding has to run before any bound view is used below; until then the view fields are
		// still null.
		ButterKnife.bind(this, view);
		ProviderLoginInfo info = firstTimeLoginDataHolder.getProviderLoginInfo();
		// Without an image the example view is set to GONE, so it takes no layout space.
		if (info.getLoginValidatorImage() != null)
		{
			Picasso.with(getContext()).load(info.getLoginValidatorImage()).into(
					providerExampleCredential);
		}
		else
			providerExampleCredential.setVisibility(View.GONE);
		// A missing header or footer text is shown as an empty string.
		dniExplanation.setText(
				info.getLoginValidatorTextHeader() != null ? info.getLoginValidatorTextHeader() : "");
		credentialExplanation.setText(
				info.getLoginValidatorTextFooter() != null ? info.getLoginValidatorTextFooter() : "");
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		listener = (Listener)context;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	@OnClick(R.id.fragment_credential_continue)
	public void continueButtonPressed(View view)
	{
		// Forwards the unchanged holder. The fragment must be attached, because listener is null
		// after onDetach.
		listener.onContinueButtonPressed(firstTimeLoginDataHolder);
	}

	public interface Listener
	{
		void onContinueButtonPressed(FirstTimeLoginDataHolder firstTimeLoginDataHolder);
	}
}
