/*
 * Binds LargeRecord entries to ziliao_list_item rows shown as post cards: avatar, name, time, a
 * title split over two lines to fit the screen, body text, up to three images, a reply text, a
 * like count and a section label. The constructor builds two Universal Image Loader option sets,
 * one for post images and one for circular avatars, and records the screen size that getView later
 * uses to split titles. getView keeps each row's child views in a ZiliaoViewHolder stored as the
 * view tag, then sets text and visibility for each field from the record. setNoPicMode switches
 * image slots to fixed placeholder drawables instead of loading URLs.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.LargeRecord;
import app.shop.CircleBitmapDisplayer;
import util.AppUtils;
import app.util.DisplayUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ZiliaoAdapter extends BaseAdapter{
	public ImageView imageView;
	public List<LargeRecord> items;
	/** 填充view */
	public Context context;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * imageOptions is used for post images and avatarOptions for avatars; both cache on disk only.
	 */
	public DisplayImageOptions imageOptions,avatarOptions;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageListener = new ImageLoadListener();
	/**
	 * When true, getView sets placeholder drawables and starts no image loads.
	 */
	public boolean noPicMode=false;
	
	public boolean enabled = true;
	/**
	 * Filled once in the constructor from the default display in pixels; screenWidth sets the
	 * title's first-line budget.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	
	/**
	 * context must be an Activity, because it is cast to read the display size, and any other
	 * Context throws ClassCastException here.
	 */
	public ZiliaoAdapter(Context context,List<LargeRecord> list,String type) {
		
		dateFormat=AppUtils.withVancouverTimeZone(dateFormat);
		noPicMode=false;
		items = list;
		this.context = context;
		
		// Post images show pic_loading_nopic while loading, for an empty URI and on failure. They
		// are downsampled by powers of two (IN_SAMPLE_INT) and decoded as RGB_565 to cut bitmap
		// memory.
		imageOptions = new DisplayImageOptions.Builder()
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
		
		// Same loading policy as imageOptions, but it falls back to the default avatar drawable
		// and draws through CircleBitmapDisplayer.
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.tab_mine_avatar_default)
		.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
		.showImageOnFail(R.drawable.tab_mine_avatar_default)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new CircleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Size is read once, so a later rotation does not update screenWidth or screenHeight.
		Display display=((Activity)context).getWindowManager().getDefaultDisplay();
		screenWidth=display.getWidth();
		screenHeight=display.getHeight();
	}

	/**
	 * Caches the findViewById results of one row; it is the only holder type getView creates or
	 * reads from a tag.
	 */
	public class ZiliaoViewHolder {
		/** 头像 */
		public ImageView avatar;
		/** 昵称 */
		public TextView nickname;
		/** 发帖时间 */
		public TextView time;
		/** 标题容器 */
		public LinearLayout titleContainer;
		/** 标题1 */
		public TextView title;
		/** 标题2 */
		public TextView title2;
		/** 文本 */
		public TextView content;
		/** 文本-动态 */
		public TextView contentDongtai;
		/** 图片容器 */
		public LinearLayout imageContainer;
		/** 图片1 */
		public ImageView image1;
		/** 图片2 */
		public ImageView image2;
		/** 图片3 */
		public ImageView image3;
		/** 单个图片容器 */
		public LinearLayout singleImageContainer;
		/** 单个图片 */
		public ImageView singleImage;
		/** 回复 */
		public TextView replay;
		/** 点赞数 */
		public TextView zanCount;
		/** 点赞 */
		public LinearLayout zanContainer;
		/** 版块 */
		public TextView fname;
	}
	
	public class DynamicViewHolder {
		/** 头像 */
		public ImageView avatar;
		/** 昵称 */
		public TextView nickname;
		/** 发帖时间 */
		public TextView time;
		/** 标题1 */
		public TextView title;
		/** 标题2 */
		public TextView title2;
		/** 图片容器 */
		public LinearLayout imageContainer;
		/** 图片1 */
		public ImageView image1;
		/** 图片2 */
		public ImageView image2;
		/** 图片3 */
		public ImageView image3;
		/** 单个图片容器 */
		public LinearLayout singleImageContainer;
	}
	
	public class CompactViewHolder {
		/** 头像 */
		public ImageView avatar;
		/** 昵称 */
		public TextView nickname;
		/** 发帖时间 */
		public TextView time;
		/** 文本 */
		public TextView content;
		/** 容器 */
		public LinearLayout container;
		/** 图片 */
		public ImageView image;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the LargeRecord, whereas getItemId returns only the position.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns how many leading characters of text fit in width pixels; text must not be null.
	 * Strings under 10 characters are returned whole without being measured. Otherwise the count
	 * grows from 10 until the text reaches width, then drops by one if it overshoots. For example,
	 * if 14 characters measure 310 px against a width of 300, the result is 13.
	 */
	public final int fitLength(Paint p,String text,int width){
		int count=10;
		if(text.length()>=10){
			String prefix=text.substring(0,count);
			while(p.measureText(prefix)<width&&count<text.length()){
				count++;
				prefix=text.substring(0,count);
			}
			// If the first 10 characters already exceed width, the loop never runs and the result
			// is 9, never fewer.
			if(p.measureText(prefix)>width){
				count--;
			}
		}else{
			count=text.length();
		}
		return count;
	}
	/**
	 * Puts a #ffee00 background span over each case-insensitive match of keyword in content and
	 * sets the result on view; empty content leaves view untouched. After a match the search
	 * resumes at pos + len, so matches never overlap: content "aaa" with keyword "aa" marks only
	 * characters 0 to 2.
	 */
	public void highlightKeyword(String content, String keyword, TextView view) {
		if (!content.equals("") && !content.equals(null)) {
			int pos = 0;
			SpannableString spannable = new SpannableString(content);
			int len = keyword.length();
			pos = content.toLowerCase().indexOf(keyword.toLowerCase(), 0);
			while (pos != -1) {
				spannable.setSpan(
						new BackgroundColorSpan(Color.parseColor("#ffee00")),
						pos, pos + len,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				pos += len;
				pos = content.toLowerCase().indexOf(keyword.toLowerCase(), pos);
			}
			view.setText(spannable);
		}
	}

	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final LargeRecord record = items.get(position);
		
		getItemViewType(position);
		
		record.getFax();
		final ZiliaoViewHolder holder;
		// A new row inflates the layout and looks up every child once; a recycled row gets the
		// same holder back from its tag.
		if (view == null) {
			holder = new ZiliaoViewHolder();
			view=View.inflate(context, R.layout.ziliao_list_item, null);
			holder.avatar=(ImageView)view.findViewById(R.id.img_avatar);
			holder.nickname=(TextView)view.findViewById(R.id.tv_nickname);
			holder.time=(TextView)view.findViewById(R.id.tv_time);
			holder.titleContainer=(LinearLayout)view.findViewById(R.id.ll_title1);
			holder.title=(TextView)view.findViewById(R.id.tv_title);
			holder.title2=(TextView)view.findViewById(R.id.tv_title2);
			holder.content=(TextView)view.findViewById(R.id.tv_content);
			holder.imageContainer=(LinearLayout)view.findViewById(R.id.ll_img);
			holder.image1=(ImageView)view.findViewById(R.id.img1);
			holder.image2=(ImageView)view.findViewById(R.id.img2);
			holder.image3=(ImageView)view.findViewById(R.id.img3);
			holder.singleImageContainer=(LinearLayout)view.findViewById(R.id.ll_img_single);
			holder.singleImage=(ImageView)view.findViewById(R.id.img1_single);
			holder.replay=(TextView)view.findViewById(R.id.tv_replay);
			holder.zanCount=(TextView)view.findViewById(R.id.tv_zan);
			holder.zanContainer=(LinearLayout)view.findViewById(R.id.ll_zan);
			holder.contentDongtai=(TextView)view.findViewById(R.id.tv_content_dongtai);
			holder.fname=(TextView)view.findViewById(R.id.tv_fname);
			view.setTag(holder);
		} else {
			holder = (ZiliaoViewHolder)view.getTag();
		}
		
		
		// Tags pair the row position with a slot suffix, so row 5 gets "5_1", "5_2", "5_3",
		// "5_1single" and "5avatar". They are set on every bind so a recycled view carries the
		// current row's tags.
		holder.image1.setTag(position+"_1");
		holder.image2.setTag(position+"_2");
		holder.image3.setTag(position+"_3");
		holder.singleImage.setTag(position+"_1single");
		holder.avatar.setTag(position+"avatar");
		
		if(noPicMode==false){
			//显示图片
			String url=record.getPostcode();
			// The avatar URL from getPostcode is passed to the loader as is, without a prefix.
			imageLoader.displayImage(url, holder.avatar,avatarOptions,imageListener);
		}else{
			holder.avatar.setImageResource(R.drawable.tab_mine_avatar_default);
		}
		
		
		holder.nickname.setText(record.getGivenName());
		holder.time.setText(record.getFamilyName());
		
		// Text source order: getBody if it is non-null, else getWebsite parsed as HTML if not
		// blank, else both text views are hidden and hasContent is false. Both views receive the
		// same text, and the serial check below decides which one stays visible.
		CharSequence contentStr=record.getBody();
		boolean hasContent=true;
		if(contentStr!=null){
			holder.content.setText(contentStr);
			holder.content.setVisibility(View.VISIBLE);
			
			holder.contentDongtai.setText(contentStr);
			holder.contentDongtai.setVisibility(View.VISIBLE);
			
		}else{
			String website=record.getWebsite();
			if(AppUtils.isNotBlank(website)){
				holder.content.setText(Html.fromHtml(website));
				holder.content.setVisibility(View.VISIBLE);
				
				holder.contentDongtai.setText(Html.fromHtml(website));
				holder.contentDongtai.setVisibility(View.VISIBLE);
			}else{
				hasContent=false;
				holder.content.setVisibility(View.GONE);
				holder.contentDongtai.setVisibility(View.GONE);
			}
		}
		
		
		String title=record.getFax();
		
		String stickSerial=record.getSerial();
		// Serial "88" hides the whole title block and shows only contentDongtai. Any other serial
		// shows the title and content and hides contentDongtai.
		if(AppUtils.isNotBlank(stickSerial)&&stickSerial.equals("88")){
			holder.titleContainer.setVisibility(View.GONE);
			holder.title2.setVisibility(View.GONE);
			holder.content.setVisibility(View.GONE);
			holder.contentDongtai.setVisibility(hasContent?View.VISIBLE:View.GONE);
		}else{
			holder.titleContainer.setVisibility(View.VISIBLE);
			holder.content.setVisibility(hasContent?View.VISIBLE:View.GONE);
			holder.contentDongtai.setVisibility(View.GONE);
			
			// The budget is the screen width minus 50dp; on a 1080 px screen where 50dp is 150 px,
			// that gives 930 px.
			int width=screenWidth-DisplayUtils.dpToPx(context, 50);
			// fitLength measures the raw title before Html.fromHtml, so markup characters count
			// toward the first line. A null title throws here.
			int num=fitLength(holder.title.getPaint(), title, width);
			
			// For example, a 40-character title with num 25 puts characters 0 to 24 in title and
			// the remaining 15 in title2.
			if(title.length()>num){
				
				String firstLine=title.substring(0, num);
				String secondLine=title.substring(num);
				holder.title.setText(Html.fromHtml(firstLine));
				holder.title2.setText(Html.fromHtml(secondLine));
				holder.title2.setVisibility(View.VISIBLE);
			}else{
				holder.title.setText(Html.fromHtml(title));
				holder.title2.setVisibility(View.GONE);
			}
		}
		
		
		
		
		// The image count is the size of getTagNames capped at 3, so a null or empty list gives 0
		// and five paths give 3.
		int size=0;
		ArrayList<String> tagnames=record.getTagNames();
		
		if(AppUtils.isListNotEmpty(tagnames)){
			size=tagnames.size();
			if(size>3){
				size=3;
			}
		}
		// 0 hides both image containers, 1 uses the large single-image container, and 2 or 3 use
		// the row of three slots.
		if(size==0){
			//没有帖子图片
			holder.imageContainer.setVisibility(View.GONE);
			holder.singleImageContainer.setVisibility(View.GONE);
		}else if(size==1){
			//只有一个帖子图片
			holder.imageContainer.setVisibility(View.GONE);
			holder.singleImageContainer.setVisibility(View.VISIBLE);
			holder.singleImage.setVisibility(View.VISIBLE);
			String imagePath=tagnames.get(0);
			if(noPicMode==false){
				//显示图片
				
				if(AppUtils.isNotBlank(imagePath)){
					// The full URL is ApiConstants.channelId with the stored relative path
					// appended.
					String url=ApiConstants.channelId+imagePath;
					imageLoader.displayImage(url, holder.singleImage,imageOptions,imageListener);
				}else{
					holder.singleImage.setImageResource(R.drawable.pic_loading_nopic);
				}
				
			}else{
				holder.singleImage.setImageResource(R.drawable.pic_loading_nopic);
			}
		}else{
			//有多个图片
			ImageView[] images={holder.image1,holder.image2,holder.image3};
			holder.imageContainer.setVisibility(View.VISIBLE);
			holder.singleImageContainer.setVisibility(View.GONE);
			for(int n=0;n<size&&n<tagnames.size();n++){
				// Each filled slot is made visible again because a recycled row may have left it
				// INVISIBLE.
				images[n].setVisibility(View.VISIBLE);
				
				String imagePath=tagnames.get(n);
				if(noPicMode==false){
					//显示图片
					
					if(AppUtils.isNotBlank(imagePath)){
						String url=ApiConstants.channelId+imagePath;
						imageLoader.displayImage(url, images[n],imageOptions,imageListener);
					}else{
						images[n].setImageResource(R.drawable.pic_loading_nopic);
					}
				}else{
					images[n].setImageResource(R.drawable.pic_loading_nopic);
				}
			}
			// Unused slots become INVISIBLE rather than GONE, so they keep their width; with two
			// images only image3 is hidden.
			for(int i=size;i<3;i++){
				images[i].setVisibility(View.INVISIBLE);
			}
		}
		
		
		
		String contact=record.getMobile();
		holder.replay.setText(contact);
		
		String concern=record.getComment();
		// The like block is hidden when the count is blank or exactly "0"; otherwise the string is
		// shown unparsed.
		if(AppUtils.isBlank(concern)||concern.equals("0")){
			holder.zanContainer.setVisibility(View.GONE);
		}else{
			holder.zanContainer.setVisibility(View.VISIBLE);
			holder.zanCount.setText(concern);
		}
		
		
		// The section label text comes from getCity.
		String addr=record.getCity();
		
		holder.fname.setText(addr);
		
		
		
		return view;
	}
	

	/**
	 * Only affects rows bound after the call; rows already on screen keep their images until
	 * getView runs for them again.
	 */
	public void setNoPicMode(boolean noPicMode) {
		this.noPicMode = noPicMode;
	}

}
