/*
 * Shows the cave intro screen and reports the player's location as "Cave" each time the view is
 * built. Continue swaps in CaveFragment. The location report decrypts the session username and
 * passes it, with the session's version value, to UpdateFirebaseUserLocation. Any failure there is
 * swallowed, so the screen still appears.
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

public class CaveIntroFragment extends BaseFragment {
	View rootView;
	Context ctx;
	
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		ctx = this.getActivity().getApplicationContext();
		
		rootView = inflater.inflate(R.layout.fragment_caveintro, container, false);
		
		this.getActivity().setTitle("Cave");

		
		Button btnContinue = (Button) rootView.findViewById(R.id.btnContinue);
		
		btnContinue.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
		        CaveFragment fragment = new CaveFragment();
				// replace removes this fragment from the container, and with no addToBackStack
				// call no back-stack entry is recorded for the swap.
				getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
			}
		});
		
		
		//Change the location for firebase
		UserSessionManager session = new UserSessionManager(ctx);
    	HashMap<String, String> userDataMap = session.getUserDetails();
		String username = userDataMap.get("username");
		String equinoxVersion = userDataMap.get("equinoxVersion");
		try {
			MCrypt mcrypt = new MCrypt();
			// The session holds the username in encrypted form. If decrypt throws, the catch below
			// skips the location update without any message.
			username = new String( mcrypt.decrypt(username));
			
			UpdateFirebaseUserLocation firebaseUpdate = new UpdateFirebaseUserLocation();
			firebaseUpdate.setUserLocation(equinoxVersion, username, "Cave");
		} catch (Exception e) {
			
        }
		
		return rootView;

	}
	
	@Override
    public void onResume() {
        super.onResume();
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Reset on every resume, because onCreateView sets the title only when the view is
        // rebuilt.
        actionBar.setTitle("Cave");
    }





}
