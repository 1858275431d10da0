/*
 * Stand-in for the stepstone material-stepper library (com.stepstone.stepper:material-stepper), which is not
 * served here: one page of a StepperLayout.
 */
package com.stepstone.stepper;

public interface Step {

    /** @return the string resource of the step's name */
    int getName();

    /** @return null when the step's input lets the user go on, else what is wrong */
    VerificationError verifyStep();

    void onSelected();

    void onError(VerificationError error);
}
