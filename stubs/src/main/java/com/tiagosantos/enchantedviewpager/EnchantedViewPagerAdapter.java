// Stand-in for EnchantedViewPager's adapter (com.tiagosantos.enchantedviewpager), which no registry
// serves: a PagerAdapter over a list; enableCarrousel() makes the count a large multiple of the
// list size so paging seems endless (a subclass that overrides getCount keeps its own count).
package com.tiagosantos.enchantedviewpager;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class EnchantedViewPagerAdapter extends PagerAdapter {
    private static final int CARROUSEL_LOOPS = 1000;
    private final List<?> list;
    private boolean carrousel;

    public EnchantedViewPagerAdapter(List<?> list) {
        this.list = list;
    }

    public void enableCarrousel() {
        carrousel = true;
    }

    @Override
    public int getCount() {
        return carrousel ? list.size() * CARROUSEL_LOOPS : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
