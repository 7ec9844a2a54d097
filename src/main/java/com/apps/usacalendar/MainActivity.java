/*
 * Hosts the calendar screen and swaps in the all-holidays list from the options menu. onCreate
 * first hands any news extras from the launching intent to NewsFragment. It then sets the static
 * homeFragment field before committing the new HomeFragment, so code that runs while its pages are
 * built can reach it.
 */
package com.apps.usacalendar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.apps.usacalendar.fragment.HomeFragment;
import com.apps.usacalendar.utils.NewsFragment;

public class MainActivity extends FragmentActivity {

    /**
     * Set before the home fragment's pages are created, since PageFragment reads it.
     */
    public static HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tapped news notification starts this activity with the news as extras.
        if (getIntent().hasExtra("title")) {
            NewsFragment.news = getIntent().getExtras();
        }
        homeFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, homeFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sole item, so onOptionsItemSelected opens the list without checking which item was
        // chosen.
        menu.add(R.string.all_holidays);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Added to the back stack, so Back brings the calendar back.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new AllHolidayFragment()).addToBackStack(null).commit();
        return true;
    }
}
