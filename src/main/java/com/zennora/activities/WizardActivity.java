/*
 * A base class for step-by-step wizards. Subclasses fill fragments, and optionally welcome and
 * congrats, during onCreate. This class then walks through the pages with next and previous
 * buttons, a dot progress bar and slide animations. currentPage indexes fragments, and next asks
 * the current page to validate before moving on. Past the last page it shows congrats or calls
 * onWizardEnd, which subclasses override.
 */
package com.zennora.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ar.com.euda.views.DottedProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennora.dev.R;
import com.zennora.fragments.WizardFragment;

public abstract class WizardActivity extends LADToolbarActivity {

    /**
     * The index into fragments. It moves by exactly one together with the progress dot, keeping
     * the two in step.
     */
    protected int currentPage = 0;
    /**
     * Subclasses must set this to a non-empty array in onCreate, before onPostCreate or any button
     * press reads it.
     */
    protected WizardFragment[] fragments;
    protected WizardFragment welcome;
    protected WizardFragment congrats;

    @BindView(R.id.navigation_bar) protected View navigationBar;
    @BindView(R.id.wizard_previous_button) protected View previousButton;
    @BindView(R.id.wizard_next_button) protected View nextButton;
    @BindView(R.id.navigation_bar_dots) protected DottedProgressBar dottedProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_screen);
        // Binding follows setContentView so the views exist, and subclasses can use them right
        // after calling super.onCreate.
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after the subclass onCreate has finished, so a welcome or congrats
        // fragment set there is seen here.
        super.onPostCreate(savedInstanceState);

        if (welcome != null) {
            // The navigation bar stays hidden while the welcome page shows. Its action restores
            // the bar and slides to the page at currentPage.
            navigationBar.setVisibility(View.GONE);
            welcome.actionCallback = () -> {
                navigationBar.setVisibility(View.VISIBLE);
                switchFragment(fragments[currentPage], FragmentAnimation.NEXT);
            };
            switchFragment(welcome);
        }
        if (congrats != null) {
            congrats.actionCallback = this::onWizardEnd;
        }
    }

    @OnClick(R.id.wizard_next_button)
    protected void onNextButton() {

        // When onNext returns false, the page stays put and the fragment reports its own
        // validation error.
        if (fragments[currentPage].onNext()) {

            // With three fragments, next on pages 0 and 1 advances. On page 2 it shows congrats or
            // ends the wizard, without incrementing currentPage.
            if (currentPage == fragments.length - 1) {

                if (congrats != null) {

                    navigationBar.setVisibility(View.GONE);
                    switchFragment(congrats, FragmentAnimation.NEXT);
                } else {

                    onWizardEnd();
                }

            } else {

                currentPage++;
                previousButton.setVisibility(View.VISIBLE);
                dottedProgressBar.setCurrent(dottedProgressBar.getCurrent() + 1, true);
                switchFragment(fragments[currentPage], FragmentAnimation.NEXT);
            }
        } else {

            fragments[currentPage].onValidationError();
        }
    }

    @OnClick(R.id.wizard_previous_button)
    protected void onPreviousButton() {

        // There is no lower-bound check here; the previous button being hidden on page 0 keeps
        // currentPage at 0 or above.
        currentPage--;
        nextButton.setVisibility(View.VISIBLE);
        dottedProgressBar.setCurrent(dottedProgressBar.getCurrent() - 1, true);
        switchFragment(fragments[currentPage], FragmentAnimation.PREVIOUS);

        if (currentPage == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void switchFragment(Fragment fragment) {

        switchFragment(fragment, FragmentAnimation.NONE);
    }

    protected void switchFragment(Fragment fragment, FragmentAnimation animation) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // NONE sets no custom animation, so the fragment swap is immediate.
        switch (animation) {

            case NEXT:
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;

            case PREVIOUS:
                ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;

        }

        // replace removes whatever fragment currently fills content_frame.
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    protected void onWizardEnd() {

        // By default this only logs; subclasses override it to act on the finished wizard.
        Log.d("Wizard Activity", "wizard ended");
    }

    protected enum FragmentAnimation {
        NONE,
        NEXT,
        PREVIOUS
    }
}
