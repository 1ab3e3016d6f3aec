/*
 * Receives one asynchronous outcome: the parsed value, or a failure message.
 */
package com.zennora.dataControllers;

public interface DataControllerCallback<T> {
    void onSuccess(T result);

    void onFailure(String message);
}
