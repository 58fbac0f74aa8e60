/*
 * Yes/No confirmation for buying or selling an item. newInstance stores the item name, its cost
 * and the action in the arguments, and the caller sets title and message, which may hold HTML,
 * before showing the dialog. onCreateDialog renders them and wires Yes to report the action, name,
 * sell amount and cost to delegate or, when that is unset, to the target fragment. No simply
 * closes the dialog.
 */
package com.albevan.equinox.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;

public class BuySellAlertDialog extends DialogFragment {

    /**
     * Filled in by the caller after newInstance and before the dialog is shown; both go through
     * Html.fromHtml, so markup in them is rendered.
     */
    public String title;
    public String message;

    // Use this instance of the interface to deliver action events
    public BuySellButtonResponse delegate = null;

    /**
     * Title and message are not part of the arguments yet; onCreateDialog adds them.
     */
    public static BuySellAlertDialog newInstance(String itemName, int itemMinCost, String action) {
        BuySellAlertDialog fragment = new BuySellAlertDialog();
        Bundle args = new Bundle();
        args.putString("itemName", itemName);
        args.putInt("itemMinCost", itemMinCost);
        args.putString("action", action);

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
        // Written back on every creation, so the values in force when the dialog is first built
        // are the ones a recreated dialog will read.
        getArguments().putString("title", title);
        getArguments().putString("message", message);

        DialogInterface.OnClickListener yesButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String itemName = getArguments().getString("itemName");
                int itemMinCost = getArguments().getInt("itemMinCost");
                String action = getArguments().getString("action");

                // An item sells for a quarter of its cost, as the shop's sell message shows.
                if (delegate == null) delegate = (BuySellButtonResponse) getTargetFragment();
                // The cast truncates toward zero, so for example a cost of 30 gives 30 × 0.25 =
                // 7.5 and reports 7. When delegate is unset, as after recreation, the target
                // fragment must implement BuySellButtonResponse.
                delegate.processButtonClick(action, itemName, (int) (itemMinCost * 0.25), itemMinCost);
                return;
            }
        };

        DialogInterface.OnClickListener noButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // Built on the translucent platform theme rather than the app's dialog style.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Translucent);

        builder.setMessage(Html.fromHtml(message));
        builder.setNegativeButton("No", noButtonListener);
        builder.setPositiveButton("Yes", yesButtonListener);
        builder.setTitle(Html.fromHtml(title));
        AlertDialog dialog = builder.create();
        return dialog;
    }
}
