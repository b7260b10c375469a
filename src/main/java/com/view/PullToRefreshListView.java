/*
 * Adds a pull-down refresh header and scroll reporting to a ListView. init inflates a header,
 * measures it and hides it above the list with a negative top padding equal to its height.
 * onTouchEvent records where a pull starts while the first visible item is 0, moves through pull,
 * release and refreshing states, and sets the header padding from a third of the drag distance.
 * updateHeaderByState applies each state to the header's padding and hint text, and a release past
 * the threshold calls the refresh listener. The caller must then call onRefreshComplete to hide
 * the header again, while the scroll callbacks store the visible range and item-change speed and
 * pass them to an optional OnLoadListener.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevia.www.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public static final String TAG = "PullToRefreshListView";

    // 下拉刷新
    public final static int STATE_PULL_TO_REFRESH = 1;
    // 松开可以进行刷新
    public final static int STATE_RELEASE_TO_REFRESH = 0;
    // 正在刷新
    public final static int STATE_REFRESHING = 2;
    // 原始状态
    public final static int STATE_DONE = 3;
    /**
     * No code in this class assigns this state; while state holds it, drags and releases leave the
     * header as it is and updateHeaderByState changes nothing.
     */
    public final static int STATE_OTHER = 4;

    public LinearLayout headerView;//头部view，整个
    public TextView hintView;

    public LayoutInflater inflater;

    public OnLoadListener loadListener;

    /**
     * Holds one of the STATE_ constants; it starts at STATE_DEFAULT from init and is changed by
     * onTouchEvent and onRefreshComplete.
     */
    public int state;

    /**
     * Set when a drag reaches the release state; updateHeaderByState clears it on the next pull
     * state, and ACTION_UP clears it as well.
     */
    public boolean isBack;

    /**
     * Stays false until setonRefreshListener is called; while it is false, onTouchEvent skips all
     * header handling.
     */
    public boolean refreshEnabled;

    public OnRefreshListener refreshListener;

    /**
     * True once startY holds this gesture's starting y; ACTION_UP resets it so the next gesture
     * records a new start.
     */
    public boolean isRecorded;

    public int headerWidth;
    /**
     * The measured header height; its negative is the padding that hides the header, and a drag of
     * three times this value reaches the release state.
     */
    public int headerHeight;

    public int startY = 0;
    /**
     * Copied from onScroll. Position 0 is the header row, so a pull is recorded only while the
     * header row is first visible.
     */
    public int firstVisibleItem = 0;
    //记录滑动
    public int scrollFirstVisible = 0;
    public int scrollLastVisible = 0;

    /**
     * These three fields remember when the first visible item last changed; scrollSpeed counts
     * such changes per second.
     */
    public int lastFirstVisible = 0;
    public long lastScrollTime = 0;
    public double scrollSpeed = 0;


    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }


    /**
     * 初始化
     */
    public final void init(Context context) {
        setCacheColorHint(0);
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the header has no layout params and measureHeader supplies
        // defaults.
        headerView = (LinearLayout) inflater.inflate(
                R.layout.listview_refresh_header, null);

        hintView = (TextView) headerView.findViewById(R.id.getmore_textview);

        // Measured before it is attached, because getMeasuredHeight would still be 0 at this
        // point.
        measureHeader(headerView);

        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();

        // Moves the content up out of view; for example, a 60 px header gets a top padding of -60.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);

        headerView.invalidate();

        Log.v("size", "width:" + headerWidth + " height:" + headerHeight);

        // Added as a header that cannot be selected and carries no data, so it takes list position
        // 0.
        addHeaderView(headerView, null, false);
        // The list is its own scroll listener; a later outside call to setOnScrollListener would
        // replace it and stop the tracking in onScroll.
        setOnScrollListener(this);

        state = STATE_DEFAULT;

        refreshEnabled = false;
    }

    public static final int STATE_DEFAULT = STATE_DONE;

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * 设置头部view的宽度以及高度
     */
    public final void measureHeader(View view) {
        // Uses the view's own layout params, or MATCH_PARENT width and WRAP_CONTENT height when it
        // has none, as with a view inflated without a parent.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0. A fixed width is kept exactly, while
        // MATCH_PARENT or WRAP_CONTENT lets the content choose the width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is used exactly; MATCH_PARENT (-1), WRAP_CONTENT (-2) or 0
        // become UNSPECIFIED so the content decides.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Receives the reports from onScroll and onScrollStateChanged; each method is called only
     * while a listener is set.
     */
    public interface OnLoadListener {

        void onRangeChanged(int firstVisible, int lastVisible);

        void onFlingSpeed(boolean isFling);

        void onScrollState(int state);

        void onScrollStarted();

        void onBottomReached(boolean isBottom);

        void onScroll(AbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount);

    }
    /**
     * Called through notifyRefresh when a release happens in the release state, at which point
     * state becomes STATE_REFRESHING.
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * 设置是否可以刷新
     */
    public void setonRefreshListener(OnRefreshListener listener) {
        // Setting any listener, null included, also turns on pull handling in onTouchEvent.
        refreshListener = listener;
        refreshEnabled = true;
    }

    /**
     * 设置滚动监听
     */
    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /**
     * 告诉用户正在刷新
     */
    public final void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        // Ends a refresh. STATE_DONE puts back the negative padding, so the header stays fully
        // shown until this is called.
        state = STATE_DONE;
        updateHeaderByState();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        this.firstVisibleItem = firstVisibleItem;

        scrollFirstVisible = firstVisibleItem;
        // For example, first 3 with 5 visible gives 7.
        scrollLastVisible = firstVisibleItem + visibleItemCount - 1;
        // Clamped to the last index. For example, first 8 with 5 visible out of 12 gives 12, which
        // becomes 11. With an empty list it becomes -1.
        if (scrollLastVisible >= totalItemCount) {
            scrollLastVisible = totalItemCount - 1;
        }

        // Only a change of first visible item counts. A 50 ms gap gives 1/50*1000 = 20, and more
        // than 30 changes per second (gaps under about 33 ms) reports a fling. On the first change
        // lastScrollTime is 0, so the gap is huge and the speed is near 0.
        if (lastFirstVisible != firstVisibleItem) {
            long currentScrollTime = System.currentTimeMillis();
            scrollSpeed = 1.0 / (currentScrollTime - lastScrollTime) * 1000.0;
            lastFirstVisible = firstVisibleItem;
            lastScrollTime = currentScrollTime;
            if (scrollSpeed > 30 && loadListener != null)
                loadListener.onFlingSpeed(true);
        }




        if (loadListener != null) {

            loadListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Without a load listener nothing here has any effect, so the method returns early.
        if (loadListener == null) {
            return;
        }
        loadListener.onScrollState(scrollState);

        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // At rest, bottom is reported only when the last position, counted with the
                // header, is visible. The range sent is the one onScroll stored last.
                if (view.getLastVisiblePosition() == view.getCount() - 1){
                    loadListener.onBottomReached(true);
                }
                loadListener.onRangeChanged(scrollFirstVisible, scrollLastVisible);
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                loadListener.onScrollStarted();
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                loadListener.onScrollStarted();
                break;
            // Reached only for a scroll state value other than the three handled above.
            default:
                loadListener.onBottomReached(false);
        }
    }


    /**
     * 在移动的时候对header做出相应的调整
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // With pulling turned off, the event goes straight to ListView.
        if (refreshEnabled) {

            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // A start is recorded only with the header row first visible; otherwise
                    // ACTION_MOVE records it once scrolling reaches the top.
                    if (firstVisibleItem == 0) {
                        if (!isRecorded) {
                            isRecorded = true;
                            startY = (int) ev.getY();
                            Log.v(TAG, "在down时候记录当前位置");
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:


                    // A release short of the threshold snaps back to done, and one past it starts
                    // refreshing and calls the listener. While refreshing or in STATE_OTHER, a
                    // release changes nothing.
                    if (state != STATE_REFRESHING && state != STATE_OTHER) {
                        if (state == STATE_DONE) {
                            // 什么都不做
                        } else if (state == STATE_PULL_TO_REFRESH) {
                            state = STATE_DONE;

                            updateHeaderByState();
                            Log.v(TAG, "由下拉刷新状态，到done状态");
                        } else if (state == STATE_RELEASE_TO_REFRESH) {
                            state = STATE_REFRESHING;


                            updateHeaderByState();
                            notifyRefresh();
                            Log.v(TAG, "由松开刷新状态，到done状态");
                        }
                    }
                    // Cleared on every release so the next gesture records a new startY.
                    isRecorded = false;
                    isBack = false;

                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) ev.getY();

                    // Covers gestures that began mid-list: the start is taken at the first move
                    // seen with the header row at the top.
                    if (!isRecorded && firstVisibleItem == 0) {
                        Log.v(TAG, "在move时候记录下位置");
                        isRecorded = true;
                        startY = tempY;
                    }
                    // The checks run in the order release, pull, done, and the padding blocks use
                    // whichever state is left. For example, a downward move from done enters pull
                    // and gets its padding in the same event.
                    if (state != STATE_REFRESHING && isRecorded && state != STATE_OTHER) {

                        // 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动


                        if (state == STATE_RELEASE_TO_REFRESH) {
                            setSelection(0);
                            // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
                            if (((tempY - startY) / 3 < headerHeight)
                                    && (tempY - startY) > 0) {
                                state = STATE_PULL_TO_REFRESH;

                                updateHeaderByState();
                                Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
                            }
                            // 一下子推到顶了
                            else if (tempY - startY <= 0) {
                                state = STATE_DONE;


                                updateHeaderByState();

                                Log.v(TAG, "由松开刷新状态转变到done状态");
                            }
                        }
                        if (state == STATE_PULL_TO_REFRESH) {
                            setSelection(0);

                            // 下拉到可以进入RELEASE_TO_REFRESH的状态
                            if ((tempY - startY) / 3 >= headerHeight) {
                                // Reached when a third of the drag is at least the header height.
                                // With headerHeight 60, 180 px gives 60 and switches here, while
                                // 179 px gives 59 and stays in pull.
                                state = STATE_RELEASE_TO_REFRESH;
                                isBack = true;


                                updateHeaderByState();
                                Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
                            }
                            // 上推到顶了
                            else if (tempY - startY <= 0) {
                                state = STATE_DONE;

                                updateHeaderByState();

                                Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");

                            }

                        }

                        // 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESh状态

                        if (state == STATE_DONE) {
                            // Any downward drag from done starts a pull; a zero or upward drag
                            // keeps the header hidden.
                            if (tempY - startY > 0) {
                                state = STATE_PULL_TO_REFRESH;

                                updateHeaderByState();

                            }
                        }


                        // 只有另一种的情况就是PULL到RELEASE的状态

                        if (state == STATE_PULL_TO_REFRESH) {
                            // The padding follows a third of the drag: headerHeight 60 with a 90
                            // px drag gives -60 + 30 = -30, so half the header shows.
                            headerView.setPadding(0, -1 * headerHeight
                                    + (tempY - startY) / 3, 0, 0);

                        }
                        if (state == STATE_RELEASE_TO_REFRESH) {
                            // Past the threshold the padding becomes positive; a 240 px drag gives
                            // 80 - 60 = 20 px of space above the header content.
                            headerView.setPadding(0, (tempY - startY) / 3
                                    - headerHeight, 0, 0);
                        }

                    }
                    break;
            }
        }

        // Every event still goes to ListView, so the list keeps scrolling and ListView's result is
        // returned.
        return super.onTouchEvent(ev);
    }

    /**
     * 根据当前的状态改变头部的显示
     */
    public final void updateHeaderByState() {
        // Only the refreshing and done states set padding here; in the pull states onTouchEvent
        // sets it from the drag.
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                hintView.setVisibility(View.VISIBLE);
                hintView.setText("松开刷新...");
                Log.v(TAG, "当前状态，松开刷新");
                break;
            case STATE_PULL_TO_REFRESH:
                hintView.setVisibility(View.VISIBLE);
                // isBack is used up here, so it lasts only from a release state back to the next
                // pull state.
                if (isBack) {
                    isBack = false;

                    hintView.setText("下拉刷新...");


                } else {

                    hintView.setText("下拉刷新...");

                }
                Log.v(TAG, "当前状态，下拉刷新");
                break;

            case STATE_REFRESHING:
                // Padding 0 shows the whole header for as long as the refresh runs.
                headerView.setPadding(0, 0, 0, 0);
                hintView.setText("努力加载中...");
                Log.v(TAG, "当前状态,正在刷新...");
                break;
            case STATE_DONE:
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                hintView.setText("下拉刷新...");

                Log.v(TAG, "当前状态，done");

                break;
        }
    }

}
