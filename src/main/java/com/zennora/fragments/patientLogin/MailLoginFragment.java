/*
 * Base class for screens that start a social login through Auth0Controller with a Google, Apple or
 * Outlook connection; subclasses handle the resulting credentials in onAuth0LoginSuccess. The host
 * context must implement SpinnerInterface, which shows a spinner when a login starts and hides it
 * on failure. loginPressed blocks a second login while one is pending. The static curFragment
 * points at the latest attached instance, so the asynchronous callbacks act on whichever fragment
 * is attached when they fire.
 */
package com.zennora.fragments.patientLogin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.OnClick;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.result.Credentials;
import com.zennora.dev.R;
import com.zennora.session.Auth0Controller;
import com.zennora.util.SpinnerInterface;

public abstract class MailLoginFragment extends Fragment
{

	/**
	 * Shared by all instances; it is set on attach and cleared on detach, so it is null while no
	 * subclass is attached.
	 */
	protected static MailLoginFragment curFragment;
	protected SpinnerInterface listener;
	/**
	 * Reset to false every time the view is created.
	 */
	protected Boolean loginPressed;

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		loginPressed = false;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		curFragment = this;
		listener = (SpinnerInterface)context;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
		curFragment = null;
	}

	@OnClick(R.id.mail_login_google)
	public void loginWithGoogle(View view)
	{
		login(Auth0Controller.Auth0Connection.GOOGLE);
	}

	@OnClick(R.id.mail_login_apple)
	public void loginWithApple(View view)
	{
		login(Auth0Controller.Auth0Connection.APPLE);
	}

	@OnClick(R.id.mail_login_outlook)
	public void loginWithOutlook(View view)
	{
		login(Auth0Controller.Auth0Connection.OUTLOOK);
	}

	/**
	 * Receives the Auth0 credentials on success and runs on the instance that is attached at that
	 * moment.
	 */
	protected abstract void onAuth0LoginSuccess(Credentials credentials);

	/**
	 * Hides the spinner and allows a new login attempt
	 */
	private void loginEnded()
	{
		// Goes through curFragment rather than this, so the reset applies to the currently
		// attached instance.
		curFragment.listener.hideSpinner();
		curFragment.loginPressed = false;
	}

	private void login(Auth0Controller.Auth0Connection connection)
	{
		// Ignores taps while a login is pending; the flag is cleared only by loginEnded, which
		// runs on the failure paths.
		if (loginPressed)
			return;
		loginPressed = true;
		curFragment.listener.showSpinner();
		Auth0Controller.getInstance(getContext())
							.socialLogin(getActivity(), connection, new AuthCallback()
						{
							@Override
							public void onFailure(@NonNull Dialog dialog)
								{
									// The dialog is shown even if the fragment has detached; only
									// the spinner reset is skipped.
									dialog.show();
									// Checks the listener of the instance that started the login;
									// if that instance has detached, nothing is reset.
									if (listener == null)
										return;
									curFragment.loginEnded();
								}

							@Override
							public void onFailure(AuthenticationException exception)
								{
									// Invoked on error during authentication
									if (listener == null)
										return;
									curFragment.loginEnded();
								}

								@Override
								public void onSuccess(@NonNull Credentials credentials)
								{
									// On success the spinner is left for the subclass to handle,
									// and nothing happens if no fragment is attached.
									if (curFragment != null)
										curFragment.onAuth0LoginSuccess(credentials);
								}
						});
	}
}
