/*
 * Carries the outcome a doctor records for a call: diagnosis text, outcome flags and notes. The
 * callId argument is stored in the field named call, and each Boolean flag may be null.
 */
package com.zennora.models;

public class Diagnosis {

    String call;
    String diagnosis;
    Boolean solved;
    Boolean urgent;
    Boolean referred;
    Boolean connectionFailed;
    String text;
    Boolean sendMedicalCareRecord;
    Boolean isPrescription;

    public Diagnosis(String callId, String diagnosis, Boolean solved, Boolean urgent, Boolean referred, Boolean connectionFailed, String text, Boolean sendMedicalCareRecord, Boolean isPrescription) {
        this.call = callId;
        this.diagnosis = diagnosis;
        this.solved = solved;
        this.urgent = urgent;
        this.referred = referred;
        this.connectionFailed = connectionFailed;
        this.text = text;
        this.sendMedicalCareRecord = sendMedicalCareRecord;
        this.isPrescription = isPrescription;
    }

}
