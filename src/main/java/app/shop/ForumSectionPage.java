/*
 * Builds a page view that fetches forum sections from the server, turns the JSON reply into
 * ForumItem rows and shows them in a ListView with a rounded avatar for each. The constructor
 * inflates and wires the views and creates the adapter; lazyLoad then starts the first loadData,
 * which posts a request whose ForumDataCallback fills newItems, copies them into the adapter's
 * items list and switches between the loading, error and list layouts. While the list flings, rows
 * show a default avatar, and the next onScroll loads the real ones for the rows on screen. The
 * paused flag makes each ForumDataCallback method ignore replies.
 */
package app.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.ForumList;
import com.selmevia.www.R;
import com.view.LoadingImageView;
import com.view.ShapedImageView;

import app.adapter.BaseListAdapter;
import app.model.ForumItem;
import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.NetworkUtils;
import app.util.PrefsStore;
import app.util.ToastUtil;

import listener.EndlessScrollListener;
import app.listener.ImageLoadListener;
import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumSectionPage implements View.OnClickListener, AdapterView.OnItemClickListener{
public BaseActivity activity ;
	
	/**
	 * Backing list of the adapter; replies change its contents in place, so the adapter keeps
	 * seeing the same instance.
	 */
	public ArrayList<ForumItem> items = new ArrayList<ForumItem>();
	/**
	 * Holds only the rows parsed from the latest reply, and is cleared at the start of each
	 * successful one.
	 */
	public ArrayList<ForumItem> newItems = new ArrayList<ForumItem>();
	public ForumSectionAdapter adapter ;
	public View footerView;
	public ProgressBar footerProgress;
	public LoadingImageView loadingImage;
	public TextView footerText, refreshText;
	public LinearLayout noWifiLayout, loadingLayout;
	public PrefsStore errorHelper;
	public HashMap<String, String> requestParams = new HashMap<String, String>();
	/**
	 * Either "yes" or "no"; once it is "no", loadData stops after its network check, so neither a
	 * bottom reach nor a refresh tap sends another request.
	 */
	public String hasMoreFlag = "yes";
	public boolean firstLoad = true;
	/**
	 * Advanced when a reply leaves hasMoreFlag at "yes", but loadData never puts it into the
	 * request.
	 */
	public int page = 1;
	public boolean loadingMore = false;
	public int unusedCounter = 0;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener imageListener = new ImageLoadListener();
	public boolean unusedFlag = false;
	public int lastFirstVisible = -1;
	public int lastVisibleCount = -1;
	/**
	 * Guards lazyLoad so that only its first call loads.
	 */
	public boolean initialized = false;
	/**
	 * Set through setPaused; while true, ForumDataCallback drops replies and leaves the loading
	 * layout and loadingMore as they were.
	 */
	public boolean paused = false;
	public ForumSectionPage(BaseActivity activity) {
		 this.activity = activity;
		 this.errorHelper = new PrefsStore(activity);
		 unusedFlag = false;
		 initialized = false;
		 // Each avatar falls back to the same default drawable while loading, for a null or empty
		 // URI and on failure; images are neither memory- nor disk-cached, get 4dp rounded corners
		 // and are decoded as RGB_565.
		 displayOptions = new DisplayImageOptions.Builder()
	        	.showImageOnLoading(R.drawable.tab_mine_avatar_default)
	        	.showImageForEmptyUri(R.drawable.tab_mine_avatar_default) 
	        	.showImageOnFail(R.drawable.tab_mine_avatar_default)
	        	.cacheInMemory(false)
	        	.cacheOnDisk(false)
	        	.considerExifParams(true)
	        	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	        	.displayer(new RoundedBitmapDisplayer(DisplayUtils.dpToPx(activity, 4.0F)))
	        	.bitmapConfig(Bitmap.Config.RGB_565)
	        	.build();
		 // rootView must be set before initViews, which looks up every child view in it.
		 rootView = View.inflate(activity,R.layout.forum_viewpager_item,null);
		 initViews();
		 initData();
	}
	public View rootView;
	
	public View getRootView(){
		return rootView;
	}
	public void setPaused(boolean paused){
		this.paused=paused;
	}
	public ListView listView;
	public final void initViews() {
		this.noWifiLayout = ((LinearLayout) rootView.findViewById(R.id.include_nowifi));
		this.loadingLayout = ((LinearLayout) rootView.findViewById(R.id.include_loading));
		this.refreshText = ((TextView) rootView.findViewById(R.id.tv_refresh));
		this.refreshText.setOnClickListener(this);
		this.loadingImage = ((LoadingImageView) rootView.findViewById(R.id.img_loading));
		this.loadingImage.loadListAnimation();
		this.listView = ((ListView) rootView.findViewById(R.id.infos_list_view));
		// The footer is only inflated here; the first successful reply attaches it to the list.
		this.footerView = View.inflate(this.activity, R.layout.listview_footer, null);
		this.footerProgress = ((ProgressBar) footerView.findViewById(R.id.getmore_progressbar));
		this.footerText = ((TextView) footerView.findViewById(R.id.getmore_textview));
		this.listView.setOnScrollListener(new EndlessScrollListener(new ForumScrollCallback()));
		// A color of 0 is fully transparent, so rows show no press highlight.
		this.listView.setSelector(new ColorDrawable(0));
		this.listView.setOnItemClickListener(this);
		// The list stays hidden until a reply with rows arrives.
		this.listView.setVisibility(View.GONE);
	}
	public boolean isNetworkAvailable() {
		String type = NetworkUtils.checkNetwork(activity);
		// An empty network type string counts as no connection.
		if (type.equals("")) {
			return false;
		}
		return true;
	}
	public void showError(String message){
		ToastUtil.showMessage(activity, message);
	}
	public void showNetworkSettings(){
		ToastUtil.showNetworkSettings(activity);
	}
	public void showNetworkError(){
		ToastUtil.showNetworkError(activity);
	}
	/**
	 * ForumDataCallback Start
	 */
	public class ForumDataCallback implements ResultCallback {

		@Override
		public void handleErrorStr(String errorStr){
			 if (isPaused())
		          return;
			// A failed request hides the spinner and the list, shows the no-network layout and
			// clears loadingMore so a later refresh or bottom reach can try again.
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			listView.setVisibility(View.GONE);
			noWifiLayout.setVisibility(View.VISIBLE);
			loadingMore = false;
			showError(errorStr);
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleOkResult(JSONObject jsonObj){
			 if (isPaused())
		          return;
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			newItems.clear();
			try {
				// res must be present, non-empty and not the text "null"; otherwise no rows are
				// added, but hasMoreFlag still becomes "no" and the empty result is shown.
				if ((!jsonObj.isNull("res")) && (!jsonObj.getString("res").equals("")) && (!jsonObj.get("res").equals("null"))) {
					
					JSONArray jsonData = jsonObj.getJSONArray("res");
					for (int i = 0; i < jsonData.length(); i++) {
						JSONObject jsonItem = jsonData.getJSONObject(i);
						String fid = jsonItem.getString("fid");
						// Entries whose fid is "72" are left out of the list.
						if(fid.equals("72")){
							continue;
						}
						String name = jsonItem.getString("name");
						String threads = jsonItem.getString("threads");
						// Blank counts are shown as "0".
						if (AppUtils.isBlank(threads)) {
							threads = "0";
						}
						String posts = jsonItem.getString("posts");
						if (AppUtils.isBlank(posts)) {
							posts = "0";
						}
						String description = jsonItem.getString("description");
						String pic = jsonItem.getString("pic");

						pic = AppUtils.identity(activity, pic);
						ForumItem item = new ForumItem();
						item.setFid(fid);
						item.setName(name);
						item.setThreads(threads);
						item.setPosts(posts);
						item.setDescription(description);
						item.setPic(pic);
						newItems.add(item);
					}
				}
				// Reached only when parsing finishes, so one successful reply ends loading for
				// good; on a JSONException the flag keeps its value, and the rows parsed before
				// the failure are still shown below.
				hasMoreFlag = "no";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (firstLoad) {
				// The footer goes in before setAdapter, which older platform versions require, and
				// it is added only once because firstLoad is cleared below; false makes it
				// unselectable.
				listView.addFooterView(footerView, null, false);
				if (hasMoreFlag.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				} else {
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("努力加载中...");
					page++;
				}
				// Filling the adapter's own list replaces any earlier rows without needing a new
				// adapter.
				items.clear();
				items.addAll(newItems);
				if (items.size() > 0) {
					// The list is shown by a post with a 1 ms delay on this thread's Looper, so
					// this callback must run on a thread that has one; an empty first reply leaves
					// the list hidden.
					Handler mHandler = new Handler();
					Runnable	mRunnable=new Runnable() {
			                  public void run() {
			                	  listView.setVisibility(View.VISIBLE);
							}
			              };
			        mHandler.postDelayed(mRunnable, 1);
				}
				listView.setAdapter(adapter);
				firstLoad = false;
			} else {
				// Later replies append to the rows and show the list at once.
				if (hasMoreFlag.equals("no")) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText("没有更多数据了");
				} else {
					page++;
				}
				items.addAll(newItems);
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
			}
			// Cleared last so that onReachBottom can start the next request.
			loadingMore = false;
		}

		@Override
		public void handleTimeOut() {
			 if (isPaused())
		          return;
			// Same recovery as handleErrorStr, but with a fixed timeout message.
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			listView.setVisibility(View.GONE);
			noWifiLayout.setVisibility(View.VISIBLE);
			loadingMore = false;
			showError("请求超时，请检查网络后重试");
		}

		@Override
		public void handleUnknowResult(String unknownStr) {
			 if (isPaused())
		          return;
			// Same recovery as handleErrorStr, showing the unrecognized reply text.
			loadingLayout.setVisibility(View.GONE);
			loadingImage.stopSpinning();
			listView.setVisibility(View.GONE);
			noWifiLayout.setVisibility(View.VISIBLE);
			loadingMore = false;
			showError(unknownStr);
		}
		
	}
	/**
	 * Data Start
	 */
	public void initData() {
		// These replace the lists from the field initializers before any reply arrives, and the
		// adapter binds to this items instance.
		this.items = new ArrayList<ForumItem>();
		this.newItems = new ArrayList<ForumItem>();
		this.adapter = new ForumSectionAdapter(this.items);
	}
	/**
	 * LazyLoad Start
	 */
	public void lazyLoad() {
		// Only the first call loads; later loads come from the refresh tap or from reaching the
		// bottom of the list.
		if(!initialized){
			initialized=true;
			loadData();
		}
	}
	/**
	 * onClick Event Start
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case  R.id.tv_refresh:		   
			// Refresh reuses loadData, so it sends nothing once hasMoreFlag is "no".
			loadData();
			break;
		}
	}
	/**
	 * Row clicks are handled by the listener that each row gets in getItemView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
	}
	/**
	 * Keeps a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
        public ShapedImageView avatar;
        public TextView nameView ;
        public TextView topicCountView ;
        public TextView replyCountView ;
        public TextView descView ;
    }
	public class ForumSectionAdapter extends BaseListAdapter {

		public boolean canLoad = true;
		public boolean scrolling = false;		
		public ForumSectionAdapter(ArrayList<ForumItem> items) {
			super(items);
		}
     
		@Override
		@SuppressWarnings("deprecation")
		@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
		public View getItemView(final int position, View convertView, ViewGroup parent){
			ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.forum_bankuai_item, null);
                holder = new ViewHolder();
                holder.avatar =  (ShapedImageView) convertView.findViewById(R.id.img_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_bankuai_name);
                holder.topicCountView = (TextView) convertView.findViewById(R.id.tv_zhuti_num);
                holder.replyCountView = (TextView) convertView.findViewById(R.id.tv_pinglun_num);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The position string lets onScroll find this avatar with findViewWithTag; a recycled
            // view gets its tag overwritten here, so the tag matches the row it currently shows.
            holder.avatar.setTag("" + position);

            ForumItem item = items.get(position);
			String fid = item.getFid();
			String avatarUrl = item.getPic();
			// While flinging, a null URI shows the default avatar instead of starting a download;
			// onScroll loads the real one afterwards.
			if (!this.scrolling) {
				if (AppUtils.isNotBlank(avatarUrl)) {
					imageLoader.displayImage(avatarUrl, holder.avatar, displayOptions, imageListener);
				} else {
					imageLoader.displayImage(null, holder.avatar, displayOptions, imageListener);
				}
			} else {
				imageLoader.displayImage(null, holder.avatar, displayOptions, imageListener);
			}
			
			String name = item.getName();
			holder.nameView.setText(name);
			
			String topicCount = item.getThreads();
			holder.topicCountView.setText(topicCount);
			
			String replyCount = item.getPosts();
			holder.replyCountView.setText(replyCount);
		
			String desc = item.getDescription();
			// Descriptions are rendered from HTML markup.
			holder.descView.setText(Html.fromHtml(desc));			
			// position is final, so a tap reads the item at that index at click time and opens
			// ForumList with its fid.
			convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String fid = items.get(position).getFid();
								activity.startActivity(new Intent(activity, ForumList.class).putExtra("fid", fid));
						}
			});
			return convertView;
		}
		
		/**
		 * Set by ForumScrollCallback.onFlingChanged and read by getItemView and onScroll.
		 */
		public void setScrolling(boolean scrolling) {
			this.scrolling = scrolling;
		}
	}
	public class ForumScrollCallback implements EndlessScrollListener.ScrollCallback{
		@Override
		public void onReachBottom(boolean reachedBottom) {
			if (reachedBottom) {
				// loadingMore blocks a second request while one is already in flight.
				if (loadingMore) {
					return;
				}
				loadData();
			}
		}

		@Override
		public void onScrollStateChanged(int scrollState) {
		}

		@Override
		public void onScrollStarted() {
			((ForumSectionAdapter) getAdapter()).canLoad = false;
		}

		@Override
		public void onFlingChanged(boolean flinging) {
			((ForumSectionAdapter) getAdapter()).setScrolling(flinging);
		}

		@Override
		public void onScroll(int firstVisible, int lastVisible) {
			// Acts once per fling: the first onScroll after scrolling is set clears it and loads
			// avatars for the rows on screen.
			if (((ForumSectionAdapter) getAdapter()).scrolling) {
				((ForumSectionAdapter) getAdapter()).setScrolling(false);
				// Starts one row before firstVisible, clamped at 0, and stops before lastVisible
				// and the item count; for firstVisible 3 and lastVisible 8 it visits rows 2 to 7.
				// Rows with no attached view get null from findViewWithTag and are skipped.
				int i = firstVisible - 1;
					if (i < 0) {
						i = 0;
					} 
				if(getAdapter() != null){
					for (; (i < lastVisible)&&(i<getItems().size()); i++) {
						ForumItem item = getItems().get(i);
						item.getFid();
						ImageView imageView = (ImageView) getListView().findViewWithTag(i + "");
						if (imageView != null) {
							String avatarUrl = item.getPic();
							if(AppUtils.isNotBlank(avatarUrl)) {
								imageLoader.displayImage(avatarUrl, imageView, displayOptions, imageListener);
					        }else{
					        	imageLoader.displayImage(null, imageView, displayOptions, imageListener);
					        }
						}
					}
				}
				lastFirstVisible = firstVisible;
				lastVisibleCount = lastVisible;
			}
		}
	}
	private ArrayList<ForumItem> getItems(){
		return items;
	}
	private ForumSectionAdapter getAdapter(){
		return adapter;
	}
	private ListView getListView(){
		return this.listView;
	}
	private boolean isPaused(){
		return paused;
	}
	public void loadData(){
		// Without a connection the list is hidden and the settings prompt and no-network layout
		// are shown, even when hasMoreFlag is already "no".
		if (!isNetworkAvailable()) {
			listView.setVisibility(View.GONE);
			showNetworkSettings();
			noWifiLayout.setVisibility(View.VISIBLE);
			return;
		}
		this.noWifiLayout.setVisibility(View.GONE);
		if (this.hasMoreFlag.equals("no")) {
			return;
		}
		// The list is hidden during every request, including later pages, and the reply shows it
		// again.
		this.listView.setVisibility(View.GONE);
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.loadingImage.startSpinning();
		// Each call builds a fresh map that holds only the action name; page is not sent.
		this.requestParams = new HashMap<String, String>();
		this.requestParams.put("controlAction", "forum/forumfield");
		this.loadingMore = true;
		HttpHelper.postDefault(activity, this.requestParams, 0, new ForumDataCallback());
	}
}
