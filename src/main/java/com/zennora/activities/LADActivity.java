/*
 * A base activity that owns one non-cancelable `ProgressDialog`. The dialog is created on the
 * first show and reused for every later show and hide. A generic `findViewById` helper casts the
 * found view to whatever type the caller assigns it to.
 */
package com.zennora.activities;

import android.app.ProgressDialog;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app: shows and hides a blocking progress dialog.
 */
public class LADActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    @SuppressWarnings("deprecation")
    public void showProgressDialog(boolean show) {
        if (show) {
            // Created once and reused, so repeated `show(true)` calls reopen the same dialog
            // rather than stacking new ones.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The cast is unchecked. A wrong type only fails where the caller uses the result, with a
     * `ClassCastException`.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findGenericViewById(@IdRes int id) {
        return (T) findViewById(id);
    }
}
