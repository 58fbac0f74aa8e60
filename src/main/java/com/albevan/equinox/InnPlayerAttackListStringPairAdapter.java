/*
 * Binds attack-list rows to the ListView: sort order, an underlined character name and XP, plus an
 * Attack button. Row data travels in view tags; taps parse the tags back and pass the values to
 * the two listener interfaces, which the fragment implements and sets.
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

public class InnPlayerAttackListStringPairAdapter extends BaseAdapter {
    private Activity activity;
    private List<InnPlayerAttackListStringPair> stringPairList;
    /**
     * Receives the target's name and its attack cost in gold when a row's Attack button is tapped.
     */
    public interface OnBTNClicked {
        void btnClicked(String value, int attackcostamount);
    }

    private OnBTNClicked mBTNClicked;

    public interface OnInfoBTNClicked {
        void btnInfoClicked(String charactername, String characterclass, String characterlevel);
    }

    private OnInfoBTNClicked mInfoBTNClicked;

    public InnPlayerAttackListStringPairAdapter(Activity activity, List<InnPlayerAttackListStringPair> stringPairList) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Fonts are replaced only on newly inflated rows; recycled rows already carry the
            // replaced font.
            convertView = activity.getLayoutInflater().inflate(R.layout.innplayerattacklistrow, null);

            //change font
            FontChangeCrawler fontChanger = new FontChangeCrawler(activity.getAssets(), "fonts/FiraCode-Regular.ttf");
            fontChanger.replaceFonts((ViewGroup) convertView);

        }

        TextView column1 = (TextView) convertView.findViewById(R.id.column1);
        TextView column2 = (TextView) convertView.findViewById(R.id.column2);
        TextView column3 = (TextView) convertView.findViewById(R.id.column3);

        // Because rows are recycled, the texts, tags and listeners are set on every bind, not only
        // when a row is inflated.
        column1.setText(stringPairList.get(position).getColumnOne());

        String characterName = stringPairList.get(position).getColumnTwo();
        String linkedstring = "<u>"+characterName+"</u>";
        column2.setText(Html.fromHtml(linkedstring));

        column3.setText(stringPairList.get(position).getColumnThree());

        Button btnAttack = (Button) convertView.findViewById(R.id.btnAttack);
        btnAttack.setText("Attack");
        int xp;
        // XP must be an integer string, or Integer.parseInt throws NumberFormatException. The cost
        // is a tenth of XP, truncated by the int cast: XP 1234 gives 123.4, which is tagged as
        // 123.
        xp = Integer.parseInt(stringPairList.get(position).getColumnThree());
        double attackCost = 0.1 * xp;
        btnAttack.setTag(stringPairList.get(position).getColumnTwo() + ":" + (int) attackCost);
        btnAttack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is "name:cost". tagParts[1] is parsed back to the int cost passed to the
                // fragment.
                String[] tagParts = view.getTag().toString().split(":");
                String attackuser = tagParts[0];
                int attackcostamount = Integer.parseInt(tagParts[1]);
                // mBTNClicked must be set before any tap; the fragment sets both listeners before
                // attaching the adapter.
                mBTNClicked.btnClicked(attackuser, attackcostamount);
            }
        });

        TextView txtAttackUser = (TextView) convertView.findViewById(R.id.column2);
        // A tap on the underlined name splits the "name:class:level" tag and passes the three
        // parts to the info listener.
        txtAttackUser.setTag(stringPairList.get(position).getButtonValue());
        txtAttackUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] tagParts = view.getTag().toString().split(":");
                String charactername = tagParts[0];
                String characterclass = tagParts[1];
                String characterlevel = tagParts[2];
                mInfoBTNClicked.btnInfoClicked(charactername, characterclass, characterlevel);
            }
        });

        return convertView;
    }

    public void setOnBTNClickListener(OnBTNClicked listener) {
        this.mBTNClicked = listener;
    }

    public void setOnInfoBTNClickListener(OnInfoBTNClicked listener) {
        this.mInfoBTNClicked = listener;
    }
}
