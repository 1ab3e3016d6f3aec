/*
 * Request shape for prescribing: the call the prescription belongs to and its medicine lines, each
 * with a medicine id, instructions and quantity.
 */
package com.zennora.models;

import java.util.List;

/**
 * The body of a prescription: the medicines prescribed in a call.
 */
public class Prescription {
    private List<PrescriptionMedicine> medicines;
    private String call;

    /**
     * Protected, so only this package and subclasses build it.
     */
    protected Prescription(List<PrescriptionMedicine> medicines, String call) {
        this.medicines = medicines;
        this.call = call;
    }

    /**
     * One prescribed line: which medicine, how to take it, and how many.
     */
    public static class PrescriptionMedicine {
        private String medicineId;
        private String instructions;
        private int quantity;

        public PrescriptionMedicine(String medicineId, String instructions, int quantity) {
            this.medicineId = medicineId;
            this.instructions = instructions;
            this.quantity = quantity;
        }
    }
}
