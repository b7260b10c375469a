/*
 * Shows the user's jinbi and jifen balances and links to the profile, sign-in and two exchange
 * screens. onCreate builds the views, then loadJinbiJifen fetches both counts, and
 * JinbiJifenCallback stores them in the jinbi and jifen fields and writes them to the two text
 * views. The static instance is set in onCreate on a fresh start and cleared in onDestroy.
 * exchangeJinbiToJifen and exchangeJifenToJinbi adjust the shown balances locally at 100 jifen per
 * jinbi. clearCache deletes cached image files on a worker thread and reports back on the main
 * thread.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import callback.ResultCallback;
import app.config2.AppConstants;
import model.ActivityHelper;
import util.AppUtils;
import app.util.FileSizeFormatter;
import app.util.HttpHelper;
import app.util.PicturePicker;
import app.util.PrefsStore;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class JinbiAndJifen extends BaseActivity implements View.OnClickListener {
	
	public RelativeLayout btnLeft;
	public RelativeLayout btnRight;
	public TextView titleView;
	
	public RelativeLayout myJinbiLayout;
	public RelativeLayout myJifenLayout;
	
	public TextView jinbiText;
	public TextView jifenText;
	
	public LinearLayout duihuanLayout;
	public LinearLayout duihuanJifenLayout;
	
	public PrefsStore prefs;
	
	/**
	 * True while clearCache's worker thread is deleting files.
	 */
	public boolean isClearing = false;
	/**
	 * clearCache skips the progress dialog when this equals a fixed literal.
	 */
	public String cacheSize = "";
	
	public boolean loading = false;
	public boolean destroyed = false;
	
	/**
	 * Last known balances from the server, then adjusted by the exchange methods; onClick passes
	 * jifen to ExchangeJifenAct and jinbi to ExchangeJifenAct_Jifen as "nums".
	 */
	public int jinbi = 0;
	public int jifen = 0;

	public static JinbiAndJifen instance;
	
	public void exchangeJinbiToJifen(String num){
		// A blank amount counts as 0; a non-numeric one throws NumberFormatException. With jinbi
		// 5, jifen 30 and "3", jinbi becomes 2 and jifen 330; with "8", jinbi clamps to 0 while
		// jifen still gains 800.
		num=AppUtils.isBlank(num)?"0":num;
		int nums = Integer.parseInt(num);
		jinbi -=nums;
		if(jinbi<0){
			jinbi=0;
		}
		jinbiText.setText(jinbi+"");
		jifen = jifen + nums*100;
		if(jifen<0){
			jifen=0;
		}
		jifenText.setText(jifen+"");
	}
	
	public void exchangeJifenToJinbi(String num){
		num=AppUtils.isBlank(num)?"0":num;
		int nums = Integer.parseInt(num);
		// Integer division drops the remainder: with jifen 250 and "250", jinbinums is 2, jinbi
		// gains 2 and jifen drops to 50.
		int jinbinums = nums/100;
		jinbi =jinbi+ jinbinums;
		if(jinbi<0){
			jinbi=0;
		}
		jinbiText.setText(jinbi+"");
		jifen =jifen-jinbinums*100;
		if(jifen<0){
			jifen=0;
		}
		jifenText.setText(jifen+"");
	}
	
	public final void initViews() {
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.INVISIBLE);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("金币/积分");
		
		myJinbiLayout = (RelativeLayout) findViewById(R.id.rl_my_jinbi);
		myJinbiLayout.setOnClickListener(this);
		myJifenLayout = (RelativeLayout) findViewById(R.id.rl_my_jifen);
		myJifenLayout.setOnClickListener(this);
		
		jinbiText = (TextView) findViewById(R.id.tv_jinbi);
		jifenText = (TextView) findViewById(R.id.tv_jinbi_jifen);
		
		duihuanLayout=(LinearLayout) findViewById(R.id.ll_duihuan);
		duihuanLayout.setOnClickListener(this);
		duihuanJifenLayout=(LinearLayout) findViewById(R.id.ll_duihuan_jifen);
		duihuanJifenLayout.setOnClickListener(this);
	}
	
	/**
	 * Sums the image cache directory and, when it is non-null, the picker's save directory, then
	 * formats the total; any exception yields an empty string.
	 */
	public final String getCacheSize() {
		String saveDir = PicturePicker.getSaveDir();
		String cacheDir = AppConstants.IMAGE_CACHE_DIR;
		String sizeStr = "";
		try {
			long size = FileSizeFormatter.getInstance().getSize(new File(cacheDir));
			if (saveDir != null) {
				size += FileSizeFormatter.getInstance().getSize(new File(saveDir));
			}
			sizeStr = FileSizeFormatter.getInstance().formatSize(size);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return sizeStr;
	}
	
	/**
	 * Same guards and request as JinBiHelpAct.loadScore: login first, then the in-flight flag,
	 * posting with a 15000 ms timeout.
	 */
	public void loadJinbiJifen(){
		if (!isLoggedIn())
        {
            showNoNetworkTip();
            return;
        }
        
        if (loading)
        {
            return;
        }
        
        loading = true;
        
        showLoading2("加载中...");
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("controlAction", "public/get_jinbi_jifen");
        params.put("sessionid", prefs.getString("userSessionID"));
        HttpHelper.postDefault(this, params, 15000, new JinbiJifenCallback());
	}
	
	public class JinbiJifenCallback implements ResultCallback
	{
		@Override
        public void handleErrorStr(String errorStr)
        {
            if (destroyed)
            {
                return;
            }
            
            loading = false;
            JinbiAndJifen.this.dismissLoading();
            // forceRelogin clears the stored login keys and opens login; forceloginauto clears the
            // session and auto-logs in.
            if (errorStr.equals("forceRelogin"))
            {
                prefs.putString("loginautokey", "");
                prefs.putString("uid", "");
                prefs.putString("user_name", "");
                prefs.putString("userSessionID", "");
                startActivity(new Intent(JinbiAndJifen.this, LoginAct.class));
            }
            else if (errorStr.equals("forceloginauto"))
            {
                prefs.putString("userSessionID", "");
                AppUtils.autoLogin(JinbiAndJifen.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                        switch (msg.what)
                        {
                            case 1:
                                showToast("请求超时，请检查网络后重试");
                                break;
                                
                            case 0:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                                
                            case 3:
                                showToast(msg.getData().getString("errorStr"));
                                break;
                                
                            // auto login succeeded
                            case 2:
                                // loading was cleared before autoLogin, so this retry can start a
                                // new request.
                                loadJinbiJifen();
                                break;
                                
                            default:
                                break;
                        }
                    }
                });
            }
            else
            {
                showToast(errorStr);
            }
        }
        
        @Override
        public void handleOkResult(JSONObject resultJsonObj)
        {
            if (destroyed)
            {
                return;
            }
            
            try
            {
            	// If jifen_nums is missing, jinbi is already updated but neither text view
            	// changes.
            	jinbi = resultJsonObj.getInt("jinbi_nums");
            	jifen = resultJsonObj.getInt("jifen_nums");
            	jinbiText.setText(jinbi+"");
            	jifenText.setText(jifen+"");
            	
            }
            catch (Exception e)
            {
            }
            
            loading = false;
            JinbiAndJifen.this.dismissLoading();
        }
        
        @Override
        public void handleTimeOut()
        {
            if (destroyed)
            {
                return;
            }
            loading = false;
            showToast("请求超时，请检查网络后重试");
            JinbiAndJifen.this.dismissLoading();
        }
        
        @Override
        public void handleUnknowResult(String resultStr)
        {
            if (destroyed)
            {
                return;
            }
            loading = false;
            showToast(resultStr);
            JinbiAndJifen.this.dismissLoading();
        }
	}
	
	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(JinbiAndJifen.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.rl_my_jinbi:
				// Every target except the back button requires a login and shows the tip
				// otherwise.
				if (!isLoggedIn())
       		 	{
            		showNoNetworkTip();
            		return;
       			}
				startActivity(new Intent(this, ZiliaoDetail.class).putExtra("uid", prefs.getString("uid")));
				
				break;
			case R.id.rl_my_jifen:
				if (!isLoggedIn())
       		 	{
            		showNoNetworkTip();
            		return;
       			}
				startActivity(new Intent(this, QianDaoAct.class));
				break;
			case R.id.ll_duihuan:
				if (!isLoggedIn())
       		 	{
            		showNoNetworkTip();
            		return;
       			}
				startActivity(new Intent(this, ExchangeJifenAct.class).putExtra("nums", jifen+""));
				break;
			case R.id.ll_duihuan_jifen:
				if (!isLoggedIn())
       		 	{
            		showNoNetworkTip();
            		return;
       			}
				startActivity(new Intent(this, ExchangeJifenAct_Jifen.class).putExtra("nums", jinbi+""));
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			return;
		}
		// Set only on a fresh start, since recreation returns above.
		instance = this;
		
		setContentView(R.layout.act_jinbi_and_jifen);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		
		MyApplication.getInstance().addActivity(this);
		
		prefs = new PrefsStore(this);
		
		initViews();
		// Runs after initViews because the callback writes to the text views it finds.
		loadJinbiJifen();
	}
	
	@Override
    public void onDestroy()
    {
        super.onDestroy();
        destroyed = true;
        // Cleared so callers of instance stop reaching a destroyed activity.
        instance = null;
    }
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void clearCache() {
		// Without mounted external storage nothing is deleted, yet the same success toast is
		// shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			if (!cacheSize.equals("无缓存")) {
				showLoading2("正在清除...");
			}
			setLoadingKeyListener();
			// The loading dialog cannot be cancelled while the worker thread deletes files.
			setLoadingCancelable(false);
			
			isClearing = true;
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					String postCacheDir = AppConstants.POST_IMAGE_DIR;
					File postFile = new File(postCacheDir);
					// Deletes only the directory's direct children, treating a null listFiles
					// result as empty, then removes MediaStore image rows whose path starts with
					// that directory, ignoring any failure.
					if (postFile.exists()) {
						File[] files = postFile.listFiles();
						int size = files == null ? 0 : files.length;
						for (int i = 0; i < size; i++) {
							files[i].delete();
						}
						try {
							String where = MediaStore.Images.Media.DATA + " LIKE '" + postCacheDir + "%'";
							getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
						}
						catch (Exception e) {
							
						}
					}
					
					String galleryCacheDir = AppConstants.IMAGE_CACHE_DIR;
					File galleryFile = new File(galleryCacheDir);
					if (galleryFile.exists()) {
						File[] files = galleryFile.listFiles();
						int size = files == null ? 0 : files.length;
						for (int i = 0; i < size; i++) {
							files[i].delete();
						}
						try {
							String where = MediaStore.Images.Media.DATA + " LIKE '" + galleryCacheDir + "%'";
							getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
						}
						catch (Exception e) {
							
						}
					}
					
					// Cleared on the worker thread before the result is posted back.
					isClearing = false;
					
					// dismissLoading and the toast touch the UI, so they are posted to the main
					// thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dismissLoading();
							showToast("清除成功");
								
						}
					});
				}
			}).start();
		}
		else {
			showToast("清除成功");
		}
	}

}
