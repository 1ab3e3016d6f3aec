/*
 * First pre-call wizard step: the user picks a family member and types a consultation motive, and
 * each choice is passed to the host activity through the listener interfaces it must implement.
 * Members are offered from a dialog backed by FamilyGroupAdapter; a member with no calls left gets
 * an explanation dialog and is not selected. onNext lets the wizard advance only with a non-blank
 * motive and a member who has calls left, and onValidationError picks the matching message.
 * setFamilyGroup and setFamilyMember need onCreateView to have run first, since the adapter and
 * label are created there.
 */
package com.zennora.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennora.adapters.FamilyGroupAdapter;
import com.zennora.dev.R;
import com.zennora.models.Patient;

import java.util.List;

public class PreCallWizardFragment1 extends WizardFragment {

    /**
     * Listeners are the host context itself, set in onAttach.
     */
    private OnFamilyMemberSelectedListener onFamilyMemberSelectedListener;
    private OnMotiveChangedListener onMotiveChangedListener;
    private OnReadyListener onReadyListener;

    private Patient familyMember;
    private MaterialDialog familiarGroupDialog;
    private FamilyGroupAdapter familyGroupAdapter;

    @BindView(R.id.wizard_familiar_group_label)
    protected TextView familiarGroupLabel;

    @BindView(R.id.wizard_motive)
    protected EditText motiveText;

    /**
     * Activity callback on family member selected
     */
    public interface OnFamilyMemberSelectedListener {

        void onFamilyMemberSelected(Patient patient);
    }

    /**
     * Activity callback on motive changed
     */
    public interface OnMotiveChangedListener {

        void onMotiveChanged(String newMotive);
    }

    public interface OnReadyListener {

        void onReady();
    }

    /**
     * Fails attach with a ClassCastException naming the missing interface unless the context
     * implements all three listeners.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Instantiate OnFamilyMemberSelectedListener
        try {
            this.onFamilyMemberSelectedListener = (OnFamilyMemberSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFamilyMemberSelectedListener");
        }

        // Instantiate OnMotiveChangedListener
        try {
            this.onMotiveChangedListener = (OnMotiveChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMotiveChangedListener");
        }

        // Instantiate OnReadyListener
        try {
            this.onReadyListener = (OnReadyListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnReadyListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_precall_1, container, false);

        ButterKnife.bind(this, rootView);

        familiarGroupLabel.setText(null);
        // Caps the motive at 250 characters.
        motiveText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});

        if (savedInstanceState != null) {
            familyMember = savedInstanceState.getParcelable("EXTRA_FAMILY_MEMBER");
        }

        Bundle args = getArguments();
        if (args != null) {
            // When arguments exist they are applied after the saved state, so their member
            // replaces the restored one even when it is absent and reads as null.
            familyMember = args.getParcelable("EXTRA_FAMILY_MEMBER");
            motiveText.setText(args.getString("EXTRA_MOTIVE"));
        }

        if (familyMember != null) {
            familiarGroupLabel.setText(familyMember.getName());
        }

        familyGroupAdapter = new FamilyGroupAdapter();
        familyGroupAdapter.setActionCallback(new FamilyGroupAdapter.ActionCallback() {

            @Override
            public void onItemClicked(Patient patient) {
                familiarGroupDialog.dismiss();

                // Members with zero or fewer calls left are refused; the message uses the plan's
                // monthly calls, or 2 when the member has no plan.
                if (patient.getCallsLeft() <= 0) {
                    int callsPerMonth = 2;
                    if (patient.getPlan() != null) {
                        callsPerMonth = patient.getPlan().getCallsPerMonth();
                    }
                    String content = getString(R.string.no_calls_content, callsPerMonth);
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.dialog_generic_title)
                            .content(content)
                            .positiveText(R.string.dialog_ok)
                            .show();
                    return;
                }

                // Updates the label before notifying the activity of the selection.
                setFamilyMember(patient);
                onFamilyMemberSelectedListener.onFamilyMemberSelected(patient);
            }
        });

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this.getContext())
                .title(R.string.familiar_group_dialog_title)
                .adapter(familyGroupAdapter, null);
        familiarGroupDialog = dialogBuilder.build();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the activity the step is ready on every resume, not only the first.
        onReadyListener.onReady();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null member is saved; onCreateView reads it back under the same key.
        if (familyMember != null) {
            outState.putParcelable("EXTRA_FAMILY_MEMBER", familyMember);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public Boolean onNext() {
        super.onPause();

        // Both checks must pass: a motive with non-space text, and a member with at least one call
        // left.
        if (motiveText.getText().toString().trim().isEmpty()) return false;
        if (familyMember == null || familyMember.getCallsLeft() <= 0) return false;

        // Hides the soft keyboard from whatever view has focus before the wizard moves on.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public void onValidationError() {
        // The no-calls message is shown only when a member is chosen but has no calls; a blank
        // motive or no member gets the generic warning.
        if (familyMember != null && familyMember.getCallsLeft() <= 0) {
            Toast.makeText(getContext(), getString(R.string.no_calls_toast), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(R.string.wizard_bad_data_warning), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.wizard_familiar_group)
    protected void showFamiliarGroupDialog() {
        // The dialog is built in onCreateView, so a click before that does nothing.
        if (familiarGroupDialog != null) {
            familiarGroupDialog.show();
        }
    }

    @OnTextChanged(R.id.wizard_motive)
    protected void onMotiveChanged(Editable editable) {
        // Forwards every text change, so the activity always holds the current motive.
        onMotiveChangedListener.onMotiveChanged(editable.toString());
    }

    public void setFamilyGroup(@NonNull List<Patient> familyGroup) {
        // Uses the adapter built in onCreateView; calling this earlier fails.
        familyGroupAdapter.setFamilyGroup(familyGroup);
    }

    public void setFamilyMember(Patient familyMember) {
        this.familyMember = familyMember;
        // Expects a non-null patient and a bound label.
        this.familiarGroupLabel.setText(familyMember.getName());
    }
}
