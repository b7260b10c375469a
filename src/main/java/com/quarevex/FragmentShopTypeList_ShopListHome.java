/*
 * Lists the subtypes of one shop category and passes the tapped row's codes, indexes and name to
 * the host activity through ShopListHomeTypeSelectListener. The category chosen with setCategory
 * decides both the name array shown in onCreateView and the type index that onItemClick uses to
 * look up FilterOptions2 codes, so it has to be set before the view is created. A tap on the
 * surrounding layout closes the host's filter panels for the four host types it recognises.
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

import app.adapter.ClassListAdapter;
import app.config2.FilterOptions2;

import com.selmevia.www.R;
import com.selmevia.www.ShopListHome;
import com.selmevia.www.ShopListHome_New;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopSpecialList;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentShopTypeList_ShopListHome extends Fragment implements AdapterView.OnItemClickListener {

    public ListView typeList;
    /**
     * Taken from the activity in onAttach; null when the activity does not implement the
     * interface.
     */
    public ShopListHomeTypeSelectListener listener;
    public ClassListAdapter typeAdapter;
    public LinearLayout rootLayout;
    public String category = "meishi"; // 默认种类

    public static final String CATEGORY_MEISHI = "meishi"; // 美食
    public static final String CATEGORY_YULE = "yule"; // 娱乐
    public static final String CATEGORY_GOUWU = "gouwu"; // 购物
    public static final String CATEGORY_LIREN = "liren"; // 丽人
    public static final String CATEGORY_JIANSHEN = "jianshen"; // 健身

    public interface ShopListHomeTypeSelectListener {
        public void onTypeSelected(String categoryID, String subTypeID, int typeIndex, int subTypeIndex, String name);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (ShopListHomeTypeSelectListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop_sort_list_new, container, false);
        typeList = view.findViewById(R.id.area_list); // 一级分类
        // A category other than the five constants produces an empty list.
        ArrayList<String> parentItems = new ArrayList<>();
        if (category.equals(CATEGORY_MEISHI)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.foodCategories));
        } else if (category.equals(CATEGORY_YULE)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.entertainmentNames));
        } else if (category.equals(CATEGORY_GOUWU)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.shoppingNames));
        } else if (category.equals(CATEGORY_LIREN)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.beautyNames));
        } else if (category.equals(CATEGORY_JIANSHEN)) {
            parentItems.addAll(Arrays.asList(FilterOptions2.sportsNames));
        }

        typeAdapter = new ClassListAdapter(getActivity(), parentItems);

        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(this);

        rootLayout = view.findViewById(R.id.ll_root);
        // Each recognised host closes its panels through its own method: ShopListHome uses
        // hideAllFilterFragments, and the others use hideAllFragments.
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ShopMeishiHome) {
                    ((ShopMeishiHome) getActivity()).hideAllFragments();
                } else if (getActivity() instanceof ShopSpecialList) {
                    ((ShopSpecialList) getActivity()).hideAllFragments();
                } else if (getActivity() instanceof ShopListHome) {
                    ((ShopListHome) getActivity()).hideAllFilterFragments();
                } else if (getActivity() instanceof ShopListHome_New) {
                    ((ShopListHome_New) getActivity()).hideAllFragments();
                }
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An unmatched category keeps the default of 1, the meishi index. Example: category
        // "gouwu" and row 4 yield typeIndex 3, code mainCategoryCodes[3], subtype code
        // codeGroups[3][4] and name nameGroups[3][4].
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

        // Row 0 stands for the whole type and takes its name from mainCategories. The row position
        // is the subtype index, so the arrays shown in onCreateView must list rows in the same
        // order as nameGroups and codeGroups for that type.
        String name = position == 0 ? FilterOptions2.mainCategories[typeIndex] : FilterOptions2.nameGroups[typeIndex][subTypeIndex];

        listener.onTypeSelected(FilterOptions2.mainCategoryCodes[typeIndex], FilterOptions2.codeGroups[typeIndex][subTypeIndex], typeIndex, subTypeIndex, name);
    }

    /**
     * Only stores the value; call it before onCreateView, since the list is filled only there.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
