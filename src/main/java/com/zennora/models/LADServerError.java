/*
 * Describes an error reported by the server: a name, a type string, a status, a message and an
 * extra text, all read through getters, since nothing here sets them. getType maps the type string
 * onto the Type enum, and toUserString picks the text to show the user.
 */
package com.zennora.models;

import android.content.Context;

import com.google.common.base.CaseFormat;
import com.zennora.dev.R;

public class LADServerError {
    private String name;
    private String type;
    private int status;
    private String message;
    private String extra;

    public String getName() { return name; }

    /**
     * Converts the lowerCamel type string to UPPER_UNDERSCORE and looks up the enum constant of
     * that name, so "cannotMakeCall" gives CANNOT_MAKE_CALL; a null type, or a name with no
     * matching constant, gives UNKNOWN.
     */
    public Type getType() {
        if(type == null) return Type.UNKNOWN;
        // Convert to UpperSnakeCase
        String upperSnakeVersion = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, type);
        // Get the enum matching this
        try {
            return Type.valueOf(upperSnakeVersion);
        } catch (IllegalArgumentException e) {
            return Type.UNKNOWN;
        }

    }

    public int getStatus() { return status; }

    public String getMessage() {
        return message;
    }

    public String getExtra() {return extra; }

    // Custom message to show to the user
    public String toUserString(Context context) {
        if(extra != null) return extra;
        else return context.getString(R.string.cantGetUserDataFromPSErrorText);
    }

    public enum Type {
        MISSING_REQUEST_DATA,
        NOT_FOUND,
        INTERNAL_SERVER_ERROR,
        EXISTING_OBJECT,
        ENDPOINT_NOT_SUPPORTED,
        MALFORMED_PARAMETER,
        UNAUTHORIZED,
        AUTHENTICATION_ERROR,
        BAD_REQUEST_AUTHENTICATION,
        INVALID_PARAMETER,
        USER_NOT_AVAILABLE,
        CANNOT_MAKE_CALL,
        CANNOT_REJECT_CALL,
        CANNOT_CANCEL_CALL,
        CANNOT_ACCEPT_CALL,
        CANNOT_TIMEOUT_CALL,
        CANNOT_END_CALL,
        CANNOT_RATE_CALL,
        CANNOT_ADD_DIAGNOSIS,
        CANNOT_ADD_PRESCRIPTION,
        PLAN_NOT_SUPPORTED,
        PS_AFFILIATE_ERROR,
        PS_TOKEN_ERROR,
        PS_SERVICE_DOWN_ERROR,
        S3_ERROR,
        UNKNOWN
    }
}
