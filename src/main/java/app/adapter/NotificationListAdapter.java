/*
 * Renders notification records as list rows with an avatar, nickname, time, HTML body and either
 * an attached picture or an attached text snippet. The constructor builds two Universal Image
 * Loader option sets, a rounded one for avatars and a plain one for attachments, and getView picks
 * between them. It starts loads through the shared ImageLoader singleton, or sets placeholder
 * drawables while setImagesPaused(true) is in effect. A tap on the nickname or avatar opens
 * ZiliaoDetail with the record's member id when that id is usable. isLoggedIn and logout pass
 * through to NetworkUtils and ToastUtil with the stored context.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.config2.ApiConstants;
import app.listener.ImageLoadListener;
import app.model.TwelveSlotRecord;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;
import com.selmevia.www.ZiliaoDetail;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 通知列表的适配器
 *
 */
@SuppressLint("DefaultLocale")
public class NotificationListAdapter extends BaseAdapter {
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	public List<TwelveSlotRecord> items;
	public Context context;

	/**
	 * Avatar options show the default avatar while loading, for an empty URI and on failure. They
	 * cache on disk only, decode as RGB_565 and round the corners with a 23 dp radius converted to
	 * pixels.
	 */
	public DisplayImageOptions avatarOptions;
	/**
	 * Attachment options use pic_loading for all three placeholder states and draw the bitmap
	 * unchanged.
	 */
	public DisplayImageOptions subImageOptions;
	public boolean loadImages = true;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener loadingListener = new ImageLoadListener();
	public ImageView iv;
	/**
	 * While true, getView puts placeholder drawables into the image views instead of starting
	 * loads. Rows already bound keep their current image until they are bound again.
	 */
	public boolean imagesPaused = false;
	public boolean isLogin = false;

	public NotificationListAdapter(Context context,
			List<TwelveSlotRecord> items) {
		// The field is replaced by whatever AppUtils.withVancouverTimeZone returns for the
		// default-zone formatter built at declaration.
		this.sdf = AppUtils.withVancouverTimeZone(sdf);
		this.imagesPaused = false;
		this.items = items;
		this.context = context;
		// 头像
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tab_mine_avatar_default)
				.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
				.showImageOnFail(R.drawable.tab_mine_avatar_default)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(
						new RoundedBitmapDisplayer(DisplayUtils.dpToPx(context,
								23))).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// 贴图
		subImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static Context getContext(NotificationListAdapter adapter) {
		return adapter.context;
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

	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NotificationViewHolder holder;
		final TwelveSlotRecord twelveSlot = items.get(position);
		if (convertView == null) {
			holder = new NotificationViewHolder();
			convertView = View.inflate(context, R.layout.notification_list_item,
					null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.img_avatar);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.subContent = (TextView) convertView
					.findViewById(R.id.tv_subcontent);
			holder.subImage = (ImageView) convertView
					.findViewById(R.id.img_subimg);
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}

		// The tag is rewritten on every bind, for example "3avatar" for row 3, so a recycled view
		// carries its current row rather than an earlier one.
		holder.avatar.setTag(position + "avatar");

		if (!imagesPaused) {
			String imageUri = twelveSlot.getNinth(); // 头像
			imageLoader.displayImage(imageUri, holder.avatar, avatarOptions,
					loadingListener);
		} else {
			// The default avatar is set explicitly, so a recycled row does not keep showing the
			// previous row's picture.
			holder.avatar.setImageResource(R.drawable.tab_mine_avatar_default);
		}

		String nickname = twelveSlot.getSecond(); // 昵称
		String isAdmin = twelveSlot.getFourth(); // 是否是后台管理员
		// A blank nickname gets the system-notice label only when the admin flag is blank or "0".
		// With a flag such as "1" the nickname stays blank and the view is hidden below.
		if ((AppUtils.isBlank(isAdmin) || isAdmin.equals("0"))
				&& AppUtils.isBlank(nickname)) {
			nickname = "系统通知";
		}
		if (AppUtils.isBlank(nickname)) {
			holder.nickname.setVisibility(View.GONE);
		} else {
			holder.nickname.setVisibility(View.VISIBLE);
		}
		holder.nickname.setText(nickname);
		
		String memberId = twelveSlot.getFirst();
		// Recycled rows may carry listeners from an earlier record, so both branches always set or
		// clear them. A member id of "0" or blank means no profile link.
		if (AppUtils.isNotBlank(memberId) && !memberId.equals("0")) {
			holder.nickname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener reads the id from the record captured for this bind, not from
					// whatever the row shows later.
					getContext(NotificationListAdapter.this).startActivity(
							new Intent(getContext(NotificationListAdapter.this), ZiliaoDetail.class)
									.putExtra("uid", twelveSlot.getFirst()));
				}
			});
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext(NotificationListAdapter.this).startActivity(
							new Intent(getContext(NotificationListAdapter.this), ZiliaoDetail.class)
									.putExtra("uid", twelveSlot.getFirst()));
				}
			});
		} else {
			// setOnClickListener marks a view clickable even when given null, so clickable is
			// switched off afterwards.
			holder.nickname.setOnClickListener(null);
			holder.nickname.setClickable(false);
			holder.avatar.setOnClickListener(null);
			holder.avatar.setClickable(false);
		}

		String time = twelveSlot.getThird(); // 时间
		holder.time.setText(time);

		String contentText = twelveSlot.getFifth(); // 正文
		if (AppUtils.isNotBlank(contentText)) {
			holder.content.setText(Html.fromHtml(contentText));
			holder.content.setVisibility(View.VISIBLE);
			String isRead = twelveSlot.getEleventh();
			// Only an exact "1" gives the dark text colour 0xFF313131. A blank or any other value
			// falls through to the light grey 0xFFA0A0A0.
			if (AppUtils.isNotBlank(isRead) && isRead.equals("1")) {
				holder.content.setTextColor(0xFF313131);
			} else {
				holder.content.setTextColor(0xFFA0A0A0);
			}
		} else {
			holder.content.setVisibility(View.GONE);
		}

		String imageSubUrl = twelveSlot.getSeventh();  //贴图图片
		holder.subImage.setTag(position + "subimg");
		// The attached picture and the attached text are mutually exclusive. When the picture path
		// is non-blank, the text view is hidden, and otherwise the picture view is hidden.
		if (AppUtils.isNotBlank(imageSubUrl)) {
			holder.subImage.setVisibility(View.VISIBLE);
			holder.subContent.setVisibility(View.GONE);
			if (!imagesPaused) {
				// The record holds a relative path, so the full URI is ApiConstants.channelId
				// followed by that path.
				String imageUri = ApiConstants.channelId + imageSubUrl;
				imageLoader.displayImage(imageUri, holder.subImage, subImageOptions,
						loadingListener);
			} else {
				holder.subImage.setImageResource(R.drawable.pic_loading);
			}
		} else {
			holder.subImage.setVisibility(View.GONE);
			holder.subContent.setVisibility(View.VISIBLE);
			String subContent = twelveSlot.getEighth(); // 贴图文本
			// The snippet goes through Html.fromHtml, so markup in getEighth is rendered rather
			// than shown as tags.
			holder.subContent.setText(Html.fromHtml(subContent));
		}

		return convertView;
	}

	public boolean isLoggedIn() {
		// Returns false only when NetworkUtils.checkNetwork returns an empty string; any other
		// string counts as logged in. A null return would throw on equals.
		String mobile = NetworkUtils.checkNetwork(context);

		if (mobile.equals(""))
			return false;
		else
			return true;
	}

	/**
	 * 设置是否暂停加载图片
	 */
	public void setImagesPaused(boolean pause) {
		this.imagesPaused = pause;
	}

	/**
	 * 退出
	 */
	public void logout() {
		ToastUtil.clearLoginState(context);
	}

	public class NotificationViewHolder {
		public ImageView avatar;
		public TextView nickname;
		public TextView time;
		public TextView content;
		public TextView subContent;
		public ImageView subImage;
	}
}
