/*
 * Asks for a document number and a provider code and sends them, with the provider id from the
 * holder, to AffiliatesService.getAffiliate. On a successful response it either shows the
 * already-have-an-account link or stores the affiliate in the holder and tells the host to move
 * on. informationIsComplete validates both fields and sets inLoginRequest, which blocks further
 * requests until the response or failure arrives. The host must implement Listener; it is cleared
 * on detach, so late callbacks are dropped.
 */
package com.zennora.fragments.patientLogin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.dev.R;
import com.zennora.endpoints.AffiliatesService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Affiliate;
import com.zennora.models.FirstTimeLoginDataHolder;
import com.zennora.models.ProviderLoginInfo;
import com.zennora.util.SpinnerInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that asks for the validator info to check that the user is an affiliate of the provider
 */
public class ProviderLoginFragment extends BaseDataHolderFragment
{

	@BindView(R.id.provider_login_cant_sign_in)
	TextView cantSignIn;
	@BindView(R.id.provider_login_provider_number)
	TextView providerNumberTitle;
	@BindView(R.id.provider_login_dni)
	EditText dniText;
	@BindView(R.id.provider_login_provider_code)
	EditText providerCodeText;
	@BindView(R.id.provider_login_already_have_account)
	TextView alreadyHasAccount;
	@BindView(R.id.provider_login_error_frame)
	LinearLayout errorFrame;

	private Listener listener;
	/**
	 * True from a successful validation until the request callback runs.
	 */
	private Boolean inLoginRequest;

	public static ProviderLoginFragment build(FirstTimeLoginDataHolder holder)
	{
		ProviderLoginFragment providerLoginFragment = new ProviderLoginFragment();
		Bundle args = new Bundle();
		args.putParcelable("firstTimeLogin", holder);
		providerLoginFragment.setArguments(args);
		return providerLoginFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_provider_login, container,
				false);
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

		ProviderLoginInfo providerLoginInfo = firstTimeLoginDataHolder
				.getProviderLoginInfo();
		inLoginRequest = false;
		// Falls back to the generic reference string when the provider has no validator name; the
		// hint below uses a lowercase form of the same fallback.
		String providerTitle = providerLoginInfo.getValidatorName() != null ?
				providerLoginInfo.getValidatorName() :
				getString(R.string.reference);
		providerNumberTitle.setText(providerTitle + ":");

		providerCodeText.setHint(String.format(getString(R.string.enter_provider_code),
                (providerLoginInfo.getValidatorName() != null ?
                        providerLoginInfo.getValidatorName() :
                        getString(R.string.reference).toLowerCase())));

		// listener is already set here because onAttach runs before onViewCreated.
		listener.setWindowAdjustPan();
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

	@OnClick(R.id.provider_login_continue_button)
	public void continueButtonPress(View view)
	{
		if (!informationIsComplete())
			return;

		// Hides the results of an earlier attempt before the new request starts.
		errorFrame.setVisibility(View.GONE);
		alreadyHasAccount.setVisibility(View.GONE);
		listener.showSpinner();

		String dniNumber = dniText.getText().toString();
		String providerCode = providerCodeText.getText().toString();
		String providerId = firstTimeLoginDataHolder.getProviderLoginInfo()
				.getId();

		AffiliatesService service = ServiceGenerator
				.createService(AffiliatesService.class, getContext());
		Call<Affiliate> call = service
				.getAffiliate(dniNumber, providerCode, providerId);
		call.enqueue(new Callback<Affiliate>()
		{
			@Override
			public void onResponse(Call<Affiliate> call,
					Response<Affiliate> response)
			{
				// When detached the callback returns early, so inLoginRequest stays true until a
				// new view resets it.
				if (listener == null)
					return;
				listener.hideSpinner();
				inLoginRequest = false;
				// Any response outside the 2xx range shows the error frame and leaves the fields
				// as entered.
				if (!response.isSuccessful())
				{
					errorFrame.setVisibility(View.VISIBLE);
					return;
				}
				Affiliate affiliate = response.body();
				// An affiliate who has already logged in is not passed on; the link that becomes
				// visible calls onAlreadyHasAccount instead.
				if (affiliate.hasLoggedIn())
					alreadyHasAccount.setVisibility(View.VISIBLE);
				else
				{
					firstTimeLoginDataHolder.setAffiliate(response.body());
					listener.onLoginSuccess(firstTimeLoginDataHolder);
				}
			}

			@Override
			public void onFailure(Call<Affiliate> call, Throwable t)
			{
				if (listener == null)
					return;
				inLoginRequest = false;
				listener.hideSpinner();
				// Network and conversion failures show a short toast and keep the entered values.
				Toast.makeText(getContext(),
						getString(R.string.internet_connection_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@OnClick(R.id.provider_login_cant_sign_in)
	public void cantSignInButton(View view)
	{
        // Passes a fixed identifier string to the host; none of the field values are sent.
        listener.onCantSignIn("ff38bdd757334ec3bfd8cd7298cb49b5");
	}

	@OnClick(R.id.provider_login_already_have_account)
	public void alreadyHaveAccount()
	{
		listener.onAlreadyHasAccount();
	}

	/*
		Auxiliary methods
	 */
	private boolean informationIsComplete()
	{

		// Refuses a new request while one is still pending.
		if (inLoginRequest)
			return false;

		boolean allOk = true;
		// Both fields are checked before returning, so each empty field shows its own error at the
		// same time.
		if (dniText.getText().toString().isEmpty())
		{
			dniText.setError(getString(R.string.empty_field));
			allOk = false;
		}

		if (providerCodeText.getText().toString().isEmpty())
		{
			providerCodeText.setError(getString(R.string.empty_field));
			allOk = false;
		}

		// Marks a request as started only when validation passes; continueButtonPress then issues
		// it.
		inLoginRequest = allOk;
		return allOk;
	}

	public interface Listener extends SpinnerInterface
	{
		// Eventos de navegacion
		void onAlreadyHasAccount();
		void onCantSignIn(String webCentrixID);
		void onLoginSuccess(FirstTimeLoginDataHolder firstTimeLoginDataHolder);
		void setWindowAdjustPan();
	}

}
