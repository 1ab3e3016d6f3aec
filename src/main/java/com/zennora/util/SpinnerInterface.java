/*
 * Two calls a screen implements so that other code can show and hide its progress spinner.
 */
package com.zennora.util;

public interface SpinnerInterface {
    void showSpinner();
    void hideSpinner();
}
