/*
 * Handles the server reply to one picture delete started by ShopOaPicList.deletePic. On success it
 * removes the picture whose "id" equals deleteId from the activity's flat picMapList. It then
 * rebuilds every two-picture row from that list, so row positions and full-screen viewer indexes
 * stay aligned. Each outcome dismisses the loading indicator and clears the activity's deleting
 * flag, except the "forceloginauto" path. That path keeps deleting set while AppUtils.autoLogin
 * runs and passes a PicDeleteRetryHandler that can repeat the delete.
 */
package com.selmevia.www;

import android.content.Intent;

import app.model.EightFieldRecord;

import util.AppUtils;

import java.util.HashMap;

import callback.ResultCallback;

import org.json.JSONObject;

public class DeletePicCallback implements ResultCallback {
	/**
	 * Screen whose lists, adapter, preferences and flags this callback reads and changes.
	 */
	public final ShopOaPicList activity;
	/**
	 * Id sent in the delete request; it is matched against picMapList entries and reused if the
	 * delete is retried.
	 */
	public final String deleteId;
	
	@Override
	public void handleOkResult(JSONObject result) {
		activity.dismissLoading();
		
		//第一步： 在数据集合中找到这一项，然后删除：
		int picItemCount = activity.picMapList.size();
		// Only the first entry with a matching id is removed. If none matches, picMapList stays as
		// it was, but the rows are still rebuilt below.
		for (int i = 0; i < picItemCount; i++) {
			HashMap<String, String> item = activity.picMapList.get(i);
			String id = item.get("id");
			if(id.equals(deleteId)){
				activity.picMapList.remove(i);
				break;
			}
		}
		
		//第二步：
		activity.newDataList.clear();
		int newPicItemCount = activity.picMapList.size();
		// Rows hold two pictures, so the count rounds up: 5 pictures give 5/2 = 2, plus 1 for the
		// odd one, which makes 3 rows, and the last row has only a left picture.
		int picAdapterItemCount =  newPicItemCount/2;
		if(newPicItemCount%2==1){
			picAdapterItemCount=picAdapterItemCount+1;
		}
		for (int i = 0; i < picAdapterItemCount; i++) {
			
			// Picture i*2 fills the left slot of row i, which matches the position*2 index the
			// adapter sends to the full-screen viewer.
			HashMap<String, String> firstMap = activity.picMapList.get(i*2);
			EightFieldRecord re = new EightFieldRecord();
			
			String picId1 = firstMap.get("id");
			
			String picUrl1 = firstMap.get("pic");
			String smallpic1 = firstMap.get("smallpic");
			
			re.setDesc1(firstMap.get("miaoshu"));
			re.setSmallPic1(smallpic1);
			re.setPic1(picUrl1);
			re.setId1(picId1);
			
			// The right slot is filled only when that index exists, so an odd last row leaves its
			// second fields unset and the adapter hides that slot.
			if((i*2+1)<newPicItemCount){
				HashMap<String, String> map2 = activity.picMapList.get(i*2+1);
				String picId2 = map2.get("id");
				
				String picUrl2 = map2.get("pic");
				String smallpic2 = map2.get("smallpic");
				
				re.setDesc2(map2.get("miaoshu"));
				re.setSmallPic2(smallpic2);
				re.setPic2(picUrl2);
				re.setId2(picId2);
			}
			activity.newDataList.add(re);
		}
		
		// The adapter was built on dataList, so the list is refilled in place rather than
		// replaced. All pages loaded so far are rebuilt from picMapList.
		activity.dataList.clear();
		activity.dataList.addAll(activity.newDataList);
		activity.adapter.notifyDataSetChanged();
		
		activity.showToast("删除成功");
		activity.deleting = false;
	}

	@Override
	public void handleTimeOut() {
		activity.dismissLoading();
		activity.deleting = false;
		activity.showToast("请求超时，请检查网络后再试");
	}

	@Override
	public void handleErrorStr(String errorStr) {
		activity.dismissLoading();
		activity.deleting = false;
		if (errorStr.equals("forceRelogin")) {
			// Clears the stored login key, user fields and session before opening LoginAct and
			// closing the picture screen.
			activity.prefs.putString("loginautokey","");
			activity.prefs.putString("uid", "");
			activity.prefs.putString("user_name", "");
			activity.prefs.putString("userSessionID", "");
			
			activity.startActivity(new Intent(activity,LoginAct.class));
			activity.finish();
		}else if(errorStr.equals("forceloginauto")){
			// Deleting is set back to true so no delete, delete confirmation or next-page load
			// starts while the automatic login runs. PicDeleteRetryHandler clears the flag again.
			activity.deleting=true;
			
			// The old session id is emptied first, because deletePic sends whatever
			// "userSessionID" holds when it repeats the request.
			activity.prefs.putString("userSessionID", "");
			AppUtils.autoLogin(activity, new PicDeleteRetryHandler(this));
		}else {
			activity.showToast(errorStr);
		}
	}

	@Override
	public void handleUnknowResult(String unknownStr) {
		activity.dismissLoading();
		activity.deleting = false;
		activity.showToast(unknownStr);
	}

	public DeletePicCallback(ShopOaPicList activity, String deleteId) {
		this.activity = activity;
		this.deleteId = deleteId;
	}

}
