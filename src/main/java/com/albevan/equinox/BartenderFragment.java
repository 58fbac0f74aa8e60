/*
 * A menu screen whose two buttons each replace the container's fragment with an info screen. Each
 * replacement is pushed onto the back stack under the name Bartender, so pressing back returns
 * here and onResume runs again.
 */
package com.albevan.equinox;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.albevan.equinox.library.BaseFragment;

public class BartenderFragment extends BaseFragment {


    View rootView;
    Context ctx;
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";


    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public BartenderFragment() {
        // Required empty public constructor


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_bartender, container, false);

        // onResume runs after this, and its support action bar title, Bar Tender, is the one shown
        // while the fragment is visible.
        getActivity().setTitle("Bartender");

        Button btnManticore = ((Button) rootView.findViewById(R.id.btnManticore));
        Button btnPlayerInfo = ((Button) rootView.findViewById(R.id.btnPlayerInfo));

        btnManticore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                        AboutManticoreFragment fragment = new AboutManticoreFragment();
                        // replace swaps this fragment out of R.id.container, and addToBackStack
                        // lets back undo the swap, which brings this screen back.
                        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("Bartender").commit();

            }

        });

        btnPlayerInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                PlayerInfoFragment fragment = new PlayerInfoFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("Bartender").commit();

            }

        });




        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Bar Tender");
    }


}
