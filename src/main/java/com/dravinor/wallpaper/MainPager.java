/*
 * Hosts a five-page ViewPager of child fragments together with a bottom navigation bar and keeps
 * the two in step. Swiping to a page selects the matching bar item. Tapping a bar item moves the
 * pager to its page and sets the action bar title. pager and bottomNav are static, so other code
 * reaches the current instance's views through the class itself.
 */
package com.dravinor.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.utils.WallpaperApi;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Main navigation host class with bottom navigation bar
 */
public class MainPager extends Fragment {

    private FragmentManager fragmentManager;
    /**
     * Static fields, so each onCreateView call replaces the references every reader of
     * MainPager.pager and MainPager.bottomNav sees.
     */
    public static ViewPager pager;
    public static BottomNavigationView bottomNav;
    private WallpaperApi loader;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard,container,false);
        loader = new WallpaperApi(getActivity());
        fragmentManager = getFragmentManager();
        // Uses the child fragment manager, so the pages belong to this fragment and not to the
        // activity.
        DashboardPagerAdapter adapter = new DashboardPagerAdapter(getChildFragmentManager());
        pager = (ViewPager) view.findViewById(R.id.vp_bottom);
        pager.setAdapter(adapter);
        // A limit of 5 with only 5 pages keeps every page alive once it has been created, so the
        // lists they loaded survive swiping between them.
        pager.setOffscreenPageLimit(5);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Maps the page index to its bar item. setSelectedItemId also calls navListener,
                // which sets the same page again and updates the title.
                switch(position){
                    case 0:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_home);
                        break;
                    case 1:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_latest);
                        break;

                    case 2:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_cat);
                        break;

                    case 3:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_popular);
                        break;

                    case 4:
                        bottomNav.setSelectedItemId(R.id.nav_bottom_rated);
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // bottomNav is assigned after the page listener is registered. The listener reads it only
        // when a page is selected later.
        bottomNav = (BottomNavigationView) view.findViewById(R.id.navigation_bottom);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        setHasOptionsMenu(true);
        return view;
    }

    // bottom navigation view item click listener
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // The indices here must match getItem in DashboardPagerAdapter. An unknown item id
            // returns false, so the bar does not mark it as selected.
            switch (item.getItemId()) {
                case R.id.nav_bottom_home:
                    pager.setCurrentItem(0);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(MainPager.this.getString(R.string.home));
                    return true;

                case R.id.nav_bottom_latest:
                    pager.setCurrentItem(1);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(MainPager.this.getString(R.string.latest));
                    return true;

                case R.id.nav_bottom_cat:
                    pager.setCurrentItem(2);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(MainPager.this.getString(R.string.categories));
                    return true;

                case R.id.nav_bottom_popular:
                    pager.setCurrentItem(3);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(MainPager.this.getString(R.string.popular));
                    return true;

                case R.id.nav_bottom_rated:
                    pager.setCurrentItem(4);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(MainPager.this.getString(R.string.rated));
                    return true;

            }
            return false;
        }
    };

    // sliding view pager
    public class DashboardPagerAdapter extends FragmentPagerAdapter {

        DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {

            // Pages 1, 3 and 4 are WallpaperFragment2 instances built with 0, 1 and 2. Any index
            // outside 0 to 4 falls back to HomeFragment.
            switch (pos) {
                case 0:
                    return new HomeFragment();

                case 1:
                    return WallpaperFragment2.newInstance(0);

                case 2:
                    return new CategoriesFragment();

                case 3:
                    return WallpaperFragment2.newInstance(1);

                case 4:
                    return WallpaperFragment2.newInstance(2);

                default:
                    return new HomeFragment();
            }
        }

        @Override
        public int getCount() {
            // Must equal the number of pages handled in getItem and mapped by both listeners.
            return 5;
        }
    }


}
