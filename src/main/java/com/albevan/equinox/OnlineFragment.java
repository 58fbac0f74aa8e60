/*
 * Lists online players live from Firebase rather than from a one-off request. onCreateView reports
 * the user's location as "Online" and queries the OnlineList child under the uppercased version
 * key, ordered by xp. A FirebaseRecyclerAdapter binds each OnlineList from that query to an
 * OnlineListViewHolder. The adapter receives data only between startListening in onStart and
 * stopListening in onStop. A separate listener under "E1" is added in onCreateView and removed in
 * onDestroyView, and forces a rebind when a child there changes.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.OnlineList;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.HashMap;
import java.util.List;

public class OnlineFragment extends BaseFragment {

    Context ctx;
    View rootView;

    MCrypt mcrypt = new MCrypt();

    // Keys of JSON response
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";


    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Both references are built at field initialisation, before any lifecycle method; e1Reference
     * is used only by the child listener.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseReference = database.getReference();

    FirebaseRecyclerAdapter<OnlineList, OnlineListViewHolder> adapter;
    DatabaseReference e1Reference = mDatabaseReference.child("E1");
    ChildEventListener e1Listener;


    private List<OnlineList> allOnline;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_online, container, false);

        HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();
        String username = user.get("username");
        // The version is uppercased only for the query path; the location update below passes it
        // as stored.
        String equinoxVersion = user.get("equinoxVersion").toUpperCase();
        try {
            MCrypt mcrypt = new MCrypt();
            username = new String(mcrypt.decrypt(username));
            UpdateFirebaseUserLocation u = new UpdateFirebaseUserLocation();
            u.setUserLocation(user.get("equinoxVersion"), username, "Online");
        } catch (Exception ex) {
        }

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mLayoutManager = new LinearLayoutManager(rootView.getContext());
        // The query returns players in ascending xp, and a reversed layout stacked from the end
        // shows them highest first. For example, xp 10, 50, 30 arrive as 10, 30, 50 and display
        // top to bottom as 50, 30, 10.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Query usersQuery = mDatabaseReference.child(equinoxVersion).child("OnlineList").orderByChild("xp");
        FirebaseRecyclerOptions<OnlineList> options =
                new FirebaseRecyclerOptions.Builder<OnlineList>()
                        .setQuery(usersQuery, OnlineList.class)
                        .build();

        adapter = new FirebaseRecyclerAdapter<OnlineList, OnlineListViewHolder>(options) {
            @Override
            protected void onBindViewHolder(OnlineListViewHolder holder, int position, OnlineList model) {
                String name = model.getCharactername();
                float xp = model.getXP();

                holder.characternameView.setText(name);
                // Rounds to a whole number with no decimal point, so 1234.6 becomes "1235";
                // formatting uses the default locale.
                String zeroPlace = String.format("%.0f", xp);
                holder.xpView.setText(zeroPlace);
                holder.locationView.setText(model.getLocation());
            }

            @Override
            public OnlineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflated without attaching to the parent, because the RecyclerView adds the row
                // itself.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_onlinelist, parent, false);
                return new OnlineListViewHolder(view);
            }
        };

        mRecyclerView.setAdapter(adapter);

        // Listens under the fixed key "E1", whatever equinoxVersion is, until onDestroyView. Any
        // change to a direct child there rebinds every row.
        e1Listener = e1Reference.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    Log.i("onChildAdded", "onChildAdded " + dataSnapshot.toString());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Log.i("datachange", "dataChanged" + dataSnapshot.toString());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        getActivity().setTitle("Online Players");

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView adds a fresh listener and keeps it in e1Listener, and removing it here
        // keeps one listener per view. Without this, every recreated view would add another
        // listener calling notifyDataSetChanged.
        e1Reference.removeEventListener(e1Listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast that follows requires the host to be a MainActivity, or attaching throws
        // ClassCastException.
        super.onAttach(activity);
        ((com.albevan.equinox.MainActivity) activity).onSectionAttached(7);
    }

    @Override
    public void onResume() {
        // Runs after onCreateView, so this action bar title replaces the "Online Players" title
        // set there.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Online");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter already exists here because onCreateView runs before onStart.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
    }
}
