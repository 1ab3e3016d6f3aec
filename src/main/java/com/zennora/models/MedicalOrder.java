/*
 * Holds a call string and a list of description strings, both set only by the constructor.
 */
package com.zennora.models;

import java.util.List;

public class MedicalOrder {
    private String call;
    private List<String> descriptions;

    public MedicalOrder(String call, List<String> descriptions) {
        this.call = call;
        this.descriptions = descriptions;
    }
}
