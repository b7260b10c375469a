/*
 * Lists the shared sort options from FilterOptions2 and reports a tapped row to the host activity
 * through OnSortSelectedListener. onAttach captures the host as the listener, and onCreateView
 * fills and wires the list. onItemClick then maps the row position to a code and a label through
 * the parallel arrays sortCodes and sortOptions. A tap on the root layout around the list asks the
 * host to close its panels, and the concrete class of the host decides which method is called.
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
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopShoppingHome;
import com.selmevia.www.ShopSpecialList;
import com.selmevia.www.ShopYuleHome;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.ShopClassListAdapter;

import app.config2.FilterOptions2;

public class FragmentShopSortList_New extends Fragment implements AdapterView.OnItemClickListener {
    public LinearLayout rootLayout;
    public ListView areaListView;
    public ShopClassListAdapter areaAdapter;
    public OnSortSelectedListener listener;

    public interface OnSortSelectedListener {
        /**
         * fullName receives sortCodes[position] and shortName receives sortOptions[position], in
         * the order onItemClick passes them.
         */
        void onSortSelected(String fullName, String shortName, int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the ClassCastException is only printed
            // and listener keeps its previous value, which is null on a first attach.
            listener = (OnSortSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_sort_list_new, container, false);

        areaListView = (ListView) rootView.findViewById(R.id.area_list);

        // The option array is copied into a new ArrayList for the adapter, so list positions match
        // the indices of FilterOptions2.sortOptions.
        ArrayList<String> dataList = new ArrayList<String>();
        dataList.addAll(Arrays.asList(FilterOptions2.sortOptions));
        areaAdapter = new ShopClassListAdapter(getActivity(), dataList);
        areaListView.setAdapter(areaAdapter);
        areaListView.setOnItemClickListener(this);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host classes are checked in order. ShopShoppingHome closes through
                // hideAllTabs instead of hideAllFragments, and any host not listed ignores the
                // tap.
                if (getActivity() instanceof ShopList) {
                    ((ShopList)getActivity()).hideAllFragments();
                } else if (getActivity() instanceof ShopMeishiHome) {
                    ((ShopMeishiHome)getActivity()).hideAllFragments();
                } else if (getActivity() instanceof ShopSpecialList) {
                    ((ShopSpecialList)getActivity()).hideAllFragments();
                } else if (getActivity() instanceof ShopYuleHome) {
                    ((ShopYuleHome)getActivity()).hideAllFragments();
                } else if (getActivity() instanceof ShopShoppingHome) {
                    ((ShopShoppingHome)getActivity()).hideAllTabs();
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
        // The position indexes both arrays, so sortCodes needs at least as many entries as
        // sortOptions. For example, tapping row 1 sends sortCodes[1], sortOptions[1] and 1.
        listener.onSortSelected(FilterOptions2.sortCodes[position],
                FilterOptions2.sortOptions[position],
                position);
    }
}
