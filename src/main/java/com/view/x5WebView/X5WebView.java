package com.view.x5WebView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * The app's web view: the pages (ads, activities, gift centre, forum detail, help) load their
 * URLs into it and bind their JavaScript bridges to it. It is the platform WebView; getView()
 * gives the view that scrolls (the pull-to-refresh checks read its scrollY).
 */
public class X5WebView extends WebView {

	public X5WebView(Context context) {
		super(context);
	}

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getView() {
		return this;
	}
}
