// Stand-in for Umeng share's share callback (com.umeng.socialize.UMShareListener); the SDK is not
// served here. ShareAction.share() ends in exactly one of onResult, onError or onCancel.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
	void onStart(SHARE_MEDIA platform);

	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
