/*
 * Offers autocomplete suggestions from two parallel arrays, matching the input against names[i]
 * and carrying codes[i] along in a KeyValue. search rebuilds the suggestions list that getCount,
 * getItem and getView read. It does not notify the adapter, so callers must refresh it themselves.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.KeyValue;
import util.AppUtils;

import com.selmevia.www.R;

import java.util.ArrayList;

public class SuggestAdapter extends ArrayAdapter<KeyValue> {

    public String[] names;
    public String[] codes;

    public ArrayList<KeyValue> suggestions = new ArrayList<>();

    public SuggestAdapter(Context context, String[] names, String[] codes) {
        super(context, R.layout.yp_class_auto_complete_item, R.id.tv_1);
        this.names = names;
        this.codes = codes;
    }

    // 根据输入的文本，查询结果
    public ArrayList<KeyValue> search(String text) {
        ArrayList<KeyValue> list = new ArrayList<>();
        if (AppUtils.isNotBlank(text)) {
            // Plain substring match on each name: with names "Beijing" and "Nanjing", the text
            // "jing" returns both. names must hold no nulls, and codes needs at least as many
            // entries.
            int len = names.length;
            for(int i = 0; i < len; i++) {
                String name = names[i];
                if (name.indexOf(text) != -1) {
                    KeyValue kv = new KeyValue();
                    kv.setKey(name);
                    kv.setValue(codes[i]);
                    list.add(kv);
                }
            }
        }

        // A non-empty result replaces the field, while an empty one clears the current list in
        // place, which also empties a list returned by an earlier call.
        if (list.size() > 0) {
            suggestions = list;
        } else {
            suggestions.clear();
        }
        return suggestions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView name = (TextView)view.findViewById(R.id.tv_1);
        // The row's text is set from the KeyValue key, replacing the toString text that super put
        // in tv_1.
        KeyValue kv = getItem(position);
        name.setText(kv.getKey());

        return view;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public KeyValue getItem(int position) {
        return suggestions.get(position);
    }
}
