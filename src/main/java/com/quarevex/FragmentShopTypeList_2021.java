/*
 * Runs a two-column category picker drawn with custom fonts. The left column lists level-1
 * categories, the right column lists the chosen category's level-2 names, and a tap on a
 * right-hand row is reported to the host as codes, indices and a label. The inner TypeAdapter2021
 * draws each left row and handles taps on it. After a tap it redraws, and during that redraw it
 * refills the shared levelTwoItems list once, guarded by ifRessesetisEqually. The level-2
 * highlight is restored from the host's remembered indices for MyGoogleMapShop, ShopList and
 * ShopFavoriteList. Both typefaces are loaded in onCreateView before the adapter is created, so
 * every row can be styled from its first draw.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.selmevia.www.MyGoogleMapShop;
import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;
import com.selmevia.www.ShopList;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.BaseListAdapter;
import app.adapter.ClassListAdapter;

import app.config2.FilterOptions2;

/**
 * Two-level merchant category picker in the 2021 style, with custom
 * fonts and text colours for the level-1 items.
 */
public class FragmentShopTypeList_2021 extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnTypeSelected2021Listener {
        /**
         * mainCode is mainCategoryCodes[mainIndex] and subCode is codeGroups[mainIndex][subIndex].
         * levelTwoLabel is the category name itself when subIndex is 0.
         */
        void onTypeSelected(String mainCode, String subCode, int mainIndex, int subIndex, String levelTwoLabel);
    }

    // ---- Views -------------------------------------------------------
    public ListView levelOneList, levelTwoList;

    // ---- Data --------------------------------------------------------
    public ArrayList<String> levelOneItems;
    public ArrayList<String> levelTwoItems = new ArrayList<>();
    public String[] subCategoryNames;

    // ---- Adapters ----------------------------------------------------
    public TypeAdapter2021 levelOneAdapter;
    /**
     * Its selected field holds the level-2 highlight. TypeAdapter2021 sets selected to the host's
     * remembered sub-index, or to -1, and scrolls to it after a refill.
     */
    public ClassListAdapter levelTwoAdapter;

    // ---- Selection state --------------------------------------------
    public String selectedId = "0";
    public int selectedIndex = 0;

    // ---- Host / listener --------------------------------------------
    public Activity hostActivity;
    /**
     * Assigned in onAttach when the host implements the interface. Both onItemClick and the
     * level-1 tap handler call it.
     */
    public OnTypeSelected2021Listener listener;

    // ---- Fonts -------------------------------------------------------
    public Typeface typefaceRegular;
    /**
     * typefaceMedium styles the chosen left row and typefaceRegular styles the others. Both are
     * read in every getItemView call.
     */
    public Typeface typefaceMedium;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface only gets a printed ClassCastException, and listener
            // keeps its previous value.
            listener = (OnTypeSelected2021Listener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for TypeAdapter2021, whose tap handler checks the host's class.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_category_list_shop_2021, container, false);

        // Standard view lookups
        levelOneList = rootView.findViewById(R.id.list_class1);
        levelTwoList = rootView.findViewById(R.id.list_class2);

        // Resolve font typefaces
        typefaceRegular = ResourcesCompat.getFont(getActivity(), R.font.alibaba_puhuiti_regular);
        typefaceMedium = ResourcesCompat.getFont(getActivity(), R.font.alibaba_puhuiti_medium);

        // Level-1 adapter
        levelOneItems = new ArrayList<>();
        // The left rows follow mainCategories order, so a row position also indexes
        // mainCategoryCodes, nameGroups and codeGroups.
        levelOneItems.addAll(Arrays.asList(FilterOptions2.mainCategories));
        levelOneAdapter = new TypeAdapter2021(levelOneItems);
        levelOneList.setAdapter(levelOneAdapter);

        // Level-2 adapter
        levelTwoItems.addAll(Arrays.asList(FilterOptions2.nameGroups[0]));
        // The adapter is first given nameGroups[0]. The first left-column draw then runs with
        // selectedPosition -1 and refills the list with allMerchants.
        levelTwoAdapter = new ClassListAdapter(getActivity(), levelTwoItems);
        levelTwoList.setAdapter(levelTwoAdapter);
        levelTwoList.setOnItemClickListener(this);

        return rootView;
    }

    // ------------------------------------------------------------------
    // Level-2 item click
    // ------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When no category has been chosen, index 0 is used.
        int idx = levelOneAdapter.selectedPosition;
        if (idx == -1) idx = 0;

        // For row 0 the label is the category name. For example, idx 1 with position 0 gives
        // mainCategories[1], and position 2 gives levelTwoItems.get(2).
        String label = (position == 0)
                ? FilterOptions2.mainCategories[idx]
                : levelTwoItems.get(position);

        // codeGroups[idx] must be at least as long as the level-2 list. For example, idx 1 and
        // position 2 send mainCategoryCodes[1], codeGroups[1][2], 1 and 2.
        listener.onTypeSelected(
                FilterOptions2.mainCategoryCodes[idx],
                FilterOptions2.codeGroups[idx][position],
                idx, position, label
        );
    }

    // ==================================================================
    // Level-1 adapter. Each row has a label (list_item_textview2) and
    // a selection indicator (textview_left).
    // ==================================================================
    public class TypeAdapter2021 extends BaseListAdapter {

        /**
         * -1 means no category is chosen. This one value sets the highlight, the font and the
         * group used to refill the level-2 list.
         */
        public int selectedPosition = -1;
        /**
         * Consumed by the first row drawn after it is set, so each selection change refills the
         * level-2 list once. It starts true so the initial draw fills that list.
         */
        public boolean ifRessesetisEqually = true;

        public TypeAdapter2021(ArrayList<?> data) {
            super(data);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {

            // Every call inflates a new row instead of reusing convertView, so styling and click
            // listeners are applied again on each redraw.
            View itemView = View.inflate(getActivity(), R.layout.list_class1_item_shop_2021, null);

            final TextView indicatorBar = itemView.findViewById(R.id.textview_left);
            TextView levelOneLabel = itemView.findViewById(R.id.list_item_textview2);

            levelOneLabel.setText(listItems.get(position).toString());
            levelOneLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The handler uses the position captured for this row when it was drawn.
                    selectedPosition = position;

                    // The first category reports codes "0" and "0" and indices 0 and 0 to the
                    // listener as soon as it is tapped.
                    if (position == 0) {
                        if (FragmentShopTypeList_2021.this.getHostActivity() instanceof ShopList) {
                            FragmentShopTypeList_2021.this.listener.onTypeSelected("0", "0", 0, 0, "全部");
                        } else {
                            FragmentShopTypeList_2021.this.listener.onTypeSelected("0", "0", 0, 0, "全部");
                        }
                    }

                    // Restore the level-2 selection the host remembers for this category
                    if (FragmentShopTypeList_2021.this.getHostActivity() instanceof MyGoogleMapShop) {
                        // MyGoogleMapShop is read through the stored host, and ShopList and
                        // ShopFavoriteList through their static instance fields. The remembered
                        // sub-index is restored only when this category matches the host's
                        // typeIndex, and otherwise selected is set to -1.
                        if (selectedPosition == ((MyGoogleMapShop) FragmentShopTypeList_2021.this.getHostActivity()).typeIndex) {
                            levelTwoAdapter.selected = ((MyGoogleMapShop) FragmentShopTypeList_2021.this.getHostActivity()).subTypeIndex;
                        } else {
                            levelTwoAdapter.selected = -1;
                        }
                    } else if (FragmentShopTypeList_2021.this.getHostActivity() instanceof ShopList) {
                        if (selectedPosition == ShopList.instance.typeIndex) {
                            levelTwoAdapter.selected = ShopList.instance.subTypeIndex;
                        } else {
                            levelTwoAdapter.selected = -1;
                        }
                    } else if (FragmentShopTypeList_2021.this.getHostActivity() instanceof ShopFavoriteList) {
                        if (selectedPosition == ShopFavoriteList.instance.typeIndex) {
                            levelTwoAdapter.selected = ShopFavoriteList.instance.typeSubIndex;
                        } else {
                            levelTwoAdapter.selected = -1;
                        }
                    }

                    // Setting the flag just before notifyDataSetChanged ties the refill to the
                    // redraw of the new selection.
                    ifRessesetisEqually = true;
                    notifyDataSetChanged();
                }
            });

            // Rebuild the level-2 list once after a selection change
            if (ifRessesetisEqually) {
                ifRessesetisEqually = false;

                // No category chosen shows allMerchants. Otherwise the list shows
                // nameGroups[selectedPosition], so tapping row 3, for example, loads
                // nameGroups[3].
                if (selectedPosition == -1) {
                    levelTwoItems.clear();
                    levelTwoItems.addAll(Arrays.asList(FilterOptions2.allMerchants));
                    levelTwoAdapter.notifyDataSetChanged();
                } else {
                    levelTwoItems.clear();
                    levelTwoItems.addAll(Arrays.asList(FilterOptions2.nameGroups[selectedPosition]));
                    levelTwoAdapter.notifyDataSetChanged();
                }

                // Scrolls to the highlight restored above, which is -1 when the host remembers a
                // different category.
                levelTwoList.setSelection(levelTwoAdapter.selected);
            }

            // Apply colours and typeface to selected / unselected items
            if (position == selectedPosition) {
                indicatorBar.setVisibility(View.VISIBLE);
                levelOneLabel.setBackgroundColor(Color.WHITE);
                levelOneLabel.setTextColor(0xFFFD8023);   // selected item colour
                levelOneLabel.setTypeface(typefaceMedium);
            } else {
                indicatorBar.setVisibility(View.INVISIBLE);
                levelOneLabel.setBackgroundColor(Color.TRANSPARENT);
                levelOneLabel.setTextColor(0xFF333333);   // default item colour
                levelOneLabel.setTypeface(typefaceRegular);
            }

            return itemView;
        }

        /**
         * Chooses a level-1 row from code: it scrolls the left list to pos and redraws. The
         * level-2 list is refilled only when selected is true. It does not call the listener or
         * restore the level-2 highlight.
         */
        public void setSelection3(int pos, boolean selected) {
            selectedPosition = pos;
            ifRessesetisEqually = selected;
            getLevelOneList().setSelection(pos);
            notifyDataSetChanged();
        }
    }

    // ------------------------------------------------------------------
    // Accessor helpers used by the inner adapter class
    // ------------------------------------------------------------------
    private ListView getLevelOneList() {
        return levelOneList;
    }

    /**
     * Returns the activity stored in onCreate.
     */
    private Activity getHostActivity() {
        return hostActivity;
    }
}
