/*
 * Shows one kind of locally stored browsing history as a paged list, chosen by the "type" intent
 * extra, and the list grows by 20 rows each time the user scrolls to the bottom. onCreate runs
 * initViews and then loadFirstPage, which picks the table and title and builds the adapter.
 * EndlessScrollListener then calls back into loadNextPage, which appends to the same items list
 * the adapter reads. The fields offset, hasMore and loading carry paging state between these
 * calls, and clearHistory sets hasMore false and loading true so no later page is fetched. Every
 * query and delete opens the database through DatabaseHelper and closes it again.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.adapter.BaseListAdapter;
import app.dialog.ConfirmDialog;
import database.DatabaseHelper;
import listener.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVisitList extends BaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Rows shown by HistoryAdapter. loadFirstPage replaces this list and loadNextPage appends to
	 * it, and the adapter reads the field directly, so it must stay the same list the adapter was
	 * built with.
	 */
	public ArrayList<Map<String, Object>> items;

	public RelativeLayout leftButton;

	public RelativeLayout rightButton;

	public TextView rightText;

	public TextView titleText;

	public ListView listView = null;

	/**
	 * Values accepted in the "type" extra; each one picks a table, title, query and detail screen
	 * in the branches below. TYPE_PERSON and TYPE_YELLOWPAGE share one table and are told apart by
	 * the isyp column, 0 and 1 respectively.
	 */
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_PERSON = "person";
	public static final String TYPE_YELLOWPAGE = "yellowpage";
	public SQLiteDatabase database;
	public static final String TYPE_DIANPU = "dianpu";
	public static final String TYPE_FORUM = "forum";

	/**
	 * Row offset for the next LIMIT clause. It grows by 20 after each page that returns rows, for
	 * example 0, then 20, then 40.
	 */
	public int offset = 0;
	/**
	 * hasMore turns false once a page returns fewer than 20 rows or none. loading stops
	 * onReachBottom from requesting another page and is set true again by clearHistory.
	 */
	public boolean hasMore = true;
	public boolean loading = false;
	/**
	 * Defaults to news, but onCreate overwrites it with the extra or with an empty string, and an
	 * empty string matches none of the branches below.
	 */
	public String type = TYPE_NEWS;
	public String tableName = "";
    public View footerView;

	public ProgressBar footerProgress;
	public TextView footerText;

	public HistoryAdapter adapter;
	public LinearLayout noDataLayout;
	public TextView noDataText;

	@Override
	public void finish() {
		// Unregisters this screen from the application's activity list before finishing, then
		// plays the slide-out-to-right transition.
		MyApplication.getInstance().removeActivity(MyVisitList.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	public void initViews() {

		leftButton = (RelativeLayout) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);

		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.tv_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.mine_listview);
		// Colour 0 gives a transparent selector, so tapped rows show no highlight.
		listView.setSelector(new ColorDrawable(0));

		footerView = View.inflate(this, R.layout.listview_footer, null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.getmore_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.getmore_textview);

		// Reaching the bottom of the list calls ScrollLoadListener.onReachBottom, which drives
		// loadNextPage.
		listView.setOnScrollListener(
                new EndlessScrollListener(new ScrollLoadListener()));

		// The footer is added as non-selectable, so it carries the progress bar and end text
		// without acting as a data row.
		listView.addFooterView(footerView, null, false);

		noDataLayout = findViewById(R.id.include_nodata);
		noDataText = findViewById(R.id.tv_nodata_msg);
		noDataText.setText("暂无浏览");
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * Only onReachBottom does any work; the other callbacks are empty.
	 */
	public class ScrollLoadListener implements EndlessScrollListener.ScrollCallback {

		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount) {
		}

		@Override
		public void onScrollStateChanged(int scrollState) {
		}

		@Override
		public void onFlingChanged(boolean isBottom) {
		}

		@Override
		public void onReachBottom(boolean isBottom) {
			// The loading check stops a second request while a page is being read, and it also
			// stops requests after clearHistory.
			if (isBottom && !loading) {
				loadNextPage();
			}
		}

		@Override
		public void onScrollStarted() {
		}
	}

	/**
	 * Maps type to a table and title, reads 20 rows from the current offset (0 on the first call)
	 * and puts them in a new adapter. If fewer than 20 rows come back, the footer switches to its
	 * end message at once. If none come back, the list is hidden, the no-data view is shown and
	 * the clear button is made invisible.
	 */
	public void loadFirstPage() {
		items = new ArrayList<Map<String, Object>>();
		loading = true;
		String title = "";
		if (type.equals(TYPE_NEWS)) {
			tableName = "browsing_history_news";
			title = "资讯浏览历史";
		} else if (type.equals(TYPE_PERSON)) {
			tableName = "browsing_history_person_yellowpage";
			title = "个人广告浏览历史";
		} else if (type.equals(TYPE_YELLOWPAGE)) {
			tableName = "browsing_history_person_yellowpage";
			title = "黄页商家浏览历史";
		} else if (type.equals(TYPE_DIANPU)) {
			tableName = "browsing_history_dianpu";
			title = "店铺浏览历史";
		} else if (type.equals(TYPE_FORUM)) {
			tableName = "browsing_history_forum";
			title = "论坛浏览历史";
		}
		titleText.setText(title);
		rightText.setText("清空");
		String sql = "";
		if (type.equals(TYPE_NEWS)) {
			// SQLite reads LIMIT as offset,count, so with offset 0 this returns rows 1 to 20,
			// newest _id first.
			sql = "SELECT * FROM " + tableName + " ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		} else if (type.equals(TYPE_PERSON)) {
			sql = "SELECT * FROM " + tableName + " WHERE isyp = 0 ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		} else if (type.equals(TYPE_YELLOWPAGE)) {
			sql = "SELECT * FROM " + tableName + " WHERE isyp = 1 ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		} else if (type.equals(TYPE_DIANPU)) {
			sql = "SELECT * FROM " + tableName + " ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		} else if (type.equals(TYPE_FORUM)) {
			sql = "SELECT * FROM " + tableName + " ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		}
		List<Map<String, Object>> newsList = queryHistory(sql);
		// The cast holds because queryHistory builds its result as an ArrayList.
		items = (ArrayList<Map<String, Object>>) newsList;
		// Example: if 13 rows come back, offset becomes 20 and hasMore becomes false, so a second
		// page is never read.
		offset += 20;
		if (newsList.size() < 20) {
			hasMore = false;
			footerText.setText("没有更多数据了");
			footerProgress.setVisibility(View.GONE);
		}
		if (items.size() == 0) {
			listView.setVisibility(View.GONE);
			hasMore = false;
			rightButton.setVisibility(View.INVISIBLE);
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
		adapter = new HistoryAdapter(items);

		listView.setAdapter(adapter);
		loading = false;
		listView.setOnItemClickListener(this);
	}

	/**
	 * Builds the same query as loadFirstPage at the current offset, so tableName must already have
	 * been set there. Rows are appended to items and the adapter is notified. A short page, say 7
	 * rows, or an empty one ends paging and shows the end message.
	 */
	public void loadNextPage() {
		if (!hasMore)
			return;
		loading = true;
		String sql = "";
		if (type.equals(TYPE_NEWS)) {
			sql = "SELECT * FROM " + tableName + " ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		} else if (type.equals(TYPE_PERSON)) {
			sql = "SELECT * FROM " + tableName + " WHERE isyp = 0 ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		} else if (type.equals(TYPE_YELLOWPAGE)) {
			sql = "SELECT * FROM " + tableName + " WHERE isyp = 1 ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		} else if (type.equals(TYPE_DIANPU)) {
			sql = "SELECT * FROM " + tableName + " ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		} else if (type.equals(TYPE_FORUM)) {
			sql = "SELECT * FROM " + tableName + " ORDER BY _id DESC Limit "
					+ offset + "," + 20;
		}
		List<Map<String, Object>> nextListData = queryHistory(sql);
		// An empty page leaves offset unchanged and does not reset loading, so onReachBottom makes
		// no further calls.
		if (nextListData.size() > 0) {
			for (int i = 0; i < nextListData.size(); i++) {
				items.add(nextListData.get(i));
			}
			offset += 20;
			adapter.notifyDataSetChanged();
			loading = false;
			if (nextListData.size() < 20) {
				hasMore = false;

				footerText.setText("没有更多数据了");
				footerProgress.setVisibility(View.GONE);
			}
		} else {
			hasMore = false;

			footerText.setText("没有更多数据了");
			footerProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, the method returns before setting the
		// layout or loading rows.
		if (savedInstanceState != null) {
			return;
		}
		setContentView(R.layout.act_my_visit_list);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);
		Intent intent = getIntent();
		// A missing extra becomes an empty string, so the equals checks that follow never run on
		// null.
		type = intent.getStringExtra("type");
		if (null == type) {
			type = "";
		}
		// initViews must run first, because loadFirstPage writes into titleText, rightText, the
		// footer views and listView.
		initViews();
		loadFirstPage();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btn_right) {
			// A visible list means there are rows to clear, so a confirmation dialog is built.
			// Otherwise paging is stopped and only the "cleared" message is toasted.
			if (listView.getVisibility() == View.VISIBLE) {
				String message = "";
				if (type.equals(TYPE_NEWS)) {
					message = "清空所有资讯浏览历史？";
				} else if (type.equals(TYPE_PERSON)) {
					message = "清空所有个人广告浏览历史？";
				} else if (type.equals(TYPE_YELLOWPAGE)) {
					message = "清空所有黄页商家浏览历史？";
				} else if (type.equals(TYPE_DIANPU)) {
					message = "清空所有店铺浏览历史？";
				} else if (type.equals(TYPE_FORUM)) {
					message = "清空所有论坛浏览历史？";
				}

				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setMessage(message);
				dialog.setNegativeButton("取消").setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.setPositiveButton("确定").setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The clear button is hidden before the delete, so the now-empty
								// list offers nothing further to clear.
								rightButton.setVisibility(View.INVISIBLE);
								clearHistory();
							}
						});
			} else {
				hasMore = false;
				loading = true;
				String msg = "";
				if (type.equals(TYPE_NEWS)) {
					msg = "资讯浏览历史已清空";
				} else if (type.equals(TYPE_PERSON)) {
					msg = "个人广告浏览历史已清空";
				} else if (type.equals(TYPE_YELLOWPAGE)) {
					msg = "黄页商家浏览历史已清空";
				} else if (type.equals(TYPE_DIANPU)) {
					msg = "店铺浏览历史已清空";
				} else if (type.equals(TYPE_FORUM)) {
					msg = "论坛浏览历史已清空";
				}
				showToast(msg);
			}
		}
	}
	/**
	 * Deletes the rows for the current type and switches to the no-data view. News, shop and forum
	 * histories own their tables and are emptied whole. Person and yellow-page rows share a table,
	 * so only rows with isyp 0 or 1 respectively are removed. The in-memory items and adapter are
	 * left as they are; the list is simply hidden.
	 */
	public void clearHistory() {
		listView.setVisibility(View.GONE);
		database = DatabaseHelper.openDatabase(this, 2);
		if (database != null) {
			if (type.equals(TYPE_NEWS)) {
				database.delete(tableName, null, null);
				database.close();

			} else if (type.equals(TYPE_DIANPU)) {
				database.delete(tableName, null, null);
				database.close();

			} else if (type.equals(TYPE_FORUM)) {
				database.delete(tableName, null, null);
				database.close();

			} else {
				String isyp = "";
				if (type.equals(TYPE_PERSON)) {
					isyp = "0";
				} else if (type.equals(TYPE_YELLOWPAGE)) {
					isyp = "1";
				}
				database.delete(tableName, "isyp=?", new String[]{isyp});
				database.close();
			}
		}
		// Setting hasMore false and loading true keeps onReachBottom and loadNextPage from reading
		// again.
		hasMore = false;
		loading = true;
		noDataLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns each row into a map of column name to string value, using getString for every column.
	 * Returns an empty list if the database cannot be opened and the rows read so far if the query
	 * throws.
	 */
	public List<Map<String, Object>> queryHistory(String sql) {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		try {
			// Opened into the shared database field, which clearHistory also uses. The finally
			// block closes it whether the query succeeds or throws.
			database = DatabaseHelper.openDatabase(this, 2);
			if (database != null) {
				Cursor cursor = database.rawQuery(sql, null);
				int cols = cursor.getColumnCount();
				String colName;
				String value;
				while (cursor.moveToNext()) {
					Map<String, Object> mapValue = new HashMap<String, Object>();
					for (int i = 0; i < cols; i++) {
						colName = cursor.getColumnName(i);
						// getString is used for every column, so numeric columns such as _id also
						// arrive as strings, and each map holds String values.
						value = cursor.getString(cursor.getColumnIndex(colName));
						if ("" == value) {
							value = "";
						}

						mapValue.put(colName, value);
					}
					resultList.add(mapValue);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return resultList;
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return resultList;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Each type keeps its detail key in a different column. Shops pass sid and catid, news
		// passes adId as infoId, forum passes tId as tid, and person and yellow-page rows open
		// AdDetailAct with adId.
		if (type.equals(TYPE_DIANPU)) {
			Intent intent = new Intent(this, ShopDetailAct.class);
			intent.putExtra("sid", items.get(position).get("sid").toString());
			intent.putExtra("catid", items.get(position).get("catid").toString());
			startActivity(intent);

		} else if (type.equals(TYPE_NEWS)) {
			Intent intent = new Intent();
			intent.setClass(MyVisitList.this, InfoDetail.class);
			intent.putExtra("infoId", items.get(position).get("adId").toString());
			startActivity(intent);
		} else if (type.equals(TYPE_FORUM)) {
			Intent intent = new Intent();
			intent.setClass(MyVisitList.this, ForumDetail.class);
			intent.putExtra("tid", items.get(position).get("tId").toString());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, AdDetailAct.class);
			intent.putExtra("adId", items.get(position).get("adId").toString());
			startActivity(intent);
		}
	}

	/**
	 * Adapter over the items list. getItemView inflates a fresh row on each call and reads each
	 * row from the outer items field.
	 */
	public class HistoryAdapter extends BaseListAdapter {
		public HistoryAdapter(ArrayList<Map<String, Object>> list) {
			super(list);
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(MyVisitList.this);
			convertView = inflater.inflate(R.layout.my_visit_listview_item,
					null);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView tag = (TextView) convertView.findViewById(R.id.tag);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			// Titles are stored as HTML and rendered through Html.fromHtml.
			title.setText(Html.fromHtml(items.get(position).get("title")
					.toString()));
			if (type.equals(TYPE_NEWS) || type.equals(TYPE_FORUM)) {
				tag.setText(items.get(position).get("tag").toString());
			} else if (type.equals(TYPE_DIANPU)) {
				tag.setText(items.get(position).get("catname").toString());
			} else {
				// Person and yellow-page rows show tag2 when it is non-empty and otherwise fall
				// back to tag1; for example, tag1 "A" with tag2 "" shows "A".
				String tag2 = items.get(position).get("tag2").toString();
				if (tag2.equals("")) {
					tag.setText(items.get(position).get("tag1").toString());
				} else {
					tag.setText(tag2);
				}
			}
			date.setText(items.get(position).get("date").toString());
			return convertView;
		}
	}
}
