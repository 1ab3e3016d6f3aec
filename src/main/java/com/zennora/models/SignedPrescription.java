/*
 * Extends Prescription with signing options: each instance starts with signDocument true and a
 * fixed callback URL, while the constructor passes medicines and call to the parent and sets only
 * the prescription and prolonged-treatment flags.
 */
package com.zennora.models;

import java.util.List;

/**
 * Model for the Signed Prescription object
 */
public class SignedPrescription extends Prescription {

    private boolean signDocument = true;
    private String callbackUrl = "lad://success";
    private boolean prolongedTreatment;
    private boolean isPrescription;

    public SignedPrescription(List<PrescriptionMedicine> medicines, String call, boolean isPrescription, boolean prolongedTreatment) {
        super(medicines, call);
        this.prolongedTreatment = prolongedTreatment;
        this.isPrescription = isPrescription;
    }
}
