/*
 * Collects a doctor's CV, main specialty string and working hours at setup; available starts as
 * true and has no setter.
 */
package com.zennora.models;

import java.util.List;
import java.util.Map;

public class DoctorWizard {
    private String cv;

    private String mainSpecialty;

    private Map<String, List<Integer>> workingHours;

    private Boolean available = true;

    public DoctorWizard(String cv, String mainSpecialty, Map<String, List<Integer>> workingHours) {
        this.cv = cv;
        this.mainSpecialty = mainSpecialty;
        this.workingHours = workingHours;
    }
}
