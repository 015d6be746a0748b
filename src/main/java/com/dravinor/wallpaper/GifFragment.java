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
 * GIF screen: latest, most viewed and most rated GIFs in tabs
 */
public class GifFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.vp_tabs);
        pager.setAdapter(new GifPagerAdapter(getChildFragmentManager()));
        // Keeps all three pages alive: a page whose view is rebuilt does not load its GIFs again.
        pager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);
        return view;
    }

    private class GifPagerAdapter extends FragmentPagerAdapter {

        GifPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // The position is WallpaperFragment's sort: 0 latest, 1 most viewed, 2 most rated.
            return WallpaperFragment.newInstance(pos);
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            switch (pos) {
                case 0:
                    return getString(R.string.latest);
                case 1:
                    return getString(R.string.popular);
                default:
                    return getString(R.string.rated);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
