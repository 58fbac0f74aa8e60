/*
 * Binds each message to a row that shows the sender, the HTML-rendered body and the sender's
 * photo, loaded with Picasso. The row buttons act by replacing the current fragment with a new
 * MessagesFragment carrying arguments. Delete passes the message id; reply opens a dialog
 * pre-filled with the sender and sends the recipient and text as a "reply" action. The message
 * list is the one MessagesFragment fills, read on each bind and count. The dialog fields are
 * shared by all rows and refer to the most recently opened reply dialog.
 */
package com.albevan.equinox;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevan.equinox.library.DatabaseHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessagesRecyclerViewAdapter extends RecyclerView.Adapter<MessagesRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the same list object the fragment passed in, assigned in the constructor.
     */
    List<GetMessagesDataAdapter> messages;

    Context context;
    ArrayAdapter<String> myAdapter;
    DatabaseHelper db;

    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    private Button btnCancel;
    private EditText txtToUser;
    private EditText txtMessage;
    private Button btnSend;

    public MessagesRecyclerViewAdapter(List<GetMessagesDataAdapter> messages, Context context){

        super();

        this.messages = messages;
        this.context = context;
    }

    @Override
    public MessagesRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent's context lets the click handlers cast v.getContext() to the
        // hosting AppCompatActivity.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_items, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MessagesRecyclerViewAdapter.ViewHolder viewHolder, int position) {

        final GetMessagesDataAdapter message =  messages.get(position);

        viewHolder.FromUserTextView.setText("From: " + message.getFromUser());
        // Html.fromHtml renders any markup in the body as styled text.
        viewHolder.MessageTextView.setText( Html.fromHtml(message.getMessage()));

        Context context = viewHolder.itemView.getContext();
        // The photo address ends with the lower-cased, URL-encoded sender name plus ".png"; for
        // example, "Bob Smith" becomes "bob%20smith.png". The placeholder shows while loading and
        // on failure, and the image is resized to 160x160 and center-cropped.
        Uri profilePicUrl = Uri.parse("https://www.profiles.example/app/users/" + Uri.encode(message.getFromUser().toLowerCase()) + ".png");
        Picasso.with(context)
                .load(profilePicUrl)
                .placeholder(R.drawable.person_placeholder)
                .error(R.drawable.person_placeholder)
                .resize(160,160)
                .centerCrop()
                .into(viewHolder.PhotoImageView);

        //set tags for buttons
        viewHolder.ReplyBtn.setTag(message.getFromUser());
        // Because rows are recycled, the buttons carry their data as tags: the reply tag set above
        // holds the sender name, and this one holds the integer message id. Both are read back
        // with getTag().toString().
        viewHolder.DeleteBtn.setTag(message.getID());


        viewHolder.DeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button tempButton = (Button)v;

                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                Bundle args = new Bundle();
                // Message 42 becomes id "42" with action "delete". The new fragment's task calls
                // getMessagesWithDelete and shows the list the server returns.
                args.putString("id", tempButton.getTag().toString());
                args.putString("action", "delete");
                Fragment myFragment = new MessagesFragment();
                myFragment.setArguments(args);
                // Replacing the container drops the current fragment and its list. The new
                // fragment starts with an empty list and fills it from the response.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, myFragment).commit();

            }
        });

        viewHolder.ReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button tempButton = (Button)v;
                AppCompatActivity activity = (AppCompatActivity) v.getContext();

                View alertDialoglayout = LayoutInflater.from(v.getContext()).inflate(
                        R.layout.message_reply_dialog_layout, null);

                alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                alertDialogBuilder.setView(alertDialoglayout);

                alertDialog = alertDialogBuilder.create();

                btnCancel = (Button)alertDialoglayout.findViewById(R.id.btnCancel);
                btnSend = (Button)alertDialoglayout.findViewById(R.id.btnSend);

                //form elements
                txtMessage = (EditText)alertDialoglayout.findViewById(R.id.txtMessage);
                txtToUser = (EditText)alertDialoglayout.findViewById(R.id.txtToUser);
                // The sender is pre-filled, but the user can edit it, and the edited text is what
                // gets sent as the recipient.
                txtToUser.setText(tempButton.getTag().toString());

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                btnSend.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        alertDialog.dismiss();

                        AppCompatActivity activity = (AppCompatActivity) v.getContext();
                        Bundle args = new Bundle();
                        // The same arguments as the compose dialog in MessagesFragment are used,
                        // so both paths reach getMessagesWithReply.
                        args.putString("id", txtToUser.getText().toString());
                        args.putString("action", "reply");
                        args.putString("replymessage", txtMessage.getText().toString());
                        Fragment myFragment = new MessagesFragment();
                        myFragment.setArguments(args);
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, myFragment).commit();

                    }
                });
                alertDialog.show();

            }
        });

    }

    @Override
    public int getItemCount() {

        return messages.size();
    }

    /**
     * Looks up the row's views once per inflated row so that binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        public TextView FromUserTextView;
        public TextView MessageTextView;
        public ImageView PhotoImageView;
        public Button ReplyBtn;
        public Button DeleteBtn;

        public ViewHolder(View itemView) {

            super(itemView);

            FromUserTextView = (TextView)itemView.findViewById(R.id.txtFromUser);
            MessageTextView = (TextView)itemView.findViewById(R.id.txtMessage);
            PhotoImageView = (ImageView)itemView.findViewById(R.id.imgProfilePic);
            ReplyBtn = (Button)itemView.findViewById(R.id.btnReply);
            DeleteBtn = (Button)itemView.findViewById(R.id.btnDelete);

        }
    }
}
