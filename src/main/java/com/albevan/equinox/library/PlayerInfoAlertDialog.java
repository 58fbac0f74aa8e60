/*
 * Shows a Yes/No alert with an HTML title and message, and passes a player's details to a listener
 * when Yes is pressed. newInstance stores those details in the fragment arguments, which survive
 * the system recreating the fragment, and the Yes listener reads them back at click time. The
 * listener is the delegate field, or the target fragment when that field is null. Pressing No only
 * closes the dialog.
 */
package com.albevan.equinox.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;

public class PlayerInfoAlertDialog extends DialogFragment {

    public String title;
    public String message;
    public String idTag;

    // Use this instance of the interface to deliver action events
    public PlayerInfoButtonResponse delegate = null;

    /**
     * The Bundle keys set here must match the ones the Yes listener reads. This method does not
     * set title or message; those come from the public fields or from the title and message
     * argument keys.
     */
    public static PlayerInfoAlertDialog newInstance(String charactername, String level, String weapon, String armour, String attack, String defense, String msg) {
        PlayerInfoAlertDialog fragment = new PlayerInfoAlertDialog();
        Bundle args = new Bundle();
        args.putString("charactername", charactername);
        args.putString("level", level);
        args.putString("weapon", weapon);
        args.putString("armour", armour);
        args.putString("attack", attack);
        args.putString("defense", defense);
        args.putString("msg", msg);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The title and message are kept in the arguments, which a dialog the system recreates gets back.
        if (title == null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
        }
        getArguments().putString("title", title);
        getArguments().putString("message", message);

        DialogInterface.OnClickListener yesButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

               String charactername = getArguments().getString("charactername");
               String level = getArguments().getString("level");
               String weapon = getArguments().getString("weapon");
               String armour = getArguments().getString("armour");
               String attack = getArguments().getString("attack");
               String defense = getArguments().getString("defense");
               String msg = getArguments().getString("msg");

                // The delegate field does not survive recreation, so the target fragment is the
                // fallback. The cast throws ClassCastException if that fragment does not implement
                // PlayerInfoButtonResponse.
                if (delegate == null) delegate = (PlayerInfoButtonResponse) getTargetFragment();
                delegate.processButtonClick(charactername, level, weapon, armour, attack, defense, msg);
                return;
            }
        };

        DialogInterface.OnClickListener noButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // The platform Theme_Translucent is passed as the dialog theme, which gives the dialog
        // window a see-through background.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Translucent);

        // Html.fromHtml renders simple tags in the text, so message and title may carry markup.
        builder.setMessage(Html.fromHtml(message));
        builder.setNegativeButton("No",noButtonListener);
        builder.setPositiveButton("Yes",yesButtonListener);
        builder.setTitle(Html.fromHtml(title));
        AlertDialog dialog = builder.create();
        return dialog;
    }


}
