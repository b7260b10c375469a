/*
 * Shows a two-level area picker for the yellow pages. The left list holds city scope labels, and
 * the right list holds either area names or distance labels depending on the left choice. A left
 * click stores the index in AreaAdapter and redraws, and the first row drawn then refills the
 * shared subItems list. A right click combines both indices into a scope value, a second-level id
 * and a title, then passes them to the activity through OnAreaSelectedListener.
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

import app.adapter.BaseListAdapter;
import app.adapter.TextListAdapter2;
import app.config2.YellowPageData;

import com.selmevia.www.R;
import com.selmevia.www.YellowpageList;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentYellowAreaList extends Fragment implements AdapterView.OnItemClickListener{

    public ListView areaList;
    public ListView subList;

    public AreaAdapter areaAdapter;
    public TextListAdapter2 subAdapter;

    public ArrayList<String> subItems;

    public OnAreaSelectedListener listener;

    public FragmentYellowAreaList(){
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // If the activity does not implement OnAreaSelectedListener, the exception is only
            // printed and listener stays null.
            listener=(OnAreaSelectedListener)activity;
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_yellow_area, container, false);

        areaList=(ListView)v.findViewById(R.id.yellowarea_list);
        subList=(ListView)v.findViewById(R.id.yellowarea_sub_list);

        ArrayList<String> mainItems=new ArrayList<String>();
        mainItems.addAll(Arrays.asList(YellowPageData.cityScopeLabels));

        areaAdapter=new AreaAdapter(mainItems);
        areaList.setAdapter(areaAdapter);

        subItems=new ArrayList<String>();
        subItems.addAll(Arrays.asList(YellowPageData.areaNamesEn));

        subAdapter=new TextListAdapter2(getActivity(), subItems);
        subList.setAdapter(subAdapter);
        subList.setOnItemClickListener(this);
        return v;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no left click yet, scope 0 is used, which matches the area-name list shown at
        // start.
        int selPosition=areaAdapter.selectedPosition;
        if (selPosition == -1) {
            selPosition = 0;
        }
        String pageTitle="";
        // Row 0 takes its title from the scope label; for example, scope 1 row 0 gives
        // cityScopeLabels[1]. Other rows use the label currently shown.
        if(position==0){
            pageTitle=YellowPageData.cityScopeLabels[selPosition];
        }
        else{
            pageTitle=subItems.get(position);
        }
        String secondLevelId="";
        // Only scope 0 maps the row to an area id, so areaIds has to be indexed like areaNamesEn,
        // including row 0. Scope 1 always sends -1, and any other scope sends an empty id.
        if(selPosition==0){
            secondLevelId=YellowPageData.areaIds[position];
        }

        else if(selPosition==1){
            secondLevelId="-1";
        }
        else{
            secondLevelId="";
        }

        listener.onAreaSelected(
                YellowPageData.cityScopeValues[selPosition],
                secondLevelId,
                selPosition,
                position,
                pageTitle);
    }

    /**
     * Left-list adapter. selectedPosition is -1 until a row is clicked or select is called, and
     * needsInit lets just the first row drawn after a refresh refill the right list.
     */
    public class AreaAdapter extends BaseListAdapter{
        public int selectedPosition=-1;
        public boolean needsInit=true;

        public AreaAdapter(ArrayList<?> items){
            super(items);
        }

        @Override
        public View getItemView(int position, View v, ViewGroup parent){
            v=View.inflate(getActivity(), R.layout.list_class1_item, null);
            TextView textviewLeft=(TextView)v.findViewById(R.id.textview_left);
            TextView typeText=(TextView)v.findViewById(R.id.list_item_textview2);
            typeText.setText(listItems.get(position).toString());
            typeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition=position;

                    // The previous region is highlighted again only when a YellowpageList instance
                    // exists and the clicked scope equals its lastSelection. Otherwise -1 clears
                    // the highlight.
                    if((YellowpageList.instance!=null) && (selectedPosition==YellowpageList.instance.lastSelection)){
                        subAdapter.selectedIndex=YellowpageList.instance.regionIndex;
                    }
                    else{
                        subAdapter.selectedIndex=-1;
                    }

                    needsInit=true;
                    notifyDataSetChanged();
                }
            });
            if(this.needsInit){
                this.needsInit=false;
                if(selectedPosition==-1){
                    subItems.clear();
                    subItems.addAll(Arrays.asList(YellowPageData.areaNamesEn));
                    subAdapter.notifyDataSetChanged();
                }
                else{
                    subItems.clear();
                    // Scope 0 and the no-selection state both show area names, and scope 1 shows
                    // distance labels. Any higher scope leaves the right list empty.
                    if(selectedPosition==0){
                        subItems.addAll(Arrays.asList(YellowPageData.areaNamesEn));
                    }
                    else if(selectedPosition==1){
                        subItems.addAll(Arrays.asList(YellowPageData.distanceLabels));
                    }
                    subAdapter.notifyDataSetChanged();
                }
                // Scrolls the right list to the restored region index, which is -1 when nothing
                // was restored.
                subList.setSelection(subAdapter.selectedIndex);
            }
            // The selected scope shows the left marker on a white background. Every other row
            // hides the marker and uses the other background.
            if(selectedPosition==position){
                textviewLeft.setVisibility(View.VISIBLE);
                typeText.setBackgroundColor(Color.WHITE);
            } else{
                textviewLeft.setVisibility(View.INVISIBLE);
                typeText.setBackgroundColor(Color.parseColor("#F2F2F2"));
            }
            return v;
        }

        /**
         * Lets the activity select a scope in code. Passing true for needsInit also refills the
         * right list on the next redraw.
         */
        public void select(int position, boolean needsInit){
            this.selectedPosition=position;
            this.needsInit=needsInit;
            areaList.setSelection(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the activity to receive the scope value, the second-level id, both list
     * indices and the page title.
     */
    public interface OnAreaSelectedListener{
        void onAreaSelected(String cityScopeValue,String sectionId,int mainIndex, int subIndex, String title);
    }
}
