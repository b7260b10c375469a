/*
 * Binds the user's own posts to list rows, using one of two layouts chosen by listType: personal
 * posts or yellow-page posts. getView reads status, expiry, promotion and payment fields from each
 * SettingsBlock. From these it picks the status badge and the action buttons shown, and wires the
 * edit, delete, refresh, share, pay and promotion taps. Delete and refresh go through a confirm
 * dialog, then an HTTP post whose result is handled by DeleteCallback or RefreshCallback. The
 * public requesting flag is a lock shared with those callbacks and their handlers, so only one
 * such request runs at a time.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.MyPostList_Person;
import com.selmevia.www.PersonWebviewAct;
import com.selmevia.www.R;

import app.config2.ApiConstants;
import app.dialog.ConfirmDialog;
import app.model.SettingsBlock;
import app.popup.SharePopupWindow;
import app.shop.PostListPage;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;
import app.listener.ImageLoadListener;
import image.ImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class MyPostAdapter extends BaseAdapter
{
	/**
	 * getView compares listType with these two values to pick the row layout. Any listType other
	 * than PERSONAL_TYPE is bound as a yellow-page row.
	 */
	public static final String PERSONAL_TYPE = "个人";
	public static final String YELLOW_PAGE_TYPE = "黄页";
	/**
	 * Backing rows for the list. DeleteCallback and RefreshCallback remove entries from this same
	 * list by index.
	 */
	public ArrayList<SettingsBlock> items = new ArrayList<>();
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");
	public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	public boolean enabled = true;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageListener = new ImageLoadListener();
	public BaseActivity activity;
	public ImageOptions displayOptions;
	public PrefsStore prefs;
	public String listType = PERSONAL_TYPE;
	/**
	 * Called with refresh() when a delete or a refresh removes the last row.
	 */
	public PostListPage listener;
	public boolean paused = false;
	/**
	 * Set while a confirm dialog or a network request is open, and cleared by its outcome.
	 * confirmDelete, confirmRefresh, deletePost and refreshPost each return early while it is
	 * true.
	 */
	public boolean requesting = false;
	/**
	 * Fixed pixel width for the edit button when it shares the row with another visible action. It
	 * is set from 70 dp in the constructor, for example 140 px at a display density of 2.
	 */
	public int buttonWidth = 0;

	public MyPostAdapter(BaseActivity activity, ArrayList<SettingsBlock> items, String type, PostListPage listener)
    {
		this.monthDayFormat = AppUtils.withVancouverTimeZone(this.monthDayFormat);
		this.yearFormat = AppUtils.withVancouverTimeZone(this.yearFormat);
		this.paused = false;
		this.items = items;
        this.activity = activity;
		this.listType = type;
		this.listener = listener;
		// Gives access to the stored session id that every delete and refresh request sends.
		this.prefs = new PrefsStore(activity);

		// The same placeholder image is shown while loading, after a failed load and for a missing
		// URL.
		this.displayOptions = new ImageOptions()
			.placeholder(R.drawable.pic_loading_nopic)
			.error(R.drawable.pic_loading_nopic)
			.fallback(R.drawable.pic_loading_nopic);

		this.buttonWidth = DisplayUtils.dpToPx(activity, 70.0F);
    }

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the index, so ids shift when a row is removed.
		return position;
	}

	@SuppressLint({"NewApi", "CutPasteId"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final SettingsBlock item = this.items.get(position);
		ViewHolder holder;

		// A view is inflated and its child views are looked up only when no recycled view is
		// passed in. The holder is stored as the view's tag and reused on later calls.
		if (convertView == null) {
			holder = new ViewHolder();
			// listType picks the layout. It is set in the constructor, so recycled views come from
			// the layout this adapter chose.
			if (this.listType.equals(PERSONAL_TYPE)) {
				convertView = View.inflate(this.activity, R.layout.my_post_person_listview_item_person, null);
			} else if (this.listType.equals(YELLOW_PAGE_TYPE)) {
				convertView = View.inflate(this.activity, R.layout.my_post_person_listview_item_yp, null);
			}
			ViewHolder.setImage(holder, (ImageView) convertView.findViewById(R.id.img));
			ViewHolder.setStatus(holder, (TextView) convertView.findViewById(R.id.tv_status));
			ViewHolder.setTitle(holder, (TextView) convertView.findViewById(R.id.tv_title));
			ViewHolder.setTime(holder, (TextView) convertView.findViewById(R.id.tv_time));
			ViewHolder.setOperate(holder, (LinearLayout) convertView.findViewById(R.id.ll_operate));
			ViewHolder.setShare(holder, (LinearLayout) convertView.findViewById(R.id.ll_share));
			ViewHolder.setEdit(holder, (LinearLayout) convertView.findViewById(R.id.ll_edit));
			ViewHolder.setPay(holder, (LinearLayout) convertView.findViewById(R.id.ll_pay));
			ViewHolder.setDelete(holder, (LinearLayout) convertView.findViewById(R.id.ll_delete));
			ViewHolder.setRefreshTime(holder, (TextView)convertView.findViewById(R.id.tv_refresh_time));
			ViewHolder.setExpireTimeLayout(holder,  (LinearLayout)convertView.findViewById(R.id.ll_expire_time));
			ViewHolder.setExpireTime(holder,  (TextView)convertView.findViewById(R.id.tv_expire_time));
			ViewHolder.setRefreshLayout(holder,  (LinearLayout)convertView.findViewById(R.id.ll_refresh));
			ViewHolder.setJiasuLayout(holder, (RelativeLayout)convertView.findViewById(R.id.ll_jiasu));
			ViewHolder.setType(holder,  (TextView)convertView.findViewById(R.id.tv_type));
			ViewHolder.setJiasuBtn(holder, (LinearLayout)convertView.findViewById(R.id.ll_jiasu_btn));
			ViewHolder.setTimeTuiguangLayout(holder, (RelativeLayout)convertView.findViewById(R.id.rl_time_tuiguang));
			ViewHolder.setTimeTuiguangText(holder, (TextView)convertView.findViewById(R.id.tv_time_tuiguang));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags the image with the index of the row it now shows.
		ViewHolder.getImage(holder).setTag(position);
		String imgUrl = item.getTitle();
		// The image URL is the ApiConstants avatar base followed by the item's title field.
		Glide.with(this.activity)
				.load(ApiConstants.userAvatarUrl + imgUrl)
				.apply(this.displayOptions)
				.into(ViewHolder.getImage(holder));

		// Views are recycled, so the branches below reset the visibility, background and listeners
		// they rely on. For example, setOnClickListener(null) drops a promotion tap left over from
		// an earlier row.
		if (this.listType.equals(PERSONAL_TYPE)) {
			String state = item.getDescription();
			String expireDate = item.getReference();
			String expireText = item.getSource();
			String hasTuiguang = item.getPromoteFlag();
			//个人信息当status=0时为审核中,status=1时为展示中,否则为已关闭
			if (state.equals("0")) {
				// 审核中
				ViewHolder.getStatus(holder).setText("审核中");
				ViewHolder.getStatus(holder).setBackgroundResource(R.drawable.my_post_person_bg_shenhe);
				ViewHolder.getRefreshLayout(holder).setVisibility(View.GONE);
				ViewHolder.getRefreshTime(holder).setVisibility(View.GONE);
				ViewHolder.getOperate(holder).setVisibility(View.VISIBLE);
				// The promotion area shows only when reference is non-blank. There are three
				// cases: a non-blank source text shows a passive countdown box; a promote flag of
				// exactly "0" shows a tappable button that calls notifyHost; anything else hides
				// the area.
				if (AppUtils.isNotBlank(expireDate)) {
					if (AppUtils.isNotBlank(expireText)) {
						ViewHolder.getJiasuLayout(holder).setBackgroundResource(R.drawable.bg_fff6ef_4);
						ViewHolder.getJiasuLayout(holder).setVisibility(View.VISIBLE);
						// This countdown box is not tappable, so any handler left by a recycled
						// row is removed.
						ViewHolder.getJiasuLayout(holder).setOnClickListener(null);
						ViewHolder.getJiasuBtn(holder).setVisibility(View.GONE);
						ViewHolder.getTimeTuiguangLayout(holder).setVisibility(View.VISIBLE);
						ViewHolder.getTimeTuiguangText(holder).setText(Html.fromHtml(expireText + " 后过期"));
						// New params start with width 0 and weight 0, then the width is set to
						// buttonWidth. This gives edit a fixed size beside the visible promotion
						// area.
						ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
						ViewHolder.getEdit(holder).getLayoutParams().width = this.buttonWidth;
					} else if (AppUtils.isNotBlank(hasTuiguang) && hasTuiguang.equals("0")) {
						ViewHolder.getJiasuLayout(holder).setBackgroundResource(R.drawable.bg_border_gray_4);
						ViewHolder.getJiasuLayout(holder).setVisibility(View.VISIBLE);
						ViewHolder.getJiasuBtn(holder).setVisibility(View.VISIBLE);
						ViewHolder.getTimeTuiguangLayout(holder).setVisibility(View.GONE);
						ViewHolder.getJiasuLayout(holder).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								notifyHost(item);
							}
						});
						ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
						ViewHolder.getEdit(holder).getLayoutParams().width = this.buttonWidth;
					} else {
						ViewHolder.getJiasuLayout(holder).setVisibility(View.GONE);
						// Width 0 with weight 1 lets edit stretch over the space the hidden
						// promotion area leaves free.
						ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
					}
				} else {
					ViewHolder.getJiasuLayout(holder).setVisibility(View.GONE);
					ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				}
			} else if (state.equals("1")) {
				// 显示中
				ViewHolder.getStatus(holder).setText("已发布");
				ViewHolder.getStatus(holder).setBackgroundResource(R.drawable.my_post_person_bg_xianshi);
				ViewHolder.getOperate(holder).setVisibility(View.VISIBLE);
				// Published posts use the same three-way promotion logic as posts under review.
				if (AppUtils.isNotBlank(expireDate)) {
					if (AppUtils.isNotBlank(expireText)) {
						ViewHolder.getJiasuLayout(holder).setBackgroundResource(R.drawable.bg_fff6ef_4);
						ViewHolder.getJiasuLayout(holder).setVisibility(View.VISIBLE);
						ViewHolder.getJiasuLayout(holder).setOnClickListener(null);
						ViewHolder.getJiasuBtn(holder).setVisibility(View.GONE);
						ViewHolder.getTimeTuiguangLayout(holder).setVisibility(View.VISIBLE);
						ViewHolder.getTimeTuiguangText(holder).setText(Html.fromHtml(expireText + " 后过期"));
						ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
						ViewHolder.getEdit(holder).getLayoutParams().width = this.buttonWidth;
					} else if (AppUtils.isNotBlank(hasTuiguang) && hasTuiguang.equals("0")) {
						ViewHolder.getJiasuLayout(holder).setBackgroundResource(R.drawable.bg_border_gray_4);
						ViewHolder.getJiasuLayout(holder).setVisibility(View.VISIBLE);
						ViewHolder.getJiasuBtn(holder).setVisibility(View.VISIBLE);
						ViewHolder.getTimeTuiguangLayout(holder).setVisibility(View.GONE);
						ViewHolder.getJiasuLayout(holder).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								notifyHost(item);
							}
						});
						ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
						ViewHolder.getEdit(holder).getLayoutParams().width = this.buttonWidth;
					} else {
						ViewHolder.getJiasuLayout(holder).setVisibility(View.GONE);
						ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
					}
				} else {
					ViewHolder.getJiasuLayout(holder).setVisibility(View.GONE);
					ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				}

				// 免费刷新段位处理
				String nextRefresh = item.getLocation();
				// A location of "false" means a refresh is available now, so the refresh button
				// shows and opens confirmRefresh. Any other value is shown as the wait time, for
				// example "3天", which RefreshCallback writes after a refresh.
				if (nextRefresh.equals("false")) {
					ViewHolder.getRefreshLayout(holder).setVisibility(View.VISIBLE);
					ViewHolder.getRefreshTime(holder).setVisibility(View.GONE);
					ViewHolder.getRefreshLayout(holder).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmRefresh(position);
						}
					});
				} else {
					ViewHolder.getRefreshLayout(holder).setVisibility(View.GONE);
					ViewHolder.getRefreshTime(holder).setVisibility(View.VISIBLE);
					ViewHolder.getRefreshTime(holder).setText("距下次刷新: " + nextRefresh);
				}
			} else {
				// 已关闭
				ViewHolder.getStatus(holder).setText("关闭中");
				ViewHolder.getStatus(holder).setBackgroundResource(R.drawable.my_post_person_bg_shanchu);
				// Closed posts hide the whole operate row, so none of its buttons can be tapped.
				ViewHolder.getOperate(holder).setVisibility(View.GONE);
				ViewHolder.getRefreshLayout(holder).setVisibility(View.GONE);
				ViewHolder.getRefreshTime(holder).setVisibility(View.GONE);
			}

			// The type label comes from the status field and shows only when that field is
			// non-blank.
			String type = item.getStatus();
			if (AppUtils.isNotBlank(type)) {
				ViewHolder.getType(holder).setText(type);
				ViewHolder.getType(holder).setVisibility(View.VISIBLE);
			} else {
				ViewHolder.getType(holder).setVisibility(View.GONE);
			}

		} else {
			//黄页信息当status=1时为展示中,status=2时为审核中,否则为已关闭
			String status = item.getCategory();
			// Hidden up front, so only a published post with a non-blank expire time shows the
			// expiry row.
			ViewHolder.getExpireTimeLayout(holder).setVisibility(View.GONE);
			if (status.equals("1")) {
				// 显示中
				ViewHolder.getStatus(holder).setText("已发布");
				ViewHolder.getStatus(holder).setBackgroundResource(R.drawable.my_post_person_bg_xianshi);
				ViewHolder.getOperate(holder).setVisibility(View.VISIBLE);

				String expireTime = item.getExpireTime();
				if (AppUtils.isNotBlank(expireTime)) {
					ViewHolder.getExpireTimeLayout(holder).setVisibility(View.VISIBLE);
					ViewHolder.getExpireTime(holder).setText(expireTime + " 到期");
				} else {
					ViewHolder.getExpireTimeLayout(holder).setVisibility(View.GONE);
				}

				// Published posts show share and hide pay. Edit takes the fixed width next to
				// share.
				ViewHolder.getShare(holder).setVisibility(View.VISIBLE);
				ViewHolder.getPay(holder).setVisibility(View.GONE);
				ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
				ViewHolder.getEdit(holder).getLayoutParams().width = this.buttonWidth;
			} else if (status.equals("2")) {
				// 审核中
				ViewHolder.getStatus(holder).setText("审核中");
				ViewHolder.getStatus(holder).setBackgroundResource(R.drawable.my_post_person_bg_shenhe);
				ViewHolder.getOperate(holder).setVisibility(View.VISIBLE);
				ViewHolder.getShare(holder).setVisibility(View.GONE);

				String isPaid = item.getPaidFlag();
				// Only a paid flag of exactly "1" counts as paid. A blank or any other value shows
				// the pay button, which opens openPayment.
				if (AppUtils.isNotBlank(isPaid) && isPaid.equals("1")) {
					// 已付款
					ViewHolder.getPay(holder).setVisibility(View.GONE);
					ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				} else {
					// 未付款
					ViewHolder.getPay(holder).setVisibility(View.VISIBLE);
					ViewHolder.getEdit(holder).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
					ViewHolder.getEdit(holder).getLayoutParams().width = this.buttonWidth;

					ViewHolder.getPay(holder).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openPayment(item);
						}
					});
				}
			} else {
				// 已关闭
				ViewHolder.getStatus(holder).setText("关闭中");
				ViewHolder.getStatus(holder).setBackgroundResource(R.drawable.my_post_person_bg_shanchu);
				ViewHolder.getOperate(holder).setVisibility(View.GONE);
			}

			// The share listener is bound for every yellow-page row, including closed ones, whose
			// operate row is hidden.
			ViewHolder.getShare(holder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-reads the row at tap time rather than using the item captured at bind
					// time.
					SettingsBlock item = items.get(position);

					String id = item.getCode();
					String title = item.getChecksum();
					String expireTime = item.getEndTime();
					// The share link is the post code plus ".html" under a fixed site path.
					// Checksum, end time and remark fill the popup's title, expiry and content.
					String url = "https://www.selmevia.com/c/" + id + ".html";
					String content = item.getRemark();
					new SharePopupWindow(activity, title, expireTime, url, content).togglePopup(null);
				}
			});
		}

		// The title comes from the checksum field and is rendered as HTML.
		ViewHolder.getTitle(holder).setText(Html.fromHtml(item.getChecksum()));
		if (PERSONAL_TYPE.equals(this.listType)) {
			// capacity holds the publish time. RefreshCallback overwrites it with a relative time
			// after a free refresh.
			ViewHolder.getTime(holder).setText("发布于: " + item.getCapacity());
		} else {
			ViewHolder.getTime(holder).setText(item.getCapacity());
		}


		// Edit and delete listeners are rebound on every call, so the captured position always
		// matches the row now shown in this view.
		ViewHolder.getEdit(holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEdit(position);
			}
		});

		ViewHolder.getDelete(holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(position);
			}
		});

		return convertView;
	}

	/**
	 * Returns early when not logged in or when the lock is held. Otherwise it builds a
	 * ConfirmDialog and takes the lock. Confirming, pressing cancel or cancelling the dialog each
	 * release the lock. The confirm handler must release it before calling deletePost, which
	 * returns early while requesting is true.
	 */
	public void confirmDelete(final int position)
	{
		if (!this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
			return;
		}
		if (this.requesting) {
			return;
		}

		// The post code is read when the dialog is built and travels with the position into
		// deletePost.
		final String deleteCode = this.items.get(position).getCode();
		final ConfirmDialog dialog = new ConfirmDialog(this.activity);
		dialog.setMessage("您确定要删除这条信息吗？");
		dialog.setPositiveButton("确定")
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					requesting = false; // 解除锁定
					deletePost(deleteCode, position);
				}
			});
		dialog.setNegativeButton("取消")
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					requesting = false; // 解除锁定
				}
			});
		dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				requesting = false;  // 解除锁定
			}
		});

		// The lock is taken last, so a second tap while this dialog is pending stops at the
		// requesting check above.
		this.requesting = true;
	}

	/**
	 * Opens the post's edit page in PersonWebviewAct. The URL is the domain AppUtils returns for
	 * "c", then the edit path and the post code.
	 */
	public void openEdit(int position)
	{
		String code = this.items.get(position).getCode();
		String url = AppUtils.getVppDomain(activity, "c") + "m/publish-edit/" + code + ".html";
		this.activity.startActivity(new Intent(this.activity, PersonWebviewAct.class).putExtra("url", url));
	}

	/**
	 * Same guard and lock flow as confirmDelete, but the confirm button leads to refreshPost.
	 */
	public final void confirmRefresh(final int position)
	{
		if (!this.activity.isLoggedIn()) {
			this.activity.showNoNetworkTip();
			return;
		}
		if (this.requesting) {
			return;
		}

		// Captured when the dialog is built, together with the position passed to refreshPost.
		final String refreshCode = this.items.get(position).getCode();
		final ConfirmDialog dialog = new ConfirmDialog(this.activity);
		dialog.setMessage("您确定要刷新这条信息吗？");
		dialog.setPositiveButton("确定")
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					requesting = false; // 解除锁定
					refreshPost(refreshCode, position);
				}
			});
		dialog.setNegativeButton("取消")
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					requesting = false; // 解除锁定
				}
			});
		dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				requesting = false;  // 解除锁定
			}
		});

		this.requesting = true;
	}

	/**
	 * Takes the lock, shows a loading message, then posts the delete action with the post code and
	 * the stored session id. DeleteCallback receives the same position and code, so it can remove
	 * the row or retry after auto-login.
	 */
	public void deletePost(String deleteCode, int position)
	{
		if (this.requesting) {
			return;
		}
		this.requesting = true;
		this.activity.showLoading2("删除中...");

		HashMap<String, String> params = new HashMap<>();
		params.put("controlAction", "my/publish/del/infos");
		params.put("infoid", deleteCode);
		params.put("sessionid", this.prefs.getString("userSessionID"));

		HttpHelper.postDefault(this.activity, params, 0, new DeleteCallback(this, position, deleteCode));
	}

	/**
	 * Same flow as deletePost for the refresh action. RefreshCallback gets the position and code,
	 * so it can update or remove the row, offer payment, or retry after auto-login.
	 */
	public void refreshPost(String refreshCode, int position)
	{
		if (this.requesting) {
			return;
		}
		this.requesting = true;
		this.activity.showLoading2("刷新中...");

		HashMap<String, String> params = new HashMap<>();
		params.put("controlAction", "my/publish/infosRefresh");
		params.put("infoid", refreshCode);
		params.put("sessionid", this.prefs.getString("userSessionID"));

		HttpHelper.postDefault(this.activity, params, 0, new RefreshCallback(this, position, refreshCode));
	}

	/**
	 * Opens the payment page in PersonWebviewAct. The URL is built like openEdit's, with the
	 * payment path.
	 */
	public final void openPayment(SettingsBlock item) {
		String code = item.getCode();
		String url = AppUtils.getVppDomain(activity, "c") + "m/payment/" + code + ".html";
		this.activity.startActivity(new Intent(this.activity, PersonWebviewAct.class).putExtra("url", url));
	}

	/**
	 * Passes a promotion tap, with this adapter, to a MyPostList_Person host. Any other activity
	 * ignores it.
	 */
	public final void notifyHost(SettingsBlock item) {
		if (this.activity instanceof MyPostList_Person) {
			((MyPostList_Person) this.activity).showPopup(item, this);
		}
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	/**
	 * Caches a row's child views so getView skips repeated lookups. Each static setter stores the
	 * view passed in and returns it; each getter returns the stored field.
	 */
	public static class ViewHolder
{
		public ImageView image;
		public TextView status;
		public TextView title;
		public TextView time;
		public LinearLayout operate;
		public LinearLayout share;
		public LinearLayout edit;
		public LinearLayout pay;
		public LinearLayout delete;
		public TextView refreshTime;
		public LinearLayout expireTimeLayout;
		public TextView expireTime;
		public LinearLayout refreshLayout;
		public TextView type;
		public LinearLayout jiasuBtn;
		public RelativeLayout timeTuiguangLayout;
		public TextView timeTuiguangText;
		public RelativeLayout jiasuLayout;

		public static LinearLayout getShare(ViewHolder viewHolder) {
			return viewHolder.share;
		}

		public static LinearLayout setShare(ViewHolder viewHolder, LinearLayout share) {
			viewHolder.share = share;
			return share;
		}

		public static LinearLayout getEdit(ViewHolder viewHolder) {
			return viewHolder.edit;
		}

		public static LinearLayout setEdit(ViewHolder viewHolder, LinearLayout edit) {
			viewHolder.edit = edit;
			return edit;
		}

		public static LinearLayout getPay(ViewHolder viewHolder) {
			return viewHolder.pay;
		}

		public static LinearLayout setPay(ViewHolder viewHolder, LinearLayout pay) {
			viewHolder.pay = pay;
			return pay;
		}

		public static LinearLayout getDelete(ViewHolder viewHolder) {
			return viewHolder.delete;
		}

		public static LinearLayout setDelete(ViewHolder viewHolder, LinearLayout delete) {
			viewHolder.delete = delete;
			return delete;
		}

		public static TextView getRefreshTime(ViewHolder viewHolder) {
			return viewHolder.refreshTime;
		}

		public static TextView setRefreshTime(ViewHolder viewHolder, TextView refreshTime) {
			viewHolder.refreshTime = refreshTime;
			return refreshTime;
		}

		public static ImageView getImage(ViewHolder viewHolder) {
			return viewHolder.image;
		}

		public static ImageView setImage(ViewHolder viewHolder, ImageView image) {
			viewHolder.image = image;
			return image;
		}

		public static TextView getStatus(ViewHolder viewHolder) {
			return viewHolder.status;
		}

		public static LinearLayout getExpireTimeLayout(ViewHolder viewHolder) {
			return viewHolder.expireTimeLayout;
		}

		public static LinearLayout setExpireTimeLayout(ViewHolder viewHolder, LinearLayout expireTimeLayout) {
			viewHolder.expireTimeLayout = expireTimeLayout;
			return expireTimeLayout;
		}

		public static TextView setStatus(ViewHolder viewHolder, TextView status) {
			viewHolder.status = status;
			return status;
		}

		public static TextView getExpireTime(ViewHolder viewHolder) {
			return viewHolder.expireTime;
		}

		public static TextView setExpireTime(ViewHolder viewHolder, TextView expireTime) {
			viewHolder.expireTime = expireTime;
			return expireTime;
		}

		public static LinearLayout getRefreshLayout(ViewHolder viewHolder) {
			return viewHolder.refreshLayout;
		}

		public static LinearLayout setRefreshLayout(ViewHolder viewHolder, LinearLayout refreshLayout) {
			viewHolder.refreshLayout = refreshLayout;
			return refreshLayout;
		}

		public static RelativeLayout getJiasuLayout(ViewHolder viewHolder) {
			return viewHolder.jiasuLayout;
		}

		public static RelativeLayout setJiasuLayout(ViewHolder viewHolder, RelativeLayout jiasuLayout) {
			viewHolder.jiasuLayout = jiasuLayout;
			return jiasuLayout;
		}

		public static TextView getType(ViewHolder viewHolder) {
			return viewHolder.type;
		}

		public static TextView setType(ViewHolder viewHolder, TextView type) {
			viewHolder.type = type;
			return type;
		}

		public static LinearLayout getJiasuBtn(ViewHolder viewHolder) {
			return viewHolder.jiasuBtn;
		}

		public static LinearLayout setJiasuBtn(ViewHolder viewHolder, LinearLayout jiasuBtn) {
			viewHolder.jiasuBtn = jiasuBtn;
			return jiasuBtn;
		}

		public static RelativeLayout getTimeTuiguangLayout(ViewHolder viewHolder) {
			return viewHolder.timeTuiguangLayout;
		}

		public static RelativeLayout setTimeTuiguangLayout(ViewHolder viewHolder, RelativeLayout timeTuiguangLayout) {
			viewHolder.timeTuiguangLayout = timeTuiguangLayout;
			return timeTuiguangLayout;
		}

		public static TextView getTimeTuiguangText(ViewHolder viewHolder) {
			return viewHolder.timeTuiguangText;
		}

		public static TextView setTimeTuiguangText(ViewHolder viewHolder, TextView timeTuiguangText) {
			viewHolder.timeTuiguangText = timeTuiguangText;
			return timeTuiguangText;
		}

		public static TextView getTitle(ViewHolder viewHolder) {
			return viewHolder.title;
		}

		public static TextView setTitle(ViewHolder viewHolder, TextView title) {
			viewHolder.title = title;
			return title;
		}

		public static TextView getTime(ViewHolder viewHolder) {
			return viewHolder.time;
		}

		public static TextView setTime(ViewHolder viewHolder, TextView time) {
			viewHolder.time = time;
			return time;
		}

		public static LinearLayout getOperate(ViewHolder viewHolder) {
			return viewHolder.operate;
		}

		public static LinearLayout setOperate(ViewHolder viewHolder, LinearLayout operate) {
			viewHolder.operate = operate;
			return operate;
		}
	}
}
