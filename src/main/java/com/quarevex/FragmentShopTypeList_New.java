/*
 * Builds a two-pane category picker: the left list shows every main category and the right list
 * shows the subtypes of whichever one is selected. Tapping a left row stores its position in
 * NewClass1Adapter, restores the right-hand highlight from the host's current type state, and
 * redraws the left list. The first getItemView call of that redraw refills class2Items and scrolls
 * the right list. Tapping a right row sends the category code, subtype code, both indexes and a
 * display name to the host through NewTypeSelectListener, which onAttach takes from the activity.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.BaseListAdapter;
import app.adapter.ShopTextAdapter;
import app.config2.FilterOptions2;

import com.selmevia.www.MyGoogleMapShop;
import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;
import com.selmevia.www.ShopList;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentShopTypeList_New extends Fragment implements AdapterView.OnItemClickListener {

    public ListView class1List, class2List;
    public NewClass1Adapter class1Adapter;
    public ShopTextAdapter class2Adapter;

    public ArrayList<String> class1Items, class2Items = new ArrayList<>();

    public String[] typeNames;

    public String selectedId = "0";
    public int selectedIndex = 0;

    public NewTypeSelectListener listener;
    public Activity activity;

    public interface NewTypeSelectListener {
        public void onTypeSelected(String categoryID, String subTypeID, int typeIndex, int subTypeIndex, String name);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Left null when the host does not implement NewTypeSelectListener.
            listener = (NewTypeSelectListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the adapter's click handler, which checks the host type and reads its saved
        // selection through this field.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list_shop, container, false);

        class1List = view.findViewById(R.id.list_class1); // 一级分类
        class2List = view.findViewById(R.id.list_class2); // 二级分类

        class1Items = new ArrayList<>();
        // Left rows follow mainCategories one to one, so a left position is used directly as the
        // index into mainCategoryCodes, nameGroups and codeGroups.
        class1Items.addAll(Arrays.asList(FilterOptions2.mainCategories));

        class1Adapter = new NewClass1Adapter(class1Items);
        class1List.setAdapter(class1Adapter);

        // Placeholder only. The first getItemView of class1Adapter runs with firstLoad true and
        // replaces this with allMerchants.
        class2Items.addAll(Arrays.asList(FilterOptions2.nameGroups[0]));

        class2Adapter = new ShopTextAdapter(getActivity(), class2Items);
        class2List.setAdapter(class2Adapter);
        class2List.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no left row chosen yet, index 0 is used, matching the allMerchants list the right
        // pane shows in that state.
        int typeIndex = class1Adapter.selectedPosition;
        if (typeIndex == -1)
            typeIndex = 0;

        int subTypeIndex = position;

        // Example: with left row 3 selected, tapping right row 2 reports mainCategoryCodes[3],
        // codeGroups[3][2], indexes 3 and 2, and the text of right row 2. Row 0 instead takes the
        // main category's own name.
        String name = position == 0 ? FilterOptions2.mainCategories[typeIndex] : class2Items.get(position);

        listener.onTypeSelected(FilterOptions2.mainCategoryCodes[typeIndex], FilterOptions2.codeGroups[typeIndex][subTypeIndex], typeIndex, subTypeIndex, name);

    }

    /**
     * selectedPosition stays -1 until a row is tapped or select() is called. firstLoad makes the
     * next getItemView call rebuild the right-hand list once.
     */
    public class NewClass1Adapter extends BaseListAdapter {
        public int selectedPosition = -1;
        public boolean firstLoad = true;

        public NewClass1Adapter(ArrayList<?> items) {
            super(items);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(getActivity(), R.layout.list_class1_item_shop, null);
            TextView textView1 = convertView.findViewById(R.id.textview_left);
            TextView textView2 = convertView.findViewById(R.id.list_item_textview2);

            textView2.setText(listItems.get(position).toString());

            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row 0 reports the all-categories choice at once, with codes "0" and indexes
                    // 0, before the right list is rebuilt. Every other left row reports nothing
                    // until a subtype is then tapped.
                    selectedPosition = position;
                    if (position == 0) {
                        if (activity instanceof ShopList) {
                            listener.onTypeSelected("0", "0", 0, 0, "全部");
                        } else {
                            listener.onTypeSelected("0", "0", 0, 0, "全部");
                        }
                    }

                    // Keeps the right-hand highlight only when the chosen left row equals the type
                    // the host currently filters by. Any other left row starts with no highlight
                    // (-1).
                    if (activity instanceof MyGoogleMapShop) {
                        if (selectedPosition == ((MyGoogleMapShop) activity).typeIndex) {
                            class2Adapter.selectedIndex = ((MyGoogleMapShop) activity).subTypeIndex;
                        } else {
                            class2Adapter.selectedIndex = -1;
                        }
                    } else if (activity instanceof ShopList) {
                        if (selectedPosition == ShopList.instance.typeIndex) {
                            class2Adapter.selectedIndex = ShopList.instance.subTypeIndex;
                        } else {
                            class2Adapter.selectedIndex = -1;
                        }
                    } else if (activity instanceof ShopFavoriteList) {
                        if (selectedPosition == ShopFavoriteList.instance.typeIndex) {
                            class2Adapter.selectedIndex = ShopFavoriteList.instance.typeSubIndex;
                        } else {
                            class2Adapter.selectedIndex = -1;
                        }
                    }
                    // Arms the one-time rebuild so the redraw below refills the right list for the
                    // new selection.
                    firstLoad = true;
                    notifyDataSetChanged(); //如果不加这一句，分类列表不会刷新跟随变化
                }

            });

            // getItemView runs once per visible row. The flag is cleared at once so that only the
            // first row of a redraw refills class2Items.
            if (firstLoad) {
                firstLoad = false;
                if (selectedPosition == -1) {
                    class2Items.clear();
                    class2Items.addAll(Arrays.asList(FilterOptions2.allMerchants));
                    class2Adapter.notifyDataSetChanged();
                } else {
                    class2Items.clear();
                    class2Items.addAll(Arrays.asList(FilterOptions2.nameGroups[selectedPosition]));
                    class2Adapter.notifyDataSetChanged();
                }
                // Scrolls the right list to the highlight restored in the click handler.
                class2List.setSelection(class2Adapter.selectedIndex);
            }

            // The selected row shows the side marker view and a grey background; every other row
            // hides the marker and is white.
            if (position == selectedPosition) {
                textView1.setVisibility(View.VISIBLE);
                textView2.setBackgroundColor(Color.parseColor("#f4f4f6"));
            } else {
                textView1.setVisibility(View.INVISIBLE);
                textView2.setBackgroundColor(Color.WHITE);
            }

            return convertView;
        }

        /**
         * Lets the host preselect a left row. Passing firstLoad true also refills the right list
         * for that row on the redraw.
         */
        public void select(int index, boolean firstLoad) {
            this.selectedPosition = index;
            this.firstLoad = firstLoad;
            class1List.setSelection(index);
            notifyDataSetChanged();
        }

    }
}
