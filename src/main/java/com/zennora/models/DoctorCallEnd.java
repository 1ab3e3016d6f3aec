/*
 * Reports how long the doctor was on a call and whether the connection was lost.
 */
package com.zennora.models;

public class DoctorCallEnd {
    public int doctorDuration;
    public boolean connectionLost;

    public DoctorCallEnd(int doctorDuration, boolean connectionLost) {
        this.doctorDuration = doctorDuration;
        this.connectionLost = connectionLost;
    }
}
