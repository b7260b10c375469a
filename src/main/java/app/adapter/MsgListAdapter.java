/*
 * Shows a user's message conversations as a list. Each row has an avatar, a nickname, a timestamp
 * that drops the year when it matches the current year, HTML-rendered content and an unread
 * marker. openDetail and confirmDelete first check login through NetworkUtils and show a login
 * prompt if the user is not logged in. openDetail clears the record's unread flag, refreshes the
 * list and starts MsgDetail with the record's id and name. confirmDelete builds a confirmation
 * dialog whose accept button hands the id and row to MyMsgList. The dialogShowing flag is shared
 * by these callbacks and blocks a second dialog while one is open.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.listener.ImageLoadListener;
import app.model.SixSlotRecord;
import app.popup.MsgReplyPopup;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.MsgDetail;
import com.selmevia.www.MyMsgList;
import com.selmevia.www.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("DefaultLocale")
public class MsgListAdapter extends BaseAdapter {

	/**
	 * Record fields are used as follows: first is the status ("1" means unread), second is the
	 * nickname, third is a time in seconds, fourth is HTML content, fifth is the id passed as
	 * touid and to deleteMessage, and sixth is the avatar URL.
	 */
	public List<SixSlotRecord> messages;
	public BaseActivity activity;
	public MsgReplyPopup callback;
	public ImageView avatarView;
	public DisplayImageOptions displayOptions;
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat fullDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

	public boolean enabled = true;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	public boolean avatarHidden = false;
	public boolean dialogShowing = false;

	public MsgListAdapter(BaseActivity activity, List<SixSlotRecord> messages) {
		// Both formatters get the same AppUtils time-zone treatment, so getView computes the
		// current year and the message year the same way.
		fullDateFormat = AppUtils.withVancouverTimeZone(fullDateFormat);
		yearFormat = AppUtils.withVancouverTimeZone(yearFormat);
		this.avatarHidden = false;
		this.messages = messages;
		this.activity = activity;
		// Avatars show the default drawable while loading, for empty URLs and on failure. They are
		// cached on disk only and drawn with 2 dp rounded corners.
		DisplayImageOptions.Builder builder = (new DisplayImageOptions.Builder())
				.showImageOnLoading(R.drawable.tab_mine_avatar_default)
				.showImageForEmptyUri(R.drawable.tab_mine_avatar_default)
				.showImageOnFail(R.drawable.tab_mine_avatar_default)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(
						new RoundedBitmapDisplayer(DisplayUtils.dpToPx(
								activity, 2.0F)))
				.bitmapConfig(Bitmap.Config.RGB_565);
		this.displayOptions = builder.build();
	}

	public void setAvatarHidden(boolean hidden) {
		this.avatarHidden = hidden;
	}

	public void confirmDelete(final SixSlotRecord message, final int position) {
		if (!isLoggedIn()) {
			showLoginTip();
			return;
		}
		// Set just before this method returns and cleared by every dismissal path below, so a
		// second call while the dialog is open does nothing.
		if (this.dialogShowing) {
			return;
		}
		final ConfirmDialog dialog = new ConfirmDialog(this.activity);
		dialog.setMessage("确定删除该信息？");
		dialog.setPositiveButton("确定").setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						dialogShowing = false;
						((MyMsgList) activity).deleteMessage(message.getFifth(),
								position);
					}
				});
		dialog.setNegativeButton("取消").setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						dialogShowing = false;
					}
				});
		// A cancel bypasses both button listeners, so this listener is what clears the flag in
		// that case.
		dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialogShowing = false;
			}
		});
		dialogShowing = true;
	}

	public void openDetail(SixSlotRecord message) {
		if (!isLoggedIn()) {
			showLoginTip();
			return;
		}
		String status = message.getFirst();
		// Only an unread record ("1") is changed, and the list is refreshed so its status view
		// hides before MsgDetail opens.
		if (AppUtils.isNotBlank(status) && status.equals("1")) {
			message.setFirst("0");
			notifyDataSetChanged();
		}
		Intent intent = new Intent();
		intent.setClass(this.activity, MsgDetail.class);
		intent.putExtra("touid", message.getFifth());
		intent.putExtra("username", message.getSecond());
		this.activity.startActivity(intent);
	}

	public int getCount() {
		return this.messages.size();
	}

	public Object getItem(int position) {
		return this.messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"NewApi", "CutPasteId"})
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final SixSlotRecord message = this.messages.get(position);
		MsgListHolder viewHolder = null;
		if (view == null) {
			viewHolder = new MsgListHolder();
			view = View.inflate(this.activity, R.layout.msg_list_item, null);
			viewHolder.avatar = (ImageView) view
					.findViewById(R.id.img_avatar);
			viewHolder.nickname = (TextView) view
					.findViewById(R.id.tv_nickname);
			viewHolder.time = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.content = (TextView) view
					.findViewById(R.id.tv_content);
			viewHolder.status = (TextView) view.findViewById(R.id.tv_status);
			view.setTag(viewHolder);
		} else {
			viewHolder = (MsgListHolder) view.getTag();
		}
		// The avatar tag is a position-based key, such as "3avatar" for row 3.
		viewHolder.avatar.setTag(position + "avatar");
		if (!this.avatarHidden) {
			String avatarUrl = message.getSixth();
			imageLoader.displayImage(avatarUrl, viewHolder.avatar,
					this.displayOptions, this.imageLoadingListener);
		} else {
			viewHolder.avatar
					.setImageResource(R.drawable.tab_mine_avatar_default);
		}

		viewHolder.nickname.setText(message.getSecond());
		// The third field holds epoch seconds, so it is scaled to milliseconds before formatting.
		Long messageTime = Long.parseLong(message.getThird()) * 1000L;
		int today_year = Integer.parseInt(yearFormat.format(new Date()));
		int message_year = Integer.parseInt(yearFormat.format(messageTime));
		String timeFull = fullDateFormat.format(messageTime);
		// substring(5) on a "yyyy-MM-dd HH:mm" value removes the "yyyy-" prefix and leaves month,
		// day and time.
		if (today_year == message_year)
			viewHolder.time.setText(timeFull.substring(5)); // 今年不显示年份
		else
			viewHolder.time.setText(timeFull);
		String content = message.getFourth();
		if (AppUtils.isNotBlank(content)) {
			viewHolder.content.setText(Html.fromHtml(content));
			viewHolder.content.setVisibility(View.VISIBLE);
		} else {
			viewHolder.content.setVisibility(View.INVISIBLE);
		}

		// getFirst() must be non-null here; "1" shows the unread status view, and any other value
		// removes it from the layout.
		if(message.getFirst().equals("1")) {
			viewHolder.status.setVisibility(View.VISIBLE);
		} else {
			viewHolder.status.setVisibility(View.GONE);
		}
		return view;
	}

	public class MsgListHolder {
		public ImageView avatar;
		public TextView nickname;
		public TextView time;
		public TextView content;
		public TextView status;

		public MsgListHolder() {
		}
	}

	/**
	 * Treats an empty string from NetworkUtils.checkNetwork as not logged in; any other value
	 * counts as logged in.
	 */
	public boolean isLoggedIn() {
		final String userId = NetworkUtils.checkNetwork(activity);
		boolean status = true;
		if (userId.equals("")) {
			status = false;
			return status;
		}
		return status;
	}

	public void showLoginTip() {
		ToastUtil.promptLogin(this.activity);
	}
}
