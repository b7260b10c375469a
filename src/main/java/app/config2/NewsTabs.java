package app.config2;

import com.selmevia.www.R;

/**
 * Static tab/category data for the news (info) module.
 *
 * 新闻与频道分类
 */
public class NewsTabs {

    public static final String[] TAB_CATEGORY_TITLES = {"新闻分类", "频道分类"};
    public static final String[] TAB_NAMES = {"新闻", "频道"};
    /**
     * The four arrays are read together by index, so each must keep two entries in the same order.
     */
    public static final String[] TAB_KEYS = {"0", "1"};
    public static final int[] TAB_ICON_IDS = {R.drawable.tab_news_news, R.drawable.tab_news_channel};

}
