package com.selmevia.www;

import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView keeps the URLs it is asked to load but drops a page asked for by POST
 * (WebView.postUrl, how the forum thread, the message form and other server pages are opened).
 * This shadow keeps that request too: the page's URL and its form data.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {

	public String postedUrl;
	public String postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData == null ? "" : new String(postData, StandardCharsets.UTF_8);
	}
}
