/*
 * Fills RateCallActivity's annotated view fields from the inflated layout when ButterKnife.bind
 * runs. A missing required view makes binding fail. rateDoctor and medicalOrderButton are looked
 * up as optional views.
 */
package com.zennora.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;

import ar.com.euda.views.RateView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class RateCallActivity_ViewBinding implements Unbinder {

  @UiThread
  public RateCallActivity_ViewBinding(RateCallActivity target, View source) {
    target.finalizeButton = Utils.findRequiredView(source, R.id.button_finalize, "field 'finalizeButton'");
    // This is a plain lookup, so a missing prescribe view leaves the field null instead of raising
    // an error.
    target.prescribeButton = source.findViewById(R.id.button_prescribe);
    target.rate = Utils.findRequiredViewAsType(source, R.id.rate, "field 'rate'", RateView.class);
    target.rateDoctor = Utils.findOptionalViewAsType(source, R.id.rate_doctor, "field 'rateDoctor'", RateView.class);
    target.commentsText = Utils.findRequiredViewAsType(source, R.id.text_comments, "field 'commentsText'", EditText.class);
    target.medicalOrderButton = Utils.findOptionalViewAsType(source, R.id.rate_call_medical_order_button,"field 'medicalOrderButton'",Button.class);
  }
  /**
   * There is nothing to release; the fields keep their views.
   */
  @Override
  public void unbind() {
  }
}
