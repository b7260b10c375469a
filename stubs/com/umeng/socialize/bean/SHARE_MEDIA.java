// Stand-in for Umeng share's platform enum (com.umeng.socialize.bean.SHARE_MEDIA); Umeng's share
// SDK is not served by any registry here. Only the platforms the app offers are listed.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN,
	WEIXIN_CIRCLE,
	QQ,
	SMS,
	EMAIL
}
