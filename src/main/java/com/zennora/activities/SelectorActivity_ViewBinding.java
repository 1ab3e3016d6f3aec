/*
 * Attaches a click listener to each of SelectorActivity's five buttons, and each listener passes
 * the clicked view to the matching @OnClick handler. Every button is looked up as required, so a
 * layout missing any of them fails during ButterKnife.bind.
 */
package com.zennora.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennora.dev.R;

public class SelectorActivity_ViewBinding implements Unbinder {

  @UiThread
  public SelectorActivity_ViewBinding(final SelectorActivity target, View source) {
    // A single local is reused for every lookup; each listener captures only target.
    View view;
    view = Utils.findRequiredView(source, R.id.selector_screen_i_am_doctor, "method 'iamDoctor'");
    // ButterKnife's debouncing listener shares one enabled flag across all bound views. A quick
    // second tap, even on another button, is ignored until the main thread re-enables clicks, so a
    // double tap starts only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.iamDoctor(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.selector_screen_login_for_first_time, "method 'loginForTheFirstTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.loginForTheFirstTime(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.selector_screen_already_have_account, "method 'alreadyHaveAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.alreadyHaveAccount(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_screen_how_it_works, "method 'howItWorks'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.howItWorks(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.selector_screen_coronavirus, "method 'onCoronavirusPress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCoronavirusPress(clickedView);
      }
    });
  }

  /**
   * Nothing is released; the listeners stay on their views.
   */
  @Override
  public void unbind() {
  }
}
