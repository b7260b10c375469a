/*
 * Lists members in a ListView row per TextBundle, showing an avatar loaded by URL, a nickname and
 * a score. Rows reuse inflated views through ViewHolder kept in the view tag. Avatars can be
 * switched off with setAvatarHidden, after which rows show the default drawable until the list is
 * redrawn.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.R;

import java.text.SimpleDateFormat;
import java.util.List;

import app.listener.ImageLoadListener;
import app.model.TextBundle;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

@SuppressLint("DefaultLocale")
public class MemberListAdapter extends BaseAdapter {
	public List<TextBundle> items;
	public Context context;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public boolean avatarEnabled = true;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener loadingListener = new ImageLoadListener();
	public DisplayImageOptions displayOptions;
	/**
	 * Not assigned in this adapter; each row's avatar lives in its ViewHolder.
	 */
	public ImageView avatarView;
	public boolean avatarHidden = false;
	public boolean initialized = false;

	public MemberListAdapter(Context context, List<TextBundle> items) {
		dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
		avatarHidden = false;
		this.items = items;
		this.context = context;
		// Avatars use the default drawable for loading, empty URI and failure, and get corners
		// rounded by 2dp converted to pixels for the device.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tab_mine_avatar_default)
				.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
				.showImageOnFail(R.drawable.tab_mine_avatar_default)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(context, 2.0F)))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	@SuppressLint({ "NewApi", "CutPasteId" })
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;
		final TextBundle pb = items.get(pos);
		// A null view means a new row: inflate it and cache its child views in a ViewHolder on the
		// tag; otherwise the cached holder is reused.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.banzhu_list_item, null);
			holder.avatar = (ImageView) view.findViewById(R.id.img_avatar);
			holder.nickname = (TextView) view.findViewById(R.id.tv_nickname);
			holder.score = (TextView) view.findViewById(R.id.tv_jifen);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Tags the avatar with its position plus "avatar", e.g. "3avatar" for row 3, and
		// overwrites the tag each time a recycled row is rebound.
		holder.avatar.setTag(pos + "avatar");

		if (!avatarHidden) {
			// The fourth TextBundle field is the avatar URL; the first is the nickname and the
			// third the score.
			String avatarUrl = pb.getFourth();
			imageLoader.displayImage(avatarUrl, holder.avatar, displayOptions, loadingListener);
		} else {
			holder.avatar.setImageResource(R.drawable.tab_mine_avatar_default);
		}

		holder.nickname.setText(pb.getFirst());
		// Score text is the third field followed by the points suffix, e.g. "120" becomes "120积分".
		holder.score.setText(pb.getThird() + "积分");

		return view;
	}

	public class ViewHolder {
		public TextView nickname;
		public TextView score;
		public ImageView avatar;
	}

	public boolean isLoggedIn() {
		String nom = NetworkUtils.checkNetwork(context);
		// True when NetworkUtils.checkNetwork returns a non-empty string.
		return !nom.equals("");
	}

	public void setAvatarHidden(boolean isHide) {
		// Takes effect only on rows bound after this call; callers need notifyDataSetChanged to
		// redraw visible rows.
		this.avatarHidden = isHide;
	}

	public void showUserInfo() {
		ToastUtil.showHint(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

}
