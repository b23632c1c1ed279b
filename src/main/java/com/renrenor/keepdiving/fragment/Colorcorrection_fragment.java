/*
 * Fragment whose only control is a button that opens Filter_activityimages.
 */
package com.renrenor.keepdiving.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.activity.Filter_activityimages;

public class Colorcorrection_fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, which leaves the attaching to the fragment
        // framework.
        View view= inflater.inflate(R.layout.colorcorrection_fragment, container, false);
        Button filter_btn = view.findViewById(R.id.filter_btn);
        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses getActivity as the Intent's context, so this relies on the fragment being
                // attached when the button is tapped.
                Intent intent = new Intent(getActivity(), Filter_activityimages.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
