package com.view;

import app.shop.InfoIndexPage;

/**
 * Defaults of the news lists (NewsListView) used while the user has stored no choice.
 */
public class Defaults {
	/**
	 * The row style used while "news_show_type" is unset: InfoIndexPage.TYPE_MIX, where an
	 * article with three or more pictures gets the three-picture row (TYPE_LIST shows one
	 * picture on every row).
	 */
	public static final String DEFAULT_SHOW_TYPE = InfoIndexPage.TYPE_MIX;
}
