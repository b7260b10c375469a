/*
 * Shows a two-pane category picker: a left list of the five category groups and a right list that
 * flattens every group into one header row followed by its subcategory rows. buildItems fills the
 * shared items list and sectionStarts, and it must run before the adapters are created in
 * onCreateView. Tapping a left row jumps the right list to that group's header. Scrolling the
 * right list highlights the group of its top row on the left, and syncEnabled skips that sync once
 * after a jump. Tapping a subcategory row reports it to the host activity through
 * CategoryPickListener.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.selmevia.www.R;

import app.adapter.BaseListAdapter;
import app.config2.YellowPageData;
import app.model.BaseRecord;
import app.model.RetryConfig;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

import listener.InfiniteScrollListener;

/**
 * Two-level category picker: category groups on the left, their
 * subcategories on the right.
 */
public class FragmentCategoryList_New extends Fragment implements
        AdapterView.OnItemClickListener {
    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;

    /**
     * Fonts loaded in onCreateView; both adapters switch between them, using medium weight for the
     * selected row and regular for the rest.
     */
    public Typeface mediumFont;
    public Typeface regularFont;
    /**
     * Captured in onCreateView and used by RightClassAdapter to inflate its rows.
     */
    public Activity hostActivity;

    /**
     * All categories
     */
    public static String[] categoryNames = {
            "房屋信息", "物品买卖", "汽车相关", "工作招聘", "其他分类" };
    /**
     * Copy of categoryNames that backs the left list; a row's position here is the group index
     * used into classColors.
     */
    public ArrayList<String> classNames;
    public ArrayList<String> leftItems = new ArrayList<String>();
    public LeftClassAdapter leftAdapter;
    public RightClassAdapter rightAdapter;
    public String selectedCode = "0";

    public ListView leftList;
    public ListView rightList;
    /**
     * Pixel margins converted from dp in onCreateView and applied to subcategory rows in
     * RightClassAdapter.getView; they stay zero until onCreateView runs.
     */
    public int marginLeft = 0;
    public int marginTop = 0;
    public int marginTopSmall = 0;
    public int marginRight = 0;
    public int marginBottomLarge = 0;
    public int marginBottomSmall = 0;
    /**
     * Icons
     */
    public int[] classIcons = new int[] { R.drawable.person_list_house_icon,
            R.drawable.person_list_ershou_icon, R.drawable.person_list_car_icon,
            R.drawable.person_list_job_icon, R.drawable.person_list_other_icon };
    /**
     * Background
     */
    public int[] classBackgrounds = new int[] { R.drawable.person_list_house_bg,
            R.drawable.person_list_ershou_bg, R.drawable.person_list_car_bg,
            R.drawable.person_list_job_bg, R.drawable.person_list_other_bg };
    /**
     * Text color
     */
    public int[] classColors = new int[] { 0xFFFC7F27, 0xFF449AF6, 0xFF26C7AD,
            0xFFFCB823, 0xFF333333 };
    /**
     * Flattened right-list rows built by buildItems. The same list object is handed to
     * RightClassAdapter, so clearing or refilling it here changes what the adapter shows.
     */
    public ArrayList<RetryConfig> items = new ArrayList<RetryConfig>();
    /**
     * sectionStarts[i] is the position in items of group i's header row; tapping a left row uses
     * it to jump the right list.
     */
    public int[] sectionStarts;
    /**
     * Cleared when a left row is tapped, so the programmatic scroll that follows doesn't push a
     * selection back to the left list. The next onScrolled call skips the sync and sets the flag
     * again.
     */
    public boolean syncEnabled = true;
    /**
     * Host activity cast in onAttach; it stays null if the activity doesn't implement the
     * interface.
     */
    public CategoryPickListener pickListener;

    public interface CategoryPickListener {
        /**
         * Called when the user selected a subcategory
         */
        public void onCategoryPicked(String code, String name, int scopeIndex,
                                     int position, String title);
    }

    /**
     * Ties the fragment to a host that implements CategoryPickListener; a failed cast is only
     * printed and pickListener is left unset.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // make sure the activity implements our listener
        try {
            pickListener = (CategoryPickListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rows are built before the right adapter is created over the same list, so the first
        // layout already has every header and subcategory.
        buildItems();
        hostActivity = getActivity();
        regularFont = ResourcesCompat.getFont(hostActivity,
                R.font.alibaba_puhuiti_regular);
        mediumFont = ResourcesCompat.getFont(hostActivity,
                R.font.alibaba_puhuiti_medium);
        // In dp: left 15, top 15, small top 10, right 10, large bottom 6, small bottom 5, each
        // converted to pixels for the current display density.
        marginLeft = DisplayUtils.dpToPx(hostActivity, 15.0F);
        marginTop = DisplayUtils.dpToPx(hostActivity, 15.0F);
        marginTopSmall = DisplayUtils.dpToPx(hostActivity, 10.0F);
        marginRight = DisplayUtils.dpToPx(hostActivity, 10.0F);
        marginBottomLarge = DisplayUtils.dpToPx(hostActivity, 6.0F);
        marginBottomSmall = DisplayUtils.dpToPx(hostActivity, 5.0F);

        View v = inflater.inflate(R.layout.fragment_category_list_new,
                container, false);
        leftList = (ListView) v.findViewById(R.id.list_class1);
        rightList = (ListView) v.findViewById(R.id.list_class2);

        // The left list shows the group names in categoryNames order, which is the same order
        // buildItems uses for the header rows.
        classNames = new ArrayList<String>();
        classNames.addAll(Arrays.asList(categoryNames));
        leftAdapter = new LeftClassAdapter(classNames);
        leftList.setAdapter(leftAdapter);

        leftItems.addAll(Arrays.asList(YellowPageData.categoryNameGroups[INDEX_ZERO]));

        // Wraps the list that buildItems filled; the constructor keeps the reference rather than
        // copying it.
        rightAdapter = new RightClassAdapter(items);
        rightList.setAdapter(rightAdapter);
        rightList.setOnItemClickListener(this);
        // Scroll callbacks reach ScrollSyncListener through InfiniteScrollListener, which keeps
        // the left selection in step with the right list.
        rightList.setOnScrollListener(new InfiniteScrollListener(new ScrollSyncListener()));
        return v;
    }

    // AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int viewType;
        String name = "";
        String code = "";
        String title = "";
        int size = 0;
        int index = 0;

        RetryConfig item = this.items.get(position);
        title = item.getTitle();
        viewType = item.getViewType();
        // Only subcategory rows (VIEW_TYPE_TWO) report a pick; taps on group header rows do
        // nothing.
        if (viewType == RightClassAdapter.VIEW_TYPE_TWO) {
            name = item.getName();
            code = item.getCode();
            size = item.getSize();
            index = item.getIndex();
            // Passes the row's name, code, size, index and title, in that order, as copied from
            // its source record by buildItems.
            pickListener.onCategoryPicked(name, code, size, index, title);
        }
    }

    /**
     * Only onScrolled acts; the other callbacks are empty.
     */
    public class ScrollSyncListener implements InfiniteScrollListener.ScrollCallback {
        @Override
        public void onScrollStarted() { }

        @Override
        public void onScroll(int firstVisible, int visibleCount) { }

        @Override
        public void onScrolled() {
            // Reads the row at the top of the right list and selects the left row whose index is
            // that row's size. For a header row, size is its group index. Example: group 0 has
            // three subcategories, so group 1's header sits at row 4. Scrolling so row 4 is on top
            // selects left row 1. For subcategory rows, size is whatever getSize returned for the
            // source record.
            if (syncEnabled) {
                int topItem = rightList.getFirstVisiblePosition();
                int size;
                RetryConfig item;
                item = items.get(topItem);
                size = item.getSize();
                leftAdapter.setSelectedPosition(size);
            } else {
                // A scroll that follows a left-row tap is not synced back; resetting the flag lets
                // later scrolls sync again.
                syncEnabled = true;
            }
        }

        @Override
        public void onScrollStateChanged(int scrollState) { }

        @Override
        public void onReachBottom(boolean touching) { }

        @Override
        public void onFlingChanged(boolean flinging) { }
    }

    /**
     * Flattens YellowPageData.buildCategoryItems into items. For each group i, it adds a
     * VIEW_TYPE_ONE header (size i, title categoryNames[i]), then one VIEW_TYPE_TWO row per record
     * with the record's fields copied. The number of groups must not exceed categoryNames.length,
     * or categoryNames[i] throws. row tracks list positions, so sectionStarts[i] is the header's
     * index. Example: with groups of 3 and 2 records, the headers sit at 0 and 4 and items holds 7
     * rows.
     */
    public final void buildItems() {
        // Clearing first keeps a repeated call from appending duplicate rows.
        items.clear();
        BaseRecord[][] levelThrees = YellowPageData.buildCategoryItems();
        int sections = levelThrees.length;
        sectionStarts = new int[sections];
        int row = 0;
        int i = 0;
        int size = levelThrees.length;
        int subSize;

        for (i = 0; i < size; i++) {

            RetryConfig config = new RetryConfig();
            config.setTitle(categoryNames[i]);
            config.setViewType(RightClassAdapter.VIEW_TYPE_ONE);
            config.setSize(i);

            items.add(config);
            sectionStarts[i] = row;
            subSize = levelThrees[i].length;
            for (int j = 0; j < subSize; j++) {
                BaseRecord item = levelThrees[i][j];
                config = new RetryConfig();
                config.setTitle(item.getTitle());
                config.setName(item.getName());
                config.setCode(item.getCode());
                config.setSize(item.getSize());
                config.setIndex(item.getIndex());
                config.setViewType(RightClassAdapter.VIEW_TYPE_TWO);
                // A group with one record gets both first and last set, which RightClassAdapter
                // uses to choose the margins.
                if (j == 0) {
                    config.setFirst(true);
                }
                if (j == subSize - 1) {
                    config.setLast(true);
                }

                items.add(config);
                row++;
            }
            // the section header row is counted here
            row++;
        }

    }

    /**
     * 左边Adapter
     */
    public class LeftClassAdapter extends BaseListAdapter {
        /**
         * -1 means no left row is highlighted until the first tap or synced scroll.
         */
        public int selectedPosition = -1;

        public LeftClassAdapter(ArrayList<?> list) {
            super(list);
        }

        /**
         * Inflates a fresh row on every call instead of reusing convertView, so click listeners
         * and styles never carry over between positions. The selected row shows the textview_left
         * indicator in its group color, a white background and the medium font. Other rows hide
         * the indicator on a light grey background with the regular font; INVISIBLE keeps the
         * indicator's space, so the text doesn't shift.
         */
        @Override
        @SuppressLint("ViewHolder")
        public View getItemView(final int position, View convertView,
                                ViewGroup parent) {
            View view = View.inflate(getActivity(),
                    R.layout.list_class1_item_new, null);

            TextView tv = (TextView) view.findViewById(R.id.textview_left);

            TextView textName = (TextView) view
                    .findViewById(R.id.list_item_textview2);
            textName.setText(this.listItems.get(position).toString());

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Order matters: syncEnabled is cleared before setSelection, so the scroll
                    // callback that follows doesn't overwrite the selection made here.
                    syncEnabled = false;
                    rightList.setSelection(sectionStarts[position]);
                    selectedPosition = position;
                    LeftClassAdapter.this.notifyDataSetChanged();
                }
            });

            if (position == this.selectedPosition) {

                tv.setVisibility(View.VISIBLE);
                // classColors is indexed by list position, so it needs an entry for every left
                // row; both it and categoryNames hold five.
                tv.setBackgroundColor(classColors[position]);
                view.setBackgroundColor(Color.WHITE);
                textName.setTypeface(mediumFont);

            } else {

                tv.setVisibility(View.INVISIBLE);
                view.setBackgroundColor(Color.parseColor("#F2F2F2"));
                textName.setTypeface(regularFont);

            }

            return view;
        }

        /**
         * Called by the scroll sync: it redraws the highlight and also scrolls the left list so
         * the selected group is visible.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            this.notifyDataSetChanged();
            leftList.setSelection(position);
        }
    }

    /**
     * 右边Adapter
     */
    public class RightClassAdapter extends BaseAdapter {
        /**
         * ListView requires view types to run from 0 to VIEW_TYPE_COUNT - 1; these values are also
         * the ones buildItems stores in each row.
         */
        private static final int VIEW_TYPE_COUNT = 2;
        private static final int VIEW_TYPE_ONE = 0;
        private static final int VIEW_TYPE_TWO = 1;
        public ArrayList<RetryConfig> items;
        private ArrayList<TextView> views = new ArrayList<TextView>();
        /**
         * Position of the highlighted subcategory row. When any group exists, position 0 is a
         * header row, so no subcategory is highlighted at first.
         */
        public int selectedPosition = 0;

        /**
         * Sets selectedPosition to the given list position and scrolls there, clearing syncEnabled
         * first as a left-row tap does.
         */
        public void scrollToSection(int section) {
            syncEnabled = false;
            selectedPosition = section;
            notifyDataSetChanged();
            rightList.setSelection(section);
        }

        public RightClassAdapter(ArrayList<RetryConfig> list) {
            super();
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        /**
         * Returns the type stored by buildItems, so ListView only passes getView a convertView of
         * the same type; this is what makes the holder casts below hold.
         */
        @Override
        public int getItemViewType(int position) {
            RetryConfig item;
            item = items.get(position);
            return item.getViewType();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view;
            int type;
            RetryConfig item;

            item = items.get(position);
            type = item.getViewType();

            if (type == VIEW_TYPE_TWO) {
                ClassTwoHolder holder;

                if (convertView == null) {
                    holder = new ClassTwoHolder();
                    view = View.inflate(hostActivity,
                            R.layout.person_class_two, null);
                    holder.titleView = view.findViewById(R.id.tv_title);
                    holder.titleLayout= view.findViewById(R.id.rl_title);
                    holder.lineView = view.findViewById(R.id.tv_line);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ClassTwoHolder) view.getTag();
                }
                holder.titleView.setText(item.getTitle());
                // The selected subcategory takes its group color, indexed by the row's size, and
                // the medium font. Every other row is reset to dark grey and the regular font, so
                // recycled views don't keep a highlight.
                if(position == selectedPosition){
                    holder.titleView.setTextColor(classColors[item.getSize()]);
                    holder.titleView.setTypeface(mediumFont);
                }else{
                    holder.titleView.setTextColor(0xFF333333);
                    holder.titleView.setTypeface(regularFont);
                }

                boolean isFirst = item.isFirst();

                boolean isLast = item.isLast();
                // setMargins takes left, top, right, bottom: left 15dp and right 15dp. The top is
                // 6dp for a group's first row and 10dp otherwise; the bottom is 5dp for its last
                // row and 10dp otherwise. A single-row group gets 6dp top and 5dp bottom. Every
                // branch sets all four margins, so recycled views are fully reset.
                LinearLayout.LayoutParams linearParams= (LinearLayout.LayoutParams)holder.titleLayout.getLayoutParams();
                if(isFirst && isLast){
                    linearParams.setMargins(marginLeft,marginBottomLarge,marginTop,marginBottomSmall);
                }else if(isFirst){
                    linearParams.setMargins(marginLeft,marginBottomLarge,marginTop,marginRight);
                }else if(isLast){
                    linearParams.setMargins(marginLeft,marginTopSmall,marginTop,marginBottomSmall);
                }else{
                    linearParams.setMargins(marginLeft,marginTopSmall,marginTop,marginRight);
                }
                holder.titleLayout.setLayoutParams(linearParams);

                // The divider is hidden under each group's last row and shown under all others.
                if(isLast){
                    holder.lineView.setVisibility(View.GONE);
                }else{
                    holder.lineView.setVisibility(View.VISIBLE);
                }

            } else if (type == VIEW_TYPE_ONE) {
                ClassOneHolder holder;
                int size;

                if (convertView == null) {
                    view = View.inflate(hostActivity,
                            R.layout.person_class_one, null);
                    holder = new ClassOneHolder();
                    holder.titleView = view.findViewById(R.id.tv_title);
                    holder.iconView = view.findViewById(R.id.img_icon);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ClassOneHolder) view.getTag();
                }
                // A header's size is its group index. It picks the name, background, text color
                // and icon from four parallel five-entry arrays.
                size = item.getSize();
                holder.titleView.setText(categoryNames[size]);
                holder.titleView.setBackgroundResource(classBackgrounds[size]);
                holder.titleView.setTextColor(classColors[size]);
                holder.iconView.setBackgroundResource(classIcons[size]);

            } else {
                view = convertView;
            }
            return view;
        }

        /**
         * Child views cached in the row's tag, so recycled rows skip findViewById.
         */
        public class ClassOneHolder {
            public TextView titleView;
            public ImageView iconView;
        }

        public class ClassTwoHolder {
            public TextView titleView;
            public TextView lineView;
            public RelativeLayout titleLayout;

        }
    }
}
