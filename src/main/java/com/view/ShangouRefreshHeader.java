/*
 * Supplies a refresh header for the SmartRefreshLayout library that inflates the refresh header
 * layout and changes only its hint text. The library calls onStateChanged as a pull moves between
 * states, and the header shows the matching text. The library moves the header itself in the
 * Translate style this class returns, and the other callbacks do nothing.
 */
package com.view;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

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

public class ShangouRefreshHeader extends LinearLayout implements RefreshHeader {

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
        // Centres the inflated hint content inside the header.
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this as the root, so the layout's views become children of this header and
        // view is this header itself.
        View view = inflater.inflate(R.layout.listview_refresh_header, this);
        statusText = view.findViewById(R.id.getmore_textview);
    }
    /**
     * The callbacks onInitialized, onStartAnimator, onReleased, onMoving and onHorizontalDrag are
     * left empty here.
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }



    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {}

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int headHeight) {

    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {

        // The library reads this as how many milliseconds to wait before closing the header; 0
        // means no wait.
        return 0;
    }

    /**
     * 刷新状态改变时
     *
     * @param oldState 当前状态
     * @param newState 最终状态
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // None shares the pull text, which resets the header when a refresh ends. States without a
        // case leave the last text in place.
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
    public boolean isSupportHorizontalDrag() {
        // Returns false to tell the layout that this header does not follow horizontal drags.
        return false;
    }



    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Always returns SpinnerStyle.Translate.
        return SpinnerStyle.Translate;
    }

    @Override
    @NonNull
    public View getView() {
        // The library places this object itself as the header view.
        return this;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }


}
