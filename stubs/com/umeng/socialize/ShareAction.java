// Stand-in for Umeng share's share builder (com.umeng.socialize.ShareAction); the SDK is not
// served here. SMS and e-mail shares open the device's SMS or mail app with the text (or the
// link card as text; images are not attached); WeChat and QQ sharing is not rebuilt, so those
// end in onError (not installed, or not available). Every share() ends in one callback on the
// main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String text;
	private UMImage image;
	private UMWeb web;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.image = image;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public void share() {
		final SHARE_MEDIA media = platform;
		final UMShareAPI api = UMShareAPI.get(activity);
		Throwable error = null;
		if (UMShareAPI.packageOf(media) != null) {
			error = new IllegalStateException(api.isInstall(activity, media)
					? "sharing to " + media + " is not available in this build"
					: media + " is not installed");
		} else {
			try {
				activity.startActivity(media == SHARE_MEDIA.SMS ? smsIntent() : mailIntent());
			} catch (ActivityNotFoundException e) {
				error = e;
			}
		}
		System.out.println("print info ShareAction " + media + (error == null ? " handed on" : ": " + error.getMessage()));
		final Throwable failure = error;
		if (callback == null) {
			return;
		}
		api.post(new Runnable() {
			@Override
			public void run() {
				callback.onStart(media);
				if (failure == null) {
					callback.onResult(media);
				} else {
					callback.onError(media, failure);
				}
			}
		});
	}

	/** The text, or without one the link card as "title url". */
	private String body() {
		if (text != null) {
			return text;
		}
		if (web != null) {
			return (web.getTitle() == null ? "" : web.getTitle() + " ") + web.getUrl();
		}
		return "";
	}

	private Intent smsIntent() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body());
		return intent;
	}

	private Intent mailIntent() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		if (web != null && web.getTitle() != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
		}
		// The app writes the mail body as HTML (line breaks as <br />).
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body(), Html.FROM_HTML_MODE_LEGACY));
		return intent;
	}
}
