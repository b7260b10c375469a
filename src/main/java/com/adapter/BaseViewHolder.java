/*
 * Row holder that wraps an item's root view and caches child lookups by id in a SparseArray.
 * Because of the cache, repeated binds of a recycled row call findViewById once per id. The static
 * create and of factories build holders from a layout id or from an existing view. The setter
 * helpers all go through the cached findView.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("unchecked")
public class BaseViewHolder extends RecyclerView.ViewHolder {
	public View rootView;
	public SparseArray<View> views;
	public Context context;
	public BaseViewHolder(Context context, View v) {
		super(v);
		this.context = context;
		this.views = new SparseArray<>();
		rootView = v;
	}

	public static BaseViewHolder create(Context context, ViewGroup parent, @LayoutRes int layoutId){
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layoutId, parent, false);
		return new BaseViewHolder(context, v);
	}

	public static BaseViewHolder of(Context context, View v){
		return new BaseViewHolder(context, v);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(@IdRes int id){
		// A null from the cache counts as a miss, so an id that is absent from the layout is
		// searched for again on every call.
		View cache = views.get(id);
		if(cache == null){
			cache = rootView.findViewById(id);
			views.put(id, cache);
		}
		return (T) cache;
	}

	public void setViewBackground(@IdRes int id, String color){
		// Color.parseColor accepts strings such as "#FF0000". A string it cannot parse makes it
		// throw IllegalArgumentException.
		findView(id).setBackgroundColor(Color.parseColor(color));
	}

	public View setText(@IdRes int id, String text){
		View v = findView(id);
		// Only a TextView or a subclass such as Button can take text. Any other view type is
		// rejected with a ClassCastException.
		if(v instanceof TextView){
			((TextView) v).setText(text);
		}else{
			throw new ClassCastException("you need give me TextView!");
		}
		return v;
	}

	public View setVisible(@IdRes int id, boolean visible){
		View v = findView(id);
		// Hiding uses GONE, so the view also gives up its layout space and leaves no blank gap.
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
		return v;
	}

	public View showView(@IdRes int id){
		return setVisible(id, true);
	}

	public View getRootView(){
		return this.rootView;
	}
}
