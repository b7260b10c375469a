/*
 * Shows a fixed grid of eight privileges. Each cell pairs an icon drawable with a two-line caption
 * at the same index. Cells reuse convertView when given and look up the image and text views on
 * every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

public class VipPrivilegeAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    /**
     * icons and descriptions are matched by index, and getCount uses icons.length. Both arrays
     * must keep the same length, currently eight each.
     */
    public int[] icons = {R.drawable.shop_renling_icon_1, R.drawable.shop_renling_icon_2, R.drawable.shop_renling_icon_3, R.drawable.shop_renling_icon_4,
                            R.drawable.shop_renling_icon_5, R.drawable.shop_renling_icon_6, R.drawable.shop_renling_icon_7, R.drawable.shop_renling_icon_8};
    /**
     * Each caption holds a "\n", so the cell's TextView renders it on two lines.
     */
    public String[] descriptions = {"优先展示\n利于曝光", "大图展示\n更加高端", "品牌故事\n加深印象", "官方相册\n美观生动",
                                     "人气商家\n特有标识", "自由管理\n店铺资料", "实时店铺\n访问数据", "专属客服\n快速服务"};

    /**
     * Takes a BaseActivity but keeps it only as the Context used for inflating.
     */
    public VipPrivilegeAdapter(BaseActivity activity) {
        this.context = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_vip_tequan_item, null);
        }

        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        // The icon is set as the background rather than the image source, so it fills the view's
        // bounds.
        img.setBackgroundResource(icons[position]);
        TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
        tvTitle.setText(descriptions[position]);
        return convertView;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon's drawable resource id, boxed as an Integer.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
