package com.view;

import a5.d_2;
import a5.e_2;
import a5.f_2;

import b5.b_2;
import b5.c_2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.selmevia.www.R;

/**
 * A refresh header that shows only a status text. It inflates the same layout and texts as the
 * PullToRefreshListView header.
 */
public class ShangouRefreshHeader extends LinearLayout implements d_2 {

    public TextView statusText;
    public ShangouRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public ShangouRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShangouRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout as a child, so the returned view
        // contains the text.
        View view = inflater.inflate(R.layout.listview_refresh_header, this);
        statusText = view.findViewById(R.id.getmore_textview);
    }
    /**
     * The callbacks s, c, o, m and d are left empty here.
     */
    @Override
    public void s(@NonNull e_2 kernel, int height, int maxDragHeight) {

    }



    @Override
    public void c(f_2 refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void o(@NonNull f_2 layout, int height, int maxDragHeight) {}

    @Override
    public void m(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void d(float percent, int offset, int headHeight) {

    }

    @Override
    public int l(f_2 layout, boolean success) {

        return 0;
    }

    /**
     * 刷新状态改变时
     *
     * @param oldState 当前状态
     * @param newState 最终状态
     */
    @Override
    public void j(@NonNull f_2 refreshLayout, @NonNull b_2 oldState, @NonNull b_2 newState) {
        // None shares the pull text, so the header resets when idle. States not listed leave the
        // text unchanged.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                //下拉
                statusText.setText("下拉刷新...");
                break;
            case Refreshing:
                //正在刷新
                statusText.setText("努力加载中...");
                break;
            case ReleaseToRefresh:
                //释放
                statusText.setText("松开刷新...");
                break;
        }
    }

    @Override
    public boolean f() {
        return false;
    }



    @Override
    public c_2 getSpinnerStyle() {
        // Always returns c_2.d.
        return c_2.d;
    }

    @Override
    @NonNull
    public View getView() {
        // The header is its own view.
        return this;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }


}
