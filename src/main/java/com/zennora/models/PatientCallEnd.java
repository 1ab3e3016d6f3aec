package com.zennora.models;

/**
 * Model to inform the server about how long the call took
 */
public class PatientCallEnd {
    /**
     * Both fields are public and mutable, and the constructor sets them without checks.
     */
    public int patientDuration;
    public boolean connectionLost;

    public PatientCallEnd(int patientDuration, boolean connectionLost) {
        this.patientDuration = patientDuration;
        this.connectionLost = connectionLost;
    }
}
