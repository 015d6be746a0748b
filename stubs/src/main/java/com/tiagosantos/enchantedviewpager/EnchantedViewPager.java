// Stand-in for EnchantedViewPager (com.tiagosantos.enchantedviewpager), which no registry serves:
// a ViewPager whose side pages fade (useAlpha) and shrink (useScale) by their distance from the
// centre, through a PageTransformer.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {
    private static final float MIN_ALPHA = 0.5f;
    private static final float MIN_SCALE = 0.85f;
    private boolean alphaEnabled;
    private boolean scaleEnabled;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                page.setAlpha(alphaEnabled ? 1f - offset * (1f - MIN_ALPHA) : 1f);
                float scale = scaleEnabled ? 1f - offset * (1f - MIN_SCALE) : 1f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    public void useAlpha() {
        alphaEnabled = true;
    }

    public void useScale() {
        scaleEnabled = true;
    }
}
