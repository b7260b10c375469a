/*
 * Generic RecyclerView adapter that inflates one layout for every row, passes each row's holder
 * and item to a caller-supplied binder, and sends row clicks back to an item-click listener.
 * Binding stores the row position as the root view's tag, and the shared onClick reads that tag to
 * find the item. Click delivery therefore depends on the row having been bound while a binder was
 * set.
 */
package com.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.OnItemClickListener;

public class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener {
    public List<T> data;
    public int layoutId;
    public ItemBinder bindListener;
    public OnItemClickListener<T> itemClickListener;

    public BaseAdapter(List<T> data, @LayoutRes int layoutId, ItemBinder bindListener){
        this.data = data;
        this.layoutId = layoutId;
        this.bindListener = bindListener;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if(bindListener != null){
            bindListener.bindItem(holder, data.get(position));
            View rootView = holder.getRootView();
            // The position tag is what onClick reads later, and it is only set when a binder
            // exists.
            rootView.setTag(position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(layoutId, parent, false);
        // One adapter instance listens to every row and tells the rows apart by the tag set during
        // binding.
        v.setOnClickListener(this);
        return new BaseViewHolder(parent.getContext(), v);
    }

    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // The tag holds the adapter position recorded at bind time, for example 3 for the
            // fourth row, and it indexes data directly.
            Integer pos = (Integer) v.getTag();
            itemClickListener.onItemClick(pos, data.get(pos));
        }
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemBinder<T>{
        void bindItem(BaseViewHolder holder, T t);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return data == null ?  0 : data.size();
    }
}
