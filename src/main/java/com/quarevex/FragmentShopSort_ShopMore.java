/*
 * Offers a sort menu for ShopHomeMore. The menu has three entries, or four when sorting by
 * distance is possible. onCreate opens PrefsStore, and onCreateView reads it to decide whether to
 * add the distance row. It does not add that row when the stored country is "CN" or when no last
 * location is stored. onItemClick maps a row to a code from sortCodes and a label from the
 * four-entry array, and reports them to the host through OnShopMoreSortSelectedListener. A tap on
 * the backdrop closes the sort panel only when the host is ShopHomeMore.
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
import com.selmevia.www.ShopHomeMore;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapter.ShopSortListAdapter;

import util.AppUtils;
import app.util.PrefsStore;

public class FragmentShopSort_ShopMore extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Created in onCreate, which runs before onCreateView, so the preference reads in onCreateView
     * find it set.
     */
    public PrefsStore preferences;

    public LinearLayout rootLayout;
    public ListView sortListView;
    public ShopSortListAdapter sortAdapter;
    public OnShopMoreSortSelectedListener listener;

    /**
     * The three-entry array is the four-entry array without its last element, so positions 0 to 2
     * carry the same labels in both arrays.
     */
    public static final String[] sortLabelsWithoutDistance = new String[]{
            "智能排序", "最新发布", "点赞最多"
    };
    public static final String[] sortLabelsWithDistance = new String[]{
            "智能排序", "最新发布", "点赞最多", "距离最近"
    };
    /**
     * The codes are parallel to sortLabelsWithDistance: position 3 has code "4" and appears only
     * when the distance row is shown.
     */
    public static final String[] sortCodes = new String[]{
            "1", "2", "3", "4"
    };
    /**
     * Starts true and is only ever set to false, in onCreateView. Once it is cleared for this
     * fragment instance, a later view rebuild also leaves out the distance row.
     */
    public boolean useLocationSort = true;

    public interface OnShopMoreSortSelectedListener {
        void onSortSelected(String sortCode, String sortName, int sortPosition);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // When the host does not implement the interface, listener is not assigned and the
            // exception is printed.
            this.listener = (OnShopMoreSortSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PrefsStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_sort_shop_more, container, false);

        sortListView = (ListView) rootView.findViewById(R.id.area_list);

        ArrayList<String> dataList = new ArrayList<String>();

        // A stored country of "CN" turns distance sorting off before the location is checked.
        if (preferences.get("locationCountry").equals("CN")) {
            useLocationSort = false;
        }

        // Distance sorting needs a known last location
        if (useLocationSort) {
            String last_known_longitude_str = preferences.get("lastLocationLongitude");
            String last_known_latitude_str = preferences.get("lastLocationLatitude");
            // A blank stored value leaves its coordinate at 0, which the check below treats as
            // unknown.
            float last_known_longitude = 0;
            float last_known_latitude = 0;
            if (AppUtils.isNotBlank(last_known_longitude_str)) {
                last_known_longitude = Float.parseFloat(last_known_longitude_str);
            }
            if (AppUtils.isNotBlank(last_known_latitude_str)) {
                last_known_latitude = Float.parseFloat(last_known_latitude_str);
            }

            // The row is dropped only when both coordinates are exactly 0. For example, longitude
            // "116.4" with a blank latitude gives 116.4 and 0, so distance sorting stays on. A
            // longitude of "0" with a blank latitude turns it off.
            if (last_known_longitude == 0 && last_known_latitude == 0) {
                useLocationSort = false;
            }
        }

        // The list row count is 4 with distance and 3 without, and each row position lines up with
        // sortCodes.
        if (useLocationSort) {
            dataList.addAll(Arrays.asList(sortLabelsWithDistance));
        } else {
            dataList.addAll(Arrays.asList(sortLabelsWithoutDistance));
        }

        sortAdapter = new ShopSortListAdapter(getActivity(), dataList);
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(this);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ShopHomeMore) {
                    ((ShopHomeMore)getActivity()).hideSortPanel();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The label always comes from sortLabelsWithDistance. For the three-row list, positions 0
        // to 2 give the same text as the shorter array.
        listener.onSortSelected(sortCodes[position], sortLabelsWithDistance[position], position);
    }
}
