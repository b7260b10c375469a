/*
 * Runs a two-column category picker. Tapping a level-1 category on the left refills the right-hand
 * list with that category's level-2 names, and tapping a level-2 row reports the chosen codes to
 * the host. The inner TypeAdapter draws the left column and handles its taps. It shares
 * levelTwoItems and levelTwoAdapter with the fragment, so a selection change refills that list in
 * place during the next redraw. The ifRessesetisEqually flag ensures this refill happens once per
 * redraw. When a category is chosen, the level-2 highlight is taken from the host's remembered
 * typeIndex and sub-index. This works only for the hosts MyGoogleMapShop, ShopList and
 * ShopFavoriteList, and any other host gets no restore.
 */
package com.quarevex;

import android.annotation.SuppressLint;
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

import com.selmevia.www.MyGoogleMapShop;
import com.selmevia.www.R;
import com.selmevia.www.ShopFavoriteList;
import com.selmevia.www.ShopList;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.BaseListAdapter;
import app.adapter.TextListAdapter2;

import app.config2.FilterOptions2;

/**
 * Two-level merchant category picker: level-1 categories on the left,
 * their level-2 sub categories on the right.
 */
public class FragmentShopTypeList extends Fragment implements AdapterView.OnItemClickListener {

    /** Callback for a chosen category */
    public interface OnTypeSelectedListener {
        /**
         * mainCode comes from mainCategoryCodes and subCode from codeGroups. levelTwoLabel is the
         * level-2 row text, or the level-1 label when level-2 row 0 is tapped.
         */
        void onTypeSelected(String mainCode, String subCode, int mainIndex, int subIndex, String levelTwoLabel);
    }

    // ---- Views -------------------------------------------------------
    public ListView levelOneList;
    public ListView levelTwoList;

    // ---- Data --------------------------------------------------------
    /** Level-1 labels list */
    public ArrayList<String> levelOneItems;
    /** Level-2 labels list */
    public ArrayList<String> levelTwoItems = new ArrayList<>();
    public String[] subCategoryNames;

    // ---- Adapters ----------------------------------------------------
    public TypeAdapter levelOneAdapter;
    /**
     * TypeAdapter refills levelTwoItems in place and then notifies this adapter. It also writes
     * selectedIndex here to move the level-2 highlight.
     */
    public TextListAdapter2 levelTwoAdapter;

    // ---- Selection state --------------------------------------------
    public String selectedId = "0";
    public int selectedIndex = 0;

    // ---- Host / listener --------------------------------------------
    public Activity hostActivity;
    /**
     * Set from the host in onAttach and used by onItemClick and by TypeAdapter's row taps.
     */
    public OnTypeSelectedListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnTypeSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so that TypeAdapter's tap handler can test the host's class through
        // getHostActivity.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);

        levelOneList = rootView.findViewById(R.id.list_class1);
        levelTwoList = rootView.findViewById(R.id.list_class2);

        // ------------------------------------------------------------------
        // Level-1 adapter
        // ------------------------------------------------------------------
        levelOneItems = new ArrayList<>();
        // Level-1 positions equal indices into mainCategories, mainCategoryCodes and nameGroups,
        // and both the adapter and onItemClick rely on this.
        levelOneItems.addAll(Arrays.asList(FilterOptions2.mainCategories));
        levelOneAdapter = new TypeAdapter(levelOneItems);
        levelOneList.setAdapter(levelOneAdapter);

        // ------------------------------------------------------------------
        // Level-2 adapter, starting with the first category's entries
        // ------------------------------------------------------------------
        levelTwoItems.addAll(Arrays.asList(FilterOptions2.nameGroups[0]));
        // The list starts from nameGroups[0]. The first left-column draw runs the rebuild with
        // selectedPosition -1 and replaces these items with allMerchants.
        levelTwoAdapter = new TextListAdapter2(getActivity(), levelTwoItems);
        levelTwoList.setAdapter(levelTwoAdapter);
        levelTwoList.setOnItemClickListener(this);

        return rootView;
    }

    // ------------------------------------------------------------------
    // Level-2 item click
    // ------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedPosition stays -1 until a level-1 row is tapped or setSelection2 runs. In that
        // case category 0 supplies the codes.
        int idx = levelOneAdapter.selectedPosition;
        if (idx == -1) idx = 0;

        // Level-2 row 0 reports the level-1 category's own label. For example, idx 2 with position
        // 0 gives mainCategories[2], and position 3 gives levelTwoItems.get(3).
        String label = (position == 0)
                ? FilterOptions2.mainCategories[idx]
                : levelTwoItems.get(position);

        // codeGroups[idx] needs an entry for every row of the level-2 list shown. For example, idx
        // 2 and position 3 send mainCategoryCodes[2], codeGroups[2][3], 2 and 3.
        listener.onTypeSelected(
                FilterOptions2.mainCategoryCodes[idx],
                FilterOptions2.codeGroups[idx][position],
                idx,
                position,
                label
        );
    }

    // ==================================================================
    // Level-1 adapter. Each row has a label (list_item_textview2) and
    // a selection indicator (textview_left).
    // ==================================================================
    public class TypeAdapter extends BaseListAdapter {

        /**
         * -1 means no category is chosen. This value drives both the row highlight and the group
         * that the level-2 list is refilled from.
         */
        public int selectedPosition = -1;
        /**
         * While true, the next row drawn refills the level-2 list and clears the flag, so a redraw
         * of several rows refills it only once. It starts true so the first draw fills the list.
         */
        public boolean ifRessesetisEqually = true;

        public TypeAdapter(ArrayList<?> data) {
            super(data);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call instead of reusing convertView, so each redraw
            // also attaches fresh click listeners.
            View itemView = View.inflate(getActivity(), R.layout.list_class1_item, null);

            final TextView indicatorBar = itemView.findViewById(R.id.textview_left);
            TextView levelOneLabel = itemView.findViewById(R.id.list_item_textview2);

            levelOneLabel.setText(listItems.get(position).toString());
            levelOneLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is captured when the row is drawn, so the tap selects the row
                    // the user touched.
                    selectedPosition = position;

                    // Choosing the first category reports the codes "0" and "0" with indices 0 and
                    // 0 at once, before the level-2 list is refilled.
                    if (position == 0) {
                        if (FragmentShopTypeList.this.getHostActivity() instanceof ShopList) {
                            FragmentShopTypeList.this.listener.onTypeSelected("0", "0", 0, 0, "全部");
                        } else {
                            FragmentShopTypeList.this.listener.onTypeSelected("0", "0", 0, 0, "全部");
                        }
                    }

                    // Restore the level-2 selection the host remembers for this category
                    if (FragmentShopTypeList.this.getHostActivity() instanceof MyGoogleMapShop) {
                        // MyGoogleMapShop is reached through the stored host, while ShopList and
                        // ShopFavoriteList are reached through their static instance fields. A
                        // category other than the remembered typeIndex resets the level-2
                        // highlight to -1.
                        if (selectedPosition == ((MyGoogleMapShop) FragmentShopTypeList.this.getHostActivity()).typeIndex) {
                            levelTwoAdapter.selectedIndex =
                                    ((MyGoogleMapShop) FragmentShopTypeList.this.getHostActivity()).subTypeIndex;
                        } else {
                            levelTwoAdapter.selectedIndex = -1;
                        }
                    } else if (FragmentShopTypeList.this.getHostActivity() instanceof ShopList) {
                        if (selectedPosition == ShopList.instance.typeIndex) {
                            levelTwoAdapter.selectedIndex = ShopList.instance.subTypeIndex;
                        } else {
                            levelTwoAdapter.selectedIndex = -1;
                        }
                    } else if (FragmentShopTypeList.this.getHostActivity() instanceof ShopFavoriteList) {
                        if (selectedPosition == ShopFavoriteList.instance.typeIndex) {
                            levelTwoAdapter.selectedIndex = ShopFavoriteList.instance.typeSubIndex;
                        } else {
                            levelTwoAdapter.selectedIndex = -1;
                        }
                    }

                    // Setting the flag before notifyDataSetChanged makes the redraw that follows
                    // refill the level-2 list for the new selectedPosition.
                    ifRessesetisEqually = true;
                    notifyDataSetChanged();
                }
            });

            // Rebuild the level-2 list once after a selection change
            if (ifRessesetisEqually) {
                ifRessesetisEqually = false;

                // With no category chosen, the right-hand list shows allMerchants. Otherwise it
                // shows nameGroups[selectedPosition], so tapping row 2, for example, loads
                // nameGroups[2].
                if (selectedPosition == -1) {
                    levelTwoItems.clear();
                    levelTwoItems.addAll(Arrays.asList(FilterOptions2.allMerchants));
                    levelTwoAdapter.notifyDataSetChanged();
                } else {
                    levelTwoItems.clear();
                    levelTwoItems.addAll(Arrays.asList(FilterOptions2.nameGroups[selectedPosition]));
                    levelTwoAdapter.notifyDataSetChanged();
                }

                // Scrolls the level-2 list to the highlight index just restored. That index is -1
                // when the host remembers a different category.
                levelTwoList.setSelection(levelTwoAdapter.selectedIndex);
            }

            // The chosen row shows its indicator on white. Other rows set their indicator to
            // INVISIBLE, which keeps its space in the layout, and use a light grey background.
            if (position == selectedPosition) {
                indicatorBar.setVisibility(View.VISIBLE);
                levelOneLabel.setBackgroundColor(Color.WHITE);
            } else {
                indicatorBar.setVisibility(View.INVISIBLE);
                levelOneLabel.setBackgroundColor(Color.parseColor("#F2F2F2"));
            }

            return itemView;
        }

        /**
         * Chooses a level-1 row from code: it scrolls the left list to pos and redraws. The
         * level-2 list is refilled only when selected is true. Unlike a tap, this calls neither
         * the listener nor the host-specific highlight restore.
         */
        public void setSelection2(int pos, boolean selected) {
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
     * Returns the activity stored in onCreate, not a fresh getActivity result.
     */
    private Activity getHostActivity() {
        return hostActivity;
    }
}
