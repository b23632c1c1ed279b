/*
 * Static screen that inflates rocket_fragment and returns it, with no data or listeners.
 */
package com.renrenor.keepdiving.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renrenor.keepdiving.R;

public class Rocket_fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view= inflater.inflate(R.layout.rocket_fragment, container, false);
        return view;
    }
}
