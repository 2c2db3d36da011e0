/*
 * Lists restaurants from a paged search and opens the detail screen for a tapped row. loadData
 * starts a MeishiThread for the current page, and its result comes back to mHandler. There the
 * first page creates the adapter, later pages are appended, page advances, and an ImagesThread
 * fetches that batch's pictures. Scrolling to the last row while idle calls loadData again. The
 * URL comes from the intent's "advurl" extra until the user searches or refreshes; after that it
 * is built from the keyword box, and both actions reset page and listBean first.
 */
package com.valrato.meishi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.valrato.meishi.adapter.RestaurantListAdapter;
import com.valrato.meishi.bean.RestaurantListBean;
import com.valrato.meishi.thread.ImagesThread;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.util.Utils;
import com.valrato.meishi.widget.MyProgressDialog;

public class RestaurantListActivity extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnCancelListener, AbsListView.OnScrollListener {
	/**
	 * Message codes that mHandler tells apart with msg.what.
	 */
	private static final int RESTAURANT_RESULT 	= 0;
	private static final int RESTAURANT_IMG_RESULT	= 1;
	private static final int LOCATION_REFRESH_RESULT	= 2;

	private static String SEARCH_RESTAURANT_URL = "http://api.meishi.example/shop/search.php?pid=YOUR_PID&p=%s&q=%s&c=%s";


	// 刷新按钮
	private View refreshButton;
	// 返回按钮
	private View backButton;

	// 关键字
	private EditText keyWrodText;

	// 列表视图
	private ListView listView;

	private BDLocation location;

	private RestaurantListAdapter listAdapter;

	private RestaurantListBean listBean;
	
	private MeishiThread loadThread;

	/**
	 * The next page to request: it starts at 1, goes up after each successful result, and is reset
	 * by search, refresh or an empty page.
	 */
	private int page = 1;

	private String cityCode = "0591";
	/**
	 * While true and the intent has "advurl", formatSearchUrl derives the URL from that extra;
	 * refreshData and startSearch set it to false.
	 */
	private boolean blFromUrl = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MeiShiBaseApp mepp=(MeiShiBaseApp)getApplication();
		if(mepp!=null)
			location = mepp.getBDLoaction();
		
		
		setContentView(R.layout.restaurant_list);
		initView();
	}

	private void initView() {
		
		refreshButton = this.findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(this);

		backButton = this.findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		keyWrodText = (EditText) findViewById(R.id.keyword);
		
		this.keyWrodText.setText(this.getIntent().getStringExtra("keyword"));
		keyWrodText = (EditText) findViewById(R.id.keyword);
		findViewById(R.id.search_but).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {				
				startSearch();
			}
		});
		// Any editor action, such as the keyboard's search key, clicks the search button;
		// returning true consumes the event.
		keyWrodText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				findViewById(R.id.search_but).performClick();
				return true;
			}
		});
		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				findViewById(R.id.search_but).performClick();
			}
		});

		// 获取数据列表

		listView = (ListView) this.findViewById(R.id.listView);
		mProgress = new MyProgressDialog(this);
		mProgress.setOnCancelListener(this);
		listView.setOnScrollListener(this);

		loadData();

	}

	/**
	 * Cancelling the progress dialog sets isCancel on the running thread.
	 */
	public void onCancel(DialogInterface dialog) {
		// 中断当前线程的执行
		if (loadThread != null)
			loadThread.isCancel = true;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private void loadData() {
		// A load still running, or a result not yet handled, belongs to the list being replaced or
		// extended; it is dropped.
		if (loadThread != null)
			loadThread.isCancel = true;
		mHandler.removeMessages(RESTAURANT_RESULT);
		if(location==null)
			loadThread = new MeishiThread(RestaurantListBean.class, this,
				formatSearchUrl(), mHandler, RESTAURANT_RESULT);
		else
			loadThread = new MeishiThread(RestaurantListBean.class,
					 location, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
		loadThread.start();
		mProgress.show();
		// The check only shows a toast; the load has already started either way.
		if(!Utils.isNetWorkAvailable(getApplicationContext())){
			Toast.makeText(getApplicationContext(), R.string.net_exc, Toast.LENGTH_SHORT).show();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page loads only when scrolling stops with the last row visible and page is still
		// within howManyPages. With 3 pages, page reaches 4 after the third load and loading
		// stops.
		if (listBean != null&&page<=listBean.howManyPages){
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					&& (view.getLastVisiblePosition() == (view.getCount() - 1))) {
				loadData();
			}
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RESTAURANT_RESULT) {
				loadThread = null;
				if (mProgress.isShowing())
					mProgress.dismiss();
				RestaurantListBean bean = (RestaurantListBean) msg.obj;
				if (bean == null) {
					MeiShiBaseApp.showToast(R.string.net_exc);
				} else{
					if(bean.isOk){
						// An empty page resets page and detaches this scroll listener until the
						// next search or refresh.
						if(bean.list.size()==0){
							page=1;
							listView.setOnScrollListener(null);
						}
						// The first result creates the adapter; each later result is appended to
						// the same bean through addItems.
						if (listBean == null) {
							listBean = bean;
							listAdapter = new RestaurantListAdapter(listBean,
								RestaurantListActivity.this, RestaurantListActivity.this, location);
							listView.setAdapter(listAdapter);
						} else {
							listBean.addItems(bean);
								listAdapter.notifyDataSetChanged();
						}
						listAdapter.notifyDataSetChanged();
						page++;
						// Images are fetched only for the batch just received, and the
						// RESTAURANT_IMG_RESULT branch redraws the list.
						new ImagesThread(mHandler, bean.getImagesUrl(),
								RESTAURANT_IMG_RESULT).start();
					}else MeiShiBaseApp.showToast(bean.info);

				}
			}else if (msg.what == RESTAURANT_IMG_RESULT) {
				listAdapter.notifyDataSetChanged();

			}
		}
	};

	/**
	 * Any view other than back or refresh is treated as a list row and needs a to_detail tag.
	 */
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == refreshButton) {
			refreshData();
		}else{
			toDetail(v);
		}
	}

	/**
	 * Unlike startSearch, this also reads the location again from the application; both reattach
	 * the scroll listener that an empty page removes.
	 */
	private void refreshData() {
		blFromUrl=false;
		page = 1;
		listBean = null;
		MeiShiBaseApp mepp=(MeiShiBaseApp)getApplication();
		if(mepp!=null)
			location = mepp.getBDLoaction();
		listView.setOnScrollListener(this);

		loadData();

	}

	private void startSearch() {
		blFromUrl=false;
		page = 1;
		listBean = null;
		listView.setOnScrollListener(this);
		loadData();
	}

	private String formatSearchUrl() {
		Intent it=getIntent();
		if(it!=null&&it.getStringExtra("advurl")!=null&&blFromUrl){
			// Replaces a trailing "&p=digits" with the current page, so "...&p=1" with page 3
			// becomes "...&p=3"; a URL that does not end that way is used unchanged.
			return it.getStringExtra("advurl").replaceFirst("&p=\\d*$", "&p=" + page);
		}else{
			String keyword = Uri.encode(keyWrodText.getText().toString());
			if (keyword == null)
				keyword = "";
			// Arguments fill the URL slots in order: page, keyword (URL-encoded), city.
			return String.format(SEARCH_RESTAURANT_URL, page, keyword,cityCode);
		}

	}
	private String createFilter(){
		return "";
	}

	private void toDetail(View v) {
		Intent it = new Intent(this, RestaurantDetailActivity.class);
		// The tag's text becomes the rid extra that RestaurantDetailActivity.formatUrl reads.
		String shopId = v.getTag(R.id.to_detail).toString();
		it.putExtra("rid", shopId);
		startActivity(it);
	}

	@Override
	public String getPageId(){
		return "123";
	}

}
