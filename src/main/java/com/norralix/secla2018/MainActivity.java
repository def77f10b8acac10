/*
 * Sets up two tabs over a ViewPager: position 0 holds MapLeadsFragment under the title Leads, and
 * position 1 holds MapMyBadgeFragment under My badge. TabLayout builds its tabs from the adapter's
 * titles.
 */
package com.norralix.secla2018;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.norralix.secla2018.Leads.MapLeadsFragment;
import com.norralix.secla2018.Leads.MapMyBadgeFragment;

/**
 * The launcher: two tabs, the user's leads and the user's badge.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for that position; any position other than 0 gives the badge fragment.
                return position==0 ? new MapLeadsFragment() : new MapMyBadgeFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position==0 ? "Leads" : "My badge";
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Runs after setAdapter, so the tabs are built from the two page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
