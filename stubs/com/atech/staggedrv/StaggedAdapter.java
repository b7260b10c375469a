// Stand-in for StaggedRv's adapter base (com.atech.staggedrv.StaggedAdapter), which no registry
// here serves. Subclasses make (addViewHolder) and fill (bindView) the item holders; the items live
// in the list datas. The list can end in one footer view, set by StaggerdRecyclerView.setFooterView,
// spanning all columns.
package com.atech.staggedrv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class StaggedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_FOOTER = Integer.MIN_VALUE;

	/** The items shown, in order. */
	public ArrayList<T> datas = new ArrayList<T>();
	protected final Context context;
	private View footer;

	public StaggedAdapter(Context context) {
		this.context = context;
	}

	/** Makes the holder for an item of the given view type. */
	public abstract RecyclerView.ViewHolder addViewHolder(ViewGroup parent, int viewType);

	/** Fills the holder with the item at position. */
	public abstract void bindView(RecyclerView.ViewHolder holder, int position);

	/** Appends a page of items. */
	public void loadMore(List<T> items) {
		int start = datas.size();
		datas.addAll(items);
		notifyItemRangeInserted(start, items.size());
	}

	/** Replaces all items. */
	public void refresh(List<T> items) {
		datas.clear();
		datas.addAll(items);
		notifyDataSetChanged();
	}

	void setFooter(View view) {
		if (footer != view) {
			footer = view;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return datas.size() + (footer == null ? 0 : 1);
	}

	@Override
	public int getItemViewType(int position) {
		return position == datas.size() && footer != null ? TYPE_FOOTER : 0;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			FrameLayout holderView = new FrameLayout(parent.getContext());
			StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setFullSpan(true);
			holderView.setLayoutParams(params);
			return new RecyclerView.ViewHolder(holderView) {
			};
		}
		return addViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == TYPE_FOOTER) {
			FrameLayout holderView = (FrameLayout) holder.itemView;
			if (footer.getParent() != holderView) {
				if (footer.getParent() instanceof ViewGroup) {
					((ViewGroup) footer.getParent()).removeView(footer);
				}
				holderView.removeAllViews();
				holderView.addView(footer);
			}
			return;
		}
		bindView(holder, position);
	}
}
