/*
 * Builds a shop filter panel as a Fragment with five single-choice option grids (time, type,
 * price, status, service), each backed by a list of FlagBean items whose label holds the code to
 * report and whose alias is set from the display text arrays. In each item the hidden flag marks
 * it as chosen and the active flag decides whether taps are accepted. onCreateView fills the lists
 * from the paired constant arrays, wires the grids and buttons, and applies any preselected
 * service from the arguments. The other public methods change those same lists and then notify the
 * adapters, so they depend on onCreateView having run first. Confirming walks the lists and
 * reports the chosen codes, or "-1" for none, to the host activity through FilterListener; one
 * cross-group rule ties the type code "3" to disabling the last time option.
 */
package com.quarevex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapter.FilterItemAdapter;
import app.config2.FilterOptions2;
import app.model.FlagBean;
import util.AppUtils;
import app.util.PrefsStore;

import com.selmevia.www.R;
import com.selmevia.www.ShopList;
import com.selmevia.www.ShopListHome;
import com.selmevia.www.ShopListHome_New;
import com.selmevia.www.ShopMeishiHome;
import com.selmevia.www.ShopShoppingHome;
import com.selmevia.www.ShopSpecialList;
import com.selmevia.www.ShopYuleHome;
import com.view.MyGridView;

import java.util.ArrayList;

public class FragmentShopShaixuan_2021 extends Fragment {
    /**
     * Each LABELS array is paired by index with the VALUES array below it, the label giving the
     * shown text and the value the reported code; the fill loops in onCreateView index the values
     * array up to the labels length, so a values array shorter than its labels throws. Time index
     * 3 ("> 1年") is the option the type rule disables.
     */
    public static final String[] TIME_LABELS = {"< 3个月", "< 6个月", "< 1年", "> 1年"};
    public static final String[] TIME_VALUES = {"1", "2", "3", "4"};
    public static final String[] TYPE_LABELS = {"人气商家", "优质商家", "新店入驻", "连锁商家", "安心商家"};
    /**
     * The codes are not in label order: index 2 holds code "3", and both the type click handler
     * (which tests position 2) and selectOptions (which tests code "3") depend on that pairing, so
     * reordering this array breaks the time rule.
     */
    public static final String[] TYPE_VALUES = {"2", "1", "3", "4", "5"};
    public static final String[] PRICE_LABELS = {"$0 - $9", "$10 - $19", "$20 - $49", ">=$50"};
    public static final String[] PRICE_VALUES = {"1", "2", "3", "4"};
    public static final String[] STATUS_LABELS = {"营业中", "24小时营业"};
    public static final String[] STATUS_VALUES = {"1", "2"};
    public static final String[] SERVICE_LABELS = {"优惠团购", "闪购点单", "支持自提", "支持配送"};
    public static final String[] SERVICE_VALUES = {"7", "6", "1", "2"};

    public LinearLayout rootLayout;
    public MyGridView timeGrid;
    public MyGridView typeGrid;
    public MyGridView priceGrid;
    public MyGridView statusGrid;
    public MyGridView serviceGrid;
    public TextView resetButton;
    public TextView confirmButton;
    /**
     * Cached in onCreateView from getActivity and used to build the adapters and to pick which
     * host method closes the panel.
     */
    public Activity activity;
    public PrefsStore helper;
    /**
     * Assigned in onAttach only when the host activity implements FilterListener; submitFilter
     * reports through it.
     */
    public FilterListener listener;
    public LinearLayout timeLayout;
    public LinearLayout typeLayout;
    public LinearLayout priceLayout;
    public LinearLayout statusLayout;
    public LinearLayout serviceLayout;

    /**
     * Created in onCreateView; every method that calls notifyDataSetChanged needs them, so those
     * methods are only usable after the view exists.
     */
    public FilterItemAdapter timeAdapter;
    public FilterItemAdapter typeAdapter;
    public FilterItemAdapter priceAdapter;
    public FilterItemAdapter statusAdapter;
    public FilterItemAdapter serviceAdapter;

    /**
     * The item lists are fields, so they outlive the view; onCreateView only appends missing
     * items, which keeps existing choices when the view is recreated.
     */
    public ArrayList<FlagBean> timeItems = new ArrayList<>();
    public ArrayList<FlagBean> typeItems = new ArrayList<>();
    public ArrayList<FlagBean> priceItems = new ArrayList<>();
    public ArrayList<FlagBean> statusItems = new ArrayList<>();
    public ArrayList<FlagBean> serviceItems = new ArrayList<>();
    public boolean ready = false;

    /**
     * Clears the choice in all five groups and re-enables every item, including a time option the
     * type rule may have disabled, then redraws each grid; nothing is reported to the listener
     * until confirm.
     */
    public final void resetFilters() {
        for (int i = 0, size = timeItems.size(); i < size; ++i) {
            FlagBean item = timeItems.get(i);
            item.setHidden(false);
            item.setActive(true);
        }
        for (int i = 0, size = typeItems.size(); i < size; ++i) {
            FlagBean item = typeItems.get(i);
            item.setHidden(false);
            item.setActive(true);
        }
        for (int i = 0, size = priceItems.size(); i < size; ++i) {
            FlagBean item = priceItems.get(i);
            item.setHidden(false);
            item.setActive(true);
        }
        for (int i = 0, size = statusItems.size(); i < size; ++i) {
            FlagBean item = statusItems.get(i);
            item.setHidden(false);
            item.setActive(true);
        }
        for (int i = 0, size = serviceItems.size(); i < size; ++i) {
            FlagBean item = serviceItems.get(i);
            item.setHidden(false);
            item.setActive(true);
        }
        timeAdapter.notifyDataSetChanged();
        typeAdapter.notifyDataSetChanged();
        priceAdapter.notifyDataSetChanged();
        statusAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * Parameters are taken positionally as time, type, price, status and service codes. In each
     * group the item whose code equals the given one becomes chosen and the rest are cleared, so a
     * code that matches nothing leaves that group empty; only the time loop resets active flags.
     */
    public void selectOptions(String cuisineCode, String sortCode, String priceCode, String statusCode, String serviceCode) {
        for (int i = 0, size = timeItems.size(); i < size; ++i) {
            FlagBean item = timeItems.get(i);
            if (item.getLabel().equals(cuisineCode)) {
                item.setHidden(true);
            } else {
                item.setHidden(false);
            }
            item.setActive(true);
        }
        for (int i = 0, size = typeItems.size(); i < size; ++i) {
            FlagBean item = typeItems.get(i);
            if (item.getLabel().equals(sortCode)) {
                item.setHidden(true);
            } else {
                item.setHidden(false);
            }
            // New shops cannot be filtered by the longest opening time
            if (sortCode.equals("3")) {
                timeItems.get(3).setActive(false);
            }
        }
        // The price, status and service loops change only the chosen flag and leave each item's
        // active flag as it was.
        for (int i = 0, size = priceItems.size(); i < size; ++i) {
            FlagBean item = priceItems.get(i);
            if (item.getLabel().equals(priceCode)) {
                item.setHidden(true);
            } else {
                item.setHidden(false);
            }
        }
        for (int i = 0, size = statusItems.size(); i < size; ++i) {
            FlagBean item = statusItems.get(i);
            if (item.getLabel().equals(statusCode)) {
                item.setHidden(true);
            } else {
                item.setHidden(false);
            }
        }
        for (int i = 0, size = serviceItems.size(); i < size; ++i) {
            FlagBean item = serviceItems.get(i);
            if (item.getLabel().equals(serviceCode)) {
                item.setHidden(true);
            } else {
                item.setHidden(false);
            }
        }
        timeAdapter.notifyDataSetChanged();
        typeAdapter.notifyDataSetChanged();
        priceAdapter.notifyDataSetChanged();
        statusAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * Starts each group at "-1" for no choice. The time loop stops at the first chosen item while
     * the others keep the last one, which gives the same result as long as each group has at most
     * one chosen item, as the click handlers and select methods maintain. Example: only "< 6个月"
     * chosen yields ("2", "-1", "-1", "-1", "-1").
     */
    public final void submitFilter() {
        String timeValue = "-1";
        String typeValue = "-1";
        String priceValue = "-1";
        String statusValue = "-1";
        String serviceValue = "-1";
        for (int i = 0, size = timeItems.size(); i < size; ++i) {
            FlagBean item = timeItems.get(i);
            if (item.getHidden()) {
                timeValue = item.getLabel();
                break;
            }
        }
        for (int i = 0, size = typeItems.size(); i < size; ++i) {
            FlagBean item = typeItems.get(i);
            if (item.getHidden()) {
                typeValue = item.getLabel();
            }
        }
        for (int i = 0, size = priceItems.size(); i < size; ++i) {
            FlagBean item = priceItems.get(i);
            if (item.getHidden()) {
                priceValue = item.getLabel();
            }
        }
        for (int i = 0, size = statusItems.size(); i < size; ++i) {
            FlagBean item = statusItems.get(i);
            if (item.getHidden()) {
                statusValue = item.getLabel();
            }
        }
        for (int i = 0, size = serviceItems.size(); i < size; ++i) {
            FlagBean item = serviceItems.get(i);
            if (item.getHidden()) {
                serviceValue = item.getLabel();
            }
        }
        listener.onFilterChanged(timeValue, typeValue, priceValue, statusValue, serviceValue);
    }

    /**
     * A blank code leaves the service group untouched; otherwise the item with that code becomes
     * the only chosen one, and a code matching no item clears the whole group.
     */
    public void selectService(String filterCode) {
        if (AppUtils.isNotBlank(filterCode)) {
            if (serviceItems != null) {
                for (int i = 0; i < serviceItems.size(); i++) {
                    FlagBean bean = serviceItems.get(i);
                    if (bean.getLabel().equals(filterCode)) {
                        bean.setHidden(true);
                    } else {
                        bean.setHidden(false);
                    }

                }
                serviceAdapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * A blank code changes nothing. "18" shows only price and status, "99" shows only price, any
     * other code shows all five sections; sections are hidden without clearing their items, so
     * submitFilter still reports choices made in a hidden section.
     */
    public void updateVisibility(String listCode) {
        if (AppUtils.isNotBlank(listCode)) {
            if (listCode.equals("18")) {
                timeLayout.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                serviceLayout.setVisibility(View.GONE);
            } else if (listCode.equals("99")) {
                timeLayout.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                serviceLayout.setVisibility(View.GONE);
            }else {
                timeLayout.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                serviceLayout.setVisibility(View.VISIBLE);
                // Only this branch rewrites service text: items with code "3" or "5" get one text
                // when listCode equals either of the first two entries of
                // FilterOptions2.mainCategoryCodes and another text otherwise; the "18" and "99"
                // branches leave aliases as they were.
                if (serviceItems != null) {
                    for (int i = 0; i < serviceItems.size(); i++) {
                        FlagBean bean = serviceItems.get(i);
                        String code = bean.getLabel();
                        if (code.equals("3")) {
                            if (listCode.equals(FilterOptions2.mainCategoryCodes[0]) ||
                                    listCode.equals(FilterOptions2.mainCategoryCodes[1])) {
                                bean.setAlias("电话订餐");
                            } else {
                                bean.setAlias("电话客服");
                            }
                        } else if (code.equals("5")) {
                            if (listCode.equals(FilterOptions2.mainCategoryCodes[0]) ||
                                    listCode.equals(FilterOptions2.mainCategoryCodes[1])) {
                                bean.setAlias("微信订餐");
                            } else {
                                bean.setAlias("微信客服");
                            }
                        }

                    }
                    serviceAdapter.notifyDataSetChanged();
                }
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement FilterListener, the cast failure is only printed and
            // listener keeps its previous value.
            listener = (FilterListener) activity;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity on an androidx Fragment returns a FragmentActivity, which is what PrefsStore
        // is built with here.
        activity = getActivity();
        helper = new PrefsStore((FragmentActivity) activity);
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View content = inflater.inflate(R.layout.fragment_shop_shaixuan_2021, container, false);
        rootLayout = (LinearLayout) content.findViewById(R.id.ll_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the panel's root area asks the host to close its filter panels; each
                // host type exposes its own method for this, the first matching instanceof wins,
                // and any other host ignores the tap.
                if (activity instanceof ShopList) {
                    ((ShopList) activity).hideAllFragments();
                } else if (activity instanceof ShopMeishiHome) {
                    ((ShopMeishiHome) activity).hideAllFragments();
                } else if (activity instanceof ShopSpecialList) {
                    ((ShopSpecialList) activity).hideAllFragments();
                } else if (activity instanceof ShopYuleHome) {
                    ((ShopYuleHome) activity).hideAllFragments();
                } else if (activity instanceof ShopShoppingHome) {
                    ((ShopShoppingHome) activity).hideAllTabs();
                } else if (activity instanceof ShopListHome) {
                    ((ShopListHome) activity).hideAllFilterFragments();
                } else if (activity instanceof ShopListHome_New) {
                    ((ShopListHome_New) activity).hideAllFragments();
                }
            }
        });
        timeGrid = (MyGridView) content.findViewById(R.id.gridview_time);
        // The transparent selector stops each grid from drawing its own press or selection
        // highlight over the items.
        timeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        typeGrid = (MyGridView) content.findViewById(R.id.gridview_type);
        typeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        priceGrid = (MyGridView) content.findViewById(R.id.gridview_price);
        priceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        statusGrid = (MyGridView) content.findViewById(R.id.gridview_status);
        statusGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        serviceGrid = (MyGridView) content.findViewById(R.id.gridview_service);
        serviceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        timeLayout = (LinearLayout) content.findViewById(R.id.ll_time);
        typeLayout = (LinearLayout) content.findViewById(R.id.ll_type);
        priceLayout = (LinearLayout) content.findViewById(R.id.ll_price);
        statusLayout = (LinearLayout) content.findViewById(R.id.ll_status);
        serviceLayout = (LinearLayout) content.findViewById(R.id.ll_service);
        int timeLength = FragmentShopShaixuan_2021.TIME_LABELS.length;
        // The loop starts at the list's current size: on the first view creation it adds four
        // items, and when the view is recreated the list already holds four, so nothing is added
        // and prior choices stay.
        for (int n = timeItems.size(); n < timeLength; n++) {
            FlagBean bean = new FlagBean();
            bean.setAlias(FragmentShopShaixuan_2021.TIME_LABELS[n]);
            bean.setLabel(FragmentShopShaixuan_2021.TIME_VALUES[n]);
            timeItems.add(bean);
        }
        // A new adapter is made for each view but wraps the same list, so state set before
        // recreation shows up again.
        timeAdapter = new FilterItemAdapter(activity, timeItems);
        timeGrid.setAdapter(timeAdapter);
        timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean hidden;
                FlagBean item = timeItems.get(position);
                // Disabled items ignore taps; in this code only time index 3 is ever disabled.
                if (!item.getActive()) {
                    return;
                }
                hidden = item.getHidden();
                // Toggle with single choice: tapping the chosen item clears it and leaves the
                // group empty, tapping another chooses it and clears the rest. Example: with "<
                // 1年" chosen, tapping "< 3个月" chooses index 0 and clears index 2.
                if (hidden) {
                    item.setHidden(false);
                } else {
                    item.setHidden(true);
                    for (int i = 0, size = timeItems.size(); i < size; ++i) {
                        if (i != position) {
                            timeItems.get(i).setHidden(false);
                        }
                    }
                }
                timeAdapter.notifyDataSetChanged();
            }
        });
        int typeLength = FragmentShopShaixuan_2021.TYPE_LABELS.length;
        for (int n = typeItems.size(); n < typeLength; n++) {
            FlagBean bean = new FlagBean();
            bean.setAlias(FragmentShopShaixuan_2021.TYPE_LABELS[n]);
            bean.setLabel(FragmentShopShaixuan_2021.TYPE_VALUES[n]);
            typeItems.add(bean);
        }
        typeAdapter = new FilterItemAdapter(activity, typeItems);
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean hidden;
                FlagBean item = typeItems.get(position);
                if (!item.getActive()) {
                    return;
                }
                hidden = item.getHidden();
                if (hidden) {
                    item.setHidden(false);
                } else {
                    item.setHidden(true);
                    for (int i = 0, size = typeItems.size(); i < size; ++i) {
                        if (i != position) {
                            typeItems.get(i).setHidden(false);
                        }
                    }
                }
                // Selecting the new-shop type disables the longest opening-time option
                FlagBean newItem = timeItems.get(3);
                // hidden holds the state before this tap. If type index 2 was chosen it is now
                // cleared, so time index 3 is re-enabled; if it was not chosen it is now chosen,
                // so time index 3 is disabled and also cleared so both cannot be submitted
                // together. A tap on any other type re-enables it, which also covers leaving index
                // 2, since that tap clears it.
                if (position == 2) {
                    if (hidden) {
                        newItem.setActive(true);
                    } else {
                        newItem.setActive(false);
                        newItem.setHidden(false);
                    }
                } else {
                    newItem.setActive(true);
                }
                // The time grid is redrawn too because this handler may have changed a time item.
                timeAdapter.notifyDataSetChanged();
                typeAdapter.notifyDataSetChanged();
            }
        });
        ready = true;
        int serviceLength = FragmentShopShaixuan_2021.SERVICE_LABELS.length;
        // Service, price and status grids are filled and wired the same way as time, with a
        // single-choice toggle and no cross-group rule.
        for (int n = serviceItems.size(); n < serviceLength; n++) {
            FlagBean bean = new FlagBean();
            bean.setAlias(FragmentShopShaixuan_2021.SERVICE_LABELS[n]);
            bean.setLabel(FragmentShopShaixuan_2021.SERVICE_VALUES[n]);
            serviceItems.add(bean);
        }
        serviceAdapter = new FilterItemAdapter(activity, serviceItems);
        serviceGrid.setAdapter(serviceAdapter);
        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FlagBean item = serviceItems.get(position);
                if (!item.getActive()) {
                    return;
                }
                boolean hidden = item.getHidden();
                if (hidden) {
                    item.setHidden(false);
                } else {
                    item.setHidden(true);
                    for (int i = 0, size = serviceItems.size(); i < size; ++i) {
                        if (i != position) {
                            serviceItems.get(i).setHidden(false);
                        }
                    }
                }
                serviceAdapter.notifyDataSetChanged();
            }
        });
        int priceLength = FragmentShopShaixuan_2021.PRICE_LABELS.length;
        // Same append-only fill as above, so price choices also survive view recreation.
        for (int n = priceItems.size(); n < priceLength; n++) {
            FlagBean bean = new FlagBean();
            bean.setAlias(FragmentShopShaixuan_2021.PRICE_LABELS[n]);
            bean.setLabel(FragmentShopShaixuan_2021.PRICE_VALUES[n]);
            priceItems.add(bean);
        }
        priceAdapter = new FilterItemAdapter(activity, priceItems);
        priceGrid.setAdapter(priceAdapter);
        priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FlagBean item = priceItems.get(position);
                if (!item.getActive()) {
                    return;
                }

                boolean hidden = item.getHidden();
                if (hidden) {
                    item.setHidden(false);
                } else {
                    item.setHidden(true);
                    for (int i = 0, size = priceItems.size(); i < size; ++i) {
                        if (i != position) {
                            priceItems.get(i).setHidden(false);
                        }
                    }
                }
                priceAdapter.notifyDataSetChanged();
            }
        });
        int statusLength = FragmentShopShaixuan_2021.STATUS_LABELS.length;
        // Same append-only fill as above, so status choices also survive view recreation.
        for (int n = statusItems.size(); n < statusLength; n++) {
            FlagBean bean = new FlagBean();
            bean.setAlias(FragmentShopShaixuan_2021.STATUS_LABELS[n]);
            bean.setLabel(FragmentShopShaixuan_2021.STATUS_VALUES[n]);
            statusItems.add(bean);
        }
        statusAdapter = new FilterItemAdapter(activity, statusItems);
        statusGrid.setAdapter(statusAdapter);
        statusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FlagBean item = statusItems.get(position);
                if (!item.getActive()) {
                    return;
                }
                boolean hidden = item.getHidden();
                if (hidden) {
                    item.setHidden(false);
                } else {
                    item.setHidden(true);
                    for (int i = 0, size = statusItems.size(); i < size; ++i) {
                        if (i != position) {
                            statusItems.get(i).setHidden(false);
                        }
                    }
                }
                statusAdapter.notifyDataSetChanged();
            }
        });
        // Reset only changes the panel's own state; the host learns of it only when confirm is
        // pressed.
        resetButton = (TextView) content.findViewById(R.id.tv_chongzhi);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilters();
            }
        });
        // Confirm passes the current choices to the host through submitFilter.
        confirmButton = (TextView) content.findViewById(R.id.tv_queding);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFilter();
            }
        });
        // Applies a preselected service code from the "list_service" argument; this runs last
        // because selectService needs serviceAdapter, and without arguments every group starts
        // unchosen.
        Bundle args = getArguments();
        if (args != null) {
            String serviceValue = args.getString("list_service");
            selectService(serviceValue);
        }
        return content;
    }

    /**
     * Callback the host activity implements to receive the chosen codes, each taken from a VALUES
     * array or "-1", in the positional order time, type, price, status, service used by
     * submitFilter.
     */
    public interface FilterListener {
        void onFilterChanged(String cuisineCode, String sortCode, String priceCode, String statusCode, String serviceCode);
    }
}
