/*
 * Handles taps on the post-type grid of PostPersonPopup and, after a login check, opens the
 * publish page for the tapped type in PersonWebviewAct.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selmevia.www.PersonWebviewAct;

import util.AppUtils;

public class PostItemClickListener implements AdapterView.OnItemClickListener {

	public final Activity activity;
	public final PostPersonPopup popup;
	
	public PostItemClickListener(PostPersonPopup parent, Activity context) {
		popup = parent;
		activity = context;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexed by grid position.
		String[] tabIDs = { "1", "4", "60", "49183215", "100" };
		if (!popup.isLoggedIn()) { // 未登录则提示登录
			popup.promptLogin();
			return;
		}
		
		if(popup.posting) return;
		
		String uid = popup.sessionHelper.get("uid");
		String loginAutoKey = popup.sessionHelper.get("loginautokey");
		// An empty uid or auto-login key opens the page straight away. Otherwise posting blocks
		// further taps until PostResultHandler, run after auto-login, opens the page for the same
		// index.
		if ((uid.equals("") || loginAutoKey.equals(""))) {
			String url = AppUtils.getVppDomain(activity, "c")
					+ "m/publish-" + tabIDs[position] + ".html";
			activity.startActivity(new Intent(activity, PersonWebviewAct.class).putExtra("url", url));
			popup.animated=false;
			popup.toggle();
		} else {
			// 自动登录后显示相应的页面
			popup.posting=true;
			final int index = position;
			AppUtils.autoLogin(activity, new PostResultHandler(this, index));
		}
	}
}
