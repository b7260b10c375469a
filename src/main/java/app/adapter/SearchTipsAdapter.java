/*
 * Suggests search tips as the user types. A Filter picks entries from the full tip list whose
 * keyword list matches the typed text, and the adapter shows that filtered list with a "search"
 * row on top. Tapping a row runs the search, opens a category list for person or yellowpage tips
 * after resetting the shared FilterState, or opens an ad. The full list is held by reference and
 * only read. filteredItems starts empty, so nothing shows before the first filter result.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.entitynew.SearchTipsItem;
import com.selmevia.www.PersonList;
import com.selmevia.www.R;
import com.selmevia.www.SearchAct;
import com.selmevia.www.YellowpageList;
import app.common.FilterState;
import util.AppUtils;

import java.util.ArrayList;

public class SearchTipsAdapter extends BaseAdapter  implements Filterable {
    private ArrayList<SearchTipsItem> filteredItems = new ArrayList<SearchTipsItem>();
    private ArrayList<SearchTipsItem> allItems ;
    private Context context;
    private SearchFilter filter;
    private OnResultCountListener countListener;

    public SearchTipsAdapter(Context context, ArrayList<SearchTipsItem> items) {
        this.context = context;
        this.allItems = items;
    }
    @Override
    public Filter getFilter() {
        // The filter is created once, with the listener held at that moment. setCountListener must
        // therefore be called before the first getFilter, or the filter keeps the earlier,
        // possibly null, listener.
        if(filter==null) {
            filter = new SearchFilter(this.countListener);
        }
        return filter;
    }


    private class SearchFilter extends android.widget.Filter {

        private OnResultCountListener listener;

        public SearchFilter() {

        }

        private SearchFilter(OnResultCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            ArrayList<SearchTipsItem> list = new ArrayList<SearchTipsItem>();

            String searchWord = constraint.toString().trim();
            try {
                if (AppUtils.isNotBlank(searchWord)) {

                    // An entry matches when the lowercased query contains one of its keywords, not
                    // the other way round. For example, query "beijing" matches an entry with
                    // keyword "bei", but query "be" does not. Keywords are compared as stored, so
                    // one with uppercase letters cannot match.
                    String lowerWord = searchWord.toLowerCase();

                    for (int i = 0; i < allItems.size(); i++) {
                        SearchTipsItem tipsItem = allItems.get(i);
                        ArrayList<String> pinyiAhanzi = tipsItem.getPinyiAhanzi();

                        if (AppUtils.isListNotEmpty(pinyiAhanzi)) {
                            for (int j = 0; j < pinyiAhanzi.size(); j++) {
                                String piny = pinyiAhanzi.get(j);
                                if (lowerWord.contains(piny)) {
                                    list.add(tipsItem);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the scan but keeps the matches found so far.
                e.printStackTrace();
            }
            // The typed word, trimmed but not lowercased, is put first as a "search" row. Any
            // non-blank query therefore yields at least one result, and a blank query yields none.
            if (AppUtils.isNotBlank(searchWord)) {
                SearchTipsItem sitem = new SearchTipsItem();
                sitem.setType("search");
                sitem.setTitle(searchWord);
                list.add(0, sitem);
            }
            results.values = list;
            results.count = list.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread and swaps in the new list whole instead of editing the one
            // getView reads.
            filteredItems = (ArrayList<SearchTipsItem>) results.values;

            if (listener != null) {
                // The count includes the "search" row.
                listener.onResultCount(results.count);
            }

            // A count of zero happens only for a blank query; invalidating then clears the shown
            // list.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public void setCountListener(OnResultCountListener countListener) {
        this.countListener = countListener;
    }

    //统计数量
    public interface OnResultCountListener {
        public void onResultCount(int count);
    }
    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are recycled through the holder kept in the tag, so the text and the divider
        // visibility are both set on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.search_tips_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.lineView = (TextView) convertView.findViewById(R.id.tv_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SearchTipsItem item = filteredItems.get(position);
        final String type = item.getType();
        final String title = item.getTitle();

        String showText = title;
        // A "search" row shows the query inside a prefix; other types show the title unchanged.
        if (type.equals("search")) {
            showText = "搜索 \"" + title + "\"";
        }

        holder.titleView.setText(showText);

        if (position == filteredItems.size() - 1) {  // 最后一条隐藏分割线
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host is SearchAct, the tips list is hidden on every tap, whatever the
                // row type.
                if (context instanceof SearchAct) {
                    ((SearchAct) context).tipsListView.setVisibility(View.GONE);
                }
                if (type.equals("search")) {
                    if (context instanceof SearchAct) {
                        ((SearchAct) context).setKeywordAndSearch(item.getTitle());
                    }
                } else if (type.equals("person")) {
                    // FilterState is static. reset clears earlier values before pid and sid are
                    // stored as the category id and name.
                    FilterState.reset();
                    FilterState.categoryId = item.getPid();
                    FilterState.categoryName = item.getSid();
                    Intent intent = new Intent();
                    intent.setClass(context, PersonList.class);
                    intent.putExtra("from", "tab_home");
                    intent.putExtra("isPush", false);
                    context.startActivity(intent);
                } else if (type.equals("yellowpage")) {
                    FilterState.reset();
                    FilterState.categoryId = item.getPid();
                    FilterState.categoryName = item.getSid();
                    Intent intent = new Intent();
                    intent.setClass(context, YellowpageList.class);
                    intent.putExtra("from", "tab_home");
                    intent.putExtra("isPush", false);
                    context.startActivity(intent);
                } else if (type.equals("ads")) {

                    String text = item.getUrl();
                    String adType = "";
                    String adUrl;
                    // A url of "a|b" gives adType "a", adUrl "b" and empty text. Without "|" the
                    // whole string is passed as text. Only the first two parts are used, and a
                    // value ending in "|" gives an empty adUrl.
                    if (text.indexOf("|") != -1) {  // type|url
                        String[] temps = text.split("\\|", -1);
                        adType = temps[0];
                        adUrl = temps[1];
                        text = "";
                    } else {  // url
                        adUrl = "";
                    }

                    AppUtils.openAd(context, adType, adUrl, text);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {

        TextView titleView;
        TextView lineView;
    }
}
