/*
 * Supplies icon-and-title tiles for several grids, picked by a type string given at construction.
 * The constructor fills parallel titles and icons arrays for that type. getView inflates a layout
 * chosen by the same type and binds the title and icon at each position. Some types use fixed
 * arrays, while the person types take labels from CategoryConstants and look icons up by name from
 * category codes. setData can swap both arrays later. In the big grid, the ninth tile can show a
 * remote image whose URL is kept in preferences, and in the small_new grid the first tile carries
 * an extra badge.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmevia.www.R;

import app.config2.CategoryConstants;
import app.config2.PrefKeys;
import util.AppUtils;
import app.util.PrefsStore;

public class HomeTabAdapter extends BaseAdapter {

    /**
     * type must be one of these constants. For any other value the constructor leaves titles and
     * icons null and getView inflates no layout, so getCount and getView would throw.
     */
    public static final String TAB_BIG = "big";
    public static final String TAB_BIG_NEW = "big_new";
    public static final String TAB_SMALL = "small";
    public static final String TAB_SMALL_NEW = "small_new";
    public static final String TAB_POST = "post";
    public static final String TAB_POST_PERSON = "post_person";
    public static final String TAB_PERSON_HOUSE = "person_house";
    public static final String TAB_PERSON_ERSHOU = "person_ershou";
    public static final String TAB_PERSON_JOB = "person_job";
    public static final String TAB_PERSON_CAR = "person_car";
    public static final String TAB_SHOP_HOME = "shop_home";

    /**
     * titles and icons are read at the same position, and the count follows titles. icons must
     * therefore be at least as long as titles.
     */
    public String[] titles;
    public int[] icons;
    public Context context;
    public LayoutInflater inflater;
    public String type;
    /**
     * Read only in getView, for the remote icon of the ninth tile in the big grid.
     */
    public PrefsStore prefs;

    public HomeTabAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
        prefs = new PrefsStore(context);

        // Comparing with type.equals means a null type throws here.
        if (type.equals(TAB_BIG)) {
            this.titles = new String[]{"房屋信息", "求职招聘", "物品买卖", "汽车相关", "其他分类", "新闻资讯", "本地服务", "大温点评", "大温闪购", "社区论坛"};
            this.icons = new int[]{R.drawable.new_tab_home_house, R.drawable.new_tab_home_job, R.drawable.new_tab_home_ershou, R.drawable.new_tab_home_car,
                    R.drawable.new_tab_home_other, R.drawable.new_tab_home_news, R.drawable.new_tab_home_shopyp,
                    R.drawable.new_tab_home_dianpian, R.drawable.new_tab_home_shangou, R.drawable.new_tab_home_forum};
        } else if (type.equals(TAB_BIG_NEW)) {
            this.titles = new String[]{"房屋信息", "求职招聘", "物品买卖", "汽车相关", "本地服务", "新闻资讯", "社区论坛", "大温点评", "美食自提", "其他分类"};
            this.icons = new int[]{R.drawable.tab_home_house_new, R.drawable.tab_home_job_new, R.drawable.tab_home_ershou_new, R.drawable.tab_home_car_new,
                    R.drawable.tab_home_huangye_new, R.drawable.tab_home_news_new, R.drawable.tab_home_forum_new,
                    R.drawable.tab_home_dianpian_new, R.drawable.tab_home_meishi_new, R.drawable.tab_home_other_new};
        } else if (type.equals(TAB_SMALL)) {
            this.titles = new String[]{"美食", "娱乐", "购物", "丽人", "健身"};
            this.icons = new int[]{R.drawable.new_tab_home_meishi, R.drawable.new_tab_home_yule, R.drawable.new_tab_home_gouwu, R.drawable.new_tab_home_liren, R.drawable.tab_home_baihuo_new};

        } else if (type.equals(TAB_SMALL_NEW)) {
            this.titles = new String[]{"团购", "美妆", "零食", "生活", "数码"};
            this.icons = new int[]{R.drawable.tab_home_tuangou_new, R.drawable.tab_home_meizhuang_new, R.drawable.tab_home_lingshi_new, R.drawable.tab_home_shenghuo_new, R.drawable.tab_home_shuma_new};
        } else if (type.equals(TAB_POST)) {
            this.titles = new String[]{"房屋信息", "物品买卖", "求职招聘", "汽车相关", "本地服务", "其他分类", "论坛新帖", "商户点评", "大温新店"};
            this.icons = new int[]{R.drawable.tab_fabu_house, R.drawable.tab_fabu_ershou, R.drawable.tab_fabu_job, R.drawable.tab_fabu_car,
                    R.drawable.tab_fabu_life, R.drawable.tab_fabu_other, R.drawable.tab_fabu_forum, R.drawable.tab_fabu_shopdianpin, R.drawable.tab_fabu_addshop};
        } else if (type.equals(TAB_POST_PERSON)) {
            this.titles = new String[]{"房屋信息", "物品买卖", "求职招聘", "汽车相关", "其他分类"};
            this.icons = new int[]{R.drawable.tab_fabu_house, R.drawable.tab_fabu_ershou, R.drawable.tab_fabu_job, R.drawable.tab_fabu_car, R.drawable.tab_fabu_other};
        } else if (type.equals(TAB_PERSON_HOUSE)) {
            // Labels come from one CategoryConstants array and icon names from the matching code
            // array, so both must agree in length and order. The code at index i names drawable
            // "list_person_" plus that code.
            this.titles = CategoryConstants.listingTypeLabels;
            this.icons = new int[CategoryConstants.listingTypeCodes.length];
            for (int i = 0; i < icons.length; i++) {
                icons[i] = AppUtils.getDrawableId(context, "list_person_" + CategoryConstants.listingTypeCodes[i]);
            }
        } else if (type.equals(TAB_PERSON_ERSHOU)) {
            this.titles = CategoryConstants.goodsCategoryLabels;
            this.icons = new int[CategoryConstants.goodsCategoryCodes.length];
            for (int i = 0; i < icons.length; i++) {
                icons[i] = AppUtils.getDrawableId(context, "list_person_" + CategoryConstants.goodsCategoryCodes[i]);
            }
        } else if (type.equals(TAB_PERSON_CAR)) {
            this.titles = CategoryConstants.carCategoryLabels;
            // This assigns the shared CategoryConstants array itself, not a copy, so writing into
            // icons[i] would change that array as well.
            this.icons = CategoryConstants.categoryIconResIds;
        } else if (type.equals(TAB_SHOP_HOME)) {
            this.titles = new String[]{"美食", "奶茶", "购物", "丽人", "医美", "娱乐", "健身", "景点", "设施", "更多"};
            this.icons = new int[]{R.drawable.tab_dwdp_food, R.drawable.tab_dwdp_naicha, R.drawable.tab_dwdp_gouwu,
                    R.drawable.tab_dwdp_liren, R.drawable.tab_dwdp_yimei, R.drawable.tab_dwdp_yule, R.drawable.tab_dwdp_jianshen,
                    R.drawable.tab_dwdp_jingdian, R.drawable.tab_dwdp_shechi, R.drawable.tab_dwdp_more};
        } else if (type.equals(TAB_PERSON_JOB)) {
            this.titles = CategoryConstants.jobCategoryLabels;
            this.icons = new int[CategoryConstants.jobCategoryCodes.length];
            for (int i = 0; i < icons.length; i++) {
                icons[i] = AppUtils.getDrawableId(context, "list_person_" + CategoryConstants.jobCategoryCodes[i]);
            }
        }

        // Only getView uses the inflater, so fetching it after the type branches is enough.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keep the two arrays parallel. The grid draws the new arrays only after the caller invokes
     * notifyDataSetChanged.
     */
    public void setData(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabViewHolder holder;
        if (convertView == null) {
            // The layout is chosen only when a new view is inflated, so recycled views are assumed
            // to come from this type's layout. Every layout used here must contain tv_title and
            // img, because the holder looks both up whatever the type.
            if (type.equals(TAB_BIG) || type.equals(TAB_BIG_NEW)) {
                convertView = inflater.inflate(R.layout.home_top_gridview_item, null);
            } else if (type.equals(TAB_SMALL)) {
                convertView = inflater.inflate(R.layout.home_top_gridview_item_small, null);
            } else if (type.equals(TAB_SMALL_NEW)) {
                convertView = inflater.inflate(R.layout.home_top_gridview_item_small_new, null);
            } else if (type.equals(TAB_POST)) {
                convertView = inflater.inflate(R.layout.home_post_gridview_item, null);
            } else if (type.equals(TAB_POST_PERSON)) {
                convertView = inflater.inflate(R.layout.home_post_person_gridview_item, null);
            } else if (type.equals(TAB_PERSON_HOUSE) || type.equals(TAB_PERSON_JOB) || type.equals(TAB_PERSON_ERSHOU) || type.equals(TAB_PERSON_CAR)) {
                convertView = inflater.inflate(R.layout.person_home_house_gridview_item_new, null);
            } else if (type.equals(TAB_SHOP_HOME)) {
                convertView = inflater.inflate(R.layout.shop_home_gridview_item, null);
            }
            holder = new TabViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (TabViewHolder) convertView.getTag();
        }
        String title = titles[position];
        holder.title.setText(title);
        int iconRes = icons[position];
        // The ninth big tile may show a remotely configured icon stored in preferences
        if (type.equals(TAB_BIG) && position == 8) {
            String url = prefs.getString(PrefKeys.SHANGOU_ICON_URL);
            if (AppUtils.isBlank(url)) {
                holder.icon.setBackgroundResource(iconRes);
            } else {
                Glide.with(context).load(url).placeholder(R.drawable.new_tab_home_shangou).into(holder.icon);
            }
        } else {
            holder.icon.setBackgroundResource(iconRes);
        }

        // The badge view is looked up on each bind instead of being cached in the holder, so only
        // the small_new layout needs img_tips. Position 0 shows the tip drawable. Every other
        // position hides it, which also clears a badge left on a recycled view.
        if (type.equals(TAB_SMALL_NEW)) {
            ImageView img_tips = (ImageView) convertView.findViewById(R.id.img_tips);
            if (position == 0) {
                img_tips.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.tab_home_tuangou_tip_new).into(img_tips);

            } else {
                img_tips.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Returns the adapter's own array reference, so changes made to it through this reference show
     * up in later binds.
     */
    public String[] getTitles() {
        return titles;
    }

    @Override
    public int getCount() {
        // After setData, the tile count follows the length of the new titles array.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class TabViewHolder {
        public TextView title;
        public ImageView icon;
    }

}
