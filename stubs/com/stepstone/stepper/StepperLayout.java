/*
 * Stand-in for the stepstone material-stepper library (com.stepstone.stepper:material-stepper), which is not
 * served here: a pager of steps that cannot be swiped, over a bar with BACK, NEXT and COMPLETE. NEXT and COMPLETE
 * verify the step first; a BlockingStep then moves on itself through the callback it is given.
 */
package com.stepstone.stepper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.stepstone.stepper.adapter.AbstractStepAdapter;

public class StepperLayout extends LinearLayout {

    /** The pager's id, fixed so that the pager adapter finds its fragments again by tag; outside aapt's ranges. */
    private static final int PAGER_ID = 0x0f5e0001;

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    public final class OnNextClickedCallback {
        public final void goToNextStep() {
            if (mCurrentStep < mAdapter.getCount() - 1) {
                showStep(mCurrentStep + 1);
            }
        }
    }

    public final class OnBackClickedCallback {
        public final void goToPrevStep() {
            if (mCurrentStep > 0) {
                showStep(mCurrentStep - 1);
            }
        }
    }

    private final ViewPager mPager;
    private final Button mBackButton;
    private final Button mNextButton;
    private final Button mCompleteButton;
    private AbstractStepAdapter mAdapter;
    private StepperListener mListener;
    private int mCurrentStep;

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return false;
            }
        };
        mPager.setId(PAGER_ID);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        mBackButton = addButton(bar, "BACK");
        View gap = new View(context);
        bar.addView(gap, new LayoutParams(0, 0, 1));
        mNextButton = addButton(bar, "NEXT");
        mCompleteButton = addButton(bar, "COMPLETE");
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Step step = currentStep();
                if (step instanceof BlockingStep) {
                    ((BlockingStep) step).onBackClicked(new OnBackClickedCallback());
                } else {
                    new OnBackClickedCallback().goToPrevStep();
                }
            }
        });
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Step step = verifiedStep();
                if (step instanceof BlockingStep) {
                    ((BlockingStep) step).onNextClicked(new OnNextClickedCallback());
                } else if (step != null) {
                    new OnNextClickedCallback().goToNextStep();
                }
            }
        });
        mCompleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifiedStep() != null) {
                    mListener.onCompleted(v);
                }
            }
        });
    }

    private static Button addButton(LinearLayout bar, String text) {
        Button button = new Button(bar.getContext());
        button.setText(text);
        bar.addView(button);
        return button;
    }

    public void setAdapter(AbstractStepAdapter adapter, int currentStepPosition) {
        mAdapter = adapter;
        mPager.setAdapter(adapter);
        mCurrentStep = currentStepPosition;
        // the listener is set after the adapter: show the first step once both are there
        post(new Runnable() {
            @Override
            public void run() {
                showStep(mCurrentStep);
            }
        });
    }

    public void setListener(StepperListener listener) {
        mListener = listener;
    }

    public int getCurrentStepPosition() {
        return mCurrentStep;
    }

    /** Shows NEXT faded while the step's input is not valid; it stays clickable. */
    public void setNextButtonVerificationFailed(boolean verificationFailed) {
        mNextButton.setAlpha(verificationFailed ? 0.5f : 1f);
    }

    /** Shows COMPLETE faded while the step's input is not valid; it stays clickable. */
    public void setCompleteButtonVerificationFailed(boolean verificationFailed) {
        mCompleteButton.setAlpha(verificationFailed ? 0.5f : 1f);
    }

    private Step currentStep() {
        return mAdapter.findStep(mPager, mCurrentStep);
    }

    /** @return the current step if its input is valid; else tells the step and the listener, and returns null */
    private Step verifiedStep() {
        Step step = currentStep();
        VerificationError error = step == null ? null : step.verifyStep();
        if (error != null) {
            step.onError(error);
            mListener.onError(error);
            return null;
        }
        return step;
    }

    private void showStep(int position) {
        mCurrentStep = position;
        mPager.setCurrentItem(position, false);
        boolean last = position == mAdapter.getCount() - 1;
        mBackButton.setVisibility(position > 0 ? VISIBLE : INVISIBLE);
        mNextButton.setVisibility(last ? GONE : VISIBLE);
        mCompleteButton.setVisibility(last ? VISIBLE : GONE);
        mListener.onStepSelected(position);
        Step step = currentStep();
        if (step != null) {
            step.onSelected();
        }
    }
}
