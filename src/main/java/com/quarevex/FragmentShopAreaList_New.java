/*
 * Shows a two-pane area picker: the left list holds YellowPageData scope labels, and the right
 * list holds district names for left row 0 or distance labels for left row 1. A left tap sets
 * AreaAdapter.selectedPosition, copies the matching host's saved index into
 * subAdapter.selectedIndex, and flags a refill that the next row build performs by rewriting the
 * shared subAreas list and scrolling the right pane. A right tap reports scope value, code,
 * indices and display text to the host through OnAreaSelectedListener. onCreateView must run
 * before adapter work, since it creates both lists and adapters.
 */
package com.quarevex;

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

import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopSpecialList;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.BaseListAdapter;
import app.adapter.ShopTextAdapter;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;

public class FragmentShopAreaList_New extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Left-pane adapter; its selectedPosition decides what the right pane lists and how right-pane
     * taps are reported.
     */
    public AreaAdapter areaAdapter;
    public ShopTextAdapter subAdapter;
    public OnAreaSelectedListener listener;
    /**
     * Backing list shared with subAdapter and rewritten in place by AreaAdapter, so a
     * notifyDataSetChanged call shows the new entries.
     */
    public ArrayList<String> subAreas;
    public ListView areaList;
    public ListView subAreaList;

    /**
     * Cached in onCreate; getHostActivity reads it to choose which host's saved indices a left tap
     * restores.
     */
    public Activity activity;

    public FragmentShopAreaList_New() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnAreaSelectedListener makes the cast fail; the trace
            // is printed and listener is not set.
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
        View view = inflater.inflate(R.layout.fragment_shop_area, container, false);

        areaList = (ListView)view.findViewById(R.id.yellowarea_list);
        subAreaList = (ListView)view.findViewById(R.id.yellowarea_sub_list);

        ArrayList<String> areas = new ArrayList<>();
        // The label order must match YellowPageData.scopeValues, because onItemClick indexes
        // scopeValues by left position.
        areas.addAll(Arrays.asList(YellowPageData.scopeLabels));
        areaAdapter = new AreaAdapter(areas);
        areaList.setAdapter(areaAdapter);

        subAreas = new ArrayList<>();
        subAreas.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
        subAdapter = new ShopTextAdapter(getActivity(), subAreas);
        subAreaList.setAdapter(subAdapter);
        // Only right-pane taps go through this fragment; left rows get per-row listeners in
        // AreaAdapter.
        subAreaList.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // -1 means no left row has been chosen yet; the tap is then handled as level 0, which
        // matches the district list shown at start.
        int indexLevel = areaAdapter.selectedPosition;
        if(indexLevel == -1){
            indexLevel = 0;
        }

        String subStr = "";
        if(position == 0){
            // At level 0, row 0 gets a fixed all-districts label; at level 1 it takes the first
            // distance label from subAreas.
            if(indexLevel == 0){
                subStr = "全部商区";
            }
            else{
                subStr = subAreas.get(0);
            }
        }
        else{
            subStr = subAreas.get(position);
        }

        String indexSub = "";
        if(indexLevel == 0){
            // Precondition: districtCodes must have an entry for every district row; row 5 sends
            // districtCodes[5].
            indexSub = FilterOptions2.districtCodes[position];
        }
        else if(indexLevel == 1){
            // Distance taps send "-1"; any other level sends the empty string.
            indexSub = "-1";
        }

        // Example: left row 0 and right row 2 send scopeValues[0], districtCodes[2], 0, 2 and
        // subAreas.get(2).
        listener.onAreaSelected(YellowPageData.scopeValues[indexLevel], indexSub, indexLevel, position, subStr);
    }


    /**
     * Implemented by the host; receives scope value, code, left index, right index and the shown
     * text.
     */
    public interface OnAreaSelectedListener{
        void onAreaSelected(String scopeLabel, String scopeValue, int indexLevel, int indexSub, String subString);
    }

    /**
     * Left-pane adapter that also controls the right pane through the selectedPosition and
     * initPending flags, which getItemView reads.
     */
    public class AreaAdapter extends BaseListAdapter {
        /**
         * -1 until a left row is tapped or selectPosition sets it.
         */
        public int selectedPosition =-1;

        /**
         * True at creation, so the first row build fills the right pane; set again by a tap or
         * selectPosition(…, true).
         */
        public boolean initPending = true;

        public AreaAdapter(ArrayList<?> items) {
            super(items);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row without reusing convertView; the click listener
            // captures this row's position.
            View itemLayout = View.inflate(getActivity(),R.layout.list_class1_item_shop,null);
            TextView textLeft = (TextView)itemLayout.findViewById(R.id.textview_left);
            TextView title = (TextView)itemLayout.findViewById(R.id.list_item_textview2);

            String text = listItems.get(position).toString();
            title.setText(text);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host's saved index is copied into subAdapter.selectedIndex before the
                    // refresh, because the refill below scrolls the right pane to it.
                    selectedPosition = position;
                    // keep the sub list's highlighted row in sync with the host's current selection
                    if(getHostActivity(getOuterFragment()) instanceof ShopList){
                        // In each branch, a tapped row equal to the host's saved mode restores the
                        // host's index for that row, and any other row sets -1. Hosts outside
                        // these four leave selectedIndex unchanged.
                        if(selectedPosition == ShopList.instance.areaMode ){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selectedIndex = ShopList.instance.areaIndex;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selectedIndex = ShopList.instance.areaSubIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selectedIndex = -1;
                        }
                    }
                    else if(getHostActivity(FragmentShopAreaList_New.this) instanceof ShopFavoriteList){
                        if(selectedPosition == ShopFavoriteList.instance.areaMode){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selectedIndex = ShopFavoriteList.instance.areaIndex;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selectedIndex = ShopFavoriteList.instance.areaSubIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selectedIndex = -1;
                        }

                    }
                    else if(getHostActivity(FragmentShopAreaList_New.this) instanceof ShopMeishiHome){
                        if(selectedPosition == ShopMeishiHome.instance.areaSubIndex){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selectedIndex = ShopMeishiHome.instance.areaIndex;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selectedIndex = ShopMeishiHome.instance.subAreaIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selectedIndex = -1;
                        }

                    }
                    else if(getHostActivity(FragmentShopAreaList_New.this) instanceof ShopSpecialList){

                        if(selectedPosition == ShopSpecialList.currentInstance.areaTabIndex){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selectedIndex = ShopSpecialList.currentInstance.areaSelected;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selectedIndex = ShopSpecialList.currentInstance.areaSubIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selectedIndex = -1;
                        }

                    }
                    // Setting the flag before the redraw makes the next row build refill subAreas
                    // for the new left row.
                    initPending = true;
                    notifyDataSetChanged();
                }
            });

            if(initPending) {
                // Cleared at once, so only one row build per redraw rewrites subAreas.
                initPending = false;
                // No choice yet and row 0 both give district names.
                if (selectedPosition == -1) {
                    subAreas.clear();
                    subAreas.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
                    subAdapter.notifyDataSetChanged();
                } else {
                    subAreas.clear();
                    if (selectedPosition == 0) {
                        subAreas.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
                    } else if (selectedPosition == 1) {
                        // Left rows other than 0 or 1 leave the right pane empty after the clear.
                        subAreas.addAll(Arrays.asList(YellowPageData.distanceLabels));
                    }
                    subAdapter.notifyDataSetChanged();
                }
                // Scrolls after the refill, using the index copied on the tap or set before
                // selectPosition.
                subAreaList.setSelection(subAdapter.selectedIndex);
            }

            // The selected row shows its side marker on a light grey background; the other rows
            // hide the marker on white.
            if(position == selectedPosition){
                textLeft.setVisibility(View.VISIBLE);
                title.setBackgroundColor(Color.parseColor("#f4f4f6"));
            }
            else{
                textLeft.setVisibility(View.INVISIBLE);
                title.setBackgroundColor(Color.WHITE);
            }

            return itemLayout;
        }

        /**
         * Sets the left row without a tap and scrolls the left list to it. With pending true, the
         * right pane is refilled and scrolled to subAdapter.selectedIndex, so set that first; with
         * false, only the highlight redraws.
         */
        public void selectPosition(int level, boolean pending) {

            selectedPosition = level;
            initPending = pending;
            getAreaList(FragmentShopAreaList_New.this).setSelection(level);
            notifyDataSetChanged();

        }

        /**
         * Lets the anonymous click listener reach the enclosing fragment.
         */
        final FragmentShopAreaList_New getOuterFragment() {
            return FragmentShopAreaList_New.this;
        }
    }

    /**
     * Static accessors that take the fragment explicitly; the inner adapter uses them to reach
     * outer fields.
     */
    public static ListView getAreaList(FragmentShopAreaList_New self){
        return self.areaList;
    }
    public static Activity getHostActivity(FragmentShopAreaList_New self){
        return self.activity;
    }

    public static ArrayList getSubAreas(FragmentShopAreaList_New self){
        return self.subAreas;
    }
}
