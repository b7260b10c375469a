/*
 * Shows a single-column list of subtypes for one shop category and reports the tapped row to the
 * host activity. The host picks the category with setCategory before the view is created.
 * onCreateView fills the list from the matching FilterOptions2 name array. onItemClick maps the
 * same category to a type index and looks up codes and names in FilterOptions2 by that index and
 * the row position. The result reaches the host through MeishiTypeSelectListener, which onAttach
 * takes from the activity itself.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.ShopClassListAdapter;
import app.config2.FilterOptions2;

import com.selmevia.www.R;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopSpecialList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 美食页面下的分类选择框
 */
public class FragmentShopTypeList_Meishi extends Fragment implements AdapterView.OnItemClickListener {

    public ListView typeList;
    /**
     * Set from the host activity in onAttach; it stays null if the activity does not implement
     * MeishiTypeSelectListener.
     */
    public MeishiTypeSelectListener listener;
    public ShopClassListAdapter typeAdapter;
    public LinearLayout rootLayout;
    /**
     * Read in both onCreateView and onItemClick, so it must be set before the view is built.
     * Changing it later alters the codes reported but not the rows already shown.
     */
    public String category = "meishi"; // 默认种类 meishi

    public static final String CATEGORY_MEISHI = "meishi"; //美食
    public static final String CATEGORY_YULE = "yule"; //娱乐
    public static final String CATEGORY_GOUWU = "gouwu"; //购物
    public static final String CATEGORY_LIREN = "liren"; //丽人
    public static final String CATEGORY_JIANSHEN = "jianshen"; //健身

    public interface MeishiTypeSelectListener {

        public void onTypeSelected(String categoryID, String subTypeID, int typeIndex, int subTypeIndex, String name);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MeishiTypeSelectListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop_sort_list_new, container, false);
        typeList = view.findViewById(R.id.area_list); // 一级分类
        ArrayList<String> parentItems = new ArrayList<>();
        // A value matching none of the five constants leaves parentItems empty, so the list shows
        // no rows.
        if (category.equals(CATEGORY_MEISHI)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.foodCategories));
        } else if (category.equals(CATEGORY_YULE)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.entertainmentNames));
        } else if (category.equals(CATEGORY_GOUWU)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.shoppingNames));
        } else if (category.equals(CATEGORY_LIREN)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.beautyNames));
        }else if (category.equals(CATEGORY_JIANSHEN)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.sportsNames));
        }

        typeAdapter = new ShopClassListAdapter(getActivity(), parentItems);

        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(this);

        rootLayout = view.findViewById(R.id.ll_root);
        // Taps on the root layout outside the list ask the host to close its open panels; hosts of
        // any other type ignore the tap.
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ShopMeishiHome) {
                    ((ShopMeishiHome) getActivity()).hideAllFragments();
                } else if (getActivity() instanceof ShopSpecialList) {
                    ((ShopSpecialList) getActivity()).hideAllFragments();
                }
            }

        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Starts at 1, so an unknown category is treated as meishi. Example: category "liren"
        // tapped at row 3 gives typeIndex 4 and reports mainCategoryCodes[4], codeGroups[4][3] and
        // nameGroups[4][3].
        int typeIndex = 1;
        if (category.equals(CATEGORY_MEISHI)) {
            typeIndex = 1;
        } else if (category.equals(CATEGORY_YULE)) {
            typeIndex = 2;
        } else if (category.equals(CATEGORY_GOUWU)) {
            typeIndex = 3;
        } else if (category.equals(CATEGORY_LIREN)) {
            typeIndex = 4;
        } else if (category.equals(CATEGORY_JIANSHEN)) {
            typeIndex = 5;
        }
        if (typeIndex == -1)
            typeIndex = 0;

        int subTypeIndex = position;

        // Row 0 is named after the whole type rather than a subtype. The row position indexes
        // nameGroups and codeGroups directly, so the arrays shown in onCreateView must keep the
        // same order as those groups.
        String name = position == 0 ? FilterOptions2.mainCategories[typeIndex] : FilterOptions2.nameGroups[typeIndex][subTypeIndex];

        listener.onTypeSelected(FilterOptions2.mainCategoryCodes[typeIndex], FilterOptions2.codeGroups[typeIndex][subTypeIndex], typeIndex, subTypeIndex, name);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
