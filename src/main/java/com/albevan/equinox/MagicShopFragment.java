/*
 * Shows the magic shop layout and records the player's location as "Magic Shop" in Firebase, using
 * the username and version stored in the session.
 */
package com.albevan.equinox;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

public class MagicShopFragment extends BaseFragment {
    private FragmentTabHost mTabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_magicshop, container, false);


        //get session info
        UserSessionManager session = new UserSessionManager(getActivity().getApplicationContext());
        HashMap<String, String> user;
        user = session.getUserDetails();
        // name
        String username = user.get("username");

        //update firebase
        try
        {
            MCrypt mcrypt = new MCrypt();
            // The session username is treated as encrypted and is decrypted here before being sent
            // to Firebase.
            String decryptedUsername = new String(mcrypt.decrypt( username ));

            String equinoxversion = user.get("equinoxVersion");

            UpdateFirebaseUserLocation firebase = new UpdateFirebaseUserLocation();

            // Any failure in decryption or in the update is swallowed by the empty catch, so the
            // shop view is still returned.
            firebase.setUserLocation( equinoxversion, decryptedUsername, "Magic Shop");
        }
        catch (Exception e)
        {

        }
        return rootView;
    }

}
