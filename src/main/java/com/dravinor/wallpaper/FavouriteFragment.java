/*
 * Shows favourites in two tabs through a ViewPager. Its adapter supplies a WallpaperFragment2 list
 * for the first tab and a WallpapersFragment list for the second, and the TabLayout takes its
 * titles from that adapter.
 */
package com.dravinor.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.fathandroid.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Favourites screen: favourite wallpapers and favourite GIFs in two tabs
 */
public class FavouriteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.vp_tabs);
        // The child fragment manager makes this fragment the owner of the tab fragments, so they
        // go with it when it is removed.
        pager.setAdapter(new FavouritePagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // setupWithViewPager builds one tab per page from getCount and getPageTitle.
        tabLayout.setupWithViewPager(pager);
        return view;
    }

    private class FavouritePagerAdapter extends FragmentPagerAdapter {

        FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // List type 4 of WallpaperFragment2 is the favourite wallpapers; WallpapersFragment
            // lists the favourite GIFs.
            if (pos == 0)
                return WallpaperFragment2.newInstance(4);
            return WallpapersFragment.newInstance(1);
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Position 0 is titled wallpapers and any other position GIFs, matching the split in
            // getItem.
            return pos == 0 ? getString(R.string.wallpapers) : getString(R.string.gifs);
        }

        @Override
        public int getCount() {
            // getItem, getPageTitle and this count must agree; a third page would fall into both
            // else branches.
            return 2;
        }
    }
}
