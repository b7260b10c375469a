/*
 * Receives the auto-login result started by PostItemClickListener and branches on msg.what. Cases
 * 0, 1 and 3 show an error toast. Case 2 opens the publish page for the stored grid index and
 * closes the popup without animation. Each of these four cases clears the popup's posting flag so
 * that new taps are accepted again.
 */
package app.popup;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.selmevia.www.PersonWebviewAct;

import util.AppUtils;
import app.util.ToastUtil;

public class PostResultHandler extends Handler {
		public final int index;
		public final PostItemClickListener listener;
	
		public PostResultHandler(PostItemClickListener parent, int position) {
			listener = parent;
			index = position;
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (listener.activity == null) return;
			
			switch (msg.what) {
			case 0: // 登陆失败
				ToastUtil.show(listener.activity, msg.getData().getString("errorStr"));
				listener.popup.posting=false;
				break;
			case 1: // 请求超时
				ToastUtil.show(listener.activity, "请求超时，请检查网络后重试");
				listener.popup.posting=false;
				break;
			case 2: // 登陆成功
			{
				listener.popup.posting=false;
				
				 if (listener.activity == null) return;
				 
					// Must match the tab id table in PostItemClickListener, since the same index
					// selects the page here.
					String[] tabIDs = { "1", "4", "60", "49183215", "100" };
					String url = AppUtils.getVppDomain(listener.activity, "c")
							+ "m/publish-" + tabIDs[index] + ".html";
					listener.activity.startActivity(new Intent(listener.activity, PersonWebviewAct.class).putExtra("url", url));
					listener.popup.animated=false;
					listener.popup.toggle();
			}
				break;
			case 3:
				ToastUtil.show(listener.activity, msg.getData().getString("errorStr"));
				listener.popup.posting=false;
				break;
			default:
				break;
			}			
		}
	};
