/*
 * Inflates the duration layout and adds no behavior of its own, so all of its content comes from
 * fragment_duration.
 */
package com.dalteria.ppm.mainFragment.parking.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalteria.ppm.R;

/** The parking flow's duration tab. */
public class DurationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_duration, container, false);
    }
}
