/*
 * Holds the star rating and text a doctor gives for a call.
 */
package com.zennora.models;

public class DoctorCallRate {
    public int doctorStars;
    public String doctorText;

    public DoctorCallRate(int doctorStars, String doctorText) {
        this.doctorStars = doctorStars;
        this.doctorText = doctorText;
    }
}
