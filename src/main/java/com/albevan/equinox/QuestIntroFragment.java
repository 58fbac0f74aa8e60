/*
 * Shows the quest introduction screen: it inflates the layout, wires the Continue button to swap
 * in QuestFragment, and reports Quest as the player's current location. The stored username is
 * decrypted with MCrypt before it is sent along with the stored version, and any failure there
 * only skips that report.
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
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

public class QuestIntroFragment extends BaseFragment {

    View rootView;
    Context ctx;

    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ctx = this.getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_questintro, container, false);

        getActivity().setTitle("Quest");

        Button btnContinue = (Button) rootView.findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                QuestFragment fragment = new QuestFragment();
                // Replaces whatever fragment is in R.id.container, so this intro leaves the screen
                // as soon as Continue is pressed.
                getFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
            }
        });

        UserSessionManager session = new UserSessionManager(ctx);
        HashMap<String, String> user = session.getUserDetails();

        // get user data from session
        String encryptedUsername = user.get("username");

        // Any exception here, such as a missing or undecryptable username, is swallowed, so the
        // screen still shows without the location update.
        try {
            MCrypt mcrypt = new MCrypt();
            String username = new String(mcrypt.decrypt(encryptedUsername));
            String version = user.get("equinoxVersion");



            new UpdateFirebaseUserLocation().setUserLocation(version, username, "Quest");
        }
        catch (Exception e) {
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs after onCreateView, so this action bar title replaces the Quest title set there.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Golden Quest");
    }
}
