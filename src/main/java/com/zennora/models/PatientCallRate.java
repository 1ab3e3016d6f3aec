package com.zennora.models;

/**
 * Model to inform the server about the rating
 */
public class PatientCallRate {
    public int patientStars;
    public int doctorReputation;
    public String patientText;

    /**
     * Values are stored as given. No range is enforced on either rating here.
     */
    public PatientCallRate(int patientStars, int doctorReputation, String patientText) {
        this.patientStars = patientStars;
        this.doctorReputation = doctorReputation;
        this.patientText = patientText;
    }
}
