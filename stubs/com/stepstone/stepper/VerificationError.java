/*
 * Stand-in for the stepstone material-stepper library (com.stepstone.stepper:material-stepper), which is not
 * served here: why a step's input does not let the user go on.
 */
package com.stepstone.stepper;

public class VerificationError {

    private final String mErrorMessage;

    public VerificationError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
