package com.zennora.models;

/**
 * A medical history record a patient can attach to a call.
 */
public class MedicalHistory {
    private String id;
    private String name;
    private boolean selected;

    public MedicalHistory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
