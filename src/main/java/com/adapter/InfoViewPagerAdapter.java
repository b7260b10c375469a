/*
 * Feeds a ViewPager from a caller-supplied list of prebuilt page views. instantiateItem adds the
 * view at that position to the container and returns the view itself as the page key, so
 * isViewFromObject can match by identity and destroyItem can remove it. setViews must run before
 * the pager calls getCount, which reads the list directly.
 */
package com.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * viewpager  适配器
 */

public class InfoViewPagerAdapter extends PagerAdapter {
    public List<View> views;

    public void setViews(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child = views.get(position);

        container.addView(child);

        return child;
    }
}
