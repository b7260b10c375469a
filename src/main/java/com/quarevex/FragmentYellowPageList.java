/*
 * Shows a two-level yellow-page category picker. The left list holds service categories, and the
 * right list holds the subcategory names of the selected one, starting with group 0. A left click
 * stores the index in PageAdapter and redraws, and the first row drawn then refills the shared
 * subItems list. A right click looks up the subcategory id, and ids containing other_ are
 * redirected through the pending tables to another category and subcategory. The ids, both indices
 * and a title are then passed to the activity through OnPageSelectedListener.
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
import util.AppUtils;
import app.util.DataLookup;

import com.selmevia.www.R;
import com.selmevia.www.YellowpageList;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentYellowPageList extends Fragment implements AdapterView.OnItemClickListener{

    public ListView categoryList;

    public ListView subList;

    public PageAdapter categoryAdapter;
    public TextListAdapter2 subAdapter;

    public ArrayList<String> subItems;

    public OnPageSelectedListener listener;

    public FragmentYellowPageList(){
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // If the activity does not implement OnPageSelectedListener, the exception is only
            // printed and listener stays null.
            listener=(OnPageSelectedListener)activity;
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
        View v=inflater.inflate(R.layout.fragment_yellow_page, container, false);

        categoryList=(ListView)v.findViewById(R.id.yellowpage_list);
        subList=(ListView)v.findViewById(R.id.yellowpage_sub_list);

        ArrayList<String> mainItems=new ArrayList<String>();
        mainItems.addAll(Arrays.asList(YellowPageData.serviceCategoryNames));

        categoryAdapter=new PageAdapter(mainItems);
        categoryList.setAdapter(categoryAdapter);

        subItems=new ArrayList<String>();
        subItems.addAll(Arrays.asList(YellowPageData.subcategoryNameGroups[0]));

        subAdapter=new TextListAdapter2(getActivity(), subItems);
        subList.setAdapter(subAdapter);
        subList.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No left click yet means category 0, the group shown at start.
        int selPosition=categoryAdapter.selectedPosition;
        if (selPosition == -1) {
            selPosition = 0;
        }
        String pageTitle;
        // The row position picks from both subcategoryIdGroups and subcategoryNameGroups, so the
        // two have to be indexed alike.
        String s=YellowPageData.subcategoryIdGroups[selPosition][position];
        if(s.contains("other_")){ //当选择"其他"时
            String serviceCategoryId="0";
            String secondLevelId="0";
            // The first pendingLabels entry equal to the id supplies the target category and
            // subcategory ids. With no match, both stay 0.
            for(int i=0;i<YellowPageData.pendingLabels.length;i++){
                if(s.equals(YellowPageData.pendingLabels[i])){
                    serviceCategoryId=YellowPageData.pendingCategoryIds[i];
                    secondLevelId=YellowPageData.pendingSubcategoryIds[i];
                    break;
                }
            }
            // Both indices are replaced with those of the target, so the listener receives the
            // redirected category and row rather than the clicked one. When secondLevelId is 0,
            // the row becomes 0.
            selPosition=AppUtils.indexOfString(YellowPageData.serviceIds, serviceCategoryId);
            if(secondLevelId.equals("0")){
                position=0;
            }else{
                position=AppUtils.indexOfString(YellowPageData.subcategoryIdGroups[selPosition], secondLevelId);
                // When the target row is 0, secondLevelId becomes that group's first id. The title
                // then uses the parent label only if that first id is 0, and otherwise uses the
                // row-0 subcategory name.
                if(position==0){
                    secondLevelId=YellowPageData.subcategoryIdGroups[selPosition][0];
                }
            }
            String parentTitle=DataLookup.labelG(serviceCategoryId);
            // The title is either the parent category label from DataLookup or the target
            // subcategory's name, never the clicked label.
            pageTitle=secondLevelId.equals("0") ? parentTitle : YellowPageData.subcategoryNameGroups[selPosition][position];
        }
        else{
            pageTitle=subItems.get(position);
        }
        // The reported ids are read again from the arrays using the possibly redirected indices.
        listener.onPageSelected(
                YellowPageData.serviceIds[selPosition], //分类(一级)Id
                YellowPageData.subcategoryIdGroups[selPosition][position], //二级级分类Id
                selPosition, //分类(一级)数组index
                position, //二级级分类数组index
                pageTitle); //频道页PageTitle
    }

    /**
     * Left-list adapter. selectedPosition -1 means nothing chosen, and needsInit lets only the
     * first row drawn after a refresh refill the right list.
     */
    public class PageAdapter extends BaseListAdapter{
        public int selectedPosition=-1;
        public boolean needsInit=true;

        public PageAdapter(ArrayList<?> items){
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

                    // The previous subcategory is highlighted again only inside YellowpageList,
                    // and only when the clicked category equals its stored parentIndex. Otherwise
                    // -1 clears it.
                    if(getActivity() instanceof YellowpageList && (YellowpageList.instance!=null) && (selectedPosition==YellowpageList.instance.parentIndex)){
                        subAdapter.selectedIndex=YellowpageList.instance.childIndex;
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
                // No selection falls back to group 0 without scrolling. A selection loads its own
                // group and scrolls to the restored index, which may be -1.
                if(selectedPosition==-1){
                    subItems.clear();
                    subItems.addAll(Arrays.asList(YellowPageData.subcategoryNameGroups[0]));
                    subAdapter.notifyDataSetChanged();
                }
                else{
                    subItems.clear();
                    subItems.addAll(Arrays.asList(YellowPageData.subcategoryNameGroups[selectedPosition]));
                    subAdapter.notifyDataSetChanged();
                    subList.setSelection(subAdapter.selectedIndex);
                }
            }
            // The selected category shows the left marker on a white background. Every other row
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
         * Lets the activity select a category in code. Passing true for needsInit also refills the
         * right list on the next redraw.
         */
        public void select(int position, boolean needsInit){
            this.selectedPosition=position;
            this.needsInit=needsInit;
            categoryList.setSelection(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the activity to receive the category id, the subcategory id, both array
     * indices and the channel page title.
     */
    public interface OnPageSelectedListener{
        void onPageSelected(String typeId, String subTypeId,int mainIndex, int subIndex, String title);
    }
}
