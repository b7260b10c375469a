/*
 * Binds ContactRecord entries to listing rows showing a photo, name, area, price, type, status and
 * up to three tags. getView reuses rows through HouseViewHolder and asks the shared Universal
 * Image Loader for the photo, but passes no URI while setLoading(true) is in effect. The record is
 * read through getters whose names differ from what they feed: getLastName gives the photo URL,
 * getEmail the name, getMobile the area, getWebsite the price, getNote the type and getCompany the
 * status. When FilterState.regionName is non-empty, each case-insensitive occurrence of it in the
 * name is highlighted in yellow.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;

import app.listener.ImageLoadListener;
import app.model.ContactRecord;
import util.AppUtils;
import app.common.FilterState;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("DefaultLocale")
public class HouseListAdapter extends BaseAdapter {
	public Context context;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	public List<ContactRecord> items;
	public boolean enabled = true;

	// 图片加载对象
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	/**
	 * One listener instance is shared by every image request this adapter makes.
	 */
	public ImageLoadingListener imageListener = new ImageLoadListener();
	public ImageView imageView;
	/**
	 * While true, getView shows only the placeholder image; it starts false and is changed only
	 * through setLoading.
	 */
	public boolean loading = false;

	public HouseListAdapter(Context context, List<ContactRecord> items) {
		super();
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		yearFormat = AppUtils.withVancouverTimeZone(yearFormat);

		this.loading = false;

		this.items = items;
		this.context = context;
		// The same placeholder is used while loading, for an empty URI and on failure. Images are
		// cached on disk only, are downsampled by powers of two, and use RGB_565, which takes two
		// bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading_nopic)
				.showImageForEmptyUri(R.drawable.pic_loading_nopic).showImageOnFail(R.drawable.pic_loading_nopic)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Highlights every occurrence of keyword in text and sets the result on tv. The keyword must
	 * be non-empty: with an empty keyword indexOf keeps returning the same index and the loop
	 * never advances.
	 */
	public void highlightKeyword(String text, String keyword, TextView tv) {
		if (text.equals("") || text.equals(null))
			return;
		int index = 0;
		Object spans;
		spans = new SpannableString(text);
		// Both strings are lowercased so the match ignores case, and the offsets found are applied
		// to the original text.
		index = text.toLowerCase().indexOf(keyword.toLowerCase(), 0);
		int startIndex = 0;
		while (index != -1) {
			((SpannableString) spans).setSpan(new BackgroundColorSpan(Color.parseColor("#ffee00")), index,
					index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Searching resumes after the end of the match, so matches never overlap: in "aaa"
			// with keyword "aa" only characters 0 to 2 are highlighted.
			startIndex = index + keyword.length();
			index = text.toLowerCase().indexOf(keyword.toLowerCase(), startIndex);
		}
		// With no match the text is shown plainly, without the HTML parsing used when there is no
		// keyword.
		tv.setText((Spanned) spans);
	}

	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactRecord contact = items.get(position);
		HouseViewHolder holder = null;
		// On first use of a row the child views are looked up once and kept in a holder stored as
		// the row's tag; recycled rows get the holder back from the tag.
		if (convertView == null) {
			holder = new HouseViewHolder();
			convertView = View.inflate(context, R.layout.house_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.img_img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.area = (TextView) convertView.findViewById(R.id.tv_area);
			holder.pricePrefix = (TextView) convertView.findViewById(R.id.tv_price_pre);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.priceSuffix = (TextView) convertView.findViewById(R.id.tv_price_next);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tag1 = (TextView) convertView.findViewById(R.id.tv_tag1);
			holder.tag2 = (TextView) convertView.findViewById(R.id.tv_tag2);
			holder.tag3 = (TextView) convertView.findViewById(R.id.tv_tag3);

			convertView.setTag(holder);
		} else {
			holder = (HouseViewHolder) convertView.getTag();
		}

		// The image view is tagged with its current position each time it is bound.
		holder.image.setTag(position);

		String photo = contact.getLastName();

		// A null URI makes the loader show the empty-URI placeholder, so while loading is true no
		// row fetches a photo.
		if (!loading) {
			if (AppUtils.isNotBlank(photo)) {
				imageLoader.displayImage(photo, holder.image, displayOptions, imageListener);
			} else {
				imageLoader.displayImage(null, holder.image, displayOptions, imageListener);
			}
		} else {
			imageLoader.displayImage(null, holder.image, displayOptions, imageListener);
		}

		String regionName = FilterState.regionName;
		String name = contact.getEmail();
		// regionName must not be null here; the empty check also keeps highlightKeyword from
		// receiving an empty keyword.
		if (regionName.equals("")) {
			holder.name.setText(Html.fromHtml(name));
		} else {
			highlightKeyword(name, regionName, holder.name);
		}
		String area = contact.getMobile();
		holder.area.setText(area);

		String price = contact.getWebsite();
		// With a price it is shown alone; without one, prefix and suffix are shown around the
		// fixed text "$500".
		if (AppUtils.isNotBlank(price)) {
			holder.pricePrefix.setVisibility(View.GONE);
			holder.priceSuffix.setVisibility(View.GONE);
			holder.price.setText(price);
		} else {
			holder.pricePrefix.setVisibility(View.VISIBLE);
			holder.priceSuffix.setVisibility(View.VISIBLE);
			price = "$500";
			holder.price.setText(price);
		}

		String type = contact.getNote();
		// The type and status views are hidden when blank so a recycled row does not keep text
		// from an earlier record.
		if (AppUtils.isNotBlank(type)) {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setText(type);
		} else {
			holder.type.setVisibility(View.GONE);
		}

		String status = contact.getCompany();
		if (AppUtils.isNotBlank(status)) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText(status);
		} else {
			holder.status.setVisibility(View.GONE);
		}
		TextView[] tagViews = new TextView[] { holder.tag1, holder.tag2, holder.tag3 };

		// All three tag views are hidden first because a recycled row may still show tags from a
		// previous record.
		for (int i = 0; i < 3; i++) {
			tagViews[i].setVisibility(View.GONE);
		}

		int size = 0;
		List<String> tags = contact.getTags();
		if (AppUtils.isListNotEmpty(tags)) {
			size = tags.size();
		}
		// Only the first min(size, 3) tags are shown: five tags show tag1 to tag3, one tag shows
		// only tag1.
		for (int i = 0; i < size && i < 3; i++) {
			String tag = tags.get(i);
			tagViews[i].setVisibility(View.VISIBLE);
			tagViews[i].setText(tag);
		}

		return convertView;
	}

	/**
	 * Holds the child views of one row so getView avoids repeated findViewById calls.
	 */
	public class HouseViewHolder {
		public ImageView image;
		public TextView name;
		public TextView area;
		public TextView pricePrefix;
		public TextView priceSuffix;
		public TextView price;
		public TextView type;
		public TextView status;
		public TextView tag1;
		public TextView tag2;
		public TextView tag3;
	}

	/**
	 * Does not refresh the list; the flag applies to rows bound after the next getView call.
	 */
	public void setLoading(boolean flag) {
		loading = flag;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
