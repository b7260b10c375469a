/*
 * Shows a full-screen start-up ad image loaded from a local file. It counts down a skip label and
 * then closes, or opens the ad's target when the image area is tapped. onCreate reads the picture
 * path, link, ad id and launch source from the intent and calls initViews, which picks a layout,
 * starts the countdown on the handler and reports an impression. closeAds and the root-click path
 * both set finished and remove pending countdown messages before finishing. When the source is
 * "start" they also start TabHostAct first.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.henley.shadowlayout.ShadowLayout;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import java.util.HashMap;

import util.AppUtils;
import app.util.DisplayUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import org.json.JSONObject;

import callback.ResultCallback;

public class StartAds extends BaseActivity implements View.OnClickListener{

	/**
	 * Drives the countdown: each message 1 lowers countdown and posts itself again one second
	 * later until it reaches zero. With countdown at 4 and the first message after 500 ms, the
	 * label shows 3 from the start, 2 at 1.5 s and 1 at 2.5 s, and closeAds runs at 3.5 s.
	 */
	public Handler handler = new Handler (){
		public void handleMessage(Message msg) {
			// Once the ad has been closed, clicked through or destroyed, queued ticks are ignored
			// and the views are left alone.
			if(finished){
				return;
			}
			switch (msg.what) {
			case 1:
				countdown--;
				
				if(countdown == 0){
					closeAds();
				} else {
					skipText.setText("跳过 " + countdown);
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;

			default:
				break;
			}
		}
	};
	
	public int clickCount = 0;
	
	public RelativeLayout rootLayout;
	public ImageView bottomImage;
	public ImageView adImage;
	
	public LinearLayout skipLayout;
	public TextView skipText;
	
	public String adsId;
	public String adsPic;
	public String adsUrl;
	public String filePath;
	public boolean finished = false;
	/**
	 * Seconds value the handler decrements. The skip label starts at countdown - 1, the value the
	 * first tick after 500 ms produces, so the label does not change on that tick.
	 */
	public int countdown = 4;
	
	public PrefsStore cache;
	public static String FROM_START = "start";
	public static String FROM_APPLICATION = "application";
	/**
	 * Only FROM_START makes closing or clicking start TabHostAct; any other source just finishes
	 * or opens the ad.
	 */
	public String fromSource = FROM_START;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A recreated instance returns right after super.onCreate, so no layout, extras or
		// countdown are set up for it.
		if(savedInstanceState != null){
			return;
		}
		
		setContentView(R.layout.act_start_ads);
		
		overridePendingTransition(0, 0);
		
		ActivityHelper helper = new ActivityHelper ();
		helper.setActivity(this);
		helper.setViewId(R.id.ll_skip);
		helper.setEnabled(true);
		
		initImmersionBar(helper);
		
		cache = new PrefsStore (this);
		
		Intent intent = getIntent();
		adsPic = intent.getStringExtra("ads_pic");
		adsUrl = intent.getStringExtra("ads_url");
		filePath = intent.getStringExtra("file_path");
		adsId = intent.getStringExtra("adsid");
		fromSource = intent.getStringExtra("from");
		if(AppUtils.isBlank(fromSource)){
			fromSource = FROM_START;
		}
		
		System.out.println(("print info startAds from = " + fromSource));
		
		initViews();
		
		// Records the show time in milliseconds, as a string, under "last_show_start_ads".
		cache.putString("last_show_start_ads", "" + System.currentTimeMillis());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		finished = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through closeAds and returns false without calling the superclass, so the
		// default back handling is not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAds();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

    public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    public final void initViews(){
    	LinearLayout contentWraper = (LinearLayout) findViewById(R.id.ll_content);
    	
    	Display d = getWindowManager().getDefaultDisplay();
    	float screenWidth = d.getWidth();
    	float screenHeight = d.getHeight();
    	
    	System.out.println("print info screenWidth = " + screenWidth + ", screenWidth.dp = " + DisplayUtils.pxToDp(StartAds.this, screenWidth) + ", screenHeight = " + screenHeight + ", screenHeight.dp =" + DisplayUtils.pxToDp(StartAds.this, screenHeight));
    	
    	// Pick the layout whose aspect ratio (16:9 or 13:6) is closer to the screen's
    	View adView = null;
    	// Example: 1080x1920 gives 1.78, which is 0 from 16:9 and 0.39 from 13:6, so the small
    	// layout is used; 1080x2340 gives 2.17 and picks the big one.
    	float scale = (float) screenHeight / screenWidth;
    	float small = Math.abs(scale - (float)16/9);
    	float big = Math.abs(scale - (float)13/6);
    	
    	if(small <= big){
    		adView = View.inflate(StartAds.this, R.layout.include_start_ads_small, null);
    	} else {
    		adView = View.inflate(StartAds.this, R.layout.include_start_ads_big, null);
    	}
    	
    	contentWraper.addView(adView);
    	
    	rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
    	rootLayout.setOnClickListener(this);
    	bottomImage = (ImageView) findViewById(R.id.img_bottom);
    	
    	adImage = (ImageView) findViewById(R.id.img);
    	Glide.with(StartAds.this).load("file://" + filePath).into(adImage);
    	
    	ShadowLayout bottomWraper = (ShadowLayout) findViewById(R.id.ll_bottom);
    	bottomWraper.setShadowRadius(DisplayUtils.dpToPx(StartAds.this, 15));
    	
    	skipLayout = (LinearLayout) findViewById(R.id.ll_skip);
    	skipLayout.setOnClickListener(this);
    	
    	skipText = (TextView) findViewById(R.id.tv_skip);
    	skipText.setText("跳过 " + (countdown - 1));
    	
    	// The first tick comes after 500 ms and later ticks every 1000 ms from the handler itself.
    	handler.sendEmptyMessageDelayed(1, 500);
    	
    	// Type "1" is sent when the ad is shown and "2" when it is clicked through.
    	reportAdCount("1");
    }
    
    /**
     * Posts an ad-count event to the "public/adCount" action. Nothing is sent when the user is not
     * logged in or no ad id came with the intent. The callbacks only print the outcome, so a
     * failed report changes nothing on screen.
     */
    public final void reportAdCount(String type){
    	if(!isLoggedIn()){
    		return;
    	}
    	
    	System.out.println("print info type = " + type + ", adsId = " + adsId);
    	
    	if(AppUtils.isNotBlank(adsId)){
    		HashMap<String, String> params = new HashMap<String, String>();
    		
    		params.put("adsid", adsId);
    		params.put("type", type);
    		params.put("adstype", "1");
    		params.put("controlAction", "public/adCount");
    		
    		HttpHelper.postDefault(StartAds.this, params, 0, new ResultCallback (){

    			@Override
    			public void handleErrorStr(String errorStr) {
    				System.out.println("print info errorStr = " + errorStr);
    			}

    			@Override
    			public void handleOkResult(JSONObject jsonObj) {
    				System.out.println("print info jsonObj = " + jsonObj.toString());
    			}

    			@Override
    			public void handleTimeOut() {
    				System.out.println("print info timeout");
    			}

    			@Override
    			public void handleUnknowResult(String httpResultStr) {
    				System.out.println("print info httpResultStr = " + httpResultStr);
    			}
    		});
    	}
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.ll_skip:
			closeAds();
			break;
			
		case R.id.ll_root:
			// Launched from start, the main tab screen is opened first and the ad target on top of
			// it. If "local_page" is stored, opening the ad is posted 100 ms later on a new
			// Handler created on the main thread.
			if(fromSource.equals(FROM_START)){
				Intent intent = new Intent (StartAds.this, TabHostAct.class);
				startActivity(intent);
				
				if(AppUtils.isNotBlank(cache.getString("local_page"))){
					new Handler().postDelayed(new Runnable (){

						@Override
						public void run() {
							String url = "";
							String articleId = "";

							// An adsUrl of "link|42" splits into url "link" and articleId "42",
							// and adsUrl is cleared, so openAd gets ("link", "42", ""). Without a
							// bar, openAd gets two empty strings and the whole adsUrl. The other
							// two branches split the same way.
							if(adsUrl.indexOf("|") != -1){
								String arr[] = adsUrl.split("\\|", -1);
								url = arr[0];
								articleId = arr[1];

								adsUrl = "";
							}

							AppUtils.openAd(StartAds.this, url, articleId, adsUrl);
						}
						
					}, 100);
					
				} else {
					String url = "";
					String articleId = "";

					if(adsUrl.indexOf("|") != -1){
						String arr[] = adsUrl.split("\\|", -1);
						url = arr[0];
						articleId = arr[1];

						adsUrl = "";
					}

					AppUtils.openAd(StartAds.this, url, articleId, adsUrl);
				}
			} else {
				String url = "";
				String articleId = "";
				
				if(adsUrl.indexOf("|") != -1){
					String arr[] = adsUrl.split("\\|", -1);
					url = arr[0];
					articleId = arr[1];
					
					adsUrl = "";
				}
				
				AppUtils.openAd(StartAds.this, url, articleId, adsUrl);
			}
			
			// Stops the countdown before finishing and reports the click as type "2".
			finished = true;
			handler.removeMessages(1);
			reportAdCount("2");
			
			finish();
			break;

		default:
			break;
		}
    }
    
    /**
     * Shared exit for the skip button, the back key and the end of the countdown; unlike the click
     * path it sends no report.
     */
    public final void closeAds(){
    	finished = true;
    	handler.removeMessages(1);
    	
    	if(fromSource.equals(FROM_START)){
    		Intent intent = new Intent (StartAds.this, TabHostAct.class);
    		startActivity(intent);
    	}
    	
    	finish();
    }
    
    @Override
    public void finish() {
    	super.finish();
    }
    
}
