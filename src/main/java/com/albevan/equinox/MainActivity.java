/*
 * Hosts the game's sections behind a navigation drawer whose rows come from R.array.sections. A
 * tapped row goes to onNavigationDrawerItemSelected, which builds that section's fragment by
 * position and swaps it into R.id.container. Each section fragment then calls back
 * onSectionAttached with its own position so the drawer marks the matching row. The drawer toggle
 * is fed the activity's post-create, configuration-change and menu-item events so the home icon
 * and the drawer stay in step.
 */
package com.albevan.equinox;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Holds every screen of the game in R.id.container, with the sections in a navigation drawer.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The activated list-item layout is what makes the row marked by setItemChecked in
        // onSectionAttached show as highlighted.
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.sections)));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onNavigationDrawerItemSelected(position);
            }
        });

        // Registered as a drawer listener so the home indicator animates as the drawer slides; the
        // home button has to be enabled on the action bar for the indicator to appear at all.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a first creation is the first section opened; after a rotation the fragment
        // manager re-adds the saved fragment itself, and opening section 0 here would replace
        // whatever screen the player was on.
        if (savedInstanceState == null) {
            onNavigationDrawerItemSelected(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the restored instance state has been applied, so the indicator matches
        // whether the drawer came back open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a home tap by opening or closing the drawer; any other item falls
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public void onNavigationDrawerItemSelected(int position) {
        Fragment fragment = getSectionFragment(position);
        // A position outside 0 to 17 yields null, so the container keeps its current screen, but
        // the drawer is still closed below.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * The screen of each section, in the order of R.array.sections.
     */
    private Fragment getSectionFragment(int position) {
        // Each case number must equal the number that fragment passes to onSectionAttached; for
        // example SettingsFragment sits at 17 and reports 17.
        switch (position) {
            case 0:
                return new GreatForestFragment();
            case 1:
                return new InnFragment();
            case 2:
                return new ShopFragment();
            case 3:
                return new HealerFragment();
            case 4:
                return new BankFragment();
            case 5:
                return new TrainingFragment();
            case 6:
                return new PlayerStatusFragment();
            case 7:
                return new OnlineFragment();
            case 8:
                return new MessagesFragment();
            case 9:
                return new TopTwentyFiveFragment();
            case 10:
                return new RankingsFragment();
            case 11:
                return new PlayerAttackListFragment();
            case 12:
                return new NewsFragment();
            case 13:
                return new TeamsFragment();
            case 14:
                return new CaveIntroFragment();
            case 15:
                return new QuestIntroFragment();
            case 16:
                return new MagicShopFragment();
            case 17:
                return new SettingsFragment();
            default:
                return null;
        }
    }

    /**
     * Called by each screen as it attaches, to mark its section in the drawer. A screen restored
     * with the activity attaches before the drawer exists; the drawer then restores its own mark.
     */
    public void onSectionAttached(int number) {
        if (mDrawerList != null) {
            mDrawerList.setItemChecked(number, true);
        }
    }
}
