/*
 * PagerAdapter over a caller-supplied list of prebuilt page views. Each page's key object is the
 * view itself, added to the container when the page is created and removed when it is destroyed.
 * setPages must be called before the pager asks for the count, because pages starts as null.
 */
package com.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class CommonViewPagerAdapter extends PagerAdapter {
    public List<View> pages;

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because the key object is the view, an identity comparison is enough.
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v = pages.get(position);
        container.addView(v);
        return v;
    }

    public void setPages(List<View> pages){
        this.pages = pages;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
