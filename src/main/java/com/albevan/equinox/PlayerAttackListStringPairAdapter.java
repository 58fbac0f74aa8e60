/*
 * ListView adapter that draws one row per PlayerAttackListStringPair and forwards taps to two
 * listener interfaces. Row views are inflated once and reused; each bind rewrites the three texts,
 * the Attack button's tag (the name) and the name cell's tag (name, class and level) and attaches
 * new click listeners that read those tags back. Both listeners must be set before rows are
 * tapped, which getListViewData does.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.albevan.equinox.library.FontChangeCrawler;

import java.util.List;

public class PlayerAttackListStringPairAdapter extends BaseAdapter {
    private Activity activity;
    private List<PlayerAttackListStringPair> stringPairList;
    /**
     * Set through setOnBTNClickListener and called with the character name of the tapped row.
     */
    private OnBTNClicked mBTNClicked;
    private OnInfoBTNClicked mInfoBTNClicked;

    public interface OnBTNClicked{
        void btnClicked(String tagValue);
    }

    public interface OnInfoBTNClicked{
        void btnInfoClicked(String characterName, String characterClass, String characterLevel);
    }

    public PlayerAttackListStringPairAdapter(Activity activity, List<PlayerAttackListStringPair> stringPairList) {
        this.activity = activity;
        this.stringPairList = stringPairList;

    }

    @Override
    public int getCount() {
        return stringPairList.size();
    }

    @Override
    public Object getItem(int location) {
        return stringPairList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so row ids can't tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fonts are replaced only on first inflation; a reused view keeps the font it already has.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.playerattacklistrow, null);

            FontChangeCrawler fontChanger = new FontChangeCrawler(activity.getAssets(), "fonts/FiraCode-Regular.ttf");
            fontChanger.replaceFonts((ViewGroup)convertView);
        }

        TextView column1 = (TextView) convertView.findViewById(R.id.column1);
        TextView column2 = (TextView) convertView.findViewById(R.id.column2);
        TextView column3 = (TextView) convertView.findViewById(R.id.column3);

        column1.setText(stringPairList.get(position).getColumnOne());
        // The name is underlined; tapping it opens the info toast through the listener set below.
        column2.setText(Html.fromHtml("<u>"+stringPairList.get(position).getColumnTwo()+"</u>"));
        column3.setText(stringPairList.get(position).getColumnThree());



        Button button = (Button)convertView.findViewById(R.id.btnAttack);
        button.setText("Attack");
        // The handler reads the tag when clicked, so a reused view reports the row it is currently
        // bound to.
        button.setTag(stringPairList.get(position).getColumnTwo());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = v.getTag().toString();
                mBTNClicked.btnClicked(text);
            }
        });

        //Show character info
        TextView txtCharacterName = (TextView)convertView.findViewById(R.id.column2);
        txtCharacterName.setTag(stringPairList.get(position).getButtonValue());
        txtCharacterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String currentValue = v.getTag().toString();
                // Expects exactly the name:class:level form from getButtonValue; a tag with fewer
                // than three parts would throw ArrayIndexOutOfBoundsException here.
                String[] tagParts = currentValue.split(":");
                String characterName = tagParts[0];
                String characterClass = tagParts[1];
                String characterLevel = tagParts[2];

                mInfoBTNClicked.btnInfoClicked(characterName, characterClass, characterLevel);
            }
        });


        return convertView;
    }

    public void setOnBTNClickListener( OnBTNClicked listener ){
        mBTNClicked = listener;
    }

    public void setOnInfoBTNClickListener(OnInfoBTNClicked  listener){
        mInfoBTNClicked  = listener;
    }



}
