// Stand-in for Umeng share's image media (com.umeng.socialize.media.UMImage); the SDK is not
// served here. An image is an address (web or file path) or a bitmap, with an optional thumbnail.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	/** How a too-large image is shrunk before sending: by scaling it down or by lowering quality. */
	public enum CompressStyle {
		SCALE,
		QUALITY
	}

	public CompressStyle compressStyle = CompressStyle.SCALE;
	private final String url;
	private final Bitmap bitmap;
	private UMImage thumb;

	public UMImage(Context context, String url) {
		this.url = url;
		this.bitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.url = null;
		this.bitmap = bitmap;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public UMImage getThumb() {
		return thumb;
	}
}
