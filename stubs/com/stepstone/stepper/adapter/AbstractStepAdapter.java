/*
 * Stand-in for the stepstone material-stepper library (com.stepstone.stepper:material-stepper), which is not
 * served here: the pager adapter that makes the steps of a StepperLayout.
 */
package com.stepstone.stepper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.stepstone.stepper.Step;

public abstract class AbstractStepAdapter extends FragmentPagerAdapter {

    private final FragmentManager mFragmentManager;

    public AbstractStepAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @Override
    public final Fragment getItem(int position) {
        return createStep(position);
    }

    /** @return a new fragment, implementing Step, for the position */
    protected abstract Fragment createStep(int position);

    /** @return the step the pager shows at the position, null if it has not made it yet */
    public Step findStep(ViewPager pager, int position) {
        // the tag under which FragmentPagerAdapter adds its fragments
        return (Step) mFragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + getItemId(position));
    }
}
