package com.dravinor.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.n;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Main navigation host class with bottom navigation bar
 */
public class MainPager extends androidx.fragment.app.d {

    private androidx.fragment.app.j fragmentManager;
    /**
     * Static, so the most recently created view overwrites these for every instance and for any
     * other code reading them.
     */
    public static ViewPager pager;
    public static BottomNavigationView bottomNav;
    private com.dravinor.utils.WallpaperApi loader;

    @Override
    public View a(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dashboard,container,false);
        loader = new com.dravinor.utils.WallpaperApi(p());
        fragmentManager = t();
        DashboardPagerAdapter adapter = new DashboardPagerAdapter(v());
        pager = (ViewPager) view.findViewById(R.id.vp_bottom);
        pager.setAdapter(adapter);
        // A limit of 5 with five pages keeps every page alive once created, so switching tabs does
        // not recreate them.
        pager.setOffscreenPageLimit(5);
        pager.a(new ViewPager.f() {

            @Override
            public void a(int position) {

                // Page positions must match the adapter's order and navListener's cases: 0 home, 1
                // latest, 2 categories, 3 popular, 4 rated.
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
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int arg0) {

            }
        });
        // Assigned after the page listener is registered. That listener only reads bottomNav when
        // the page changes, after this method has run.
        bottomNav = (BottomNavigationView) view.findViewById(R.id.navigation_bottom);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        c(true);
        return view;
    }

    // bottom navigation view item click listener
    private BottomNavigationView.b_2 navListener = new BottomNavigationView.b_2() {
        @Override
        public boolean a(MenuItem item) {
            // Each item moves the pager and sets the matching title. Returning true keeps the item
            // selected; unknown ids fall through to false.
            switch (item.getItemId()) {
                case R.id.nav_bottom_home:
                    pager.setCurrentItem(0);
                    ((MainActivity) p()).f().a(MainPager.this.a(R.string.home));
                    return true;

                case R.id.nav_bottom_latest:
                    pager.setCurrentItem(1);
                    ((MainActivity) p()).f().a(MainPager.this.a(R.string.latest));
                    return true;

                case R.id.nav_bottom_cat:
                    pager.setCurrentItem(2);
                    ((MainActivity) p()).f().a(MainPager.this.a(R.string.categories));
                    return true;

                case R.id.nav_bottom_popular:
                    pager.setCurrentItem(3);
                    ((MainActivity) p()).f().a(MainPager.this.a(R.string.popular));
                    return true;

                case R.id.nav_bottom_rated:
                    pager.setCurrentItem(4);
                    ((MainActivity) p()).f().a(MainPager.this.a(R.string.rated));
                    return true;

            }
            return false;
        }
    };

    // sliding view pager
    public class DashboardPagerAdapter extends n {

        DashboardPagerAdapter(androidx.fragment.app.j fm) {
            super(fm);
        }

        @Override
        public androidx.fragment.app.d a(int pos) {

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
        public int b() {
            // Must equal the number of cases above and the five navigation items.
            return 5;
        }
    }


}
