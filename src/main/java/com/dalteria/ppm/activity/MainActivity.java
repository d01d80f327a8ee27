/*
 * Chooses one of three screens in onCreate from the launching intent's boolean extras: a
 * walkthrough pager of seven pages, a pager of parking tabs, or a MapFragment placed in the
 * content area. The walkthrough extra wins when both are set. setActionBarTitle lets hosted
 * screens switch the bar between the app's name with no up arrow and their own title with one.
 */
package com.dalteria.ppm.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalteria.ppm.R;
import com.dalteria.ppm.mainFragment.MapFragment;
import com.dalteria.ppm.mainFragment.parking.Fragment.ScreenSlidePageFragment;
import com.dalteria.ppm.mainFragment.parking.ViewPagerAdapter;

/** The map screen; the extras to.parking_menu and to.parking open the sticker walkthrough and the parking tabs. */
public class MainActivity extends AppCompatActivity {
    /**
     * Page count of the walkthrough. Positions 0 to 6 go to ScreenSlidePageFragment.create.
     */
    private static final int WALKTHROUGH_PAGES = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("com.posytron.atam.to.parking_menu", false)) {
            setContentView(R.layout.activity_pager);
            ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return ScreenSlidePageFragment.create(position);
                }

                @Override
                public int getCount() {
                    return WALKTHROUGH_PAGES;
                }
            });
        } else if (getIntent().getBooleanExtra("com.posytron.atam.to.parking", false)) {
            setContentView(R.layout.activity_pager);
            ((ViewPager) findViewById(R.id.pager)).setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),
                    getResources().getTextArray(R.array.parking_tabs), 3));
        } else if (savedInstanceState == null) {
            // Runs only on a first start. After recreation the fragment manager restores the
            // MapFragment itself, and adding it again would stack a second map.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MapFragment()).commit();
        }
    }

    /** The main screen, or a screen without a title, shows the app's name. */
    public void setActionBarTitle(boolean main, String title) {
        // For example, main false with a null title still shows the app's name, but with the up
        // arrow.
        getSupportActionBar().setTitle(main || title == null ? getString(R.string.app_name) : title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!main);
    }
}
