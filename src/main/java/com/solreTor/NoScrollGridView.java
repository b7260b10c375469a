/*
 * A GridView that measures to the height of all its rows, so its parent sees the full content
 * height.
 */
package com.solreTor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容高度展开、自身不滚动的GridView
 */

public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 自定义高度测量规格（用Integer.MAX_VALUE >> 2作为最大高度，确保足够）
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // 重新测量
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
