/*
 * Reserves a fixed gap below every RecyclerView item and paints that gap as a red bar spanning the
 * parent's width inside its left and right padding. getItemOffsets and onDraw both read the
 * spacing field, so the painted bar always has the same height as the reserved gap.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSmallDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public Paint dividerPaint;

    public ItemSmallDecoration(Context context) {
        // Defaults the gap to 5 pixels.
        this(context, 5);
    }


    public ItemSmallDecoration(Context context, int spacing) {
        this.spacing = spacing;
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.RED);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = spacing;  //只设置底部间距
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are visited; the reserved gap under each of them is painted,
        // including the last visible child.
        for (int i = 0; i < childCount; i++) {//分割线的位置对应的是区域的底部，每个区域下方都绘制分割线
            View child = parent.getChildAt(i);
            // The bar runs from the child's bottom edge down by spacing; for example, a child
            // ending at y=200 with spacing 5 fills y=200 to 205.
            c.drawRect(left, child.getBottom(), right, child.getBottom() + spacing, dividerPaint);
        }
    }
}
