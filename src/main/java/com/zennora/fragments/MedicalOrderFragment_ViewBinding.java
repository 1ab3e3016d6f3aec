/*
 * Finds the required medical order EditText inside the given view and assigns it to the fragment's
 * medicalOrderText field; unbind does nothing, so that reference stays set.
 */
package com.zennora.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class MedicalOrderFragment_ViewBinding implements Unbinder {
  @UiThread
  public MedicalOrderFragment_ViewBinding(MedicalOrderFragment target, View source) {
    target.medicalOrderText = Utils.findRequiredViewAsType(source, R.id.medical_order_edit_text, "field 'medicalOrderText'", EditText.class);
  }

  @Override
  public void unbind() {
  }
}
