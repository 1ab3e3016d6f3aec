/*
 * Holds a list of Patient members, exposed through one getter.
 */
package com.zennora.models;

import java.util.List;

public class FamilyGroup {
    private List<Patient> members;

    public List<Patient> getMembers() {
        return members;
    }
}
