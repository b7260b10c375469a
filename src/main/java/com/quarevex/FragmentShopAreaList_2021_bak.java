/*
 * Shows a two-pane area picker. The left list holds YellowPageData scope labels, and the right
 * list holds entries that depend on the chosen left row: district names for row 0 and distance
 * labels for row 1. Tapping a left row records it in AreaAdapter.selectedPosition, copies the host
 * activity's saved index into subAdapter.selected, and marks a refill that the next row build
 * performs by rewriting the shared subAreas list. Tapping a right row reports scope value, code,
 * both indices and a display string to the host through OnAreaSelectedListener. onCreateView must
 * run before any adapter work, because it creates both lists, both adapters and the fonts.
 */
package com.quarevex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopListHome;
import com.selmevia.www.ShopListHome_New;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopSpecialList;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.BaseListAdapter;
import app.adapter.ClassListAdapter;
import app.config2.FilterOptions2;
import app.config2.YellowPageData;

public class FragmentShopAreaList_2021_bak extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Left-pane adapter; its selectedPosition decides both what the right pane shows and how
     * onItemClick reports a tap.
     */
    public AreaAdapter areaAdapter;
    public ClassListAdapter subAdapter;
    /**
     * Taken from the host in onAttach; stays null if the host does not implement
     * OnAreaSelectedListener.
     */
    public OnAreaSelectedListener listener;
    /**
     * Backing list shared with subAdapter; AreaAdapter clears and refills it in place, so the
     * right pane shows new items after notifyDataSetChanged without a new adapter.
     */
    public ArrayList<String> subAreas;
    public ListView areaList;
    public ListView subAreaList;

    /**
     * Cached in onCreate and read through getHostActivity, which picks the host whose saved
     * indices are copied on a left tap.
     */
    public Activity activity;

    /**
     * Loaded in onCreateView; rows use the medium face for the selected left row and the regular
     * face for the rest.
     */
    public Typeface regularFont;
    public Typeface mediumFont;

    public FragmentShopAreaList_2021_bak() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not an OnAreaSelectedListener makes this cast throw; the trace is
            // printed and listener keeps its old value.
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
        View view = inflater.inflate(R.layout.fragment_shop_area_2021, container, false);

        areaList = (ListView)view.findViewById(R.id.yellowarea_list);
        subAreaList = (ListView)view.findViewById(R.id.yellowarea_sub_list);
        regularFont = ResourcesCompat.getFont(getActivity(), R.font.alibaba_puhuiti_regular);
        mediumFont = ResourcesCompat.getFont(getActivity(), R.font.alibaba_puhuiti_medium);
        ArrayList<String> areas = new ArrayList<>();
        // The order must match YellowPageData.scopeValues, because onItemClick indexes scopeValues
        // with the left row's position.
        areas.addAll(Arrays.asList(YellowPageData.scopeLabels));
        areaAdapter = new AreaAdapter(areas);
        areaList.setAdapter(areaAdapter);


        subAreas = new ArrayList<>();
        // Starts with district names, matching left row 0, which onItemClick also assumes while no
        // left row has been tapped.
        subAreas.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
        subAdapter = new ClassListAdapter(getActivity(), subAreas);
        subAreaList.setAdapter(subAdapter);
        // Only the right list reports through this fragment; left rows use the per-row click
        // listeners that AreaAdapter attaches.
        subAreaList.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A value of -1 means no left row has been chosen yet, so the tap is treated as a district
        // tap at level 0.
        int indexLevel = areaAdapter.selectedPosition;
        if(indexLevel == -1){
            indexLevel = 0;
        }
        String subStr = "";
        // Row 0 is special: at level 0 it gets a fixed all-districts label; at level 1 it uses the
        // first distance label, e.g. subAreas.get(0).
        if(position == 0){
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
            // districtCodes must line up with districtNamesEn row by row; tapping row 3 at level 0
            // sends districtCodes[3].
            indexSub = FilterOptions2.districtCodes[position];
        }
        else if(indexLevel == 1){
            // Distance taps send "-1" as the code; any other level leaves indexSub as the empty
            // string.
            indexSub = "-1";
        }
        // Example: with left row 1 and right row 2, this sends scopeValues[1], "-1", 1, 2 and
        // subAreas.get(2).
        listener.onAreaSelected(YellowPageData.scopeValues[indexLevel], indexSub, indexLevel, position, subStr);
    }


    /**
     * Implemented by the host activity; it receives the scope value, the code, the left and right
     * indices, and the text shown for the tapped row.
     */
    public interface OnAreaSelectedListener{
        void onAreaSelected(String scopeLabel, String scopeValue, int indexLevel, int indexSub, String subString);
    }

    /**
     * Left-pane adapter that also drives the right pane: a tap sets selectedPosition and
     * initPending, and the next getItemView call refills subAreas and scrolls subAreaList.
     */
    public class AreaAdapter extends BaseListAdapter {
        /**
         * -1 until a left row is tapped or restoreSelection sets it.
         */
        public int selectedPosition =-1;

        /**
         * True at creation, so the first row built fills the right pane once; a tap or
         * restoreSelection(…, true) sets it again.
         */
        public boolean initPending = true;

        public AreaAdapter(ArrayList<?> items) {
            super(items);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on each call, and convertView is not reused; the click
            // listener below captures this row's position.
            View itemLayout = View.inflate(getActivity(),R.layout.list_class1_item_shop_2021,null);
            TextView textLeft = (TextView)itemLayout.findViewById(R.id.textview_left);
            TextView title = (TextView)itemLayout.findViewById(R.id.list_item_textview2);

            String text = listItems.get(position).toString();
            title.setText(text);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host's saved index is copied into subAdapter.selected before the
                    // refresh below, because the refill scrolls the right pane to that index.
                    selectedPosition = position;
                    // keep the sub list's highlighted row in sync with the host's current selection
                    if(getHostActivity(getOuterFragment()) instanceof ShopList){
                        // For each host: if the tapped row equals the host's saved mode, the
                        // host's saved index for that row is restored; otherwise -1 clears the
                        // right-pane highlight. A host matching none of these checks leaves
                        // subAdapter.selected unchanged.
                        if(selectedPosition == ShopList.instance.areaMode ){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selected = ShopList.instance.areaIndex;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selected = ShopList.instance.areaSubIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selected = -1;
                        }
                    }
                    else if(getHostActivity(FragmentShopAreaList_2021_bak.this) instanceof ShopFavoriteList){
                        if(selectedPosition == ShopFavoriteList.instance.areaMode){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selected = ShopFavoriteList.instance.areaIndex;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selected = ShopFavoriteList.instance.areaSubIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selected = -1;
                        }

                    }
                    else if(getHostActivity(FragmentShopAreaList_2021_bak.this) instanceof ShopMeishiHome){
                        if(selectedPosition == ShopMeishiHome.instance.areaSubIndex){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selected = ShopMeishiHome.instance.areaIndex;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selected = ShopMeishiHome.instance.subAreaIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selected = -1;
                        }

                    }
                    else if(getHostActivity(FragmentShopAreaList_2021_bak.this) instanceof ShopSpecialList){

                        if(selectedPosition == ShopSpecialList.currentInstance.areaTabIndex){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selected = ShopSpecialList.currentInstance.areaSelected;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selected = ShopSpecialList.currentInstance.areaSubIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selected = -1;
                        }

                    }
                    else if(getHostActivity(FragmentShopAreaList_2021_bak.this) instanceof ShopListHome){
                        if(selectedPosition == ShopListHome.INSTANCE.subAreaPosition){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selected = ShopListHome.INSTANCE.areaPosition;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selected = ShopListHome.INSTANCE.subAreaIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selected = -1;
                        }

                    }
                    else if(getHostActivity(FragmentShopAreaList_2021_bak.this) instanceof ShopListHome_New){
                        if(selectedPosition == ShopListHome_New.currentInstance.sortSubIndex2){
                            if(selectedPosition == 0){
                                getOuterFragment().subAdapter.selected = ShopListHome_New.currentInstance.subAreaIndex;
                            }
                            else if(selectedPosition == 1){
                                getOuterFragment().subAdapter.selected = ShopListHome_New.currentInstance.nearbyAreaIndex;
                            }
                        }
                        else {
                            getOuterFragment().subAdapter.selected = -1;
                        }

                    }
                    // The flag is set before the redraw, so the row build it triggers rebuilds
                    // subAreas for the new left row.
                    initPending = true;
                    notifyDataSetChanged();
                }
            });

            if(initPending) {
                // The flag is cleared first, so only one row build per refresh rewrites subAreas,
                // not every visible row.
                initPending = false;
                // No choice yet and row 0 both yield district names.
                if (selectedPosition == -1) {
                    subAreas.clear();
                    subAreas.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
                    subAdapter.notifyDataSetChanged();
                } else {
                    subAreas.clear();
                    if (selectedPosition == 0) {
                        subAreas.addAll(Arrays.asList(FilterOptions2.districtNamesEn));
                    } else if (selectedPosition == 1) {
                        // Any left row other than 0 or 1 leaves subAreas empty after the clear
                        // above.
                        subAreas.addAll(Arrays.asList(YellowPageData.distanceLabels));
                    }
                    subAdapter.notifyDataSetChanged();
                }
                // Runs after the refill, so the scroll uses the new list length with the index
                // copied in onClick or set before restoreSelection.
                subAreaList.setSelection(subAdapter.selected);
            }

            // The selected left row shows its side marker, a white background, the highlight text
            // color and the medium font; other rows hide the marker and use a clear background and
            // regular font.
            if(position == selectedPosition){
                textLeft.setVisibility(View.VISIBLE);
                title.setBackgroundColor(Color.WHITE);
                title.setTextColor(0xFFFD8023);
                title.setTypeface(getMediumFont(FragmentShopAreaList_2021_bak.this));
            }
            else{
                textLeft.setVisibility(View.INVISIBLE);
                title.setBackgroundColor(0);
                title.setTextColor(0xFF333333);
                title.setTypeface(getRegularFont(FragmentShopAreaList_2021_bak.this));
            }
            return itemLayout;
        }

        /**
         * Sets the tab without a click and scrolls the left list to level. With pending true, the
         * right pane is refilled and scrolled to subAdapter.selected, so set that first. With
         * pending false, only the highlight redraws.
         */
        public void restoreSelection(int level, boolean pending) {
            selectedPosition = level;
            initPending = pending;
            // Scrolls only the left list; the right pane changes on the redraw if pending was
            // true.
            getAreaList(FragmentShopAreaList_2021_bak.this).setSelection(level);
            notifyDataSetChanged();

        }

        /**
         * Gives the anonymous click listener a direct reference to the enclosing fragment.
         */
        final FragmentShopAreaList_2021_bak getOuterFragment() {
            return FragmentShopAreaList_2021_bak.this;
        }
    }

    /**
     * Static accessors that take the fragment explicitly; the inner adapter uses them to read
     * outer fields.
     */
    public static ListView getAreaList(FragmentShopAreaList_2021_bak self){
        return self.areaList;
    }
    public static Activity getHostActivity(FragmentShopAreaList_2021_bak self){
        return self.activity;
    }

    public static ArrayList getSubAreas(FragmentShopAreaList_2021_bak self){
        return self.subAreas;
    }

    public static Typeface getMediumFont(FragmentShopAreaList_2021_bak self) {return self.mediumFont;}
    public static Typeface getRegularFont(FragmentShopAreaList_2021_bak self) {return self.regularFont;}
}
