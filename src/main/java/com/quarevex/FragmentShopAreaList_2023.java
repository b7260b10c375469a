/*
 * Shows a single list of district names and reports a tapped row to the host activity through
 * OnAreaSelectedListener. onAttach takes the listener from the host, and onCreate caches the
 * activity. onCreateView builds subAreas and binds it to a ShopTextAdapter, which must happen
 * before any tap arrives.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.ShopTextAdapter;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;

public class FragmentShopAreaList_2023 extends Fragment implements AdapterView.OnItemClickListener {
    public ShopTextAdapter subAdapter;
    public OnAreaSelectedListener listener;

    public ArrayList<String> subAreas;

    public ListView subAreaList;

    public Activity activity;



    public FragmentShopAreaList_2023() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement OnAreaSelectedListener, the cast fails, the trace is
            // printed and listener stays unset.
            listener = (OnAreaSelectedListener)activity;
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shop_area_2023, container, false);

        subAreaList = (ListView)view.findViewById(R.id.yellowarea_sub_list);

        subAreas = new ArrayList<>();
        // The row order here must match FilterOptions2.districtCodes, which onItemClick indexes
        // with the same position.
        subAreas.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
        subAdapter = new ShopTextAdapter(getActivity(), subAreas);
        subAreaList.setAdapter(subAdapter);
        subAreaList.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int indexLevel = 0;  // areas are always reported at level 0
        String subStr = "";
        if(position == 0){
            // Row 0 reports a fixed all-districts label instead of its list text.
            subStr = "全部商区";
        }
        else{
            subStr = subAreas.get(position);
        }

        // Example: tapping row 3 sends scopeValues[0], districtCodes[3], 0, 3 and subAreas.get(3).
        String indexSub = FilterOptions2.districtCodes[position];

        listener.onAreaSelected(YellowPageData.scopeValues[indexLevel], indexSub, indexLevel, position, subStr);
    }


    public interface OnAreaSelectedListener{
        void onAreaSelected(String scopeLabel, String scopeValue, int indexLevel, int indexSub, String subString);
    }

}
