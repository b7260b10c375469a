/*
 * PagerAdapter over prebuilt page views. It detaches a view from any earlier parent before adding
 * it, and destroyItem removes nothing, so a view stays attached once it has been shown.
 */
package com.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ForumViewPagerAdapter extends PagerAdapter {

    public ArrayList<View> pages;
    public ForumViewPagerAdapter(ArrayList<View> mDatas)
    {
        this.pages=mDatas;
    }

    //判断当前page和object是否对应
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    //显示滑动数量
    @Override
    public int getCount()
    {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v = pages.get(position);

        // A view can have only one parent, and addView throws IllegalStateException if the view is
        // still attached. This detach lets a page be created again.
        ViewGroup parent = (ViewGroup) v.getParent();
        if(parent != null){
            parent.removeView(v);
        }
        container.addView(v);
        return v;
    }

    /**
     * Leaves the view in the container. The detach in instantiateItem handles a later re-add.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }
}
