/*
 * Asks the user for an affiliate code for a chosen provider and checks it against the server.
 * build packs the provider info into the arguments, and onViewCreated reads it back to show the
 * provider's validator image and name. On button press the code is sent asynchronously; a
 * successful response goes to the host through Listener, and any failure clears the input and
 * shows an error.
 */
package com.zennora.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.dev.R;
import com.zennora.endpoints.AffiliatesService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Patient;
import com.zennora.models.ProviderLoginInfo;
import com.zennora.session.SessionHelper;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AffiliateCodeFragment extends Fragment {

    @BindView(R.id.affiliate_code_input)
    EditText affiliateEditText;
    @BindView(R.id.affiliate_code_provider_image)
    ImageView credentialImage;
    @BindView(R.id.affiliate_code_label_message)
    TextView credentialText;
    private Listener listener;
    /**
     * Set before each request and cleared only in wrongAffiliate, so after a successful check
     * further presses are ignored.
     */
    private boolean requestInProcess = false;

    /**
     * Use this factory rather than the constructor: onViewCreated dereferences the provider info
     * from the arguments, so a fragment built without it throws a NullPointerException.
     */
    public static AffiliateCodeFragment build(ProviderLoginInfo providerLoginInfo) {
        AffiliateCodeFragment affiliateCodeFragment = new AffiliateCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("provider_log_inf_key", providerLoginInfo);
        affiliateCodeFragment.setArguments(bundle);
        return affiliateCodeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_affiliate_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        ProviderLoginInfo providerLoginInfo = getArguments().getParcelable("provider_log_inf_key");
        if (providerLoginInfo.getLoginValidatorImage() != null)
            Picasso.with(getContext()).load(providerLoginInfo.getLoginValidatorImage()).into(credentialImage);
        else
            credentialImage.setVisibility(View.GONE);
        // The message template receives the validator name, or the lowercase R.string.reference
        // text when the provider has none.
        credentialText.setText(String.format(getString(R.string.enter_affiliate_code),
                providerLoginInfo.getValidatorName() != null ? providerLoginInfo.getValidatorName() : getString(R.string.reference).toLowerCase()));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null if the host does not implement Listener, and every response is then
        // ignored.
        if (context instanceof Listener)
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnClick(R.id.affiliate_code_enter_button)
    public void onAcceptPress(View v) {
        if (requestInProcess)
            return;
        String affiliateNumber = affiliateEditText.getText().toString();
        // An empty code is flagged on the field and never sent.
        if (affiliateNumber.isEmpty()) {
            affiliateEditText.setError(getString(R.string.empty_field));
            return;
        }
        requestInProcess = true;
        ServiceGenerator.createService(AffiliatesService.class, SessionHelper.getInstance().getCredentials(getContext()), getContext())
                .checkValidator(affiliateNumber)
                .enqueue(new Callback<Patient>() {
                    @Override
                    public void onResponse(Call<Patient> call, Response<Patient> response) {
                        // listener is null after onDetach, so a response arriving after the
                        // fragment left its host is dropped without touching views.
                        if (listener == null)
                            return;
                        // Any non-2xx reply is treated the same as a wrong code.
                        if (!response.isSuccessful())
                            wrongAffiliate();
                        else
                            listener.onSuccessfullAffiliateCode(response.body());
                    }

                    @Override
                    public void onFailure(Call<Patient> call, Throwable t) {
                        if (listener == null)
                            return;
                        wrongAffiliate();
                    }
                });
    }

    /**
     * Resets the pending flag so the user can retry, and clears the field before setting the error
     * so the error shows on an empty input.
     */
    private void wrongAffiliate() {
        requestInProcess = false;
        affiliateEditText.setText("");
        affiliateEditText.setError(getString(R.string.wrong_affiliate_code));
    }

    /**
     * Implemented by the host to receive the patient returned for a valid code.
     */
    public interface Listener {
        void onSuccessfullAffiliateCode(Patient myself);
    }
}
