/*
 * Arranges children left to right in rows, starting a new row when the next child plus its
 * horizontal margins would pass the available width, up to maxLines rows. onMeasure measures each
 * child and reports the widest row and the sum of row heights, unless a spec is EXACTLY. onLayout
 * splits the children into rows again with the same rule against the actual width, fills rows and
 * rowHeights, and places each row below the previous one. Every child's LayoutParams must be
 * MarginLayoutParams, which generateLayoutParams supplies for children declared in XML.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutView extends ViewGroup {
    public static final String TAG = "FlowLayout";
    public int maxLines = Integer.MAX_VALUE;

    /**
     * Rebuilt from scratch on every onLayout. rowHeights holds, at the same index, the tallest
     * child height plus vertical margins in each row.
     */
    public List<List<View>> rows = new ArrayList();
    public List<Integer> rowHeights = new ArrayList();

    public FlowLayoutView(Context context) {
        super(context);
    }

    public FlowLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        this.rows.clear();
        this.rowHeights.clear();

        int fWidth = getWidth();
        int currRowWidth = 0;  // size of one line
        int rowHeight = 0;
        List<View> row = new ArrayList();

        int childCount = getChildCount();

        // split views into lines
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            //换行处理
            if (currRowWidth + cWidth + lp.leftMargin + lp.rightMargin > fWidth) {
                // Rows are counted before the current one is saved, so with maxLines 2 the second
                // overflow breaks, and the children after it are not positioned in this pass.
                if (rows.size() + 1 == maxLines) {//到达最大行数，退出新行
                    break;
                }
                // 保存当前行的高度
                rowHeights.add(rowHeight);
                // 保存当前行的控件
                rows.add(row);
                row = new ArrayList<>();
                currRowWidth = 0;
                rowHeight = 0;
            }

            //获取每行整体的宽度，根据这个控件所占有的宽度累加上遍历出所有的view的宽度
            currRowWidth += cWidth + lp.leftMargin + lp.rightMargin;
            //行高取目前为止最高的控件的高度
            rowHeight = Math.max(rowHeight, cHeight + lp.topMargin + lp.bottomMargin);
            row.add(child);
        }
        // Saves the row still open when the loop ends or breaks.
        rowHeights.add(rowHeight);
        rows.add(row);

        int left = 0;
        int top = 0;


        //获取行数 保存在rows
        int lineCount = rows.size();

        int iLineHeight = 0;

        for (int i = 0; i < lineCount; i++) {
            top += iLineHeight;
            //获取每一行
            row = rows.get(i);
            //获取每一行的高度
            iLineHeight = rowHeights.get(i);

            left = 0;
            //获取每一行里所有的view控件
            for (int j = 0; j < row.size(); j++) {
                View child = row.get(j);
                // A GONE child still counted toward row width above, but it is skipped here
                // without advancing left.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lcLeft = left + lp.leftMargin;
                int lc = lcLeft + child.getMeasuredWidth();
                int tc = top + lp.topMargin;

                //布局
                child.layout(lcLeft, tc, lc, tc + child.getMeasuredHeight());
                //增加左边的距离
                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * 设置最大行数
     *
     * @param maxLine 一般系统默认最大行为Integer.MAX_VALUE
     */
    public void setMaxLine(int maxLine) {
        this.maxLines = maxLine;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        int width = 0;
        int currRowWidth = 0;  // size of one line
        int lineCount = 1;
        int rowHeight = 0;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Worked example with widthSize 300 and children 120, 120 and 100 wide and 40, 50 and
            // 30 high (margins included): the third child overflows 240, so row one gives width
            // 240 and height 50. The last child then closes row two, for a total of 240 by 80.
            if ((currRowWidth + cWidth) > widthSize) {
                // Same cap as onLayout: the current row is still counted before stopping, so the
                // measured size covers exactly maxLines rows.
                if (lineCount == maxLines) {//到达最大行数，退出新行
                    width = Math.max(width, currRowWidth);
                    height += rowHeight;
                    break;
                }
                //换行计数
                // each line top
                width = Math.max(width, currRowWidth);
                // add to the line's height
                height += rowHeight;
                lineCount++;
                // up to  new lines
                currRowWidth = cWidth;
                rowHeight = cHeight;
            } else {
                currRowWidth += cWidth;
                rowHeight = Math.max(rowHeight, cHeight);
            }
            // return to size to the last line
            if (i == childCount - 1) {
                width = Math.max(width, currRowWidth);
                height += rowHeight;
            }
        }
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? widthSize : width, (modeHeight == MeasureSpec.EXACTLY) ?
                heightSize : height);
    }
}
