/*
 * Shows a two-level category picker for a shop map. The left list holds the first five retail
 * types, and the right list holds the subcategories of the selected type, starting with the food
 * subcategories. Clicking a left row stores its index in TypeAdapter and triggers a redraw, and
 * the first row drawn after that refills the shared subItems list and refreshes subAdapter.
 * Clicking a right row joins the left index with the right index to look up codes in
 * FilterOptions2, then reports them with a title to the activity through OnTypeSelectedListener.
 * The host activity is cast to BaseFragment in onCreate and later tested against several concrete
 * activity types, either to close the panel or to restore an earlier subcategory choice.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.adapter.BaseListAdapter;
import app.adapter.FilterTabAdapter;
import app.config2.FilterOptions2;
import app.util.PrefsStore;

import com.selmevia.www.BaseFragment;
import com.selmevia.www.MyGoogleMapShop;
import com.selmevia.www.MyGoogleMapShop_Shangou;
import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;
import com.selmevia.www.ShopList;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentShopTypeList_map_shangou extends Fragment implements AdapterView.OnItemClickListener{

    public ListView class1List;

    public ListView class2List;

    public TypeAdapter typeAdapter;

    public FilterTabAdapter subAdapter;

    /**
     * Backing list for subAdapter. It is cleared and refilled in place rather than replaced, and
     * every refill is followed by subAdapter.notifyDataSetChanged.
     */
    public ArrayList<String> subItems=new ArrayList<String>();

    public ArrayList<String> firstLevelNames;  //一级分类名称

    public OnTypeSelectedListener listener;

    public String currentTypeId="0";

    public PrefsStore helper;

    public BaseFragment host;

    public String[] categoryNames;

    public int selectedTypeIndex=0; //分类中左侧主分类Index

    public FragmentShopTypeList_map_shangou(){
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // If the activity does not implement OnTypeSelectedListener, the ClassCastException is
            // only printed and listener stays null.
            listener=(OnTypeSelectedListener)activity;
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity serves as the font-loading context in TypeAdapter and as the object checked
        // with instanceof when the panel closes or a type is clicked again.
        host=(BaseFragment)getActivity();
        helper=new PrefsStore(host);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_category_list_map, container, false);

        class1List=v.findViewById(R.id.list_class1);
        class2List=v.findViewById(R.id.list_class2);

        //ListView1数据源
        firstLevelNames=new ArrayList<String>();
        // Only the first five retail types are listed, so retailTypes needs at least five entries.
        // Indices 0 to 4 here are the same indices later used in retailTypeCodes, altCodeGroups
        // and altNameGroups.
        for(int i=0;i<5;i++){
            firstLevelNames.add(FilterOptions2.retailTypes[i]);
        }
        typeAdapter=new TypeAdapter(firstLevelNames);
        class1List.setAdapter(typeAdapter);

        //ListView2数据源
        subItems.addAll(Arrays.asList(FilterOptions2.foodSubcategoryNames));
        subItems.remove(0); //去掉首项
        subItems.add(0, "全部美食"); //在首位添加“全部美食”

        subAdapter=new FilterTabAdapter(getActivity(), subItems);
        class2List.setAdapter(subAdapter);
        class2List.setOnItemClickListener(this);

        //关闭左侧面板
        LinearLayout ll_root=v.findViewById(R.id.class_list_layout);
        // Clicking the root layout dismisses the panel. A MyGoogleMapShop_Shangou host closes its
        // filter panels, a MyGoogleMapShop host resets its filters, and any other host does
        // nothing.
        ll_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(host instanceof MyGoogleMapShop_Shangou){
                    MyGoogleMapShop_Shangou instance=(MyGoogleMapShop_Shangou)host;
                    instance.closeFilterPanels();
                }
                else if(host instanceof MyGoogleMapShop){
                    MyGoogleMapShop instance=(MyGoogleMapShop)host;
                    instance.resetFilters();
                }
            }
        });
        return v;
    }

    //class2(类别2)的ItemClick
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String  typeName="";
        String subcategoryCode="";
        int selectedMainPosition=0; //取当前主类别位置
        String contrastTitle=""; //分类页面title
        int selectedSubPosition=0;

        // Before any left row is clicked, selectedPosition is -1, so main type 0 is assumed,
        // matching the food list shown by default.
        if(typeAdapter.selectedPosition==-1){
            selectedMainPosition=0;
        }
        else{
            selectedMainPosition=typeAdapter.selectedPosition;
        }
        selectedSubPosition=position;

        // Row 0 is the "all" entry, so its title comes from the main type name. Three type names
        // map to fixed labels, and any other name is prefixed with 全部; a type named X gives 全部X.
        if(position==0){
            typeName=FilterOptions2.retailTypes[selectedMainPosition];
            if(typeName.equals("美食自提")){
                contrastTitle="全部美食";
            }
            else if(typeName.equals("百货零售")){
                contrastTitle="全部百货";
            }
            else if(typeName.equals("美妆丽人")){
                contrastTitle="全部丽人";
            }
            else{
                contrastTitle="全部"+typeName;
            }
        }
        else {
            // Other rows take the visible label, so the title follows whatever list subItems
            // currently holds.
            contrastTitle=subItems.get(position);
        }
        // The code is read with the same pair of indices, so altCodeGroups[i] has to line up row
        // by row with the list shown for type i, including the replaced first row. For example,
        // main 2 and row 3 read altCodeGroups[2][3].
        subcategoryCode=FilterOptions2.altCodeGroups[selectedMainPosition][selectedSubPosition];
        listener.onTypeSelected(FilterOptions2.retailTypeCodes[selectedMainPosition], subcategoryCode, selectedMainPosition, selectedSubPosition, contrastTitle);
    }

    /**
     * Left-list adapter. selectedPosition starts at -1 (nothing picked), and needsInit makes the
     * right-list refill run once per refresh rather than once per row.
     */
    public class TypeAdapter extends BaseListAdapter{
        public int selectedPosition=-1;
        public boolean needsInit=true;
        public Typeface regularFont;
        public Typeface mediumFont;

        public TypeAdapter(ArrayList<?> items){
            super(items);
            regularFont=ResourcesCompat.getFont(host, R.font.alibaba_puhuiti_regular);
            mediumFont=ResourcesCompat.getFont(host, R.font.alibaba_puhuiti_medium);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getItemView(int position, View v, ViewGroup parent){
            // A fresh row is inflated on every call and the passed-in view is ignored, hence the
            // ViewHolder lint suppression.
            v=View.inflate(getActivity(), R.layout.list_class1_item_shop_map, null);

            TextView typeText=(TextView)v.findViewById(R.id.list_item_textview2);
            typeText.setText(listItems.get(position).toString());
            typeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 1 and 3 report a selection at once with fixed subtype codes, subtype
                    // index 0 and a title of 全部 plus the type name. Other types only redraw and
                    // wait for a right-hand click.
                    selectedPosition=position;
                    if(selectedPosition==1){
                        listener.onTypeSelected(FilterOptions2.retailTypeCodes[position], "66", position, 0, "全部"+FilterOptions2.retailTypes[position]);
                    }
                    else if(selectedPosition==3){
                        listener.onTypeSelected(FilterOptions2.retailTypeCodes[position], "237", position, 0, "全部"+FilterOptions2.retailTypes[position]);
                    }

                    //再次选中宿主当前主类别时恢复其二级类别选中
                    if(host instanceof MyGoogleMapShop){
                        // MyGoogleMapShop is read through host itself, while the other three hosts
                        // are read through their static instance field. A mismatch with the host's
                        // current type clears the right-hand highlight with -1.
                        if(selectedPosition==((MyGoogleMapShop)host).typeIndex){
                            subAdapter.selectedPosition=((MyGoogleMapShop)host).subTypeIndex;
                        }
                        else{
                            subAdapter.selectedPosition=-1;
                        }
                    }
                    else if(host instanceof ShopList){
                        if(selectedPosition==ShopList.instance.typeIndex){
                            subAdapter.selectedPosition=ShopList.instance.subTypeIndex;
                        }
                        else{
                            subAdapter.selectedPosition=-1;
                        }
                    }
                    else if(host instanceof ShopFavoriteList){
                        if(selectedPosition==ShopFavoriteList.instance.typeIndex){
                            subAdapter.selectedPosition=ShopFavoriteList.instance.typeSubIndex;
                        }
                        else{
                            subAdapter.selectedPosition=-1;
                        }
                    }
                    else if(host instanceof MyGoogleMapShop_Shangou){
                        if(selectedPosition==MyGoogleMapShop_Shangou.instance.typeIndex){
                            subAdapter.selectedPosition=MyGoogleMapShop_Shangou.instance.typeSubIndex;
                        }
                        else{
                            subAdapter.selectedPosition=-1;
                        }
                    }
                    // Setting needsInit before notifyDataSetChanged makes the next getItemView
                    // call rebuild subItems for the new selectedPosition.
                    needsInit=true;
                    notifyDataSetChanged();
                }
            });

            //寻找子分类
            String[] subcategories=null;
            // Only the first row drawn after a refresh does the rebuild. Clearing the flag first
            // keeps the remaining rows from repeating it.
            if(this.needsInit){
                this.needsInit=false;
                // No selection restores the default food list. Because subcategories stays null in
                // this branch, the scroll step below is skipped.
                if(selectedPosition==-1){
                    subItems.clear();
                    subItems.addAll(Arrays.asList(FilterOptions2.foodSubcategoryNames));
                    subItems.remove(0); //去掉首项
                    subItems.add(0, "全部美食"); //在首位添加“全部美食”

                    subAdapter.notifyDataSetChanged();
                }
                else{
                    subItems.clear();
                    subcategories=FilterOptions2.altNameGroups[selectedPosition];
                    // A null group leaves the right list empty, and the scroll step is skipped.
                    if(subcategories!=null){
                        subItems.addAll(Arrays.asList(subcategories));
                        if(selectedPosition==0){ //美食页B分类数据加“全部美食”
                            subItems.remove(0); //去掉首项
                            subItems.add(0, "全部美食"); //在首位添加“全部美食”
                        }
                        else if(selectedPosition==4){ //百货页B分类数据加“全部百货”
                            subItems.remove(0);
                            subItems.add(0, "全部百货");
                        }
                    }
                    subAdapter.notifyDataSetChanged();
                }

                // Scrolls the right list to the restored subcategory, or to the top when none was
                // restored.
                if(subcategories!=null){
                    if(subAdapter.selectedPosition==-1){
                        class2List.setSelection(0);
                    }
                    else {
                        class2List.setSelection(subAdapter.selectedPosition);
                    }
                }
            }

            // The selected type is drawn on a white background with the medium font and an accent
            // text colour. Every other row reverts to the other background, text colour and the
            // regular font.
            if(position==this.selectedPosition){
                typeText.setBackgroundColor(Color.WHITE);
                typeText.setTextColor(0xfffd8023);
                typeText.setTypeface(mediumFont);
            }else{
                typeText.setBackgroundColor(Color.parseColor("#00000000"));
                typeText.setTextColor(0xff333333);
                typeText.setTypeface(regularFont);
            }
            return v;
        }

        /**
         * Lets the host pick a main type in code. Passing true for needsInit also refills the
         * right list on the redraw; passing false keeps the current right list.
         */
        public void select(int pos, boolean needsInit){
            this.selectedPosition=pos;
            this.needsInit=needsInit;
            class1List.setSelection(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host activity to receive the type code, the subtype code, both list
     * indices and the page title.
     */
    public interface OnTypeSelectedListener{
        void onTypeSelected(String typeId, String subTypeId, int typeItemIndex, int subTypeItemIndex, String title);
    }
}
