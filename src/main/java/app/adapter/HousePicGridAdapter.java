/*
 * Shows a grid of pictures, one per RankedItem2, loading each from the string returned by
 * getSubtitle through Universal Image Loader with the options built in the constructor. A holder
 * kept in the view tag caches the image view across recycling. When hideImages is set through
 * setHideImages, every cell loads a null URI instead, so each cell shows the no-pic drawable.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;

import app.listener.ImageLoadListener;
import app.model.RankedItem2;

public class HousePicGridAdapter extends BaseAdapter {

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener loadingListener = new ImageLoadListener();
    public LayoutInflater inflater;
    public RankedItem2[] pics;
    public DisplayImageOptions displayOptions;
    /**
     * Starts as false, so pictures load until setHideImages(true) is called. A change affects only
     * cells bound afterwards, for example after the grid is refreshed.
     */
    public boolean hideImages = false;

    public HousePicGridAdapter(Context context, RankedItem2[] pics) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pics = pics;
        // One no-pic drawable covers loading, empty URI and failure. Bitmaps skip the memory cache
        // but are kept on disk. They are decoded as RGB_565 and shrunk by an integer sample
        // factor, which keeps memory use per cell down.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading_nopic)
                .showImageForEmptyUri(R.drawable.pic_loading_nopic)
                .showImageOnFail(R.drawable.pic_loading_nopic)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("print info HouseDetailAllPicGridViewAdapter position = " + position + ", convertView = " + convertView);
        PicViewHolder holder;
        if (convertView == null) {
            holder = new PicViewHolder();
            convertView = inflater.inflate(R.layout.house_detail_all_pic_gridview_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.img_img);
            convertView.setTag(holder);
        } else {
            holder = (PicViewHolder) convertView.getTag();
        }
        RankedItem2 pic = pics[position];
        if (!hideImages) {
            // pics must hold at least getCount entries; each position shows the URI that the
            // RankedItem2 at that position returns from getSubtitle.
            imageLoader.displayImage(pic.getSubtitle(), holder.image, displayOptions, loadingListener);
        } else {
            // A null URI makes the loader show the empty-URI image, the no-pic drawable. This also
            // replaces whatever a recycled cell showed before.
            imageLoader.displayImage(null, holder.image, displayOptions, loadingListener);
        }
        return convertView;
    }

    public void setHideImages(boolean hideImages) {
        this.hideImages = hideImages;
    }

    @Override
    public int getCount() {
        // The grid size follows the pics array, so the array must not be null.
        return pics.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PicViewHolder {

        public ImageView image;
    }

}
