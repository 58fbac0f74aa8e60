/*
 * Holds the three TextViews of one item_onlinelist row, found once by ids column1 to column3, so
 * OnlineFragment's adapter can set name, xp and location on every bind.
 */
package com.albevan.equinox;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class OnlineListViewHolder extends RecyclerView.ViewHolder {

    public TextView characternameView;
    public TextView xpView;
    public TextView locationView;

    public OnlineListViewHolder(View itemView) {
        super(itemView);

        characternameView = (TextView) itemView.findViewById(R.id.column1);
        xpView = (TextView) itemView.findViewById(R.id.column2);
        locationView = (TextView) itemView.findViewById(R.id.column3);

    }
}
