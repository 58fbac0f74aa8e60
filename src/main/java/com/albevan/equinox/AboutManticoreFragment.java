/*
 * Shows a static About Manticore screen. onCreateView only inflates its layout, and onResume sets
 * the action bar title.
 */
package com.albevan.equinox;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.MCrypt;

public class AboutManticoreFragment extends BaseFragment {

    TextView alert;
    View rootView;
    Context ctx;

    MCrypt mcrypt = new MCrypt();
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    public AboutManticoreFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ctx = getActivity().getApplicationContext();

        rootView = inflater.inflate(R.layout.fragment_aboutmanticore, container, false);

        return rootView;
    }

    @Override
    public void onResume()
    {
        // The title is set here rather than in onCreateView, so it is applied again each time the
        // fragment resumes, such as when the app returns to the foreground with this screen
        // showing.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("About Manticore");
    }
}
