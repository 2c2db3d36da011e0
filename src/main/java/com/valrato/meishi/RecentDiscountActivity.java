/*
 * Shows a paged list of discounts fetched from a remote endpoint, one page per request. Each load
 * runs on a MeishiThread that posts a DiscountListBean back to mHandler on the UI thread. The
 * handler installs a new adapter on the first load or after a refresh, otherwise appends the page,
 * and then advances page. Scrolling to rest on the last row starts the next load, and the refresh
 * icon resets paging and reloads. Cancelling the progress dialog flags the running thread as
 * cancelled.
 */
package com.valrato.meishi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrato.meishi.adapter.RecentDiscountListAdapter;
import com.valrato.meishi.bean.DiscountData;
import com.valrato.meishi.bean.DiscountListBean;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.util.Utils;
import com.valrato.meishi.widget.MyProgressDialog;

/****
 * <h1>
 * 近期折扣
 * </h1>
 * <h2>
 * 展示大量近期折扣
 * </h2>
 * */
public class RecentDiscountActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * The single %s is filled with the current page by formatSearchUrl, so page 3 gives p=3.
     */
    private static final String DISCOUNT_LIST_URL = "http://api.food-guide.example/discount/get_discountList.php?pid=YOUR_PID&p=%s";
    private static final int RESTAURANT_RESULT = 0x00;
    private static final int RESTAURANT_IMG_RESULT = 0x01;

    private ListView listView;
    private DiscountListBean listBean;
    private RecentDiscountListAdapter listAdapter;
    /**
     * Next page to request. It starts at 1, rises after each non-empty page and goes back to 1
     * after an empty page or a refresh.
     */
    private int page = 1;
    private MeishiThread loadThread;
    private Button backButton;

    /**
     * Set by the refresh icon. It makes the next load skip the cache and replace listBean instead
     * of appending, and is cleared only when a non-empty page arrives.
     */
    boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_discount);
        initView();
    }

    private void initView() {
        findViewById(R.id.refrestImageview).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        mProgress = new MyProgressDialog(this);
        // Cancelling the dialog reaches onCancel, which flags whatever load is running.
        mProgress.setOnCancelListener(this);
        listView.setOnScrollListener(listViewScrollListener);
        backButton = (Button) findViewById(R.id.backButton);

        backButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.text_recent_discount);
        loadData();
    }

    private void loadData() {
        // A new thread is built on every call, using the URL for the current page; its result
        // returns as a RESTAURANT_RESULT message.
        loadThread = new MeishiThread(DiscountListBean.class, formatSearchUrl(), mHandler, RESTAURANT_RESULT);
        if (refresh) {
            loadThread.ignorCache = true;
        }

        loadThread.start();
        mProgress.show();
        // The load has already started when the network check runs; the toast only warns.
        if (!Utils.isNetWorkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.net_exc, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (null != loadThread) {
            // Only a flag is set here; loadThread itself is cleared only when mHandler receives
            // the result.
            loadThread.isCancel = true;
        }
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RESTAURANT_RESULT) {
                // Cleared before anything else so a later dialog cancel does not flag a finished
                // thread.
                loadThread = null;

                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                DiscountListBean rb = (DiscountListBean) msg.obj;
                // A null result is reported as a network error.
                if (rb == null) {
                    MeiShiBaseApp.showToast(R.string.net_exc);
                } else {
                    if (rb.isOk) {
                        // An empty page ends paging: page goes back to 1 and scroll loading is
                        // detached until the refresh button attaches it again.
                        if (rb.list.size() == 0) {
                            page = 1;
                            listView.setOnScrollListener(null);
                        } else {
                            // With refresh set, the whole list is replaced by the first page.
                            // Otherwise the page is appended: with page 1 shown and page 2
                            // arriving, its items follow page 1's and page becomes 3.
                            if (listBean == null || refresh) {
                                listBean = rb;
                                listAdapter = new RecentDiscountListAdapter(listBean, RecentDiscountActivity.this, RecentDiscountActivity.this);
                                listView.setAdapter(listAdapter);
                                refresh = false;
                            } else {

                                listBean.addItems(rb);
                                listAdapter.notifyDataSetChanged();
                            }
                            page++;
                        }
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
        return String.format(DISCOUNT_LIST_URL, page);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v.getId() == R.id.refrestImageview) {
            // The scroll listener is attached again because an earlier empty page may have
            // detached it.
            refresh = true;
            page = 1;
            listView.setOnScrollListener(listViewScrollListener);
            loadData();
            mProgress.show();
        } else {
            toDetail(v);
        }
    }

    private void toDetail(View v) {

        // Any clicked view other than the back button and refresh icon must carry its DiscountData
        // under TAG_ITEM.
        DiscountData item = (DiscountData) v.getTag(R.id.TAG_ITEM);

        Intent it = new Intent();
        it.setClass(RecentDiscountActivity.this, ArticleDetailActivityWebView.class);
        it.putExtra("did", item.did);

        startActivity(it);
    }

    private AbsListView.OnScrollListener listViewScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A load starts only when a list exists, page has not passed HowManyPages, the list is
            // idle and its last row is visible. For example, with HowManyPages 3, page 4 stops
            // further loads.
            if (listBean != null && page <= listBean.HowManyPages) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        loadData();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public String getPageId() {
        return Constant.DISCOUNT_LIST_PAGE_ID;
    }
}
