/*
 * Builds a two-pane type picker: the left list holds main categories one through five and the
 * right list shows the subtypes of the selected one. Left positions are one less than
 * FilterOptions2 indexes, so every array lookup adds 1, while the indexes reported to the host
 * stay zero-based. Tapping a left row stores it in MapClass1Adapter, restores the right-hand
 * highlight from the host's saved type, and redraws; the first getItemView call then refills
 * class2Items. Tapping a right row sends codes, indexes and a name to the host through
 * MapTypeSelectListener.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.adapter.BaseListAdapter;
import app.adapter.FilterTabAdapter;
import app.config2.FilterOptions2;

import com.selmevia.www.MyGoogleMapShop;
import com.selmevia.www.MyGoogleMapShop_Shangou;
import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;
import com.selmevia.www.ShopList;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentShopTypeList_map extends Fragment implements AdapterView.OnItemClickListener {

    public ListView class1List, class2List;
    public MapClass1Adapter class1Adapter;
    public FilterTabAdapter class2Adapter;

    public ArrayList<String> class1Items, class2Items = new ArrayList<>();

    public String[] typeNames;

    public String selectedId = "0";
    public int selectedIndex = 0;

    public MapTypeSelectListener listener;
    public Activity activity;

    public interface MapTypeSelectListener {
        public void onTypeSelected(String categoryID, String subTypeID, int typeIndex, int subTypeIndex, String name);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MapTypeSelectListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before MapClass1Adapter is built, because the adapter's font fields load
        // through this activity when the adapter is constructed in onCreateView.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        System.out.println("print info onCreateView");
        View view = inflater.inflate(R.layout.fragment_category_list_map, container, false);

        class1List = view.findViewById(R.id.list_class1); // 一级分类
        class2List = view.findViewById(R.id.list_class2); // 二级分类

        class1Items = new ArrayList<>();
        // Skips mainCategories[0], so left row 0 is mainCategories[1]. Names containing either of
        // the two checked words are replaced by just that word.
        for (int i = 1; i < 6; i++) {
            String category = FilterOptions2.mainCategories[i];
            if (category.contains("娱乐")) {
                category = "娱乐";
            } else if (category.contains("健身")) {
                category = "健身";
            }
            class1Items.add(category);
        }

        class1Adapter = new MapClass1Adapter(class1Items);
        class1List.setAdapter(class1Adapter);

        // Placeholder only. The first getItemView of class1Adapter runs with firstLoad true and
        // replaces this with foodCategories.
        class2Items.addAll(Arrays.asList(FilterOptions2.nameGroups[0]));

        class2Adapter = new FilterTabAdapter(getActivity(), class2Items);
        class2List.setAdapter(class2Adapter);
        class2List.setOnItemClickListener(this);

        LinearLayout lay = view.findViewById(R.id.class_list_layout);
        // A tap on the layout around the lists closes the host's filter panels:
        // MyGoogleMapShop_Shangou through closeFilterPanels, MyGoogleMapShop through
        // hideAllFragments.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof MyGoogleMapShop_Shangou) {
                    ((MyGoogleMapShop_Shangou) activity).closeFilterPanels();
                } else if (activity instanceof MyGoogleMapShop) {
                    ((MyGoogleMapShop) activity).hideAllFragments();
                }
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 一级列表从 mainCategories[1] 开始，取数组时下标需加 1
        int typeIndex = class1Adapter.selectedPosition;
        // If no left row has been chosen yet, it is treated as left row 0, which is FilterOptions2
        // index 1.
        if (typeIndex == -1)
            typeIndex = 0;

        String name;
        if (position == 0) {
            // Row 0 names the whole category, prefixed with "全部" unless the name already contains
            // it. Example: left row 2 with right row 0 uses mainCategories[3].
            name = FilterOptions2.mainCategories[typeIndex + 1];
            if (name.indexOf("全部") == -1) {
                name = "全部" + name;
            }
        } else {
            name = class2Items.get(position);
        }
        // Example: left row 1 with right row 4 reports mainCategoryCodes[2], codeGroups[2][4],
        // typeIndex 1, subTypeIndex 4 and the text of right row 4.
        listener.onTypeSelected(FilterOptions2.mainCategoryCodes[typeIndex + 1], FilterOptions2.codeGroups[typeIndex + 1][position], typeIndex, position, name);
    }

    public class MapClass1Adapter extends BaseListAdapter {
        public int selectedPosition = -1;
        public boolean firstLoad = true;

        /**
         * Loaded once per adapter from the stored activity; fBold marks the selected row and
         * fRegular the others.
         */
        public Typeface fRegular = ResourcesCompat.getFont(activity, R.font.alibaba_puhuiti_regular);
        public Typeface fBold = ResourcesCompat.getFont(activity, R.font.alibaba_puhuiti_medium);

        public MapClass1Adapter(ArrayList<?> items) {
            super(items);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(getActivity(), R.layout.list_class1_item_shop_map, null);
            TextView textView2 = convertView.findViewById(R.id.list_item_textview2);

            textView2.setText(listItems.get(position).toString());

            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selectedPosition is a left-list position, so it is compared with the host's
                    // typeIndex on the same zero-based scale that onItemClick reports.
                    selectedPosition = position;

                    // Each host type keeps its own saved selection. The right highlight is
                    // restored only when the tapped left row is the host's current type; otherwise
                    // it is cleared to -1.
                    if (activity instanceof MyGoogleMapShop) {
                        if (selectedPosition == ((MyGoogleMapShop) activity).typeIndex) {
                            class2Adapter.selectedPosition = ((MyGoogleMapShop) activity).subTypeIndex;
                        } else {
                            class2Adapter.selectedPosition = -1;
                        }
                    } else if (activity instanceof ShopList) {
                        if (selectedPosition == ShopList.instance.typeIndex) {
                            class2Adapter.selectedPosition = ShopList.instance.subTypeIndex;
                        } else {
                            class2Adapter.selectedPosition = -1;
                        }
                    } else if (activity instanceof ShopFavoriteList) {
                        if (selectedPosition == ShopFavoriteList.instance.typeIndex) {
                            class2Adapter.selectedPosition = ShopFavoriteList.instance.typeSubIndex;
                        } else {
                            class2Adapter.selectedPosition = -1;
                        }
                    } else if (activity instanceof MyGoogleMapShop_Shangou) {
                        if (selectedPosition == MyGoogleMapShop_Shangou.instance.typeIndex) {
                            class2Adapter.selectedPosition = MyGoogleMapShop_Shangou.instance.typeSubIndex;
                        } else {
                            class2Adapter.selectedPosition = -1;
                        }
                    }

                    // Arms the one-time refill so the redraw below loads the right list for the
                    // new left row.
                    firstLoad = true;
                    notifyDataSetChanged(); //如果不加这一句，分类列表不会刷新跟随变化
                }
            });

            // Only the first row drawn after arming refills class2Items; the flag is cleared at
            // once so later rows of the same pass skip it. With no selection the right pane shows
            // foodCategories; otherwise it shows nameGroups at the left position plus 1.
            if (firstLoad) {
                firstLoad = false;
                if (selectedPosition == -1) {
                    class2Items.clear();
                    class2Items.addAll(Arrays.asList(FilterOptions2.foodCategories));
                    class2Adapter.notifyDataSetChanged();
                } else {
                    class2Items.clear();
                    class2Items.addAll(Arrays.asList(FilterOptions2.nameGroups[selectedPosition + 1]));
                    class2Adapter.notifyDataSetChanged();
                }

                // A missing highlight (-1) scrolls the right list to the top instead.
                int index = class2Adapter.selectedPosition;
                if (index == -1) {
                    class2List.setSelection(0);
                } else {
                    class2List.setSelection(index);
                }
            }

            // The selected row gets a white background, the accent text colour and the bold font;
            // other rows are transparent with dark grey text in the regular font.
            if (position == selectedPosition) {
                textView2.setBackgroundColor(Color.WHITE);
                textView2.setTextColor(0xfffd8023);
                textView2.setTypeface(fBold);
            } else {
                textView2.setBackgroundColor(Color.parseColor("#00000000"));
                textView2.setTextColor(0xff333333);
                textView2.setTypeface(fRegular);
            }
            return convertView;
        }

        /**
         * Lets the host preselect a left row by its zero-based position. Passing firstLoad true
         * also refills the right list on the next redraw.
         */
        public void select(int index, boolean firstLoad) {
            this.selectedPosition = index;
            this.firstLoad = firstLoad;
            class1List.setSelection(index);
            notifyDataSetChanged();
        }

    }
}
