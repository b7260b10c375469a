/*
 * Shows each picture handed over from the previous screen as a row with a thumbnail, a description
 * field and, for some categories, a three-option type picker, and posts all rows to the server in
 * one request. onCreate reads the intent, finds the views and builds one row per SerialRecord in
 * the list it received. Each row edits that same record object in place, so submitPics later
 * serializes exactly what the user typed and picked. The submitting flag, cleared by every
 * response path, keeps taps from sending a second request while one is running.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.henley.shadowlayout.ShadowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import app.dialog.ImageDialog;

import model.ActivityHelper;
import app.model.SerialRecord;

import app.config2.ApiConstants;
import app.config2.FilterOptions2;

import util.AppUtils;
import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import app.listener.ImageLoadListener;
import callback.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PostShopPicIntroActivity extends BaseActivity implements
		View.OnClickListener {
	public RelativeLayout leftButton;
	public RelativeLayout rightButton;
	public TextView titleView;
	public ArrayList<SerialRecord> picItems;
	public LinearLayout picListLayout;
	public TextView submitButton;
	public int selectedCount;
	public DisplayImageOptions imageOptions;
	public PrefsStore prefs;
	public CheckBox checkBox;
	public String shopId;
	public String productId;
	/**
	 * Set before each request and cleared by every PostPicResponseListener path; onClick and
	 * submitPics both return early while it is true.
	 */
	public boolean submitting = false;
	public ShadowLayout shadowView;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageLoadingListener = new ImageLoadListener();
	public String source = "shop_detail";
	public String shopName = "";
	public boolean active = true;
	/**
	 * Parallel three-entry arrays: the label at index j goes with the type value at index j. They
	 * stay null when productId matches none of the checked category codes, and addPicItems then
	 * hides the picker.
	 */
	public String typeTitles[];
	public String typeValues[];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, the method returns before any layout or
		// field setup.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_post_shop_pic_intro);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper=new ActivityHelper();
		helper.attach(this);
    	initImmersionBar(helper);
		MyApplication.getInstance().addActivity(this);

		prefs = new PrefsStore(this);
		// Disk-only caching, in-sample scaling and RGB_565 keep bitmap memory low across many
		// thumbnail rows; one placeholder covers loading, an empty URI and failure.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// readIntent must run before initPicList because addPicItems reads picItems and
		// typeTitles, and initViews must run before it because rows are added to picListLayout.
		readIntent();
		initViews();
		setListeners();
		initPicList();
	}

	public void readIntent() {
		Intent intent = getIntent();
		shopId = intent.getStringExtra("sid");
		productId = intent.getStringExtra("pid");
		shopName = intent.getStringExtra("shopName");
		picItems = (ArrayList<SerialRecord>) intent
				.getSerializableExtra("picItemList");
		source = intent.getStringExtra("from");
		if (AppUtils.isEmpty(source))
			source = "shop_detail";
		shopName = intent.getStringExtra("shopName");
		
		// All three branches send the same values 2, 1 and 5 and differ only in the labels; codes
		// at indexes 2, 4 and 5 share one label set.
		if(productId.equals(FilterOptions2.mainCategoryCodes[1])){
			typeTitles = new String[]{"菜品","环境","菜单"};
			typeValues = new String[]{"2","1","5"};
		}else if(productId.equals(FilterOptions2.mainCategoryCodes[2])
				|| productId.equals(FilterOptions2.mainCategoryCodes[4])
				|| productId.equals(FilterOptions2.mainCategoryCodes[5])){
			typeTitles = new String[]{"项目","环境","价目"};
			typeValues = new String[]{"2","1","5"};
		}else if(productId.equals(FilterOptions2.mainCategoryCodes[3])){
			typeTitles = new String[]{"产品","环境","价目"};
			typeValues = new String[]{"2","1","5"};
		}
	}

	public void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("添加描述");
		
		picListLayout = (LinearLayout) findViewById(R.id.edit_pic_list);
		submitButton = (TextView) findViewById(R.id.submit);
		
		shadowView = (ShadowLayout) findViewById(R.id.shadow_view);
		shadowView.setShadowRadius(DisplayUtils.dpToPx(this, 15.0f));
	}
	public void setListeners() {
		submitButton.setOnClickListener(this);
	}
	public void initPicList() {

		// An empty list adds no rows, so the page shows only the title bar and the submit button.
		if (picItems.size() != 0) {
			addPicItems(picItems);
		}
	}

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(PostShopPicIntroActivity.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		// While a post is in flight, every tap is ignored, including the back button.
		if (submitting) return;
		if (v.getId() == R.id.btn_left) {
			finish();
		} else {
			// An empty stored uid or auto-login key opens the login screen and sends nothing;
			// otherwise isLoggedIn must also pass before submitting.
			if (prefs.getString("uid").equals("")
					|| prefs.getString("loginautokey").equals("")) {
				startActivity(new Intent(this, LoginAct.class));
			} else {
				if (!isLoggedIn()) {
					this.showNoNetworkTip();
					return;
				}
				submitPics();
			}
		}
	}

	public final void submitPics() {
		if(submitting) return;
		submitting = true;
		String picsStr = "";
		// Records are joined in list order. With two records the string is first, separator,
		// second, separator; trimming the last three characters leaves a single separator between
		// them.
		for (int i = 0; i < picItems.size(); i++) {
			picsStr += (picItems.get(i)).toPicsParam();
		}
		if (AppUtils.isNotEmpty(picsStr)) {
			// drop the trailing separator
			picsStr = picsStr.substring(0, picsStr.length() - 3);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("controlAction", "dianpu/saveDianpuPic5.8");
		params.put("sessionid", prefs.getString("userSessionID"));
		params.put("sid", shopId);
		params.put("username", prefs.getString("user_name"));
		params.put("pics", picsStr);
		
		System.out.println("print info pics = "+picsStr);
		// PostPicResponseListener receives the result and is responsible for clearing submitting
		// again.
		HttpHelper.postDefault(PostShopPicIntroActivity.this, params, 0, new PostPicResponseListener());
	}

	public void addPicItems(ArrayList<SerialRecord> records) {

		for (int i = 0; i < records.size(); i++) {
			// Copied into a final local so each row's watcher updates its own record rather than
			// the loop's last index.
			final int position = i;
			Bitmap mbitmap = null;
			final View view = View.inflate(PostShopPicIntroActivity.this,
					R.layout.list_shop_pic_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.set_img);
			EditText textView = (EditText) view.findViewById(R.id.desc_edit);
			textView.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// records is the picItems list, so every keystroke stores the trimmed text on
					// the object that submitPics later serializes.
					records.get(position).setDescription(s.toString().trim());
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});
			textView.setOnTouchListener(new View.OnTouchListener() {

			    private int lines;

			    @Override
	            @SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
			        int action = event.getAction();
			        // The line count is captured at press time. On a drag over a field with more
			        // than four lines, the grandparent is asked not to intercept, so the field
			        // scrolls instead of the outer list. Returning false lets the EditText still
			        // handle the event.
			        if(action == MotionEvent.ACTION_DOWN){
			            lines = ((EditText) v).getLineCount();
			        }else if (action == MotionEvent.ACTION_MOVE && lines > 4) {
	                    v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
			        }
			        return false;
	            }

			});
			SerialRecord record = records.get(i);			
			// The nickname is used as a local file path. If that file exists and decodes, the
			// bitmap is shown directly. Otherwise the image loader fetches ApiConstants.deviceId
			// followed by the remark.
			String localPath = record.getNickname();
			if (localPath != null) {
				File file = new File(localPath);
				boolean exist = file.exists();
				if(exist) mbitmap = BitmapUtils.decodeScaledFromFile(localPath,
						PostShopPicIntroActivity.this);
			}
			if(mbitmap == null) imageLoader.displayImage(ApiConstants.deviceId + record.getRemark(), imageView,
					imageOptions, imageLoadingListener);
			else imageView.setImageBitmap(mbitmap);
			// Preview tries the local path first and falls back to ApiConstants.userAvatarUrl plus
			// the record id.
			imageView.setOnClickListener(new ImagePreviewClickListener(
					record.getNickname(), ApiConstants.userAvatarUrl+ record.getRecordId()));
			// The watcher is already attached, so this prefill also stores the trimmed content as
			// the record's description.
			if (record.getContent() != null)
				textView.setText(record.getContent());
			
			RelativeLayout rl_type = (RelativeLayout) view.findViewById(R.id.rl_type);
			// Without a type list the whole picker row is removed from layout, not just hidden.
			if(typeTitles == null)
			{
				rl_type.setVisibility(View.GONE);
			}
			else
			{
				rl_type.setVisibility(View.VISIBLE);
				LinearLayout tvType[] = new LinearLayout[3];
				final ImageView typeChoose[] = new ImageView[3];
				tvType[0] = (LinearLayout) view.findViewById(R.id.ll_type_1);
				tvType[1] = (LinearLayout) view.findViewById(R.id.ll_type_2);
				tvType[2] = (LinearLayout) view.findViewById(R.id.ll_type_3);
				// typeTitles always has three entries when it is non-null, matching the three
				// fixed row ids.
				for(int j=0; j<3; j++)
				{
					final int index = j;
					LinearLayout type = tvType[j];
					typeChoose[index] = (ImageView) type.findViewById(R.id.img_choose);
					((TextView) type.findViewById(R.id.tv_title)).setText(typeTitles[j]);
					type.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Example: a record of type "1" tapped on index 0 becomes "2", with
							// only index 0 marked chosen. Tapping index 0 again resets it to "3"
							// and unmarks it.
							String type_now = record.getType();
							String type_new = typeValues[index];
							if(type_now.equals(type_new))
							{
								// tapping the chosen type again resets it to "3"
								record.setType("3");
								typeChoose[index].setBackgroundResource(R.drawable.shop_pic_type_choose_no);
							}
							else
							{
								record.setType(type_new);
								typeChoose[index].setBackgroundResource(R.drawable.shop_pic_type_choose_yes);
								for(int j=0; j<3; j++)
								{
									if(j != index)
										typeChoose[j].setBackgroundResource(R.drawable.shop_pic_type_choose_no);
								}
							}
						}
					});
				}
			}
			
			picListLayout
					.addView(view);
		}
	}

	public class ImagePreviewClickListener implements View.OnClickListener {
		public String imageUrl;
		public String localPath;

		public ImagePreviewClickListener(String localPath, String imageUrl) {
			this.imageUrl = imageUrl;
			this.localPath = localPath;
		}

		@Override
		public void onClick(View v) {
			// The dialog is shown before decoding, so when decoding returns null it can switch to
			// loading from the URL.
			final ImageDialog dialog = new ImageDialog(
					PostShopPicIntroActivity.this, R.style.dialog_show_img);
			dialog.show();

			final Bitmap bitmap = BitmapUtils.decodeScaledFromFile(localPath,
					PostShopPicIntroActivity.this);
			if (bitmap == null) {
				dialog.loadImage(imageUrl);
			} else {
				dialog.setImage(bitmap);
				dialog.setImageVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired with the activity's own lifecycle so the
		// page time is recorded.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public class PostPicResponseListener implements ResultCallback {

		@Override
		public void handleOkResult(JSONObject json) {
			// On success this screen and, if it still exists, the PostShopPicAct screen are both
			// closed. The success screen receives the same source, shop name, shop id and category
			// id.
			submitting = false;
			finish();
			PostShopPicAct instance = PostShopPicAct.instance;
			if (instance != null) instance.finish();
			startActivity(new Intent(PostShopPicIntroActivity.this,
					ShopPostPicSuccess_New.class).putExtra(
					"from", source).putExtra("shopName",
					shopName).putExtra("sid", shopId).putExtra("pid", productId));
		}

		@Override
		public void handleUnknowResult(String errorStr) {
			submitting = false;
			showToast(errorStr);
		}

		@Override
		public void handleTimeOut() {
			showToast("请求超时，请检查网络后再试");
			submitting = false;
		}

		@Override
		public void handleErrorStr(final String errorStr) {
			submitting = false;
			if(errorStr.equals("forceRelogin"))
			{
				// A forced relogin wipes all four stored login values, so the next submit tap also
				// routes to the login screen.
				prefs.putString("loginautokey", "");
				prefs.putString("uid", "");
				prefs.putString("user_name", "");
				prefs.putString("userSessionID", "");
				startActivity(new Intent(PostShopPicIntroActivity.this,
						LoginAct.class));
				finish();
			}
			else if(errorStr.equals("forceloginauto"))
			{
				// The flag is set again to block taps while autoLogin runs. handleMessage clears
				// it first, so that submitPics, which returns early while it is set, can resend on
				// case 2.
				prefs.putString("userSessionID", "");
				submitting = true;
				AppUtils.autoLogin(PostShopPicIntroActivity.this,new Handler()
	        	{
	        		@Override
	                public void handleMessage(Message msg) {
	                    super.handleMessage(msg);
	                    submitting = false;
	                    switch (msg.what) {
	                        case 0://auto login fail
	                        	showToast(msg.getData().getString("errorStr"));
	                            break;
	                        case 1://timeout
	                        	showToast("请求超时，请检查网络后重试");
	                            break;
	                        case 2://success
	                        	submitPics();
	                            break;
	                        case 3:
	                        	showToast(msg.getData().getString("errorStr"));
	                    }
	                }
	        	});
			}
			else
			{
				// Any other error string is shown to the user as is, and the rows stay editable
				// for another try.
				showToast(errorStr);
			}
		}
	}

}
