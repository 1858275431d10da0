/*
 * Stand-in for the stepstone material-stepper library (com.stepstone.stepper:material-stepper), which is not
 * served here: a step that decides itself when NEXT and BACK move on, through the callbacks it is given.
 */
package com.stepstone.stepper;

public interface BlockingStep extends Step {

    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
