/*
 * Shows an editable list of prescription rows in which each row picks one medicine through
 * server-backed autocomplete and takes free-text instructions and a quantity. Each row is an Item
 * in prescriptions, and the row's view holder writes typed text straight into that Item through
 * text watchers. getPrescriptionMedicines reads the Items back for submission. seletedMedicine
 * holds the medicine ids chosen across all rows, so choosing a medicine again raises the existing
 * row's quantity instead of adding a duplicate. The list starts with one empty row, and typing
 * into the last row's medicine field appends a new empty row, at most once per Item.
 */
package com.zennora.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.euda.views.AutoCompletedView;

import com.zennora.dev.R;
import com.zennora.endpoints.MedicineService;
import com.zennora.endpoints.ServiceGenerator;
import com.zennora.models.Medicine;
import com.zennora.models.Prescription;
import com.zennora.session.SessionHelper;
import com.zennora.views.DelayedAutoCompleteTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class PrescriptionAdapter extends RecyclerView.Adapter<PrescriptionAdapter.PrescriptionViewHolder> {


    /**
     * Row models in display order. The constructor seeds one Item and touch appends more; no code
     * here removes rows, so positions stay stable.
     */
    private List<Item> prescriptions;
    private Context context;
    private Listener listener;
    /**
     * Ids of medicines currently chosen in any row; the value is always true. An id is added on
     * selection and removed when that row's chip is closed.
     */
    private HashMap<String, Boolean> seletedMedicine;
    /**
     * Built once with the session credentials and shared by every row's MedicineAdapter.
     */
    private MedicineService medicineService;
    private String providerId;

    public PrescriptionAdapter(Context context, Listener listener, String providerId) {
        this.context = context;
        this.listener = listener;
        this.providerId = providerId;
        prescriptions = new ArrayList<>();
        // Seeds one empty row so the list shows an input line before anything is typed.
        prescriptions.add(new Item());
        medicineService = ServiceGenerator.createService(
                MedicineService.class,
                SessionHelper.getInstance().getCredentials(context),
                context
        );
        this.seletedMedicine = new HashMap<>();
    }

    /**
     * Rows with a null id (no medicine chosen) are skipped even if text was typed. At the first
     * chosen row with empty instructions or zero quantity, a toast is shown and null is returned.
     * Callers must treat null as a validation failure, which differs from an empty list (no
     * medicine chosen). Example: [X, "1/day", 2] plus an empty trailing row gives a one-element
     * list.
     */
    public List<Prescription.PrescriptionMedicine> getPrescriptionMedicines() {
        List<Prescription.PrescriptionMedicine> prescriptionMedicines = new ArrayList<>();
        for (Item prescription : this.prescriptions) {
            if (prescription.getId() == null) {
                continue;
            }
            String instructions = prescription.getInstructions();
            // instructions is never null: it defaults to "" and the watcher only stores
            // s.toString().
            if (instructions.isEmpty()) {
                Toast.makeText(
                        context,
                        context.getString(R.string.prescription_warning_instructions),
                        Toast.LENGTH_SHORT
                ).show();
                return null;
            }

            // The quantity watcher stores 0 for an empty field, so a blank quantity lands here.
            if (prescription.quantity == 0) {
                Toast.makeText(
                        context,
                        context.getString(R.string.prescription_warning_quantity),
                        Toast.LENGTH_SHORT
                ).show();
                return null;
            }

            Prescription.PrescriptionMedicine prescriptionMedicine = new Prescription.PrescriptionMedicine(
                    prescription.getId(),
                    prescription.getInstructions(),
                    prescription.quantity
            );
            prescriptionMedicines.add(prescriptionMedicine);
        }

        return prescriptionMedicines;
    }

    @Override
    public PrescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_prescription, parent, false);
        return new PrescriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrescriptionViewHolder holder, int position) {
        Item prescription = prescriptions.get(position);
        // A fresh MedicineAdapter per bind, so suggestions are never shared between rows or kept
        // across rebinds.
        MedicineAdapter medicineAdapter = new MedicineAdapter(holder.itemView.getContext(), medicineService, providerId);
        holder.setup(prescription, medicineAdapter);
    }

    @Override
    public int getItemCount() {
        return this.prescriptions.size();
    }

    /**
     * Holds the autocomplete suggestions for one row, and MedicineFilter replaces them.
     * ArrayAdapter renders each Medicine's toString into the layout's text view.
     */
    public class MedicineAdapter extends ArrayAdapter<Medicine> {

        private MedicineService medicineService;
        private MedicineAdapter.MedicineFilter filter;
        private String providerId;

        MedicineAdapter(Context context, MedicineService medicineService, String providerId) {
            super(context, R.layout.list_item_medicine_autocomplete, R.id.text);
            this.medicineService = medicineService;
            this.providerId = providerId;
            this.filter = new MedicineAdapter.MedicineFilter();
        }

        @Override
        @NonNull
        public Filter getFilter() {
            return this.filter;
        }

        class MedicineFilter extends Filter {
            /**
             * Runs on the Filter's worker thread, so the blocking execute() call stays off the UI
             * thread. For empty input, a failed response or an IOException, results.values stays
             * null.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                Response<List<Medicine>> response;

                if (TextUtils.isEmpty(constraint)) {
                    return results;
                }

                try {
                    response = medicineService.getMedicine(constraint.toString(), providerId).execute();
                    if (response.isSuccessful()) {
                        List<Medicine> medicines = response.body();
                        results.count = medicines.size();
                        results.values = medicines;
                    }
                } catch (IOException e) {
                    Log.e("PrescriptionActivity", e.getMessage(), e);
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null value leaves the previous suggestions in place; only a successful
                // response replaces them.
                if (results.values != null) {
                    clear();
                    // The cast holds because performFiltering only ever sets values to the
                    // response's List<Medicine>.
                    addAll((List<Medicine>) results.values);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Mutable state of one row. The row's watchers and listeners write it and
     * getPrescriptionMedicines reads it. A null id means no medicine is chosen.
     */
    private class Item {

        private String id;
        private String instructions = "";
        private int quantity = 0;
        /**
         * Stays true until this row's LimitPrescriptionTextWatcher first appends a trailing row,
         * then turns false so the append happens only once.
         */
        private boolean alreadyAdded = true;
        /**
         * An empty string means no selection. setup uses it to choose between the search field and
         * the chip view.
         */
        private String medicineName = "";

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMedicineName(String medicineName) {
            this.medicineName = medicineName;
        }

        public String getMedicineName() {
            return this.medicineName;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getQuantity() {
            return this.quantity;
        }

        public String getInstructions() {
            return this.instructions;
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        public void setAlreadyAdded(boolean alreadyAdded) {
            this.alreadyAdded = alreadyAdded;
        }

        public boolean isAlreadyAdded() {
            return this.alreadyAdded;
        }
    }

    /**
     * The holder is recycled across Items. The watchers read viewHolderItem when an event fires,
     * not when they are created, so they always write into the Item currently bound.
     */
    class PrescriptionViewHolder extends RecyclerView.ViewHolder {

        private DelayedAutoCompleteTextView txtAutocompleteMedicine;
        private AutoCompletedView autoCompletedMedicine;
        private EditText instructions;
        private EditText txtQuantity;
        private Item viewHolderItem;
        /**
         * Kept so each bind can remove the previous watcher first; otherwise a recycled holder
         * would pile up watchers.
         */
        private TextWatcher instructionsWatcher;
        private TextWatcher quantityWatcher;
        private TextWatcher limitWatcher;

        PrescriptionViewHolder(View itemView) {
            super(itemView);
            this.txtAutocompleteMedicine = itemView.findViewById(R.id.medicine);
            // Suggestions are requested only after three characters; the hint is formatted with
            // the same number.
            this.txtAutocompleteMedicine.setThreshold(3);
            this.txtAutocompleteMedicine.setHint(
                    String.format(context.getString(R.string.diagnosis_diagnosis_hint), 3
                    )
            );
            this.instructions = itemView.findViewById(R.id.instructions);
            this.autoCompletedMedicine = itemView.findViewById(R.id.auto_completed_medicine);
            this.txtQuantity = itemView.findViewById(R.id.item_prescription_quantity);
        }

        void setup(Item item, MedicineAdapter medicineAdapter) {
            this.viewHolderItem = item;
            // viewHolderItem is already reassigned, so the old watcher, still attached here, fires
            // with the new Item and writes back the same text it already holds.
            this.instructions.setText(item.getInstructions());
            this.instructions.removeTextChangedListener(instructionsWatcher);
            this.instructions.addTextChangedListener(instructionsWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    viewHolderItem.setInstructions(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // A zero quantity shows as an empty field, and the watcher maps empty back to 0, so
            // the round trip is stable.
            this.txtQuantity.setText(this.viewHolderItem.getQuantity() != 0 ? String.valueOf(this.viewHolderItem.getQuantity()) : "");
            this.txtQuantity.removeTextChangedListener(quantityWatcher);
            this.txtQuantity.addTextChangedListener(quantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String quantity = s.toString();
                    viewHolderItem.quantity = quantity.equals("") ? 0 : Integer.parseInt(quantity);
                }
            });
            String medicineName = this.viewHolderItem.getMedicineName();
            // Recycled holders may still show the other state, so both views are set explicitly on
            // every bind.
            if (!medicineName.equals("")) {
                this.txtAutocompleteMedicine.setVisibility(View.GONE);
                this.autoCompletedMedicine.setVisibility(View.VISIBLE);
                this.autoCompletedMedicine.setText(medicineName);
            } else {
                this.txtAutocompleteMedicine.setVisibility(View.VISIBLE);
                this.autoCompletedMedicine.setVisibility(View.GONE);
            }

            this.txtAutocompleteMedicine.setAdapter(medicineAdapter);
            // If the picked id is already chosen in some row, this bumps that row's quantity,
            // refreshes it and clears this field. This row stays empty and the listener is
            // notified. Example: X in row 0 with quantity 2, then X picked in row 1, gives row 0
            // quantity 3. Otherwise the id is recorded and this row switches to the chip.
            this.txtAutocompleteMedicine.setOnItemClickListener((parent, view, medicinePosition, id) -> {
                Medicine medicine = ((MedicineAdapter) txtAutocompleteMedicine.getAdapter()).getItem(medicinePosition);

                if (seletedMedicine.containsKey(medicine.getId())) {
                    // getMedicineItem throws when no row has the id, so this lookup relies on
                    // seletedMedicine and the Items' ids staying in step.
                    ItemWithPosition itemAlreadyAdded = getMedicineItem(medicine.getId());
                    itemAlreadyAdded.item.setQuantity(itemAlreadyAdded.item.getQuantity() + 1);
                    notifyItemChanged(itemAlreadyAdded.position);
                    // Clearing the search text also fires any attached limit watcher, which may
                    // append a row if this Item has not added one yet.
                    txtAutocompleteMedicine.setText("");
                    listener.onMedicineRepeated();
                    return;
                }
                seletedMedicine.put(medicine.getId(), true);
                viewHolderItem.setId(medicine.getId());
                viewHolderItem.setMedicineName(medicine.toString());
                txtAutocompleteMedicine.setVisibility(View.GONE);
                txtAutocompleteMedicine.setText("");
                autoCompletedMedicine.setVisibility(View.VISIBLE);
                autoCompletedMedicine.setText(viewHolderItem.getMedicineName());
            });

            // Resets the row to its empty state and frees the id for reuse; the row stays in the
            // list. The setText("") calls also fire the watchers, which store "" instructions and
            // a 0 quantity on the Item.
            this.autoCompletedMedicine.setOnCloseListener((view) -> {
                seletedMedicine.remove(viewHolderItem.getId());
                viewHolderItem.setId(null);
                viewHolderItem.setQuantity(0);
                viewHolderItem.setMedicineName("");
                this.txtAutocompleteMedicine.setVisibility(View.VISIBLE);
                this.txtAutocompleteMedicine.setText("");
                this.instructions.setText("");
                this.autoCompletedMedicine.setVisibility(View.GONE);
                this.txtQuantity.setText("");
            });

            // The watcher is removed first so a holder rebound to an earlier position does not
            // keep appending. It is then attached only when the holder sits at the last position.
            txtAutocompleteMedicine.removeTextChangedListener(limitWatcher);
            if (getAdapterPosition() == prescriptions.size() - 1) {
                PrescriptionAdapter.LimitPrescriptionTextWatcher limitPrescriptionTextWatcher = new PrescriptionAdapter.LimitPrescriptionTextWatcher(viewHolderItem);
                txtAutocompleteMedicine.addTextChangedListener(limitPrescriptionTextWatcher);
                limitWatcher = limitPrescriptionTextWatcher;
            }
        }

        /**
         * Linear scan by id. The returned index is the adapter position used by notifyItemChanged.
         */
        private ItemWithPosition getMedicineItem(String id) {
            int position = 0;
            for (Item item : prescriptions) {
                if (id.equals(item.getId())) {
                    return new ItemWithPosition(item, position);
                }
                ++position;
            }
            throw new NullPointerException("id doesn't exist in prescription id");
        }
    }

    private class ItemWithPosition {
        Item item;
        int position;

        public ItemWithPosition(Item item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    /**
     * Appends an empty row after the first text change in the bound Item's medicine field.
     */
    private class LimitPrescriptionTextWatcher implements TextWatcher {

        private Item item;

        public LimitPrescriptionTextWatcher(Item item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            touch();
        }

        /**
         * The flag flips before the add, so later keystrokes in the same row do nothing. The new
         * Item starts with true, so typing into it can spawn one more row. Example: typing in row
         * 0 makes two rows; more typing there keeps two; typing in row 1 makes three.
         */
        private void touch() {
            if (item.isAlreadyAdded()) {
                item.setAlreadyAdded(false);
                prescriptions.add(new Item());
                notifyItemInserted(prescriptions.size() - 1);
            }
        }
    }

    /**
     * Called when a picked medicine is already in the list and its quantity was raised instead.
     */
    public interface Listener {
        void onMedicineRepeated();
    }
}
