/*
 * Shows one list of district names and reports a tapped row through OnAreaSelectedListener at
 * scope level 0. onAttach chooses the listener: when the host is a ShangouList_Meishi, it uses
 * that host's listView field, and otherwise the host itself. onCreateView fills subAreas and binds
 * it to a ShangouTextAdapter before any tap arrives.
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
import com.selmevia.www.ShangouList_Meishi;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.ShangouTextAdapter;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;

public class FragmentShopAreaList_Shangou extends Fragment implements AdapterView.OnItemClickListener {
    public ShangouTextAdapter subAdapter;
    public OnAreaSelectedListener listener;

    public ArrayList<String> subAreas;

    public ListView subAreaList;

    public Activity activity;



    public FragmentShopAreaList_Shangou() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ShangouList_Meishi host forwards taps to its listView field rather than
            // implementing the interface itself.
            if(activity instanceof ShangouList_Meishi){
                listener = ((ShangouList_Meishi)activity).listView;
            }
            else
                listener = (OnAreaSelectedListener)activity;
        }
        catch (ClassCastException e) {
            // A failed cast prints the trace and leaves listener unset.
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
        View view = inflater.inflate(R.layout.fragment_shop_area_shangou_new, container, false);

        subAreaList = (ListView)view.findViewById(R.id.yellowarea_sub_list);

        subAreas = new ArrayList<>();
        // The order must match FilterOptions2.districtCodes, because onItemClick indexes the codes
        // with the same position.
        subAreas.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
        subAdapter = new ShangouTextAdapter(getActivity(), subAreas);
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

        // Example: tapping row 2 sends scopeValues[0], districtCodes[2], 0, 2 and subAreas.get(2).
        String indexSub = FilterOptions2.districtCodes[position];

        listener.onAreaSelected(YellowPageData.scopeValues[indexLevel], indexSub, indexLevel, position, subStr);
    }


    public interface OnAreaSelectedListener{
        void onAreaSelected(String scopeLabel, String scopeValue, int indexLevel, int indexSub, String subString);
    }


}
