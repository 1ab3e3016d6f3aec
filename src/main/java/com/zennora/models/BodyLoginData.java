/*
 * Holds the document number, validator and email used to log in, fixed at construction and
 * readable through getters.
 */
package com.zennora.models;

public class BodyLoginData {
    private String documentNumber;
    private String validator;
    private String email;

    public BodyLoginData(String documentNumber, String validator, String email) {
        this.documentNumber = documentNumber;
        this.validator = validator;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getValidator() {
        return validator;
    }
}
