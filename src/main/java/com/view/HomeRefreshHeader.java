/*
 * Supplies the pull-down header for a SmartRefreshLayout: a LinearLayout that inflates its own
 * layout and switches between a static arrow image and a Lottie loading view as the refresh state
 * changes. The library drives it through the RefreshHeader callbacks. State handling lives in
 * onStateChanged, and onFinish, getSpinnerStyle, getView and isSupportHorizontalDrag return fixed
 * answers. The remaining callbacks are empty. Each constructor runs initView, so both child views
 * exist before any callback arrives.
 */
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

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class HomeRefreshHeader extends LinearLayout implements RefreshHeader {
    public ImageView arrowView;
    public LottieAnimationView loadingView;

    public HomeRefreshHeader(Context context) {
        super(context);
        initView(context);
    }
    // 布置xml
    public final void initView(Context ctx) {
        // Inflating with this as the root attaches the layout's children directly into this
        // LinearLayout, and centring keeps them in the middle of the header. initView is final, so
        // a subclass cannot replace it while the constructors are still running.
        setGravity(Gravity.CENTER);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.home_refresh_header,this);
        arrowView=v.findViewById(R.id.img);
        loadingView=v.findViewById(R.id.img_loading);
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // The return value is the delay in milliseconds before the layout springs the header back,
        // so the finished state stays on screen for 500 ms.
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Idle, pulling and release-to-refresh all show the arrow, and only Refreshing shows the
        // loading view. Any state not listed, such as the finishing state, changes nothing, so
        // whichever view was visible stays visible.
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
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down together with the content instead of staying fixed
        // behind it.
        return SpinnerStyle.Translate;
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
