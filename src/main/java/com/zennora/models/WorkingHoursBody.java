/*
 * Wraps a map from string keys to integer lists as a request body for working hours.
 */
package com.zennora.models;

import java.util.List;
import java.util.Map;

public class WorkingHoursBody {
    public Map<String, List<Integer>> workingHours;

    public WorkingHoursBody(Map<String, List<Integer>> workingHours) {
        this.workingHours = workingHours;
    }
}
