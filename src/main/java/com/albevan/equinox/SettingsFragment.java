/*
 * Settings screen whose two buttons share one click listener dispatched on the view id. Change
 * Password swaps this screen for ChangePasswordFragment in MainActivity's container with a fade.
 * Log out first empties the local tables through AccountPages and then ends the session through
 * UserSessionManager. Attaching marks drawer row 17, and each resume sets the action bar title.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.UserSessionManager;

/**
 * The Settings section: opens Change Password, and logs out back to Login.
 */
public class SettingsFragment extends BaseFragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        View.OnClickListener listener = new View.OnClickListener() {

            public void onClick(View currentButton) {
                // One listener serves both buttons, so a new button needs both its own case here
                // and its own setOnClickListener call below.
                switch (currentButton.getId()) {
                    case R.id.btchangepassword:
                        ChangePasswordFragment fragment = new ChangePasswordFragment();

                        // No addToBackStack is called, so Back does not return to Settings from
                        // Change Password.
                        getFragmentManager().beginTransaction().replace(R.id.container, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                        break;
                    case R.id.btlogout:
                        // The application context is used for both logout steps, since the second
                        // one opens Login and this fragment's activity goes away with it.
                        Context ctx = getActivity().getApplicationContext();
                        new AccountPages().logoutUser(ctx);
                        // clears the session and opens Login
                        new UserSessionManager(ctx).logoutUser();
                        break;
                }
            }
        };

        rootView.findViewById(R.id.btchangepassword).setOnClickListener(listener);
        rootView.findViewById(R.id.btlogout).setOnClickListener(listener);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast assumes MainActivity is the host, and 17 is this screen's position in
        // MainActivity.getSectionFragment and in R.array.sections.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(17);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every section shares one action bar, so the title is set again on each resume rather
        // than once.
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Settings");
    }
}
