// Stand-in for Umeng share's sign-in callback (com.umeng.socialize.UMAuthListener); the SDK is not
// served here. action says which call answers: 0 sign-in, 1 sign-out, 2 profile.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
	void onStart(SHARE_MEDIA platform);

	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
