package com.entitynew;

import java.util.ArrayList;
import java.util.List;

/**
 * One search suggestion of SearchAct: a category of infos ("person") or yellow pages
 * ("yellowpage") given by pid/sid, an ad ("ads") given by url, or the typed word itself
 * ("search"). pinyiAhanzi holds the keywords (pinyin and hanzi) that bring it up.
 */
public class SearchTipsItem {
	public String id;
	public String type;
	public String title;
	public String pid;
	public String sid;
	public String url;
	public ArrayList<String> pinyiAhanzi;

	public SearchTipsItem() {

	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<String> getPinyiAhanzi() {
		return pinyiAhanzi;
	}

	public void setPinyiAhanzi(List<String> pinyiAhanzi) {
		this.pinyiAhanzi = pinyiAhanzi == null ? null : new ArrayList<String>(pinyiAhanzi);
	}
}
