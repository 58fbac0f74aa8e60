/*
 * Feeds ShopStringPair rows into a list: each row shows the cost, the item name underlined as a
 * tappable link, and a button labelled with the row's BUY or SELL action. Both taps pack values
 * into the view's tag as colon-joined text and unpack them in the click handler, which then calls
 * one of two listener interfaces. Both listeners must be registered through the setters before any
 * row is tapped.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.albevan.equinox.library.FontChangeCrawler;

import java.util.List;

public class ShopStringPairAdapter extends BaseAdapter {

    private Activity activity;
    private List<ShopStringPair> stringPairList;
    private String current;

    public ShopStringPairAdapter(Activity activity, List<ShopStringPair> stringPairList, String current) {
        this.activity = activity;
        this.stringPairList = stringPairList;
        this.current = current;
    }

    @Override
    public int getCount() {
        return stringPairList.size();
    }

    @Override
    public Object getItem(int i) {
        return stringPairList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflation and the font swap run only for new views; recycled views already carry the
        // font and are just rebound below.
        if (view == null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            view = inflater.inflate(R.layout.shoplistrow, null);
            FontChangeCrawler fontChanger = new FontChangeCrawler(activity.getAssets(), "fonts/FiraCode-Regular.ttf");
            fontChanger.replaceFonts((ViewGroup)view);
        }

        TextView tvColumnTwo = (TextView) view.findViewById(R.id.column2);
        tvColumnTwo.setText(stringPairList.get(position).getColumnTwo());

        TextView tvColumnOne = (TextView) view.findViewById(R.id.column1);
        // The name is wrapped in u tags and parsed as HTML, so any markup characters in it are
        // read as HTML too.
        tvColumnOne.setText(Html.fromHtml("<u>" + stringPairList.get(position).getColumnOne() + "</u>"));
        // The tag is reset on every bind, so a recycled view carries the current row's values, not
        // those of the row it first showed.
        tvColumnOne.setTag(stringPairList.get(position).getButtonValue());

        tvColumnOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String btnValue = (view.getTag().toString());
                // Expects exactly "name:power:mp"; a colon inside any part shifts the fields.
                String[] tagParts = btnValue.split(":");
                String itemName = tagParts[0];
                String power = tagParts[1];
                String mpRequired = tagParts[2];
                mBTNInfoClicked.btnInfoClicked(itemName, power, mpRequired);
            }
        });

        Button btnBuy = (Button) view.findViewById(R.id.btnBuy);
        btnBuy.setText(stringPairList.get(position).getBuySell());
        // Tag is "name:cost:action", e.g. "Fire Ball:150:BUY".
        btnBuy.setTag(stringPairList.get(position).getColumnOne() + ":" + stringPairList.get(position).getColumnTwo() + ":" + stringPairList.get(position).getBuySell());

        btnBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String btnValue = (view.getTag().toString());
                String[] tagParts = btnValue.split(":");
                String itemName = tagParts[0];
                // Cost must be whole-number text, else NumberFormatException is thrown here on the
                // UI thread.
                int cost = Integer.parseInt(tagParts[1]);
                String buySell = tagParts[2];
                mBTNClicked.btnClicked(itemName, cost, buySell);
            }
        });
        return view;
    }

    /**
     * Null until setOnBTNClickListener is called; a tap before that throws NullPointerException.
     */
    private OnBTNClicked mBTNClicked;
    public interface OnBTNClicked {
        void btnClicked(String itemName, int cost, String action);
    }
    public void setOnBTNClickListener(OnBTNClicked listener) {
        mBTNClicked = listener;
    }

    private OnBTNInfoClicked mBTNInfoClicked;
    public interface OnBTNInfoClicked {
        void btnInfoClicked(String itemName, String power, String mpRequired);
    }
    public void setOnBTNInfoClickListener(OnBTNInfoClicked listener) {
        mBTNInfoClicked = listener;
    }
}
