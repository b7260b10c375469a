/*
 * Shows a list of strings in a RecyclerView, one item_list row per string, with the text placed in
 * the row's content TextView. The inflater is built once from the constructor's context and reused
 * for every row.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmevia.www.R;

import java.util.List;

public class RecyclerViewAdapter  extends RecyclerView.Adapter<RecyclerViewAdapter.TextViewHolder> {

    public List<String> items;
    public Context context;
    public LayoutInflater inflater;

    public RecyclerViewAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        String string = items.get(position);
        holder.textView.setText(string); // 绑定数据
    }


    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_list, parent, false);
        TextViewHolder textViewHolder = new TextViewHolder(view);
        return textViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder, which reads items without a check, is
        // never reached in that case.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the content TextView, looked up once per inflated row, so binding does not search the
     * view tree each time.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;


        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.content);

        }

    }
}
