/*
 * Lists the two user roles.
 */
package com.zennora.models;

public enum UserType {
    DOCTOR, PATIENT;

    /**
     * Matches the exact, case-sensitive constant name, so "DOCTOR" works but "doctor", an unknown
     * string or null returns null.
     */
    public static UserType fromString(String type) {
        for (UserType userType : UserType.values()) {
            if(userType.toString().equals(type)) {
                return userType;
            }
        }
        return null;
    }
}
