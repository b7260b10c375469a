/*
 * Shows the shared FilterOptions2 sort options for the group-buy and flash-sale screens and passes
 * a tapped row on as a code, a label and a position. onAttach chooses the receiver of selections:
 * for ShangouList_Meishi it is that activity's listView field, and for any other host it is the
 * activity itself. onCreateView builds the list and the backdrop tap handler. onItemClick uses the
 * row position as an index into the parallel sortCodes and sortOptions arrays.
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

import com.selmevia.www.R;
import com.selmevia.www.ShangouList;
import com.selmevia.www.ShangouList_Meishi;
import com.selmevia.www.TuangouHome;
import com.selmevia.www.TuangouSearch;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.ShopSortAdapter;

import app.config2.FilterOptions2;

public class FragmentShopSortList_Shangou extends Fragment implements AdapterView.OnItemClickListener {
    public LinearLayout rootLayout;
    public ListView areaListView;
    public ShopSortAdapter areaAdapter;
    /**
     * This is either the host activity or, for ShangouList_Meishi, the object held in its listView
     * field, so that field's type must implement OnShangouSortSelectedListener.
     */
    public OnShangouSortSelectedListener listener;

    public interface OnShangouSortSelectedListener {
        /**
         * sortCode comes from FilterOptions2.sortCodes and sortName from
         * FilterOptions2.sortOptions, both at sortPosition.
         */
        void onSortSelected(String sortCode, String sortName, int sortPosition);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // ShangouList_Meishi is tested first because its selections go to its listView field
            // instead of to the activity.
            if (activity instanceof ShangouList_Meishi) {
                this.listener = ((ShangouList_Meishi) activity).listView;
            } else {
                this.listener = (OnShangouSortSelectedListener) activity;
            }
        } catch (ClassCastException e) {
            // A host that matches neither case leaves listener unchanged, and the cast failure is
            // only printed.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_sort_list_shangou, container, false);

        areaListView = (ListView) rootView.findViewById(R.id.area_list);

        ArrayList<String> dataList = new ArrayList<String>();
        // The list copy keeps the row order of FilterOptions2.sortOptions, so a row position can
        // index the code array directly.
        dataList.addAll(Arrays.asList(FilterOptions2.sortOptions));
        areaAdapter = new ShopSortAdapter(getActivity(), dataList);
        areaListView.setAdapter(areaAdapter);
        areaListView.setOnItemClickListener(this);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A backdrop tap hides the panels (for ShangouList_Meishi through its
                // listView). Unlisted hosts ignore the tap.
                if (getActivity() instanceof TuangouHome) {
                    ((TuangouHome)getActivity()).hideAllPanels();
                } else if (getActivity() instanceof ShangouList) {
                    ((ShangouList)getActivity()).hideAllPanels();
                } else if (getActivity() instanceof ShangouList_Meishi) {
                    ((ShangouList_Meishi)getActivity()).listView.hideAllFilters();
                } else if (getActivity() instanceof TuangouSearch) {
                    ((TuangouSearch)getActivity()).hideAllPanels();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 2, for example, reports sortCodes[2], sortOptions[2] and 2. The code and the label
        // depend only on the position, not on the adapter's contents.
        listener.onSortSelected(FilterOptions2.sortCodes[position],
                FilterOptions2.sortOptions[position],
                position);
    }
}
