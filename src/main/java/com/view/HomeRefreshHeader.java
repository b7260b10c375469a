package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.selmevia.www.R;

import a5.d_2;
import a5.e_2;
import a5.f_2;
import b5.b_2;
import b5.c_2;

/**
 * Pull-to-refresh header that swaps a static arrow for a Lottie loading view depending on the
 * refresh state. It serves as its own view, since getView returns this.
 */
public class HomeRefreshHeader extends LinearLayout implements d_2 {
    public ImageView arrowView;
    public LottieAnimationView loadingView;

    public HomeRefreshHeader(Context context) {
        super(context);
        initView(context);
    }
    // 布置xml
    public final void initView(Context ctx) {
        // Centres the inflated content within the header.
        setGravity(Gravity.CENTER);
        // Inflating with this as the root attaches the layout's children to this header, so the
        // lookups below search this view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.home_refresh_header,this);
        arrowView=v.findViewById(R.id.img);
        loadingView=v.findViewById(R.id.img_loading);
    }

    @Override
    public void s(@NonNull e_2 kernel, int height, int maxDragHeight) {

    }

    @Override
    public void c(f_2 refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int l(f_2 layout, boolean success) {
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public void m(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public boolean f() {
        return false;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void o(@NonNull f_2 refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void d(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void j(@NonNull f_2 refreshLayout, @NonNull b_2 oldState, @NonNull b_2 newState) {
        // The loading view is visible only in Refreshing, and every other listed state shows the
        // arrow instead. States not listed here leave both views as they were.
        switch (newState){
            case None:
            case PullDownToRefresh:
                loadingView.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
                break;
            case Refreshing:
                loadingView.setVisibility(View.VISIBLE);
                arrowView.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                loadingView.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public c_2 getSpinnerStyle() {
        return c_2.d;
    }

    public HomeRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
