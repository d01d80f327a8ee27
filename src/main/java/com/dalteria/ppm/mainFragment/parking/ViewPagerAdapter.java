package com.dalteria.ppm.mainFragment.parking;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dalteria.ppm.mainFragment.parking.Fragment.DurationFragment;
import com.dalteria.ppm.mainFragment.parking.Fragment.PositionFragment;
import com.dalteria.ppm.mainFragment.parking.Fragment.VehicleFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    CharSequence Titles[];

    int numberOfTabs;


    /**
     * Positions 0, 1 and 2 give the vehicle, position and duration tabs; any other position falls
     * back to a new VehicleFragment.
     */
    @Override
    public Fragment getItem(int i) {
        switch (i){
            case 0:
                return new VehicleFragment();
            case 1:
                return new PositionFragment();
            case 2:
                return new DurationFragment();
        }
        return new VehicleFragment() ;
    }

    /**
     * Titles must hold at least numberOfTabs entries, or this throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }



    /**
     * Taken as given; a count above 3 repeats VehicleFragment for the extra pages.
     */
    @Override
    public int getCount() {
        return numberOfTabs;
    }

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);

        this.Titles = mTitles;
        this.numberOfTabs = mNumbOfTabs;

    }
}
