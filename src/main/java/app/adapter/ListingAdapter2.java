/*
 * Shows a list of ads in two row layouts, chosen per item by getYellowPage. getView binds the
 * image, unless loading is paused through setLoadingPaused. It binds the title, highlighting
 * FilterState.regionName when that is not empty, then the phone control and the area. Text rows
 * also get a relative date and a price line, and yellow-page rows get a tag string. The list
 * passed to the constructor replaces the default empty list and is held by reference.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;

import app.common.FilterState;
import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.AdItem3;
import app.popup.TelNumPopup;
import util.AppUtils;
import app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class ListingAdapter2 extends BaseAdapter{
	
	public ArrayList<AdItem3> items = new ArrayList<AdItem3>();
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat timeFormat = new SimpleDateFormat("MM月dd日");
	public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	public Context context;	
	public boolean enabled = true;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener loadingListener = new ImageLoadListener();
	public boolean loadingPaused = false;
	
	// List view item has 2 types;
	public static final int TYPE_TEXT= 0;
	public static final int TYPE_YELLOW= 1;
	
	public ListingAdapter2(Context context, ArrayList<AdItem3> adItems) {
		// Both formats are replaced by what AppUtils.withVancouverTimeZone returns, so every year
		// and day shown comes from that helper's zone.
		this.timeFormat = AppUtils.withVancouverTimeZone(timeFormat);
		this.yearFormat = AppUtils.withVancouverTimeZone(yearFormat);
		this.loadingPaused=false;
		this.items = adItems;
		this.context = context;
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading_nopic).showImageForEmptyUri(R.drawable.pic_loading_nopic)
				.showImageOnFail(R.drawable.pic_loading_nopic).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	// Highlight keyword
	public void highlightText(String t, String keyword, TextView v){
		String parsedString = "";
		// Matching ignores case but the output keeps the original casing. For t "Abcabc" and
		// keyword "bc", matches at 1 and 4 produce "A<font>bc</font>a<font>bc</font>", and temp
		// ends at 6, so there is no tail. When t is empty the TextView is left unchanged.
		if (!t.equals("") && !t.equals(null)) {
			int temp = 0;
			int currIndex = t.toLowerCase().indexOf(keyword.toLowerCase(), 0);
			while (currIndex != -1){
				parsedString = parsedString + t.substring(temp, currIndex) + "<font color=\"#ff7f00\">" + t.substring(currIndex, currIndex + keyword.length()) + "</font>";
				temp = currIndex + keyword.length();
				currIndex = t.toLowerCase().indexOf(keyword.toLowerCase(), temp);
			}		
			parsedString = (temp < t.length()) ? parsedString + t.substring(temp, t.length()) : parsedString;
			v.setText(Html.fromHtml(parsedString));
		}
	}

	@Override
	public int getItemViewType(int position) {
		AdItem3 item = items.get(position);
		return item.getYellowPage() ? TYPE_YELLOW : TYPE_TEXT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		AdItem3 item = items.get(position);
	
		int type = getItemViewType(position);
		if (convertView == null) {				
			holder = new ViewHolder();

			// The phone layout and phone image are looked up only for yellow rows and stay null in
			// text-row holders.
			if (type == TYPE_TEXT) {
				convertView = View.inflate(context, R.layout.person_listview_item, null);	
			} else if (type == TYPE_YELLOW) {
				convertView = View.inflate(context, R.layout.yellow_listview_item, null);
				holder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.ll_phone);
				holder.phoneImage = (ImageView) convertView.findViewById(R.id.img_phone);
			} 
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.telView = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);		
			holder.addressIcon = (ImageView) convertView.findViewById(R.id.img_address_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Load image
		holder.image.setTag(position);	
		String pic = item.getImageUrl();
		// While paused, or when the image name is blank, a null URI makes ImageLoader show the
		// pic_loading_nopic empty-URI placeholder.
		if (!this.loadingPaused) {
			if (AppUtils.isNotBlank(pic)) {
				pic = ApiConstants.userAvatarUrl + pic;
				imageLoader.displayImage(pic, holder.image, displayOptions, loadingListener);
			} else {
				imageLoader.displayImage(null, holder.image, displayOptions, loadingListener);
			}
		} else {
			imageLoader.displayImage(null, holder.image, displayOptions, loadingListener);
		}

		String regionName = FilterState.regionName;
		// Title		
		String titleStr = item.getTitle();
		// regionName must not be null. When it is empty the title is rendered as HTML directly;
		// otherwise every occurrence of it is highlighted.
		if (regionName.equals("")) {
			holder.titleView.setText(Html.fromHtml(titleStr));
		} else {
			highlightText(titleStr, regionName, holder.titleView);
		}
		
		// Tel
		if (type == TYPE_TEXT) {
			String tel = item.getTelephone();
			if (tel.equals("")) {
				holder.telView.setVisibility(View.VISIBLE);
				holder.telView.setText("邮件联系");
			} else {
				holder.telView.setVisibility(View.VISIBLE);
				holder.telView.setText(tel);
			}
			// Text rows always end with the phone view hidden, whichever text the branch above
			// set.
			holder.telView.setVisibility(View.GONE);
		} else if (type == TYPE_YELLOW) {
			final String telephone = item.getTelephone();
			// A blank number dims the phone control to half alpha, and tapping it shows a toast
			// instead of the dial popup.
			if (AppUtils.isBlank(telephone)) {
				holder.phoneLayout.setAlpha(0.5f);
				holder.phoneImage.setAlpha(0.5f);
			} else {
				holder.phoneLayout.setAlpha(1f);
				holder.phoneImage.setAlpha(1f);
			}

			// The holder is copied to a final local so the click listener can anchor the popup on
			// this row's phone layout.
			final ViewHolder bound = holder;
			holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtils.isBlank(telephone)) {
						ToastUtil.show(context, "当前信息未填写电话号码");
					} else {
						new TelNumPopup(context, telephone, "dial", "").toggle(bound.phoneLayout);
					}
				}
			});
		}
		

		// Address
		String addressName = item.getArea();
		// An empty area shows the placeholder 暂无区域 in both row types; getArea must not be null.
		if (addressName.equals("")) {
			if (type == TYPE_TEXT) {
				holder.addressView.setVisibility(View.VISIBLE);
				holder.addressView.setText("暂无区域");
			} else if (type == TYPE_YELLOW) {
				holder.addressView.setVisibility(View.VISIBLE);
				holder.addressView.setText("暂无区域");
			}
		} else {
			holder.addressView.setVisibility(View.VISIBLE);
			holder.addressView.setText(addressName);
		}
		
		if (type == TYPE_TEXT) {
			boolean isYellow;
			isYellow = item.getYellowPage();

			// Text rows are chosen only when getYellowPage is false, so this branch runs for every
			// text row.
			if (!isYellow) {
				holder.rootLayout.setBackgroundResource(R.drawable.bg_listview_item);

				// Time
				long timeLong = item.getDate();
				if (timeLong == 0) {
					holder.timeView.setVisibility(View.GONE);
				} else {
					// Adding one means a daysSince result of 0 gives day 1 and 昨天, and 29 gives
					// "30天前". A result of 30 gives 31 and falls through to the year comparison.
					int day = AppUtils.daysSince(timeLong) + 1;
					String timeString = "";
					if (day <= 30) {
						timeString = day == 0 ? "今天" : (day == 1 ? "昨天" : day + "天前");
					} else {
						int currYear = Integer.parseInt(yearFormat.format(new Date()));
						int tempYear = Integer.parseInt(yearFormat.format(timeLong));
						if(currYear != tempYear){
							// Calendar years are compared, not elapsed time: a difference of 1
							// shows 去年, a difference of 3 shows "3年前".
							int intervalYear = currYear - tempYear;
							timeString = intervalYear == 1 ? "去年" : intervalYear + "年前";
						} else{
							String time = timeFormat.format(timeLong);
							String month = time.substring(0,2);
							String date = time.substring(3,5);
							// Leading zeros are stripped from the zero-padded slices: "03月07日"
							// yields month "03" and day "07", shown as "3月7日".
							month = Integer.parseInt(month) < 10 ? month.substring(1) : month;
							date = Integer.parseInt(date) < 10 ? date.substring(1) : date;
							timeString = month + "月" + date + "日";
						}

					}
					holder.timeView.setText(timeString);
					holder.timeView.setVisibility(View.VISIBLE);
				}

				// Content
				String contentStr = item.getNote();
				// A blank price or "0" shows 面议; any other value gets 加元 appended, so "150"
				// becomes "150加元".
				contentStr = (AppUtils.isBlank(contentStr) || contentStr.equals("0")) ? "面议" : contentStr + "加元";
				holder.contentView.setText(contentStr);

			}
		} else if (type == TYPE_YELLOW) {
			// Yellow-page rows reuse the time view to show the raw tag string.
			holder.timeView.setVisibility(View.VISIBLE);
			String rawTags = item.getRawTags();
			holder.timeView.setText(rawTags);
		}
		return convertView;
	}

	/**
	 * Only later binds read this flag; rows already on screen keep their images until they are
	 * bound again.
	 */
	public void setLoadingPaused(boolean isPaused) {
		this.loadingPaused = isPaused;
	}
	
	public class ViewHolder{
		public ImageView image, phoneImage;
		public TextView titleView, telView, timeView, 
		distanceView, contentView, addressView;
		public LinearLayout rootLayout, phoneLayout;
		public ImageView addressIcon;
	}

	@Override
	public int getCount() {
		return this.items.size();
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
