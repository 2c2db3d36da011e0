/*
 * Shows a list of restaurants for the card, with a gallery of discount items above it, and lets
 * the user filter and sort the list. On start it requests the gallery list. When that answer
 * reaches mHandler, it adds the header view and requests page one of the restaurant list, so the
 * gallery load has to come first. Every request runs on a MeishiThread whose result comes back as
 * a Message tagged with one of four what codes, and an image download follows each list result.
 * Later pages load when scrolling stops at the last row, while refresh and the filter tabs reset
 * page and listBean and start again from page one.
 */
package com.valrato.meishi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.valrato.meishi.adapter.DiscountLimitGalleryAdapter;
import com.valrato.meishi.adapter.RestaurantListAdapter;
import com.valrato.meishi.bean.CodeName;
import com.valrato.meishi.bean.DiscountData;
import com.valrato.meishi.bean.DiscountListBean;
import com.valrato.meishi.bean.RestaurantListBean;
import com.valrato.meishi.thread.ImagesThread;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.widget.MyProgressDialog;

/**
 * 同吃卡
 */
public class TonchiCardActivity extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener, AbsListView.OnScrollListener {
    /**
     * Fetched only from initView; its answer drives the header and the first list load.
     */
    private static final String DISCOUNT_LIMITTIME_LIST_URL = "http://api.meishi.example/discount/get_discountList.php?pid=YOUR_PID&card=1&p=1";

    /**
     * Six placeholders in order: city code, page, caixiId, tagId, orderId, and a last one that
     * formatSearchUrl fills with a literal "%s".
     */
    private static String ADVANCED_SEARCH_URL = "http://api.meishi.example/shop/search.php?pid=YOUR_PID&f=t&c=%s&p=%s&k=%s&t=%s&o=%s&zb=%s";

    /**
     * what codes for mHandler; each list result is followed by an image result for the same list.
     */
    private static final int RESTAURANT_RESULT = 0;
    private static final int RESTAURANT_IMG_RESULT = 1;
    private static final int GALLERY_RESULT = 2;
    private static final int GALLERY_IMG_RESULT = 3;

    private ListView listView;
    private RestaurantListAdapter listAdapter;

    private MeishiThread loadThread;
    /**
     * Next page to request. It starts at 1, goes up after each good list result, and is set back
     * to 1 by refresh, filters and an empty page.
     */
    private int page = 1;

    private Button backButton;
    private View refreshView;
    private View headLayout;
    private TextView caixitv;
    private TextView tagtv;
    private TextView ordertv;

    /**
     * Changed only by filterData, so a refresh or a later page reuses the last choices.
     */
    private String caixiId = "";
    private String tagId = "";
    private String orderId = "du";
    private String cityCode = "0591";

    /**
     * null means the next list result builds a new adapter instead of appending.
     */
    private RestaurantListBean listBean;
    /**
     * Set only by the first non-empty gallery result.
     */
    private DiscountListBean limitBean;
    LayoutInflater mInflater;

    PopupWindowManager popupWindow;

    /**
     * Read from the application at create and on refresh; when null, the MeishiThread constructor
     * that takes this activity is used instead.
     */
    private BDLocation location;

    private Gallery gallery;
    private DiscountLimitGalleryAdapter galleryAdapter;

    private TextView shortIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tontchi_card);
        mInflater = LayoutInflater.from(getApplicationContext());

        MeiShiBaseApp baseApp = (MeiShiBaseApp) this.getApplication();
        if (baseApp != null) {
            location = baseApp.getBDLoaction();
        }

        this.initView();
    }

    @Override
    public String getPageId() {
        return Constant.TONGCHICARD_PAGE_ID;
    }

    private void initView() {
        listView = (ListView) this.findViewById(R.id.listView);
        // Cancelling the dialog flags the running thread through onCancel.
        mProgress = new MyProgressDialog(this);
        mProgress.setOnCancelListener(this);
        this.listView.setOnScrollListener(this);

        backButton = (Button) this.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        refreshView = this.findViewById(R.id.refreshButton);
        refreshView.setOnClickListener(this);

        // Inflated now but added to listView only after the gallery answer arrives.
        headLayout = mInflater.inflate(R.layout.tongchi_list_head, null);
        gallery = (Gallery) headLayout.findViewById(R.id.Gallery01);
        gallery.setSpacing(6);
        gallery.setOnItemSelectedListener(galleryItemSelectListener);
        gallery.setOnItemClickListener(galleryItemClickListener);

        shortIntro = (TextView) headLayout.findViewById(R.id.shortIntro);

        ((TextView) this.findViewById(R.id.title)).setText(R.string.text_tc_union);
        caixitv = (TextView) this.findViewById(R.id.caixitv);
        tagtv = (TextView) this.findViewById(R.id.tagtv);
        ordertv = (TextView) this.findViewById(R.id.ordertv);
        caixitv.setOnClickListener(this);
        tagtv.setOnClickListener(this);
        ordertv.setOnClickListener(this);
        popupWindow = new PopupWindowManager(this);
        popupWindow.setupPopup(this);

        // Only the gallery load starts here; the list load is chained from its result.
        this.loadGalleryData();
    }

    /**
     * Only sets a flag on the thread; mHandler clears loadThread once a result arrives.
     */
    public void onCancel(DialogInterface dialog) {
        if (loadThread != null) {
            loadThread.isCancel = true;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Loads the next page when scrolling stops with the last row visible and page has not passed
     * howManyPages. Example: with howManyPages 3 and page 4, no request is made.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listBean != null && page <= listBean.howManyPages) {
            if (scrollState == SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    this.loadListViewData();
                }
            }
        }
    }

    private AdapterView.OnItemSelectedListener galleryItemSelectListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the gallery adapter; the adapter is told which item is selected,
            // and that item's shortIntro fills the text in the header.
            DiscountData data = (DiscountData) galleryAdapter.getItem(position);
            galleryAdapter.setSelectItem(position);
            shortIntro.setText(data.shortIntro);
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private AdapterView.OnItemClickListener galleryItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Opens the article page for the tapped item's did.
            DiscountData data = (DiscountData) galleryAdapter.getItem(position);
            Intent it = new Intent();
            it.setClass(TonchiCardActivity.this, ArticleDetailActivityWebView.class);
            it.putExtra("did", data.did);
            startActivity(it);
        }
    };

    private View buildHeader() {
        return headLayout;
    }

    private void loadGalleryData() {
        loadThread = new MeishiThread(DiscountListBean.class, DISCOUNT_LIMITTIME_LIST_URL, mHandler, GALLERY_RESULT);
        loadThread.start();
        mProgress.show();
    }

    /**
     * Uses the URL built from the current page and filters; the result arrives as
     * RESTAURANT_RESULT.
     */
    private void loadListViewData() {
        if (location == null) {
            loadThread = new MeishiThread(RestaurantListBean.class, this, this.formatSearchUrl(), mHandler,
                    RESTAURANT_RESULT);
        } else {
            loadThread = new MeishiThread(RestaurantListBean.class, location, this.formatSearchUrl(), mHandler,
                    RESTAURANT_RESULT);
        }
        loadThread.start();
        mProgress.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back closes an open rank popup and returns false; any other case goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow.isRankWindowShowing()) {
            popupWindow.dissmissRankWindow();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Views not matched here go to toDetail.
     */
    public void onClick(View v) {
        if (v == backButton) {
            this.finish();
        } else if (v == caixitv) {
            this.filterCaixi();
        } else if (v == tagtv) {
            this.filterTag();
        } else if (v == ordertv) {
            this.order();
        } else if (v == refreshView) {
            this.refreshData();
        } else {
            this.toDetail(v);
        }
    }

    /**
     * Clearing listBean makes the next result replace the adapter, and the scroll listener is set
     * again in case an empty page removed it. The location is read again before reloading.
     */
    private void refreshData() {
        page = 1;
        listBean = null;
        listView.setOnScrollListener(this);

        MeiShiBaseApp baseApp = (MeiShiBaseApp) this.getApplication();
        if (baseApp != null) {
            location = baseApp.getBDLoaction();
        }

        this.loadListViewData();
    }

    /**
     * The three tab methods highlight their own tab and open the popup with codes 1, 2 and 3, the
     * same codes filterData reads.
     */
    private void filterCaixi() {
        caixitv.setBackgroundResource(R.drawable.tab_left_selected);
        tagtv.setBackgroundResource(R.drawable.tab_middle_normal);
        ordertv.setBackgroundResource(R.drawable.tab_right_normal);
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

    /**
     * type picks which code to store: 1 for caixiId, 2 for tagId, 3 for orderId; any other value
     * stores nothing but still reloads page one. The reset matches refreshData except that
     * location is not read again.
     */
    public void filterData(int type, CodeName info) {
        page = 1;

        if (type == 1) {
            caixiId = info.code;
        } else if (type == 2) {
            tagId = info.code;
        } else if (type == 3) {
            orderId = info.code;
        }

        listBean = null;
        listView.setOnScrollListener(this);
        if (location == null) {
            loadThread = new MeishiThread(RestaurantListBean.class, this, this.formatSearchUrl(), mHandler,
                    RESTAURANT_RESULT);
        } else {
            loadThread = new MeishiThread(RestaurantListBean.class, location, this.formatSearchUrl(), mHandler,
                    RESTAURANT_RESULT);
        }
        loadThread.start();
        mProgress.show();
    }

    private void toDetail(View v) {
        Intent it = new Intent(TonchiCardActivity.this, RestaurantDetailActivity.class);
        // Expects the clicked view to carry a tag under R.id.to_detail; the tag's string form is
        // sent as the shop id.
        String shopId = v.getTag(R.id.to_detail).toString();
        it.putExtra("rid", shopId);
        startActivity(it);
    }

    /**
     * Example with the starting values: c=0591, p=1, k and t empty, o=du, and zb=%s kept as text.
     */
    private String formatSearchUrl() {
        return String.format(ADVANCED_SEARCH_URL, cityCode, page, caixiId, tagId, orderId, "%s");
    }

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A list result clears loadThread and the dialog, then creates or extends the adapter.
            if (msg.what == RESTAURANT_RESULT) {
                loadThread = null;
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                RestaurantListBean data = (RestaurantListBean) msg.obj;
                // A null obj shows the network error toast and leaves page and listBean unchanged.
                if (data == null) {
                    MeiShiBaseApp.showToast(R.string.net_exc);
                } else {
                    if (data.isOk) {
                        // An empty page ends paging. page goes back to 1 and the scroll listener
                        // is removed, so scrolling stops requesting pages until a refresh or a
                        // filter adds the listener back.
                        if (data.list.size() == 0) { // 已经是最后一页
                            page = 1;
                            listView.setOnScrollListener(null);
                        }
                        // The first page after a reset builds the adapter around listBean; later
                        // pages are merged into it by addItems.
                        if (listBean == null) {
                            listBean = data;
                            listAdapter = new RestaurantListAdapter(listBean, TonchiCardActivity.this,
                                    TonchiCardActivity.this, location);
                            listView.setAdapter(listAdapter);
                        } else {
                            listBean.addItems(data);
                            listAdapter.notifyDataSetChanged();
                        }
                        listAdapter.notifyDataSetChanged();
                        // Advances after both new and appended pages, so the next scroll requests
                        // the following page.
                        page++;

                        // 加载图片
                        new ImagesThread(mHandler, data.getImagesUrl(), RESTAURANT_IMG_RESULT).start();
                    } else {
                        // The server reported failure, and info carries its message.
                        MeiShiBaseApp.showToast(data.info);
                    }
                }
            } else if (msg.what == RESTAURANT_IMG_RESULT) {
                // Images have arrived, so the rows are redrawn to show them.
                listAdapter.notifyDataSetChanged();
            } else if (msg.what == GALLERY_RESULT) {
                loadThread = null;
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                // Only a null obj stops the chain here; a result that is not ok still adds the
                // header and starts the list load.
                DiscountListBean data = (DiscountListBean) msg.obj;
                if (data == null) {
                    MeiShiBaseApp.showToast(R.string.net_exc);
                } else {
                    if (data.isOk) {
                        // An empty gallery list leaves the gallery empty; the header and the
                        // restaurant list still load below.
                        if (limitBean == null && data.list.size() > 0) {
                            limitBean = data;
                            galleryAdapter = new DiscountLimitGalleryAdapter(TonchiCardActivity.this, limitBean);
                            gallery.setAdapter(galleryAdapter);
                        }
                    }

                    // 加载图片
                    new ImagesThread(mHandler, data.getImagesUrl(), GALLERY_IMG_RESULT).start();

                    // Runs once, because loadGalleryData is called only from initView; the header
                    // is added before loadListViewData sets the list adapter.
                    listView.addHeaderView(buildHeader());
                    loadListViewData();
                }
            } else if (msg.what == GALLERY_IMG_RESULT) {
                // galleryAdapter is still null when the gallery list was empty or not ok, so the
                // redraw is skipped then.
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                if (galleryAdapter != null)
                    galleryAdapter.notifyDataSetChanged();
            }
        }
    };
}
