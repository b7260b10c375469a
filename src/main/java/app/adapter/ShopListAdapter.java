/*
 * Binds MapPoi shops into list rows using one of two layouts chosen by listType. "65" selects a
 * layout with up to four photos, a like count and a recommendation line; any other value selects a
 * layout with up to three photos, a price, badges and a favourite toggle. A ViewHolder created
 * with each inflated row caches its views, and every getView call rebinds all parts so that
 * recycled rows show the current shop. Photos go through the shared Universal Image Loader
 * instance and can be held back with setImageLoadPaused. Row taps open ShopDetailAct, while
 * favourite and comment taps go to the ShopListView3 listener only when the hosting activity is
 * ShopBiguangBang.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;
import com.selmevia.www.ShopBiguangBang;
import com.selmevia.www.ShopDetailAct;
import com.view.RoundAngleFrameLayout;
import com.view.TextViewNotLongClick;

import app.common.FilterState;
import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.MapPoi;
import app.popup.SharePopupWindow;
import app.shop.ShopListView3;
import util.AppUtils;
import app.util.DisplayUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ShopListAdapter extends BaseAdapter {
	
	public Activity activity;
	public List<MapPoi> shops;
	/**
	 * Receives the favourite and comment requests from the row buttons.
	 */
	public ShopListView3 actionListener;
	/**
	 * Read both at inflation and on every bind, so it must not change once rows exist. A holder
	 * built for one layout leaves the fields of the other layout null.
	 */
	public String listType;
	
	public ImageView imageView;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	public boolean enabled = true;
	
	// Img Loader
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Loading, empty-URI and failure all show the same no-picture drawable. Images are kept only
	 * in the disk cache, downsampled by an integer factor, decoded as RGB_565 and rotated
	 * according to EXIF data.
	 */
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	/**
	 * While true, getView passes a null URI, so each slot shows the placeholder instead of
	 * starting a download.
	 */
	public boolean imageLoadPaused = false;

	public ShopListAdapter(Activity activity ,List<MapPoi> shops, ShopListView3  actionListener,String listType){
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		imageLoadPaused = false;
		this.shops = shops;
		this.activity = activity;
		this.listType = listType;
		this.actionListener = actionListener;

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
	
	/*高亮显示过*/
	public void highlightKeyword(String searchContent,String keyword,TextView tv){
		// Matching uses lowercased copies while the original text is copied into the output. For
		// example, "Tea tea" with keyword "tea" yields two orange runs separated by a plain space.
		String temp = "";
		if(!searchContent.equals("")&&!searchContent.equals(null)){
			int preLength = 0;				//相当于一个curOffset
			int findPos;				
			findPos = searchContent.toLowerCase().indexOf(keyword.toLowerCase(), 0);
			while(findPos != -1){		//如果查到了就append findPos前面没有高亮的文字,然后append高亮显示的字段
				temp = temp + searchContent.substring(preLength,findPos);
				temp = temp + "<font color=\"#ff7f00\">" + searchContent.substring(findPos,findPos+keyword.length()) + "</font>";	//加入标签
				preLength = findPos+keyword.length();
				// Resuming after the end of the match keeps matches from overlapping.
				findPos = searchContent.toLowerCase().indexOf(keyword.toLowerCase(), findPos+keyword.length());		//用findPos来标记下一次append的开始位置
			}
			if(preLength<searchContent.length()){
				temp = temp + searchContent.substring(preLength,searchContent.length());
			}
			Spanned resultSearchContent = Html.fromHtml(temp);
			tv.setText(resultSearchContent);
		}
	}

	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The shop is read up front because every listener below captures it as a final local.
		final MapPoi shop = shops.get(position);
		final ViewHolder holder;
		if(convertView == null){
			// The layout is fixed when the row is first inflated, and a recycled row keeps it, so
			// this relies on listType staying the same.
			if(listType.equals("65")){
				convertView = View.inflate(activity, R.layout.shop_listview_item_biguang_shangquan, null);
			}else{
				convertView = View.inflate(activity, R.layout.shop_listview_item_biguangbang, null);
			}
			
			holder = new ViewHolder();
			holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.ll_root);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
			holder.star1 = (ImageView)convertView.findViewById(R.id.img_star1);
			holder.star2 = (ImageView)convertView.findViewById(R.id.img_star2);
			holder.star3 = (ImageView)convertView.findViewById(R.id.img_star3);
			holder.star4 = (ImageView)convertView.findViewById(R.id.img_star4);
			holder.star5 = (ImageView)convertView.findViewById(R.id.img_star5);
			holder.priceText = (TextView)convertView.findViewById(R.id.tv_price);
			holder.areaText = (TextView)convertView.findViewById(R.id.tv_area);
			holder.typeText = (TextView)convertView.findViewById(R.id.tv_type);
			holder.distanceText = (TextView)convertView.findViewById(R.id.tv_distance);
			holder.numsText = (TextView)convertView.findViewById(R.id.tv_nums);
			holder.newShopIcon = (ImageView)convertView.findViewById(R.id.include_xindian);
			holder.imagesLayout = (LinearLayout)convertView.findViewById(R.id.ll_img);
			holder.image1 = (ImageView)convertView.findViewById(R.id.img_1);
			holder.image2 = (ImageView)convertView.findViewById(R.id.img_2);
			holder.image3 = (ImageView)convertView.findViewById(R.id.img_3);
			holder.addressLayout = (LinearLayout)convertView.findViewById(R.id.ll_address);
			holder.addressText = (TextView)convertView.findViewById(R.id.tv_address);
			holder.operateLayout = (LinearLayout)convertView.findViewById(R.id.ll_operate_btn);
			holder.detailButton = (RelativeLayout)convertView.findViewById(R.id.rl_xiangqing);
			holder.commentButton = (RelativeLayout)convertView.findViewById(R.id.rl_dianping);
			holder.shareButton = (RelativeLayout)convertView.findViewById(R.id.rl_fenxiang);
			holder.itemLine = (TextView)convertView.findViewById(R.id.tv_shop_item_line);
			// Only views that exist in the chosen layout are looked up. The fields for the other
			// layout stay null and are touched only under the same listType test.
			if(listType.equals("65")){
				holder.likeCountText = (TextView) convertView.findViewById(R.id.tv_zan_num);
				holder.imageFrame = (RoundAngleFrameLayout) convertView.findViewById(R.id.rf_img);
				holder.imageCountLayout = (RelativeLayout) convertView.findViewById(R.id.rl_img_num);
				holder.imageCountText = (TextView) convertView.findViewById(R.id.tv_img_num);
				holder.highlightText = (TextViewNotLongClick) convertView.findViewById(R.id.tv_liangdian);
				holder.image4 = (ImageView)convertView.findViewById(R.id.img_4);
			}else{
				holder.favoriteLayout = (LinearLayout)convertView.findViewById(R.id.ll_shoucang);
				holder.favoriteImage = (ImageView)convertView.findViewById(R.id.img_shoucang);
				holder.qualityLayout = (LinearLayout)convertView.findViewById(R.id.ll_youzhi);
				holder.popularLayout = (LinearLayout)convertView.findViewById(R.id.ll_renqi);
				holder.imageFrame1 = (RoundAngleFrameLayout)convertView.findViewById(R.id.rl_img_shop_1);
				holder.imageFrame2 = (RoundAngleFrameLayout)convertView.findViewById(R.id.rl_img_shop_2);
				holder.imageFrame3 = (RoundAngleFrameLayout)convertView.findViewById(R.id.rl_img_shop_3);
				holder.numsLayout = (LinearLayout)convertView.findViewById(R.id.ll_nums);
			}
			// Storing the holder in the view's tag lets recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		/**
		 * img开始
		 * **/
		holder.image1.setTag(position+ "_" +1);
		// Each tag combines the row position and the slot number, for example "7_2" for the second
		// photo of row 7.
		holder.image2.setTag(position+ "_" +2);
		holder.image3.setTag(position+ "_" +3);
		if(listType.equals("65")){
			holder.image4.setTag(position + "_" +4);
		}
		// getCity holds the photo paths joined by "|", for example "a.jpg|b.jpg". The pipe is
		// escaped because split takes a regular expression.
		String img = shop.getCity();
		final String share_url = shop.getExtra();
		if (listType.equals("65")) {
			if (AppUtils.isNotBlank(img)) {
				// All slots and the count overlay are hidden first, so a recycled row does not
				// keep showing the previous shop's photos. Only slots with a non-blank path are
				// made visible again.
				ImageView[] viewArrays = {holder.image1, holder.image2, holder.image3,holder.image4};
				for (int i = 0; i < viewArrays.length; i++) {
					viewArrays[i].setVisibility(View.INVISIBLE);
				}
				
				holder.imageCountLayout.setVisibility(View.INVISIBLE);
				holder.imageFrame.setVisibility(View.VISIBLE);
				
				String[] imgs = img.split("\\|");
				if(imgs!=null && imgs.length>0){
					holder.imagesLayout.setVisibility(View.VISIBLE);
					int length = imgs.length;
					// Capped at four slots. With "a|b||d|e", slots 1, 2 and 4 load, the third
					// stays hidden and "e" is ignored.
					for (int i=0; i<length && i<4; i++) {
						
						String imgTemp = imgs[i];
						if(AppUtils.isNotBlank(imgTemp)){
							viewArrays[i].setVisibility(View.VISIBLE);
							
							if (!imageLoadPaused) {
								// Each URL is ApiConstants.deviceId with the photo path appended.
								String url = ApiConstants.deviceId + imgTemp;
								imageLoader.displayImage(url, viewArrays[i], displayOptions, imageLoadingListener);
							} else {
								// A null URI makes the loader show the empty-URI image, which here
								// is the same no-picture drawable.
								imageLoader.displayImage(null, viewArrays[i], displayOptions, imageLoadingListener);
							}
							
							// The fourth slot also shows the total photo count from getLang, which
							// must parse as an integer. "12" shows "12+", "150" shows "99+", and 3
							// or less keeps the overlay hidden. The overlay appears only when the
							// fourth path is non-blank.
							if (i == 3) {
								
								String lang = shop.getLang();
								int num = Integer.parseInt(lang);
								if( num > 3){
									if(num > 99){
										lang ="99+";
									}else{
									
										lang = lang + "+";
									}
									
									holder.imageCountLayout.setVisibility(View.VISIBLE);
									holder.imageCountText.setText(lang);
								}
								
								
							}
						}
						
					}
				}else{
					holder.imageFrame.setVisibility(View.GONE);
				}
			}else{
				holder.imageFrame.setVisibility(View.GONE);
			}
		}else{
			
			if(AppUtils.isNotBlank(img)){
				// In this layout visibility is toggled on the rounded frames rather than on the
				// image views, and at most three slots are used.
				RoundAngleFrameLayout[] roundArrays = {holder.imageFrame1, holder.imageFrame2, holder.imageFrame3};
				for (int i = 0; i < roundArrays.length; i++) {
					roundArrays[i].setVisibility(View.INVISIBLE);
				}
				
				ImageView[] viewArrays = {holder.image1, holder.image2, holder.image3};
				String[] imgs = img.split("\\|");
				if(imgs!=null && imgs.length>0){
					holder.imagesLayout.setVisibility(View.VISIBLE);
					int length = imgs.length;
					for (int i=0; i<length && i<3; i++) {
						
						String imgTemp = imgs[i];
						if(AppUtils.isNotBlank(imgTemp)){
							
							roundArrays[i].setVisibility(View.VISIBLE);
							
							if (!imageLoadPaused) {
								String url = ApiConstants.deviceId + imgTemp;
								imageLoader.displayImage(url, viewArrays[i], displayOptions, imageLoadingListener);
							} else {
								imageLoader.displayImage(null, viewArrays[i], displayOptions, imageLoadingListener);
							}
							
						}
						
					}
				}else{
					holder.imagesLayout.setVisibility(View.GONE);
				}
			}else{
				holder.imagesLayout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * img结束
		 * **/
		final String sub_label = FilterState.regionName;
		final String name = shop.getName();
		// The name is parsed as HTML, so any markup in it is rendered as styling.
		holder.nameText.setText(Html.fromHtml(name));
		
		String start = shop.getArea();
		ImageView[] imgs = {holder.star1, holder.star2, holder.star3, holder.star4, holder.star5};
		AppUtils.setStarRatingHalf(imgs, start);
		
		String num = shop.getRating();
		
		if(listType.equals("65")){
			holder.numsText.setText(num);
			
			String liangdian = shop.getIcon();
			
			if(AppUtils.isNotBlank(liangdian)){
				holder.highlightText.setVisibility(View.VISIBLE);
				
				// The span indices depend on this prefix. Character 0 is replaced by a 14 dp icon
				// aligned to the baseline, and characters 1 to 5 (the label and the colon) are
				// bold and black. Changing the prefix text means changing these ranges too.
				String temp = "赞推荐理由: "+ liangdian;
				
				SpannableString msp = new SpannableString(temp);
				Drawable drawable = activity.getResources().getDrawable( R.drawable.shop_biguang_zan );
				drawable.setBounds(0,0, DisplayUtils.dpToPx(activity, 14.0F), DisplayUtils.dpToPx(activity, 14.0F));
				msp.setSpan(new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE),0,1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(Color.BLACK), 1, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				msp.setSpan(new StyleSpan(Typeface.BOLD), 1, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.highlightText.setText(msp);
			}else{
				holder.highlightText.setVisibility(View.GONE);
			}
			
		}else{
			// getRating must be non-null, and the value "0" hides the whole count block.
			if (num.equals("0")) {
				holder.numsLayout.setVisibility(View.GONE);
			} else {
				holder.numsLayout.setVisibility(View.VISIBLE);
				holder.numsText.setText(num);
			}
		}
		
		if(listType.equals("65")){
			String zan = shop.getCover();
			
			holder.likeCountText.setText(zan);
			
		}else{
			String price = shop.getBrief();
			// The price is shown as dollars per person only when it is present and not "0"; for
			// example, "25" becomes "$25/人".
			if(AppUtils.isNotBlank(price) && !price.equals("0")){
				holder.priceText.setText("$" + price + "/人");
				holder.priceText.setVisibility(View.VISIBLE);
			}else{
				holder.priceText.setVisibility(View.GONE);
			}
			
			
			String typeEvaluate = shop.getReviews();
			// The popular badge takes precedence: getReviews "1" shows it and hides the quality
			// badge. Only otherwise does getCount "1" show the quality badge, so at most one badge
			// is ever visible.
			if(AppUtils.isNotBlank(typeEvaluate) && typeEvaluate.equals("1")){
				holder.popularLayout.setVisibility(View.VISIBLE);
				holder.qualityLayout.setVisibility(View.GONE);
			}else{
				holder.popularLayout.setVisibility(View.GONE);
				String typeRecommend = shop.getCount();
				if(AppUtils.isNotBlank(typeRecommend) && typeRecommend.equals("1")){
					holder.qualityLayout.setVisibility(View.VISIBLE);
				}else{
					holder.qualityLayout.setVisibility(View.GONE);
				}
			}
			
			String type = shop.getAddressLine();
			
			holder.typeText.setText(type);
			
			// getLevel 0 shows the empty favourite icon, and any other value shows the filled one.
			if (shop.getLevel() == 0) {
				holder.favoriteImage.setBackgroundResource(R.drawable.shop_special_list_shoucang_no);
			} else {
				holder.favoriteImage.setBackgroundResource(R.drawable.shop_special_list_shoucang_yes);
			}
			
			final ImageView img_shoucang = holder.favoriteImage;
			
			// The listener is replaced on each bind so that it acts on the current shop. The row's
			// icon view is passed along with the shop.
			holder.favoriteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getActivity(ShopListAdapter.this) instanceof ShopBiguangBang){
						actionListener.reloginThenFavorite(shop, img_shoucang);
					}
				}
			});
		}
		
		
		// Reset first because the row may be recycled from another shop; only getRate "1" shows
		// the icon again.
		holder.newShopIcon.setVisibility(View.GONE);
		/**
		 * 新店状态
		 *  **/
		String rate = shop.getRate();
		if(AppUtils.isNotBlank(rate) && rate.equals("1")){
			holder.newShopIcon.setVisibility(View.VISIBLE);
		}
		
		String areaName = shop.getImageUrl();
		holder.areaText.setText(areaName);
		
		String description = "";
		
		String address = shop.getSub();
		String phone = shop.getSubCategory();
		
		
		// The distance view is updated only inside this branch, so a row without an address leaves
		// it untouched.
		if (AppUtils.isNotBlank(address)) {
			holder.addressLayout.setVisibility(View.VISIBLE);
			
			holder.addressText.setText("地址: "+address);
			
			description = "地址:"+address+"  ";
			
			// The value is treated as metres, and -1 or one million or more hides the distance.
			// Below 1000 the whole metres are shown, so 850.7 gives "850m". Otherwise kilometres
			// are shown with one decimal, so 12500 gives "12.5km".
			float meter = shop.getWeight();
			
			if(meter==-1||meter>=1000000){
				holder.distanceText.setVisibility(View.GONE);
			}else{
				DecimalFormat df = new DecimalFormat("#.0");
				float distance = meter / 1000;
				String distanceStr;
				if (distance < 1) {
					distanceStr = (int)meter + "m";
				} else {
					distanceStr = df.format(distance) + "km";
				}
				
				
				holder.distanceText.setText(distanceStr);
				holder.distanceText.setVisibility(View.VISIBLE);
			}
			
		}else{
			holder.addressLayout.setVisibility(View.GONE);
		}
		
		// The description becomes the share summary: the address, then a newline and the phone.
		// For example, address "Main St" and phone "555" give "地址:Main St", two spaces, a newline
		// and "电话:555". A phone of "-" is left out.
		if (AppUtils.isNotBlank(phone)&&!phone.equals("-")) {
			if(!description.equals("")){
				description = description + "\n";
			}
			description = description + "电话:" + phone;
		}
		
		// The share page URL is built from the shop key, and the getExtra value captured as
		// share_url is passed alongside it.
		final String shareurl1 = "https://dp.shoplist.example/item-"+shop.getKey()+".html";
		
		holder.operateLayout.setVisibility(View.VISIBLE);
		
		// The detail button and the whole row both start ShopDetailAct with the shop key as "sid"
		// and its code as "catid".
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(ShopListAdapter.this), ShopDetailAct.class);
				intent.putExtra("sid", shop.getKey());
				intent.putExtra("catid", shop.getCode());
				getActivity(ShopListAdapter.this).startActivity(intent);
			}
		});
		
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As with the favourite action, a comment is forwarded only when the hosting
				// activity is ShopBiguangBang; otherwise the tap does nothing.
				if(getActivity(ShopListAdapter.this) instanceof ShopBiguangBang){
					actionListener.postCommentWithRelogin(shop);
				}
			}
		});
		
		
		
		final RelativeLayout shareButton = holder.shareButton;
		// A final copy is needed because description is reassigned above, and an anonymous class
		// can capture only effectively final locals.
		final String summary = description;
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap creates a new SharePopupWindow with the shop name, the summary and both
				// URLs.
				new SharePopupWindow(getActivity(ShopListAdapter.this), name, summary, shareurl1, share_url).togglePopup(shareButton);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(ShopListAdapter.this), ShopDetailAct.class);
				intent.putExtra("sid", shop.getKey());
				intent.putExtra("catid", shop.getCode());
				getActivity(ShopListAdapter.this).startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * A static accessor that the anonymous listeners use to reach the hosting activity through the
	 * adapter.
	 */
	public static Activity getActivity(ShopListAdapter shopListAdapter){
		return shopListAdapter.activity;
	}

	/**
	 * Affects only rows bound after the call; rows already on screen are not refreshed here.
	 */
	public void setImageLoadPaused(boolean imageLoadPaused) {
		this.imageLoadPaused = imageLoadPaused;
	}
	
	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds one row's looked-up views; the fields for the layout not in use stay null.
	 */
	public class ViewHolder{
		public LinearLayout rootLayout;
		public ImageView newShopIcon;
		public TextView nameText;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;
		
		public LinearLayout numsLayout;
		public TextView numsText;
		public TextView priceText;
		public TextView areaText;
		public TextView typeText;
		public LinearLayout qualityLayout;
		public LinearLayout popularLayout;
		
		public LinearLayout favoriteLayout;
		public ImageView favoriteImage;
		
		public LinearLayout imagesLayout;
		public RoundAngleFrameLayout imageFrame1;
		public ImageView image1;
		public RoundAngleFrameLayout imageFrame2;
		public ImageView image2;
		public RoundAngleFrameLayout imageFrame3;
		public ImageView image3;
		public ImageView image4;
		public LinearLayout addressLayout;
		public TextView addressText;
		public TextView distanceText;
		
		public LinearLayout operateLayout;
		public RelativeLayout detailButton;
		public RelativeLayout commentButton;
		public RelativeLayout shareButton;
		public TextView itemLine;
		
		public TextView likeCountText;
		public RelativeLayout imageCountLayout;
		public TextView imageCountText;
		public TextViewNotLongClick highlightText;
		public RoundAngleFrameLayout imageFrame;
	}
}
