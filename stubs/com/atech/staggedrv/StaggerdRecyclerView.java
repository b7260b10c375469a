// Stand-in for StaggedRv's list view (com.atech.staggedrv.StaggerdRecyclerView), which no
// registry here serves: a RecyclerView (recyclerView) laid out as a staggered grid inside a
// SmartRefreshLayout (smartRefreshLayout) that gives it pull-to-refresh and load-more. link,
// addCallbackListener, enableRefresh and smartRefreshLayout are the library's names; the footer,
// scroll and page methods are the app's modified copy's, named for what they do.
package com.atech.staggedrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class StaggerdRecyclerView extends FrameLayout {
	/** The list itself. */
	public final RecyclerView recyclerView;
	/** The pull-to-refresh / load-more frame around the list. */
	public final SmartRefreshLayout smartRefreshLayout;
	private StaggedAdapter<?> adapter;
	private View footer;
	private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			loadFinished();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			loadFinished();
		}
	};

	public StaggerdRecyclerView(Context context) {
		this(context, null);
	}

	public StaggerdRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StaggerdRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		recyclerView = new RecyclerView(context);
		smartRefreshLayout = new SmartRefreshLayout(context);
		smartRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
		smartRefreshLayout.setRefreshContent(recyclerView);
		addView(smartRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Shows the adapter's items in spanCount staggered columns. */
	public void link(StaggedAdapter<?> newAdapter, int spanCount) {
		if (adapter != null) {
			adapter.unregisterAdapterDataObserver(dataObserver);
		}
		adapter = newAdapter;
		adapter.registerAdapterDataObserver(dataObserver);
		adapter.setFooter(footer);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
		recyclerView.setAdapter(adapter);
	}

	/** Hands pull-down to onRefresh and pull-up to onLoadMore. */
	public void addCallbackListener(final RefreshListener listener) {
		smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				listener.onRefresh();
			}
		});
		smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				listener.onLoadMore();
			}
		});
	}

	/** Turns pull-to-refresh on or off. */
	public void enableRefresh(boolean enabled) {
		smartRefreshLayout.setEnableRefresh(enabled);
	}

	/** Removes the footer, as before a first page. */
	public void removeFooterView() {
		setFooterView(null);
	}

	/** Returns the list to its first row. */
	public void scrollToTop() {
		recyclerView.scrollToPosition(0);
	}

	/** Ends the list with the given view (null: no footer), spanning all columns. */
	public void setFooterView(View view) {
		footer = view;
		if (adapter != null) {
			adapter.setFooter(view);
		}
	}

	/** A page of count items has been put into the adapter: the refresh or load ends. */
	public void notifyPageLoaded(int count) {
		loadFinished();
	}

	private void loadFinished() {
		smartRefreshLayout.finishRefresh();
		smartRefreshLayout.finishLoadMore();
	}
}
