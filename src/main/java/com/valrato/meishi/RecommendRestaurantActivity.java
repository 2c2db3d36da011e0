/*
 * Lists restaurants from a search endpoint, filtered by cuisine, tag and order chosen through a
 * popup, and paged as the user scrolls. loadData and filterData each start a MeishiThread with the
 * stored location, or with the activity when there is no location. The parsed RestaurantListBean
 * returns to mHandler. The handler builds an adapter when listBean is null and appends otherwise,
 * then advances page and starts an ImagesThread whose completion message redraws the list. Refresh
 * and filter changes reset page and listBean, so the next result replaces the list. The Back key
 * and finish close the popup first.
 */
package com.valrato.meishi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.valrato.meishi.adapter.RestaurantListAdapter;
import com.valrato.meishi.bean.CodeName;
import com.valrato.meishi.bean.RestaurantListBean;
import com.valrato.meishi.thread.ImagesThread;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.util.Utils;
import com.valrato.meishi.widget.MyProgressDialog;

public class RecommendRestaurantActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener, AbsListView.OnScrollListener {

	private static final int RESTAURANT_RESULT = 0x00;
	private static final int RESTAURANT_IMG_RESULT = 0x01;
	/**
	 * Placeholders in order are city code, page, cuisine id, tag id, order id and zb, all supplied
	 * by formatSearchUrl.
	 */
	private static String RECOMMEND_RESTAURANT_URL = "http://api.food-guide.example/shop/search.php?pid=YOUR_PID&f=g" + "&c=%s&p=%s&k=%s&t=%s&o=%s&zb=%s";
	private ListView listView;
	private RestaurantListBean listBean;
	private RestaurantListAdapter listAdapter;
	private TextView caixitv, tagtv, ordertv;
	private int page = 1;
	/**
	 * Filter codes for the k, t and o parameters. They start as shown and change only through
	 * filterData.
	 */
	private String caixiId = "";
	private String tagId = "";
	private String orderId = "du";
	private String cityCode = "0591";// 福州城区

	private MeishiThread loadThread;

	private View backButton, refreshView;

	PopupWindowManager popupWindow;

	/**
	 * Read from the application in onCreate and refreshData. When it is null, the thread is given
	 * the activity instead.
	 */
	private BDLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_restaurant);

		MeiShiBaseApp app = (MeiShiBaseApp) getApplication();
		if (app != null) {
			location = app.getBDLoaction();
		}
		initView();
	}

	private void initView() {
		backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		mProgress = new MyProgressDialog(this);
		mProgress.setOnCancelListener(this);
		listView.setOnScrollListener(this);
		caixitv = (TextView) findViewById(R.id.caixitv);
		tagtv = (TextView) findViewById(R.id.tagtv);
		ordertv = (TextView) findViewById(R.id.ordertv);
		refreshView = findViewById(R.id.refreshButton);
		caixitv.setOnClickListener(this);
		tagtv.setOnClickListener(this);
		ordertv.setOnClickListener(this);
		refreshView.setOnClickListener(this);

		popupWindow = new PopupWindowManager(this);
		popupWindow.setupPopup(this);

		loadData();
	}

	private void filterCaixi() {
		caixitv.setBackgroundResource(R.drawable.tab_left_selected);
		tagtv.setBackgroundResource(R.drawable.tab_middle_normal);
		ordertv.setBackgroundResource(R.drawable.tab_right_normal);
		// Each tab highlights itself, clears the other two and opens the popup with its type
		// number. filterData reads the same numbers: 1 sets caixiId, 2 tagId and 3 orderId.
		popupWindow.showPopup(caixitv, 1);
	}

	private void filterTag() {
		caixitv.setBackgroundResource(R.drawable.tab_left_normal);
		tagtv.setBackgroundResource(R.drawable.tab_middle_selected);
		ordertv.setBackgroundResource(R.drawable.tab_right_normal);
		popupWindow.showPopup(tagtv, 2);
	}

	private void order() {
		caixitv.setBackgroundResource(R.drawable.tab_left_normal);
		tagtv.setBackgroundResource(R.drawable.tab_middle_normal);
		ordertv.setBackgroundResource(R.drawable.tab_right_selected);
		popupWindow.showPopup(ordertv, 3);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (null != loadThread) {
			loadThread.isCancel = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Same rule as the discount list: a list must exist, page must be within howManyPages, and
		// the list must be idle with its last row visible.
		if (null != listBean && page <= listBean.howManyPages) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					loadData();
				}
			}
		}

	}

	private void loadData() {
		if (location == null) {
			// The two constructors differ only in whether a location or the activity is passed.
			loadThread = new MeishiThread(RestaurantListBean.class, this, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
		} else {
			loadThread = new MeishiThread(RestaurantListBean.class, location, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
		}

		loadThread.start();
		mProgress.show();
		if (!Utils.isNetWorkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.net_exc, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retValue;
		// While the popup is open, Back only closes it and returns false; otherwise default key
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && popupWindow.isRankWindowShowing()) {
			popupWindow.dissmissRankWindow();
			retValue = false;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}

		return retValue;

	}

	@Override
	public void onClick(View v) {

		if (v == backButton) {
			finish();
		} else if (v == caixitv) {
			filterCaixi();
		} else if (v == tagtv) {
			filterTag();
		} else if (v == ordertv) {
			order();
		} else if (v == refreshView) {
			refreshData();
		} else {
			toDetail(v);
		}

	}

	private void refreshData() {
		// Clearing listBean makes the handler build a new adapter, and the location is read again
		// from the application.
		page = 1;
		listBean = null;
		listView.setOnScrollListener(this);
		MeiShiBaseApp app = (MeiShiBaseApp) getApplication();
		if (app != null) {
			location = app.getBDLoaction();
		}
		loadData();
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RESTAURANT_RESULT) {
				loadThread = null;

				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				RestaurantListBean rb = (RestaurantListBean) msg.obj;
				if (rb == null) {
					MeiShiBaseApp.showToast(R.string.net_exc);
				} else {
					if (rb.isOk) {
						// Here an empty page does not stop handling. page is reset to 1 and then
						// incremented below, so it ends at 2. Scroll loading stays detached until a
						// refresh or a filter attaches the listener again.
						if (rb.list.size() == 0) {
							page = 1;
							listView.setOnScrollListener(null);
						}
						// listBean is null on the first load and after any refresh or filter
						// change, so that result replaces the list.
						if (null == listBean) {
							listBean = rb;
							listAdapter = new RestaurantListAdapter(listBean, RecommendRestaurantActivity.this, RecommendRestaurantActivity.this, location);
							listView.setAdapter(listAdapter);
						} else {
							listBean.addItems(rb);
							listAdapter.notifyDataSetChanged();
						}
						listAdapter.notifyDataSetChanged();
						// For example, after page 1 is loaded, page is 2 for the next scroll load.
						page++;
						// Only the image URLs of the page just received are fetched; the
						// RESTAURANT_IMG_RESULT message then redraws the list.
						new ImagesThread(mHandler, rb.getImagesUrl(), RESTAURANT_IMG_RESULT).start();
					} else {
						MeiShiBaseApp.showToast(rb.info);
					}
				}
			} else if (msg.what == RESTAURANT_IMG_RESULT) {
				listAdapter.notifyDataSetChanged();
			}
		};
	};

	private String formatSearchUrl() {
		// the last argument keeps "%s" in the zb parameter
		return String.format(RECOMMEND_RESTAURANT_URL, cityCode, page, caixiId, tagId, orderId, "%s");
	}

	public void filterData(int type, CodeName name) {
		// type decides which code changes. Any other value just resets paging and reloads with the
		// current filters.
		page = 1;
		if (type == 1) {
			caixiId = name.code;
		} else if (type == 2) {
			tagId = name.code;
		} else if (type == 3) {
			orderId = name.code;
		}

		listBean = null;
		listView.setOnScrollListener(this);
		// Same thread setup as loadData, but without the network-availability toast.
		if (location == null) {
			loadThread = new MeishiThread(RestaurantListBean.class, this, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
		} else {
			loadThread = new MeishiThread(RestaurantListBean.class, location, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
		}
		loadThread.start();
		mProgress.show();

	}

	private void toDetail(View v) {
		Intent it = new Intent(this, RestaurantDetailActivity.class);
		// Restaurant rows carry their id under the to_detail tag, and it is sent as the rid extra.
		String sid = v.getTag(R.id.to_detail).toString();
		it.putExtra("rid", sid);
		startActivity(it);
	}

	@Override
	public void finish() {
		// Dismissing here means both the back button and any other finish call close an open
		// popup.
		if (popupWindow.isRankWindowShowing()) {
			popupWindow.dissmissRankWindow();
		}
		super.finish();
	}

	@Override
	public String getPageId() {
		return Constant.RECOMMEND_PAGE_ID;
	}

}
