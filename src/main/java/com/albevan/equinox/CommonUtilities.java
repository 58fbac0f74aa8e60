package com.albevan.equinox;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    /**
     * Registration URL of the GCM server.
     */
    static final String SERVER_URL = "https://gameserver.example/equinox_app/gcm_server_php/register.php";

	/**
	 * Google API project id registered to use GCM.
	 */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "Equinox GCM";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.albevan.equinox.library.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";
    
    
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    static void startEquinox(Context context) {
        
        Intent i = new Intent(context, Login.class);
        
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    
}
