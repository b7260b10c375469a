/*
 * PagerAdapter that shows a fixed list of prebuilt views and uses each view as its own page key.
 * It uses the View-container forms of instantiateItem and destroyItem, casting the container to
 * ViewPager. Pages are removed by position, not by the object passed in.
 */
package com.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class DetailImageAdapter extends PagerAdapter {

    public ArrayList<View> mDatas;
    public DetailImageAdapter(ArrayList<View> mDatas)
    {
        this.mDatas=mDatas;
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
        return mDatas.size();
    }

    /**
     * 实例化item
     */
    @Override
    public Object instantiateItem(View container, int position)
    {
        ((ViewPager)container).addView(mDatas.get(position));
        // Returning the view itself is what lets isViewFromObject match by identity.
        return mDatas.get(position);
    }

    /**
     * 删除当前item
     */
    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager)container).removeView(mDatas.get(position));
    }

}
