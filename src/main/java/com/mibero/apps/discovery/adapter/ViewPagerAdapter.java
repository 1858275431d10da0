package com.mibero.apps.discovery.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the full-screen image preview: one fragment per image, in the order they are added.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /** Adds a page showing the image at the URL, which the fragment reads from its IMAGE_PATH argument. */
    public void addFragment(Fragment fragment, String imagePath) {
        Bundle arguments = new Bundle();
        arguments.putString("IMAGE_PATH", imagePath);
        fragment.setArguments(arguments);
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
