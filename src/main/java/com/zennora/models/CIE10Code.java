/*
 * Holds a diagnosis code and its description, shown together as text.
 */
package com.zennora.models;

/**
 * A CIE-10 (ICD-10) diagnosis code.
 */
public class CIE10Code {
    private String code;
    private String description;

    public CIE10Code(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Code "J00" with description "Common cold" shows as "J00 - Common cold".
        return code + " - " + description;
    }
}
