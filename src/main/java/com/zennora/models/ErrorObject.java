/*
 * Wraps one error message, fixed at construction.
 */
package com.zennora.models;

public class ErrorObject {
    private final String message;

    public ErrorObject(String error) {
        this.message = error;
    }

    public String getMessage() {
        return message;
    }
}
