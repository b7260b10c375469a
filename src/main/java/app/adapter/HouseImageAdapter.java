/*
 * Supplies cells that each show one floor-plan image, loading the picture for each NameHolder from
 * the URL its getName returns, through the shared Universal Image Loader instance. The constructor
 * builds one set of display options that every cell reuses. getView inflates a cell only when no
 * recycled one is passed in, then hands the URL and the cell's ImageView to the loader.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.model.NameHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;
import app.listener.ImageLoadListener;

import java.util.ArrayList;

/**
 * 户型图片适配器
 * 
 */
public class HouseImageAdapter extends BaseAdapter {

    public Context context;

    /**
     * The constructor replaces this empty list with the caller's list, stored by reference, so
     * later changes to it appear only after notifyDataSetChanged.
     */
    public ArrayList<NameHolder> houses = new ArrayList<NameHolder>();

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loadingListener = new ImageLoadListener();
    public DisplayImageOptions displayOptions;

    public HouseImageAdapter(Context context, ArrayList<NameHolder> houses) {
        this.context = context;
        this.houses = houses;

        // One placeholder drawable covers loading, an empty URL and failure. Images are cached on
        // disk but not in memory, downsampled by a power-of-two factor and decoded as RGB_565,
        // which uses two bytes per pixel and has no alpha.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.info_detail_nopic_big)
                .showImageForEmptyUri(R.drawable.info_detail_nopic_big)
                .showImageOnFail(R.drawable.info_detail_nopic_big)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public int getCount() {
        return houses.size();
    }

    public Object getItem(int position) {
        return houses.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.house_detail_huxing_item, null);
        }

        ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);

        String url = houses.get(position).getName();

        imageLoader.displayImage(url, img_pic, displayOptions, loadingListener);

        return view;
    }

}
