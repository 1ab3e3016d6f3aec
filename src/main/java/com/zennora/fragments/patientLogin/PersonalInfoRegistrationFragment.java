/*
 * Collects phone number, birth date, gender and, when the affiliate's provider asks for all
 * fields, a full name. signUp validates these and passes a PersonalInformation together with the
 * holder to a RegistrationController. The controller reports back through the
 * RegistrationController.Listener methods implemented here: success, an under-age or defaulting
 * patient, creation errors and connection failures. The host activity must implement Listener,
 * which supplies the spinner, the date picker dialog and navigation. The clicked flag blocks
 * another submission until a validation or creation error resets it.
 */
package com.zennora.fragments.patientLogin;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennora.dev.R;
import com.zennora.models.FirstTimeLoginDataHolder;
import com.zennora.models.PersonalInformation;
import com.zennora.util.ErrorsHelper;
import com.zennora.util.RegistrationController;
import com.zennora.util.SpinnerInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import retrofit2.Call;
import retrofit2.Callback;

/**
 *
 * Fragment to enter all personal information
 *
 */
public class PersonalInfoRegistrationFragment extends BaseDataHolderFragment implements RegistrationController.Listener
{

    @BindView(R.id.info_registration_phone_number)
    IntlPhoneInput phoneNumber;
    @BindView(R.id.info_registration_date_text)
    EditText dateText;
    @BindView(R.id.info_registration_full_name)
    EditText fullName;
    @BindView(R.id.info_registration_gender_spinner)
    Spinner genderSpinner;

    private Listener listener;
    /**
     * Keys are the localized labels shown in the spinner and values are the codes that get sent;
     * the lookup depends on the labels matching the spinner items exactly.
     */
    private HashMap<String, String> genderHash;
    /**
     * Birth date in whole seconds since the Unix epoch, set by signUp.
     */
    private Long epochDate;
    /**
     * True while a submission is in progress, so repeated continue taps are ignored.
     */
    private Boolean clicked;
    private RegistrationController registrationController;


    /**
     * Stores the holder under "firstTimeLogin" in the arguments bundle, the same key
     * CredentialFragment uses.
     */
    public static PersonalInfoRegistrationFragment build(FirstTimeLoginDataHolder holder)
    {
        PersonalInfoRegistrationFragment fragment = new PersonalInfoRegistrationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("firstTimeLogin", holder);
        fragment.setArguments(bundle);
        return  fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater
				.inflate(R.layout.fragment_personal_info_registration, container,
						false);
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		clicked = false;

		// Maps each localized gender label to the code that gets sent ("M" / "F")
		genderHash = new HashMap<>();
		genderHash.put(getString(R.string.gender_m), "M");
		genderHash.put(getString(R.string.gender_f), "F");

		// The items are built from the same strings as the genderHash keys, so the text of the
		// selected item finds its code.
		String[] items = new String[] { getString(R.string.gender_m),
				getString(R.string.gender_f) };
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getContext(), android.R.layout.simple_spinner_item, items);
		spinnerArrayAdapter.setDropDownViewResource(
				android.R.layout.simple_dropdown_item_1line);
		genderSpinner.setAdapter(spinnerArrayAdapter);
		// A new controller is created each time the view is created, with this fragment as its
		// listener; onDetach calls removeListener on it.
		registrationController = new RegistrationController(this);

		// The name field is visible only when shouldAskAllFields is true, and signUp checks the
		// same flag before requiring a name.
		fullName.setVisibility(firstTimeLoginDataHolder.getAffiliate().getProvider().shouldAskAllFields() ? View.VISIBLE : View.GONE);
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
		// The null check covers a detach that happens before onViewCreated ever ran.
		if (registrationController != null)
			registrationController.removeListener();
	}

    @OnClick(R.id.info_registration_date_text)
    public void datePicked(View view)
    {
        // The host shows the picker, and the callback writes the chosen date into dateText in the
        // day/month/year form that signUp parses.
        listener.onDatePicked(new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day)
            {
                // DatePicker months start at zero, hence month + 1. For example, 5 March 1990
                // arrives as month 2 and becomes "5/03/1990"; the day is not padded.
                String date = day + "/" + twoDigits(month + 1) + "/" + year;
                dateText.setText(date);
            }
        });
    }

    @OnClick(R.id.info_registration_continue_button)
    public void continueButton(View view)
    {
        signUp();
    }

	/**
	 * Shows a dialog stating that the entered birth date makes the person
	 * too young to register, then goes back to the selector.
	 */
	@Override
	public void onYoungPatient(){

		// The dialog cannot be cancelled, so the user leaves only through OK; dismissing it sends
		// the user back to the selector.
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext());
		dialogBuilder.title(R.string.dialog_generic_title);
		dialogBuilder.content(R.string.legal_age_message);
		dialogBuilder.positiveText(R.string.dialog_ok);
		dialogBuilder.cancelable(false);

		dialogBuilder.dismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				listener.goBackToSelector();
			}
		});

		dialogBuilder.show();
	}

	@Override
	public void onDefaulterPatient()
	{
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
		builder.title(R.string.dialog_generic_title);
		builder.content(R.string.in_default_message);
		builder.positiveText(R.string.dialog_ok);
		builder.cancelable(false);

		builder.dismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				listener.goBackToSelector();
			}
		});

		builder.show();
	}

	@Override
	public void onCreatingError(String errorText)
	{
		// Does nothing once detached. Otherwise it resets clicked so the user can submit again
		// after reading the error.
		if (listener == null)
			return;
		clicked = false;
		listener.hideSpinner();
		ErrorsHelper.showDialog(getContext(), errorText, null); // Callback null, just show message and no other action
	}

	@Override
	public void onCreatingError()
	{
		// Falls back to the default creation error text.
		onCreatingError(getString(R.string.defaultUserCreationErrorText));
	}

	@Override
	public void onFailedToCreatePatient(Call call, Callback callback)
	{
		if (listener == null)
			return;
		// The dialog receives the failed call and its callback so it can retry them; on retry the
		// spinner comes back, and on dismiss the host is told.
		ErrorsHelper.showConnectionErrorDialog(getContext(), call, callback, new ErrorsHelper.ConnectionErrorDismiss()
		{
			@Override
			public void onDismiss()
			{
				listener.onDismiss();
			}

			@Override
			public void onRetry()
			{
				listener.showSpinner();
			}
		});
		listener.hideSpinner();
	}

	@Override
	public void onLoginSuccess()
	{
		listener.onLoginSuccess();
	}
    /*
        Private auxiliar methods
     */
    private String twoDigits(int number)
    {
        // Pads 1 to 9 with a leading zero: 3 becomes "03", 12 stays "12".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }
    /**
     * Assert if the date entered has a valid format
     * Assert if the phone number is valid.
     * Check the full name when the provider asks for all fields
     * Build personal Information to upload
     * Start the waiting spinner
     */
    private void signUp()
    {

        // Every early return below resets clicked, so the user can try again after correcting the
        // input.
        if (clicked)
            return;
        clicked = true;

        String date = dateText.getText().toString();
        try
        {
            String strDateFormat = "dd/MM/yyyy";  // Date Conversion
            // Uses the default locale and time zone, so the result is midnight of that date in the
            // device's zone. SimpleDateFormat is lenient by default, so 31/02/2000 rolls over to 2
            // March instead of failing.
            SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
            java.util.Date result = sdf.parse(date);

            Long unixTime = result.getTime();
            // Converts milliseconds to seconds, for example 1,000,000,000,000 ms becomes
            // 1,000,000,000 s.
            unixTime = unixTime / 1000L;

            epochDate = unixTime;
        } catch( ParseException e)
        {
            clicked = false;
            ErrorsHelper.showShort(getContext(), R.string.error_formating_date);
            return;
        }
        if (!phoneNumber.isValid())
        {
            clicked = false;
            ErrorsHelper.showShort(getContext(), R.string.error_bad_format_date);
            return;
        }

        String name = fullName.getText().toString();
		if (firstTimeLoginDataHolder.getAffiliate().getProvider().shouldAskAllFields() && name.isEmpty())
		{
			clicked = false;
			ErrorsHelper.showShort(getContext(), R.string.empty_full_name);
			return;
		}

        listener.showSpinner();

		// The gender code is looked up from the selected label's text; name is an empty string
		// when the field is hidden and not required.
		PersonalInformation personalInformation = new PersonalInformation(phoneNumber.getText(),
				genderHash.get(genderSpinner.getSelectedItem().toString()), name, epochDate);

		// The result of the sign-up arrives later through the RegistrationController.Listener
		// methods above.
		registrationController.startSignUp(getContext(), firstTimeLoginDataHolder, personalInformation);
    }

	/**
	 * Host contract: the spinner from SpinnerInterface, plus the date dialog and navigation
	 * events.
	 */
	public interface Listener extends SpinnerInterface
	{
		void onLoginSuccess();
		void onDatePicked(DatePickerDialog.OnDateSetListener listener);
		void onDismiss();
		void goBackToSelector();
	}

}
