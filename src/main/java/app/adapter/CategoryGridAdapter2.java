/*
 * Fills a home-screen grid with one square tile per entry of CategoryData.homeTabKeys. Each tile
 * takes its label from homeTabKeys and its icon from the same index of homeTabIcons. The
 * constructor computes the tile side once from the screen width, and getView applies that size to
 * every tile it binds. Tapping a tile starts ShopListHome or PersonHome with a "type" extra. For
 * the four shop tiles, the click first resets the static FilterState and then writes that
 * category's filters, so those values are set before the new screen starts.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.PersonHome;
import com.selmevia.www.R;
import com.selmevia.www.ShopListHome;

import java.util.ArrayList;

import app.common.FilterState;
import app.config2.CategoryData;
import app.model.CategoryItem2;
import app.util.DisplayUtils;

public class CategoryGridAdapter2 extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;

    public DisplayImageOptions displayOptions;

    public int position = 0;

    public ArrayList<CategoryItem2> categories;
    public int itemSize;

    public ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * Takes a BaseActivity rather than a plain Context because getWindowManager is needed to read
     * the screen width.
     */
    public CategoryGridAdapter2(BaseActivity context) {

        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Three tiles share three quarters of the screen width after subtracting the pixel value
        // of 36 dp (three 12 dp gaps). For example, on a 1080 px screen where dpToPx returns 108,
        // each side is (810 - 108) / 3 = 234 px.
        itemSize = (int) ((context.getWindowManager().getDefaultDisplay().getWidth() / 4f * 3f - DisplayUtils
                .dpToPx(context, 12 * 3)) / 3f);

    }

    @Override
    public int getCount() {
        // getView reads homeTabIcons at the same position, so that array must hold at least as
        // many entries as homeTabKeys.
        return CategoryData.homeTabKeys.length;
    }

    @Override
    public Object getItem(int position) {
        return CategoryData.homeTabKeys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.all_type_gridview_item_header, null);

        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img);
        imgIcon.setBackgroundResource(CategoryData.homeTabIcons[position]);

        TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
        textView.setText(CategoryData.homeTabKeys[position]);

        // The size is set on every bind, including recycled views, so each tile stays square at
        // itemSize.
        RelativeLayout rlRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root);
        ViewGroup.LayoutParams lp = rlRoot.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        rlRoot.setLayoutParams(lp);

        // A new listener is attached on every bind, so a recycled view clicks through with its
        // current position, which is why position is final. Positions above 5 do nothing.
        rlRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (position == 0) {

                    // Only clears earlier filters, so this list opens with FilterState defaults.
                    FilterState.reset();
                    context.startActivity(new Intent(context,
                            ShopListHome.class).putExtra("type", "meishi"));


                } else if (position == 1) {

                    // The reset comes first so no filter from an earlier tap carries over. Tile 1
                    // uses mainCategoryCodes[2] with levelId 2, tile 2 uses index 3 and tile 3
                    // uses index 4, each with areaId 0.
                    FilterState.reset();
                    FilterState.statusCode = app.config2.FilterOptions2.mainCategoryCodes[2];
                    FilterState.levelId = 2;
                    FilterState.areaId = 0;

                    context.startActivity(new Intent(context,
                            ShopListHome.class).putExtra("type", "yule"));


                } else if (position == 2) {

                    FilterState.reset();
                    FilterState.statusCode = app.config2.FilterOptions2.mainCategoryCodes[3];
                    FilterState.levelId = 3;
                    FilterState.areaId = 0;

                    context.startActivity(new Intent(context,
                            ShopListHome.class).putExtra("type", "gouwu"));

                } else if (position == 3) {

                    FilterState.reset();
                    FilterState.statusCode = app.config2.FilterOptions2.mainCategoryCodes[4];
                    // Only this category also sets sourceCode to "0" after the reset.
                    FilterState.sourceCode = "0";
                    FilterState.levelId = 4;
                    FilterState.areaId = 0;

                    context.startActivity(new Intent(context,
                            ShopListHome.class).putExtra("type", "liren"));


                } else if (position == 4) {
                    // The last two tiles leave FilterState untouched and open PersonHome instead.
                    context.startActivity(new Intent(context,
                            PersonHome.class).putExtra("type", "house"));
                } else if (position == 5) {
                    context.startActivity(new Intent(context,
                            PersonHome.class).putExtra("type", "job"));
                }
            }
        });


        return convertView;
    }
}
